/*
 * Shows one merchant's cart as two swipeable tabs: store items in cartDetailFragment at page 0 and
 * next-buy items in nextBuyFragment at page 1, held by pagerAdapter and labelled by tabStrip. The
 * title is the merchant name from the intent. If that extra is empty, a placeholder is shown and
 * then replaced by the first merchant that a server request returns for the shop id. The fragments
 * push changes back through the update methods, which forward variants and refresh the tab counts.
 * An order-created event closes the screen.
 */
package com.yahoo.hkdeals.ui.shoppingcart.commodity;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.helper.event.OperateEvent;
import com.yahoo.hkdeals.internal.NetWorkListener;
import com.yahoo.hkdeals.model.request.MerchantRequest;
import com.yahoo.hkdeals.model.response.Merchant;
import com.yahoo.hkdeals.model.response.MerchantResponse;
import com.yahoo.hkdeals.model.response.Variant;
import com.yahoo.hkdeals.ui.view.PagerSlidingTabStrip;
import com.yahoo.hkdeals.utils.I13nUtil;
import com.yahoo.hkdeals.utils.StringUtils;

import de.greenrobot.event.Subscribe;

import java.util.List;

public class CommodityShoppingcartListActivity extends NActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Page order is fixed by the addFragment calls: index 0 is the store list and index 1 the
     * next-buy list, as the setTitle calls below assume.
     */
    private ViewPagerFragmentAdapter pagerAdapter;
    /** 購物車店家商品 */
    CommodityCartDetailFragment cartDetailFragment;
    /** 购物车次逛商品 */
    CommodityNextBuyFragment nextBuyFragment;

    @Override
    protected void initComp() {
        tabStrip = findViewById(R.id.c_shoppingcart_tabs);
        viewPager = findViewById(R.id.c_shoppingcart_viewpager);
    }

    @Override
    protected void initData() {
        Bundle cartArgs = new Bundle();
        cartArgs.putString("merchant_email", getIntent().getStringExtra("merchant_email"));
        Lg.print(TAG,"Email:"+getIntent().getStringExtra("merchant_email"));
        // Needs cartDetailFragment, which only initListener creates, so initListener must have run
        // before this.
        cartDetailFragment.setArguments(cartArgs);
    }

    @Override
    protected void initListener() {
        // Adding the detail fragment first makes it page 0 and the next-buy fragment page 1.
        cartDetailFragment = new CommodityCartDetailFragment();
        nextBuyFragment = new CommodityNextBuyFragment();
        pagerAdapter = new ViewPagerFragmentAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(cartDetailFragment);
        pagerAdapter.addFragment(nextBuyFragment);
        // A limit of 3 is more than the two pages, so neither fragment is torn down while off
        // screen.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        // The strip reads the adapter from the pager, so it must be attached after setAdapter.
        tabStrip.setViewPager(viewPager);
    }

    public boolean judgeItemCount(){
        // True only when both lists are empty, e.g. 0 + 0; sizes 2 and 0 give false.
        if (cartDetailFragment.getItemSize() + nextBuyFragment.getItemSize() == 0){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public boolean logScreen() {
        I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(964445241L).setEventName("storepaylist_view_classic")
                .setParam("screen_name", "store_paylist")
                .setParam("space_id", 964445241L)
                .setParam("content_id", getIntent().getStringExtra("cart_variants_item_shop_id"))
                .setParam("content_name",getIntent().getStringExtra("cart_variants_item_mername"))
                .build());
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the close icon is handled; clicks on any other view do nothing.
        if (v.getId() == R.id.goods_close_black) {
            popActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity_listpager);
        navigationBar.hiddenRightButton();
        navigationBar.showProgressComp(2, 1);
        String mernameName = getIntent().getStringExtra("cart_variants_item_mername");
        // An empty or missing name leads to a merchant lookup by shop id.
        if (!StringUtils.isEmpty(mernameName)) {
            Lg.print("webber", "mernameName:" + mernameName);
            setTitle(mernameName);
        }else {
            setTitle(R.string.title_write_data);
            MerchantRequest merchantRequest = new MerchantRequest();
            merchantRequest.ids = (getIntent().getStringExtra("cart_variants_item_shop_id"));
            Lg.print("webber", "mernameId:" + merchantRequest.ids);
            // Asks for locations, variants and shipping info along with the merchant.
            merchantRequest.fields = "+LOCATIONS,+VARIANTS,+SHIPPINGINFO";
            requestMerchant(merchantRequest, new NetWorkListener() {
                @Override
                public void netWorkCallBack(boolean isSuccess, Object response) {
                    if (isSuccess) {
                        MerchantResponse merchantResponse = (MerchantResponse) response;
                        List<Merchant> merchants = merchantResponse.merchants;
                        // The title changes only on success with at least one merchant; otherwise
                        // the placeholder title stays.
                        if (merchants != null && !merchants.isEmpty()){
                            setTitle(merchants.get(0).name);
                            Lg.print("webber", "mernameName:" + merchantResponse.merchants.get(0).name);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Subscribe
    @Override
    public void onEventMainThread(OperateEvent event) {
        // Only a successful order creation closes the screen; other events are ignored.
        if (event.getEventId() == OperateEvent.EVENT_CREATE_ORDER_SUCCEED) {
            finish();
        }
    }

    /**
     * 店家商品更新data
     * @param data
     */
    public void updateShopCarData(Variant data){
        cartDetailFragment.updateData(data);
    }

    /**
     * 次逛商品更新data
     * @param data
     */
    public void updateNextBuyData(Variant data){
        nextBuyFragment.updateData(data);
    }

    /**
     * Both counts are set before a single notifyDataSetChanged, so the strip redraws once.
     */
    public void updateTableTitle(int shopItemSize,int nextItemSize){
        pagerAdapter.setTitle(0, shopItemSize);
        pagerAdapter.setTitle(1, nextItemSize);
        tabStrip.notifyDataSetChanged();
    }

    public void updateShopTitle(int shopItemSize){
        pagerAdapter.setTitle(0, shopItemSize);
        tabStrip.notifyDataSetChanged();
    }

    public void updateNextTitle(int nextItemSize){
        pagerAdapter.setTitle(1, nextItemSize);
        tabStrip.notifyDataSetChanged();
    }
}
