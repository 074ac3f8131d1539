package cn.pelsanex.core.ui;

import android.view.View;
import android.view.ViewGroup;

import cn.pelsanex.core.BasicActivity;

/**
 * 组件的父类
 * <p>
 * 增加display属性
 * </p>
 * 
 */
public abstract class BasicComponent {

	protected BasicActivity activity;

	/**
	 * 用于偏移量的计算
	 */
	private int offset = -1;

	/**
	 * Description: 获取偏移量
	 */
	public int getOffset() {
		return offset;
	}

	private ViewGroup root;

	/**
	 * Description: 获取父容器
	 * 
	 * @return
	 */
	public ViewGroup getRoot() {
		return root;
	}

	/**
	 * Description: 查找组件
	 * 
	 * @return
	 */
	public View findViewById(int id) {
		// This only searches inside this component's own inflated view.
		return view.findViewById(id);
	}

	private boolean display = false;

	/**
	 * Description: 获取是否显示窗的状态
	 * 
	 * @return
	 */
	public boolean isDisplay() {
		return display;
	}

	/**
	 * Description: 设置是否显示窗的状态
	 * 
	 * @param display
	 */
	public void setDisplay(boolean display) {
		this.display = display;
	}

	/**
	 * Description: 设置偏移量
	 * 
	 * @param progress
	 */
	public void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * Description: 创建布局
	 * 
	 * @return
	 */
	public abstract int onCreate();

	/**
	 * Description: 控件初始化组件
	 */
	public abstract void initComp();

	/**
	 * Description: 初始化监听
	 */
	public abstract void initListener();

	protected View view;

	/**
	 * 初始化基本信息；布局不加入任何父容器
	 * 
	 * @param activity
	 *            上下文
	 */
	public BasicComponent(BasicActivity activity) {
		this.activity = activity;
		this.view = activity.inflater.inflate(onCreate(), null);
		initComp();
		initListener();
	}

	/**
	 * 初始化基本信息
	 * 
	 * @param activity
	 *            上下文
	 * @param root
	 *            根布局直接传递对象
	 */
	public BasicComponent(BasicActivity activity, ViewGroup root) {
		// onCreate, initComp and initListener run inside this constructor, before any subclass
		// field initializers. Subclass fields they touch are still default-valued and get
		// overwritten afterwards.
		this.activity = activity;
		// The layout is inflated with no parent, then appended as the last child of root. root
		// must not be null.
		this.view = activity.inflater.inflate(onCreate(), null);
		this.root = root;
		this.root.addView(view);
		initComp();
		initListener();
	}

	/**
	 * 初始化基本信息
	 * 
	 * @param activity
	 *            上下文
	 * @param parentId
	 *            根布局id
	 */
	public BasicComponent(BasicActivity activity, int parentId) {
		this.activity = activity;
		this.view = activity.inflater.inflate(onCreate(), null);
		// parentId must name a ViewGroup in the activity's current content, or the cast or addView
		// fails.
		this.root = activity.findViewById(parentId);
		this.root.addView(view);
		initComp();
		initListener();
	}

}
