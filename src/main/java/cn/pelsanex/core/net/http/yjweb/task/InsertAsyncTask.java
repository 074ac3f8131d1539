package cn.pelsanex.core.net.http.yjweb.task;

import cn.pelsanex.core.net.http.yjweb.BaseDao;
import cn.pelsanex.core.net.http.yjweb.IServiceListener;

/**
 * <p>
 * Title:InsertAsyncTask.java
 * </p>
 * <p>
 * Description: 插入异步任务
 * </p>
 * 
 */
public class InsertAsyncTask extends BaseServiceAsyncTask {

	/**
	 * 回调监听
	 */
	private IServiceListener listener;
	/**
	 * 待插入实体
	 */
	private Object entity;

	/**
	 * 构造方法：初始化
	 * 
	 * @param clz
	 *            实体类型
	 * @param entity
	 *            待插入实体
	 */
	public InsertAsyncTask(Class<?> clz, Object entity) {
		this.entity = entity;
		// The dao is bound to clz, so entity should be an instance of that class.
		this.dao = new BaseDao(clz);
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// The listener is optional. With none set, the result is dropped.
		if (listener != null) {
			listener.onServiceResult(result);
		}
	}

	/**
	 * 设置监听
	 * 
	 * @param listener
	 */
	public void setListener(IServiceListener listener) {
		this.listener = listener;
	}

	@Override
	protected Object doInBackground(Void... params) {
		// Whatever dao.insert returns is handed unchanged through onPostExecute to the listener.
		return dao.insert(entity);
	}
}
