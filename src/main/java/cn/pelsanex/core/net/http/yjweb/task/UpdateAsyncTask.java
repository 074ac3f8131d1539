package cn.pelsanex.core.net.http.yjweb.task;

import cn.pelsanex.core.net.http.yjweb.BaseDao;
import cn.pelsanex.core.net.http.yjweb.IServiceListener;

/**
 * <p>
 * Title:UpdateAsyncTask.java
 * </p>
 * <p>
 * Description: 更新异步任务
 * </p>
 * 
 */
public class UpdateAsyncTask extends BaseServiceAsyncTask {

	/**
	 * 回调监听
	 */
	private IServiceListener listener;
	/**
	 * 待更新实体
	 */
	private Object entity;

	/**
	 * 构造方法：初始化
	 * 
	 * @param clz
	 *            实体类型
	 * @param entity
	 *            待更新的实体
	 */
	public UpdateAsyncTask(Class<?> clz, Object entity) {
		this.entity = entity;
		// The dao is bound to clz, so entity should be an instance of that class.
		dao = new BaseDao(clz);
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
		// Whatever dao.update returns goes unchanged through onPostExecute to the listener.
		return dao.update(entity);
	}
}
