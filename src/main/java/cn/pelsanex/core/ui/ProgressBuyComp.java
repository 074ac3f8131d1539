/*
 * Drives a three-node progress bar with lines between the nodes. initComp looks up the nodes and
 * lines in the comp_progress_buy layout. setStep lights the nodes and lines up to a given step,
 * and setCompFlag can hide the third node and its line. Both setters use those views, so initComp
 * must have run first.
 */
package cn.pelsanex.core.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.R;
import cn.pelsanex.core.base.BaseComponent;

/**
 * 购物车的进度导航栏（节点与横线）
 * 
 */
public class ProgressBuyComp extends BaseComponent {

	/**
	 * 节点
	 */
	private ImageView progressImage1, progressImage2, progressImage3;

	/**
	 * 横线
	 */
	private View progressLine1 , progressLine2;

	public ProgressBuyComp(BasicActivity activity, View view) {
		super(activity, view);
	}

	/**
	 * 购物车的标识
	 */
	public final static int FLAG_DEALS = 0x01;

	/**
	 * 店铺详情的标识
	 */
	public final static int FLAG_STORE = 0x02;

	private void hideThirdStep() {
		// GONE takes the node and line out of the layout, so the bar shows two nodes with no gap.
		progressImage3.setVisibility(View.GONE);
		progressLine2.setVisibility(View.GONE);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initComp() {
		progressImage1 = (ImageView) findViewById(R.id.progress_image1);
		progressLine1 = findViewById(R.id.progress_line1);
		progressImage2 = (ImageView) findViewById(R.id.progress_image2);
		progressLine2 = findViewById(R.id.progress_line2);
		progressImage3 = (ImageView) findViewById(R.id.progress_image3);
	}

	@Override
	public void initListener() {
	}

	@Override
	public int onCreate() {
		return R.layout.comp_progress_buy;
	}

	/**
	 * 设置当前步骤(1-3)，点亮到该步骤为止的节点和横线
	 * 
	 * @param step
	 */
	public void setStep(int step) {
		// Steps only add highlights and never dim them. For example, setStep(3) followed by
		// setStep(1) leaves all three nodes lit. Values outside 1 to 3 change nothing.
		switch (step) {
		case 0x01:
			progressImage1.setImageResource(R.drawable.ic_ctn_pgdot_white);
			break;
		case 0x02:
			progressImage1.setImageResource(R.drawable.ic_ctn_pgdot_white);
			progressImage2.setImageResource(R.drawable.ic_ctn_pgdot_white);
			progressLine1.setBackgroundColor(Color.parseColor("#f9f9fa"));
			break;
		case 0x03:
			progressImage1.setImageResource(R.drawable.ic_ctn_pgdot_white);
			progressImage2.setImageResource(R.drawable.ic_ctn_pgdot_white);
			progressImage3.setImageResource(R.drawable.ic_ctn_pgdot_white);
			progressLine1.setBackgroundColor(Color.parseColor("#f9f9fa"));
			progressLine2.setBackgroundColor(Color.parseColor("#f9f9fa"));
			break;
		default:
			break;
		}

	}

	/**
	 * 设置组件标识(FLAG_DEALS 时隐藏第三个节点和第二条横线)
	 * @param flag
	 */
	public void setCompFlag(int flag) {
		switch (flag) {
		// Only FLAG_DEALS has an effect; FLAG_STORE and any other value fall to default and leave
		// the bar as it is.
		case ProgressBuyComp.FLAG_DEALS:
			hideThirdStep();
			break;
		default:
			break;
		}
	}
}
