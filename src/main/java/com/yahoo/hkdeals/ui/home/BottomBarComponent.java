/*
 * Bottom tab bar whose radio group navigates by relaunching HomeActivity with a
 * "show_home_fragment" index. It also shows a cart count fetched from the server for logged-in
 * users, and preselects a tab from the hosting activity's "from_tag" extra. initComp binds the
 * views with ButterKnife and applies that preselection. The check listener that triggers
 * navigation is attached only in initListener.
 */
package com.yahoo.hkdeals.ui.home;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.base.BaseComponent;
import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.core.net.IBasicAsyncTask;
import cn.pelsanex.core.net.http.ServiceResponse;
import cn.pelsanex.core.ui.CartNumTextView;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.managers.AccountManager;
import com.yahoo.hkdeals.model.request.CartItemRequest;
import com.yahoo.hkdeals.model.response.CartItemResponse;
import com.yahoo.hkdeals.model.service.CartItemService;

public class BottomBarComponent extends BaseComponent implements
		RadioGroup.OnCheckedChangeListener {

	@BindView(R.id.menu_panel_rg)
	RadioGroup 			mMenuPanelRg;

	@BindView(R.id.home_car_rb)
	RadioButton         mCartRb;
	@BindView(R.id.home_car_num_tv)
	CartNumTextView 	cartNum;

	public BottomBarComponent(BasicActivity activity, int layoutId) {
		super(activity, layoutId);
	}

	public BottomBarComponent(BasicActivity activity, View view) {
		super(activity, view);
	}

	public BottomBarComponent(BasicActivity activity) {
		super(activity);
	}

	@Override
	public int onCreate() {
		return R.layout.layout_bottom_bar;
	}

	@Override
	public void initComp() {
		// Binding fills the radio group and count view that setInitialHighlightTag, initListener
		// and the cart methods all use.
		ButterKnife.bind(this, view);
		setInitialHighlightTag();
	}

	@Override
	public void initData() {
	}

	@Override
	public void initListener() {
		mMenuPanelRg.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Intent intent = new Intent();
		intent.setClass(activity, HomeActivity.class);
		
		// Tab index mapping: all is 0, nearby 1, category 2, cart 3, mine 4. Any other id still
		// pushes the intent, but without the extra.
		switch (checkedId) {
		case R.id.home_all_rb:
			intent.putExtra("show_home_fragment", 0);
			break;
			case R.id.home_car_rb:
				intent.putExtra("show_home_fragment", 3);
				break;
		case R.id.home_category_rb:
			intent.putExtra("show_home_fragment", 2);
			break;
		case R.id.home_nearby_rb:
			intent.putExtra("show_home_fragment", 1);
			break;
		case R.id.home_mine_rb:
			intent.putExtra("show_home_fragment", 4);
			break;
		}
		activity.pushActivity(intent);
	}
	
	public void getCartNumber() {
		if (AccountManager.getInstance().isLogin()) {
			CartItemRequest request = new CartItemRequest();
			// The limit is sent as the string "0"; the badge value comes from resultsTotal in the
			// response, not from counting returned items.
			request.limit = "0";
			activity.async(new IBasicAsyncTask() {
				@Override
				public void callback(Object obj) {
					// A null response, or a code that isHttpSuccess rejects for GET, resets the
					// badge to "0". Otherwise resultsTotal is shown as-is.
					if (obj != null
							&& activity.isHttpSuccess(((ServiceResponse) obj).resCode, RequestType.GET)) {
						CartItemResponse result = (CartItemResponse) obj;
						setCartNumber(result.resultsTotal);
					} else {
						hideCartNumber();
					}

				}
			}, request, new CartItemService(RequestType.GET));
		} else
			hideCartNumber();
	}
	
	/**
	 * Sets the text to "0" rather than changing visibility.
	 */
	public void hideCartNumber() {
		cartNum.setText("0");
	}
	
	public void setCartNumber(String num) {
		cartNum.setText(num);
	}
	/** 根据 from_tag 选中初始菜单项 */
	public void setInitialHighlightTag() {
		if (!activity.getIntent().hasExtra("from_tag")) {
			return;
		}

		// The value indexes the radio group's children directly. With five children, 4 checks the
		// last button and 5 or -1 returns early. The default 2 is used only when the extra exists
		// but is not stored as an int.
		int tag = activity.getIntent().getIntExtra("from_tag", 2);
		if (tag < 0 || tag >= mMenuPanelRg.getChildCount()) {
			return;
		}

		RadioButton rb = (RadioButton) mMenuPanelRg.getChildAt(tag);
		rb.setTextSize(14.0f);
		// Checking here runs onCheckedChanged, and so pushes HomeActivity, only if initListener
		// has already attached the listener.
		rb.setChecked(true);
	}

}
