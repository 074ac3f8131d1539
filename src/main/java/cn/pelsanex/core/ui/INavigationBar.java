package cn.pelsanex.core.ui;

import android.view.View;

/**
 * <p>
 * Title:INavigationBar.java
 * </p>
 * <p>
 * Description: 导航栏接口--抽象两个方法
 * </p>
 * 
 */
public interface INavigationBar {

	/**
	 * 导航栏单击--通过索引点击
	 * 
	 * @param index 导航栏子类的索引 （从左到右，从0开始）
	 */
	public void navigationBarClickHandler(int index);
	
	/**
	 * 导航单击--通过view对象
	 * @param v 导航栏对象
	 */
	public void navigationBarClickHandler(View v);

}
