package cn.pelsanex.core.net.http.yjweb.task;

import cn.pelsanex.core.net.http.yjweb.BaseDao;
import cn.pelsanex.core.net.http.yjweb.IServiceListener;

/**
 * <p>
 * Title:DeleteAsyncTask.java
 * </p>
 * <p>
 * Description: 删除异步任务
 * </p>
 * 
 */
public class DeleteAsyncTask extends BaseServiceAsyncTask {

	/**
	 * 回调监听
	 */
	private IServiceListener listener;
	/**
	 * 主键
	 */
	private String key;

	/**
	 * 构造方法：初始化
	 * 
	 * @param clz
	 *            实体类型
	 * @param key
	 *            主键
	 */
	public DeleteAsyncTask(Class<?> clz, String key) {
		this.key = key;
		// Each task builds its own BaseDao bound to the entity class, so a delete only reaches the
		// records of that class.
		this.dao = new BaseDao(clz);
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// The listener is optional. With none set, the result is dropped after super.onPostExecute
		// runs.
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
		// The value dao.delete returns is what onPostExecute receives and hands to the listener.
		return dao.delete(key);
	}
}
