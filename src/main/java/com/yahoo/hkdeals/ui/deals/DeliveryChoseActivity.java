/*
 * Lets the user pick delivery or self pick-up for a product. initComp binds the views, injects the
 * product extra and attaches an empty location list with pick-up checked. initData enables options
 * from the product's shipping info, then fills and sorts the pick-up locations on a background
 * thread. Choosing delivery or tapping a location does one of two things and then closes this
 * screen. It returns a result to the caller when started with "from_pick_up", or otherwise opens
 * the goods info screen with the choice.
 */
package com.yahoo.hkdeals.ui.deals;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.adapter.ChoseAreaAdapter;
import com.yahoo.hkdeals.model.response.BaseProduct;
import com.yahoo.hkdeals.model.response.Location;
import com.yahoo.hkdeals.model.response.ShipInfo;
import com.yahoo.hkdeals.ui.deals.comp.LocationSort;
import com.yahoo.hkdeals.ui.view.LinearListView;
import com.yahoo.hkdeals.utils.CollectionUtils;
import com.yahoo.hkdeals.utils.I13nUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import se.emilsjolander.intentbuilder.Extra;
import se.emilsjolander.intentbuilder.IntentBuilder;

@IntentBuilder
public class DeliveryChoseActivity extends NActivity implements RadioGroup.OnCheckedChangeListener, ChoseAreaAdapter.OnSearchMapListener, LinearListView.OnItemClickListener,
		AdapterView.OnItemClickListener {

	@BindView(R.id.chose_area_lv)
	ListView areaLv;

	@BindView(R.id.delivery_style_rg)
	RadioGroup deliveryStyleRg;

	@BindView(R.id.delivery_rb)
	RadioButton deliveryRb;

	@BindView(R.id.tack_out_self_rb)
	RadioButton tackOutSelfRb;

	@BindView(R.id.chose_area_ll)
	View choseAreaLl;

	@BindView(R.id.top_cv)
    CardView mTopCv;

	private ChoseAreaAdapter areaAdapter;
	private ArrayList<Location> locations;
	/**
	 * Filled by inject from the "baseProduct" extra; null when that extra is absent.
	 */
	@Extra
	public BaseProduct baseProduct;

	/**
	 * True when the caller expects a result instead of a forward navigation.
	 */
	private boolean fromPickUp;

	@Override
	protected void initComp() {
		ButterKnife.bind(this);
		DeliveryChoseActivityIntentBuilder.inject(getIntent(), this);
		locations = new ArrayList<>();
		areaAdapter = new ChoseAreaAdapter(this, locations);
		areaAdapter.setSelectable(true);
		areaLv.setAdapter(areaAdapter);
		// Starts with pick-up checked, so the location list is shown by default.
		tackOutSelfRb.setChecked(true);

	}

	@Override
	protected void initData() {
		if (getIntent().getBooleanExtra("from_pick_up", false)) {
			fromPickUp = true;
		}
		// With no product, neither the options nor the list are changed.
		if (baseProduct != null) {
			Lg.print(TAG, "產品編號:" + baseProduct.id);
			applyShipInfo(baseProduct.shippingInfo);
			final ExecutorService executorService = Executors.newSingleThreadExecutor();
			// The locations are copied into the adapter's list and sorted by LocationSort on a
			// single background thread. The adapter is then refreshed on the UI thread.
			if (CollectionUtils.isNotEmpty(baseProduct.locations)) {
				locations.addAll(baseProduct.locations);
				executorService.execute(new Runnable() {

					@Override
					public void run() {
						Collections.sort(locations, new LocationSort());
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								areaAdapter.notifyDataSetChanged();
							}
						});
					}
				});
			} else {
				// With no locations, pick-up is turned off even if the shipping info enabled it.
				setPickUpEnabled(false);
			}
		}
	}

	@Override
	protected void initListener() {

		deliveryStyleRg.setOnCheckedChangeListener(this);
		areaLv.setOnItemClickListener(this);
	}

	@Override
	public boolean logScreen() {
		I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(964445308L).setEventName("editlocate_view_classic")
				.setParam("screen_name", "edit_locate").setParam("space_id", Long.valueOf(964445308L)).build());
		return true;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Delivery hides the list and closes the screen in both branches; pick-up only shows the
		// list and waits for a location tap.
		switch (checkedId) {
		case R.id.delivery_rb:
			choseAreaLl.setVisibility(View.GONE);
			if (fromPickUp) {
				// Returns RESULT_DELIVERY_OK to the caller with no data.
				setResult(RESULT_DELIVERY_OK);
			} else {
				Intent intent = new DealsGoodsInfoActivityIntentBuilder(baseProduct).build(this);
				// The goods screen receives "delivery_style" true and no location.
				intent.putExtra("delivery_style", true);
				pushActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			this.popActivity();
			break;

		case R.id.tack_out_self_rb:
			choseAreaLl.setVisibility(View.VISIBLE);
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renewal);
		setTitle(R.string.title_delivery_chose);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSearchMap(int position) {
		toast("查看地圖：" + position);
	}

	/**
	 * The chosen location is either sent back under "location_item" with RESULT_PICK_UP_OK or
	 * passed to the goods screen with "delivery_style" false.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		areaAdapter.setCurrentSelect(position);
		Intent intent = new Intent();
		intent.putExtra("location_item", locations.get(position));
		if (fromPickUp) {
			setResult(RESULT_PICK_UP_OK, intent);
			this.popActivity();
		} else {
			Intent intent2 = new DealsGoodsInfoActivityIntentBuilder(baseProduct).location(locations.get(position)).build(this);
			intent2.putExtra("delivery_style", false);
			pushActivity(intent2);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			this.popActivity();
		}
	}
	
	/**
	 * Result codes returned to the caller: 1 for delivery, 2 for a picked location.
	 */
	public static final int RESULT_DELIVERY_OK = 0x1;
	public static final int RESULT_PICK_UP_OK = 0x2;

	/**
	 * Each known entry switches one option on, but an entry of any other type switches both off,
	 * and later entries win. Example: DELIVERY then OTHER leaves both disabled, while OTHER then
	 * DELIVERY leaves delivery enabled. An empty or null list disables both.
	 */
	private void applyShipInfo(ArrayList<ShipInfo> shippingInfo) {
		if (CollectionUtils.isNotEmpty(shippingInfo)) {
			for (ShipInfo shipInfo : shippingInfo) {
				switch (shipInfo.type) {
				case "SELF_PICKUP":
					Lg.print(TAG, "支持自取");
					setPickUpEnabled(true);
					break;
				case "DELIVERY":
					Lg.print(TAG, "支持送貨");
					setDeliveryEnabled(true);
					break;
				default:
					setDeliveryEnabled(false);
					setPickUpEnabled(false);
					break;
				}
			}
		} else {
			setPickUpEnabled(false);
			setDeliveryEnabled(false);
		}
	}

	private void setPickUpEnabled(boolean b) {
		if (b) {
			tackOutSelfRb.setEnabled(true);
			choseAreaLl.setVisibility(View.VISIBLE);
		} else {
			tackOutSelfRb.setEnabled(false);
			choseAreaLl.setVisibility(View.GONE);
		}
	}

	/**
	 * Disabling delivery greys its text and also hides the location list.
	 */
	private void setDeliveryEnabled(boolean b) {
		if (b) {
            deliveryRb.setEnabled(true);
            deliveryRb.setTextColor(getResources().getColor(R.color.text_color));
		} else {
			deliveryRb.setTextColor(Color.parseColor("#b9bdc5"));
			deliveryRb.setEnabled(false);
			choseAreaLl.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClicked(View view, Object item, int relativeScreenPosition) {

	}
}
