/*
 * Runs a query as a background call and passes the result to an optional listener. The constructor
 * keeps the condition and TypeToken and builds a dao for the entity class. doInBackground hands
 * both to the dao's query, and onPostExecute forwards what that call returned.
 */
package cn.pelsanex.core.net.http.yjweb.task;

import cn.pelsanex.core.net.http.yjweb.BaseDao;
import cn.pelsanex.core.net.http.yjweb.IServiceListener;
import cn.pelsanex.core.net.http.yjweb.QueryCondition;

import com.google.gson.reflect.TypeToken;

/**
 * <p>
 * Title:QueryAsyncTask.java
 * </p>
 * <p>
 * Description: 查询异步任务
 * </p>
 * 
 */
public class QueryAsyncTask extends BaseServiceAsyncTask {

	/**
	 * 回调监听
	 */
	private IServiceListener listener;
	/**
	 * 查询条件
	 */
	private QueryCondition condition;
	/**
	 * 类型转换
	 */
	private TypeToken typeToken;

	/**
	 * 构造方法：初始化
	 * 
	 * @param clz
	 *            实体类型
	 * @param condition
	 *            查询条件
	 * @param typeToken
	 *            类型转换
	 */
	public QueryAsyncTask(Class<?> clz, QueryCondition condition, TypeToken typeToken) {
		this.condition = condition;
		this.dao = new BaseDao(clz);
		// The TypeToken goes unchanged to the dao's query along with the condition.
		this.typeToken = typeToken;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// With no listener set, the result is dropped, so setListener has to run before the task
		// finishes.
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
		return dao.query(condition, typeToken);
	}
}
