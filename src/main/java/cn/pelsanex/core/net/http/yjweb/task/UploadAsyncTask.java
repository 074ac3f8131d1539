/*
 * Uploads the file at a given path as a background call through the dao's upload, then gives that
 * result to an optional listener in onPostExecute.
 */
package cn.pelsanex.core.net.http.yjweb.task;

import cn.pelsanex.core.net.http.yjweb.BaseDao;
import cn.pelsanex.core.net.http.yjweb.IServiceListener;

/**
 * <p>
 * Title:UploadAsyncTask.java
 * </p>
 * <p>
 * Description: 上传异步任务
 * </p>
 * 
 */
public class UploadAsyncTask extends BaseServiceAsyncTask {

	/**
	 * 回调监听
	 */
	private IServiceListener listener;
	/**
	 * 文件路径
	 */
	private String filePath;

	/**
	 * 构造方法：初始化
	 * 
	 * @param filePath
	 *            文件路径
	 */
	public UploadAsyncTask(String filePath) {
		this.filePath = filePath;
		// The dao is built with a null entity class; here it serves only the upload call.
		this.dao = new BaseDao(null);
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// If no listener has been set by the time the task finishes, the result is ignored.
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
		return dao.upload(filePath);
	}
}
