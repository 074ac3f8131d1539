package cn.pelsanex.core.ui;

/**
 * <p>
 * Title:IWindowView.java
 * </p>
 * <p>
 * Description: 窗体接口(过渡方案)
 * </p>
 * 
 */
public interface IWindowView {

	/**
	 * Description: 隐藏窗体
	 */
	public void hidden();

	/**
	 * Description: 显示窗体
	 */
	public void display();
}
