/*
 * Shows one merchant's details screen. initComp reads the "merchant_id" extra and finds the views,
 * initData fetches that merchant by putting the id into the service path, and the success callback
 * fills the views and logs the screen view. The fetched merchant is kept in a field that logScreen
 * and the phone listener read later, so logScreen returns false until the response arrives.
 * Tapping the address opens the map screen, and tapping a non-empty phone number starts a call.
 */
package com.yahoo.hkdeals.ui.deals;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.helper.image.UniversalImageLoad;
import com.yahoo.hkdeals.internal.NetWorkListener;
import com.yahoo.hkdeals.model.request.MerchantRequest;
import com.yahoo.hkdeals.model.response.Merchant;
import com.yahoo.hkdeals.model.response.ProductResponse;
import com.yahoo.hkdeals.model.service.MerService;
import com.yahoo.hkdeals.utils.CollectionUtils;
import com.yahoo.hkdeals.utils.I13nUtil;
import com.yahoo.hkdeals.utils.StringUtils;

import java.util.ArrayList;

public class BusinessIntroduceActivity extends NActivity{

	private Merchant merchant;
	TextView addressTv;
	private TextView nameTv;
	private TextView phoneTv;
	private ImageView logoIv;
	private String logoUri;
	private String merchantId;

	@Override
	public void finish() {
		super.finish();
		// The exit animation is applied after finish, so leaving slides the opposite way from the
		// entry animation set in onCreate.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	@Override
	protected void initComp() {
		merchantId = getIntent().getStringExtra("merchant_id");
		addressTv = findViewById(R.id.bussiess_adrress_tv);
		logoIv = findViewById(R.id.bussies_image_iv);
		nameTv = findViewById(R.id.bussies_name_tv);
		phoneTv = findViewById(R.id.bussies_phone_tv);
		// Underlines the phone number, which the listener in initListener makes tappable.
		phoneTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	@Override
	protected void initData() {

		MerchantRequest request =	new MerchantRequest();
		MerService service =	new MerService();
		// The merchant id becomes a path segment; for example, id "123" gives the suffix "/123".
		service.pathSuffix ="/"+merchantId;
		// Asks the service to include promotions, categories and banners in the merchant response.
		request.fields="+PROMOTIONS,+CATEGORIES,+BANNERS";
		displayProgressBar();
		requestData(request, service, new NetWorkListener() {
			
			@Override
			public void netWorkCallBack(boolean success, Object response) {
				// The progress bar is hidden on both success and failure; on failure the views
				// keep their layout text.
				hiddenProgressBar();
				if (success) {
					merchant = (Merchant) response;
					bindMerchant(merchant);
					// Logged only after the merchant field is set, because logScreen needs its id
					// and name.
					logScreen();
				}
			}

			
		});
		
	}

	@Override
	protected void initListener() {
		addressTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pushActivity(BusinessMapActivity.class);
				
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

			}
		});
		phoneTv.setOnClickListener(new View.OnClickListener() {

			@Override
			 public	void onClick(final View v) {
				
				if (!StringUtils.isEmpty(merchant.contactPhone)) {
					 startPhoneCall(merchant.contactPhone);
				}
			}

		});

	}

	@Override
	public boolean logScreen() {
		if (merchant != null) {
			// Sends the seller view event with the merchant id and name; the same number is used
			// as the builder id and as the space_id param.
			I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(964445230L).setEventName("dealsseller_view_classic")
					.setParam("screen_name", "item_deals_seller").setParam("space_id", Long.valueOf(964445230L))
					.setParam("content_id", merchant.id).setParam("content_name", merchant.name).build());

			return true;
		}
		// Returns false when no merchant has loaded yet, and nothing is logged.
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_businessintro);
		navigationBar.setTitle("商家資料");
		navigationBar.hiddenRightButton();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		
	}

	/**
	 * Fills in the name, address and phone, then loads the first scheme URI of the first logo
	 * image into the logo view. A missing image, scheme or URI leaves the logo unchanged.
	 */
	private void bindMerchant(final Merchant merchant) {
		// Returns early if the views were never looked up.
		if (nameTv==null) {
			return ;
		}
		nameTv.setText(merchant.name);
		addressTv.setText(merchant.contactAddress);
		phoneTv.setText(merchant.contactPhone);
		if (CollectionUtils.isNotEmpty(merchant.logoImages)) {
			ProductResponse.ProductImages productImages = merchant.logoImages.get(0);
			Lg.print("webber", "images:"+productImages);
			if (productImages == null || "null".equals(productImages)) {
				return;
			}
			ArrayList<ProductResponse.Scheme> schemes = productImages.schemes;
			if (schemes != null && !schemes.isEmpty()) {
				logoUri = schemes.get(0).uri;
				if (logoUri != null) {
					UniversalImageLoad.getInstance().displayImage(logoUri, logoIv);
				}
			}
		}
	}

}
