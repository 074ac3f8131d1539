/*
 * Shows the signed-in user's shopping cart as a list of groups, loaded by a chain of three
 * requests. A cart fetch returns cart items, and their product ids are sent to VariantsService. On
 * a single-thread executor the returned variants are paired with cart items and grouped by
 * groupId; the groups' merchant ids then go to MerchantService, merchants are attached, groups
 * without one are dropped and the rest are sorted and appended to mData. The handler links the
 * steps: GROUP_PRODUCT_SUCCEED starts the merchant request and MATCH_MERCHANT_SUCCEED publishes
 * the list. The isRefresh field marks a running chain, and event-bus events use it to cancel that
 * chain with clearTask before starting a new refresh.
 */
package com.yahoo.hkdeals.ui.home;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.core.net.IBasicAsyncTask;
import cn.pelsanex.core.net.http.ServiceResponse;
import cn.pelsanex.toolkit.Lg;

import com.google.gson.Gson;
import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.NFragment;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.adapter.CarItemAdapter;
import com.yahoo.hkdeals.helper.event.OperateEvent;
import com.yahoo.hkdeals.internal.NetWorkListener;
import com.yahoo.hkdeals.managers.AccountManager;
import com.yahoo.hkdeals.model.request.MerchantRequest;
import com.yahoo.hkdeals.model.request.VariantsRequest;
import com.yahoo.hkdeals.model.response.BaseProduct;
import com.yahoo.hkdeals.model.response.CartItem;
import com.yahoo.hkdeals.model.response.CartItemResponse;
import com.yahoo.hkdeals.model.response.Merchant;
import com.yahoo.hkdeals.model.response.MerchantResponse;
import com.yahoo.hkdeals.model.response.Variant;
import com.yahoo.hkdeals.model.response.VariantsResponse;
import com.yahoo.hkdeals.model.service.MerchantService;
import com.yahoo.hkdeals.model.service.VariantsService;
import com.yahoo.hkdeals.ui.deals.DealsGoodsInfoActivityIntentBuilder;
import com.yahoo.hkdeals.ui.shoppingcart.commodity.CommodityShoppingcartListActivity;
import com.yahoo.hkdeals.ui.view.MyListviewComp;
import com.yahoo.hkdeals.ui.widget.dialog.DealsAppDialog;
import com.yahoo.hkdeals.utils.CollectionUtils;
import com.yahoo.hkdeals.utils.I13nUtil;
import com.yahoo.hkdeals.utils.annotations.I13nParams;

import de.greenrobot.event.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Acts as its own item-click, click and delete listener; the adapter gets this fragment as delete
 * listener in initComp and loses it in onDestroyView.
 */
public class ShopCarFragment extends NFragment implements AdapterView.OnItemClickListener, View.OnClickListener, CarItemAdapter.DeleteEventListener {
    private SwipeRefreshLayout mCarItemSrl;
    private MyListviewComp mCarItemLv;
    private CarItemAdapter mAdapter;
    private FrameLayout mCarItemFl;
    /**
     * Backing list of the adapter, one inner list per cart group. Every group has at least one
     * variant, because matchCalculate only creates a group when adding a variant to it, and
     * readers use element 0 as the group's representative product and merchant.
     */
    private List<List<Variant>> mData;
    private View mCartNumRl;
    private View mEmptyRl;
    private TextView mEmptyTv;
    private Button mBackToRecentBt;
    private TextView mTotalTv;
    /**
     * Items of the latest cart response. groupProduct removes each item it pairs with a variant,
     * so afterwards this list holds only the items no variant matched.
     */
    private List<CartItem> cartItems;
    /**
     * Scratch reference reused by the countdown step of the handler.
     */
    private BaseProduct baseProduct;
    /**
     * Groups built on the executor for the current load; updateList copies them into mData and
     * then empties this list.
     */
    private List<List<Variant>> variantList;
    /**
     * Header showing the total item count; updateList adds it only while the list has no header,
     * so it appears once.
     */
    private View headView;

    /**
     * The first two codes chain the load steps through the handler, and the third advances deal
     * countdowns.
     */
    private static final int GROUP_PRODUCT_SUCCEED = 1;
    private static final int MATCH_MERCHANT_SUCCEED = 2;
    private static final int COUNT_DOWN_TIMER = 3;
    /**
     * A single thread, so the matching jobs of successive responses run one at a time, in
     * submission order, off the thread that owns the views.
     */
    private Executor executor;

    @I13nParams(name = "screen_name")
    public static String SCREEN_NAME = "shoppingcart";


    /**
     * Created with Handler(), so it is bound to the looper of the thread that constructs the
     * fragment. Messages posted from the executor are handled there, which is where views and
     * mData are touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GROUP_PRODUCT_SUCCEED:
                    requestMerchant();

                    break;
                case MATCH_MERCHANT_SUCCEED:
                    updateList(variantList);

                    break;
                case COUNT_DOWN_TIMER:
                    // Only element 0 of each group is checked and updated, and only when it is a
                    // deal that is still selling.
                    for (int i = 0; i < mData.size(); i++) {
                        baseProduct = mData.get(i).get(0);

                        if (baseProduct.isDeals() && baseProduct.isSelling()) {

                            long endTime = baseProduct.getEndLongTime();
                            // The end time drops by 1000 per message and is clamped at 0 so it
                            // never goes negative: 2500 becomes 1500, and 700 becomes 0.
                            if (endTime > 1000) {
                                baseProduct.setEndLongTime(endTime - 1000);
                            } else {
                                baseProduct.setEndLongTime(0);
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();

                    break;
            }
        }
    };

    @Override
    protected int create() {
        return R.layout.fragment_shop_car;
    }

    private void finishLoading() {

    }

    @Override
    protected void initComp() {
        showNavagation();
        navigationBar.setTitle(R.string.title_shop_car_item);

        mEmptyRl = findViewById(R.id.cart_empty_rl);
        mEmptyTv = (TextView) findViewById(R.id.tv_cartdetail_or_next);
        mBackToRecentBt = (Button) findViewById(R.id.button_backto_laterstnews);
        // Inflated without a parent; updateList attaches it later as a list header.
        headView = LayoutInflater.from(activity).inflate(R.layout.layout_cart_head, null);
        mTotalTv = headView.findViewById(R.id.car_total_num_tv);
        mCarItemLv = new MyListviewComp(activity, findViewById(R.id.car_item_lv));
        mCarItemLv.setDevider(0, getResources().getColor(R.color.bg_gray));
        mData = new ArrayList<>();
        mAdapter = new CarItemAdapter(getContext(), mData);
        mAdapter.setDeleteEventListener(this);
        mCarItemLv.setAdapter(mAdapter);
        mCarItemLv.removeFooterView();
        // Pull-to-refresh hides the empty layout and starts a full cart load. Reaching the next
        // page only ends the refresh indicator, because no further page is requested.
        mCarItemLv.setListener(new MyListviewComp.IListViewComponent() {

            @Override
            public void onRefresh() {
                hideEmptyLayout();
                requestCartItem(true);
            }

            @Override
            public void nextPage() {
                stopRefresh();
            }
        });


        // A new executor is created on each initComp call and replaces the previous one.
        executor = Executors.newSingleThreadExecutor();

        // Without a session, the empty layout shows the not-logged-in text and sign-in starts.
        // Otherwise the list is asked to refresh; EVENT_LOGIN_SUCCEED also triggers a refresh
        // later.
        if (!AccountManager.getInstance().isLogin()) {
            showEmptyLayout(R.string.label_not_login);
            AccountManager.getInstance().signIn(activity);
        } else {
            Lg.print("cartdebug", "登錄成功請求數據");
            mCarItemLv.doRefersh();
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        mBackToRecentBt.setOnClickListener(this);
        mCarItemLv.listview.setOnItemClickListener(this);
        // If this lookup returns the same button as mBackToRecentBt, this listener replaces the
        // one set above, since a view holds only one click listener.
        mEmptyRl.findViewById(R.id.button_backto_laterstnews).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, HomeActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            }
        });
    }

    /**
     * Takes each remaining item as a group head and moves later items with an equal groupId out of
     * the input list and into its group, so the caller's list shrinks. For example, groupIds g1,
     * g2, g1 give [[g1, g1], [g2]].
     */
    private List<List<CartItem>> groupData(List<CartItem> cartItems) {
        int i = 0;
        List<List<CartItem>> group = new ArrayList<>();

        while (i < cartItems.size()) {
            List<CartItem> children = new ArrayList<>();
            CartItem first = cartItems.get(i);
            children.add(first);
            i++;
            for (int j = i; j < cartItems.size(); j++) {
                CartItem current = cartItems.get(j);
                if (first.groupId.equals(current.groupId)) {
                    children.add(current);
                    cartItems.remove(current);
                }
            }
            group.add(children);
        }

        Lg.print("cartdebug", "group:" + new Gson().toJson(group));
        return group;
    }

    //把购物车项匹配到商品，再按groupId分组
    private List<List<Variant>> groupProduct(List<Variant> variants) {
        // An empty variant list gives null, which requestMerchant treats as an empty cart. Each
        // variant takes the first cart item whose productId equals its id, and that item is then
        // removed, so two variants with the same id get two different cart items.
        if (CollectionUtils.isEmpty(variants)) {
            return null;
        }
        //给variants设置cartItem属性
        for (int i = 0, l = variants.size(); i < l; i++) {
            Variant variant = variants.get(i);
            for (int j = 0; j < cartItems.size(); j++) {
                CartItem cartItem = cartItems.get(j);
                if (variant.id.equals(cartItem.productId)) {
                    variant.cartItem = cartItem;
                    // Integer.parseInt throws NumberFormatException when the quantity text is not
                    // a number.
                    variant.quantity = Integer.parseInt(cartItem.quantity);
                    cartItems.remove(cartItem);
                    break;
                }
            }
        }
        return matchCalculate(variants);
    }

    /**
     * Buckets the variants that received a cart item by that item's groupId and drops variants
     * that received none. Group order comes from the HashMap and is unspecified until
     * sortByUpdateTime runs. For example, A(g1), B(g2), C(g1) gives the groups [A, C] and [B].
     */
    private List<List<Variant>> matchCalculate(List<Variant> variants) {
        List<List<Variant>> result = new ArrayList<>();
        Map<String, ArrayList<Variant>> compose = new HashMap<>();

        for (Variant variant : variants) {
            CartItem cartItem = variant.cartItem;

            if (cartItem != null) {
                if (!compose.containsKey(variant.cartItem.groupId)) {
                    compose.put(variant.cartItem.groupId, new ArrayList<>());
                }

                compose.get(variant.cartItem.groupId).add(variant);
            }
        }

        for (ArrayList<Variant> list : compose.values()) {
            result.add(list);
        }

        return result;
    }

    /**
     * Links each grouped variant to the merchant whose id equals the variant's own merchantId. The
     * scan continues after a hit, so with duplicate merchant ids the last one wins; merchants is
     * dereferenced without a null check.
     */
    private void matchMerchant(MerchantResponse merchantResponse) {
        List<Merchant> merchants;
        merchants = merchantResponse.merchants;
        for (int i = 0, l = variantList.size(); i < l; i++) {
            for (Variant variant : variantList.get(i)) {
                for (int j = 0, m = merchants.size(); j < m; j++) {
                    Merchant merchant = merchants.get(j);
                    if (merchant.id.equals(variant.merchantId)) {
                        variant.merchant = merchant;
                    }
                }
            }
        }
    }

    /**
     * Drops groups whose first variant has no merchant; only element 0 is checked. Groups to drop
     * are collected first and removed after the loop, because removing from variantList inside the
     * for-each would throw ConcurrentModificationException.
     */
    private void removeEmptyMerchant() {
        List<List<Variant>> removeData = new ArrayList<>();
        for (List<Variant> list : variantList) {
            if (CollectionUtils.isNotEmpty(list) && list.get(0).merchant == null) {
                Lg.print("cartdebug", "过滤掉没有商户信息的数据：" + list.get(0).id);
                removeData.add(list);
            }
        }
        for (List<Variant> variants : removeData) {
            variantList.remove(variants);
        }

    }

    /**
     * The parameter shadows the field. This method sets the field, while the callback's plain
     * isRefresh reads the parameter and ShopCarFragment.this.isRefresh writes the field.
     */
    private void requestCartItem(boolean isRefresh) {
        Lg.print("cartdebug", "請求數據");
        this.isRefresh = true;
        requestCartItem("0", new NetWorkListener() {
            @Override
            public void netWorkCallBack(boolean success, Object result) {
                // The response can arrive after the fragment is detached, and getResources then
                // throws IllegalStateException, so late callbacks are ignored.
                if (!ShopCarFragment.this.isAdded()) return;
                if (success) {
                    CartItemResponse cartItemResponse = (CartItemResponse) result;
                    // On refresh the old groups are cleared right away, so the list stays empty
                    // while the variant and merchant requests run.
                    if (isRefresh) {
                        mData.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    if (CollectionUtils.isNotEmpty(cartItemResponse.items)) {
                        updateUi(cartItemResponse);
                    } else {
                        ShopCarFragment.this.isRefresh = false;
                        stopRefresh();
                        hiddenProgressBar();
                        showEmptyLayout(getResources().getString(R.string.text_fragment_emptydtail_mydress));
                    }
                } else {
                    searchFail(getResources().getString(R.string.message_not_net));
                }
            }
        });

    }

    /**
     * Keeps the items for groupProduct and starts the variants request, the second step of the
     * chain.
     */
    private void updateUi(CartItemResponse data) {
        mTotalTv.setText(data.getTotalNum());
        cartItems = data.items;

        navigationBar.setShopCarNum(data.resultsTotal);

        //获取商品、商铺、物流信息

        requestVariantsFromCarts(cartItems);
    }



    /**
     * Runs on the handler's thread after grouping, and an empty variantList ends the load as an
     * empty cart. Ids are taken from each variant's cartItem, one per variant with repeats: groups
     * [A, B] and [C] from merchants m1, m1, m2 give "m1,m1,m2". Matching later compares against
     * each variant's own merchantId.
     */
    private void requestMerchant() {
        StringBuilder stringBuilder = new StringBuilder();
        if (CollectionUtils.isEmpty(variantList)) {
            isRefresh = false;
            stopRefresh();
            hiddenProgressBar();
            if (isAdded()) {
                showEmptyLayout(getResources().getString(R.string.text_fragment_emptydtail_mydress));
            }
            return;
        }
        for (List<Variant> variants : variantList) {
            for (Variant variant : variants) {
                // Every grouped variant has a cartItem, because matchCalculate keeps only such
                // variants.
                stringBuilder.append(variant.cartItem.merchantId);
                stringBuilder.append(",");
            }

        }
        // The non-empty check above guarantees at least one appended id, so a trailing comma
        // exists to delete.
        stringBuilder.deleteCharAt(stringBuilder.toString().length() - 1);
        MerchantRequest merchantsRequest = new MerchantRequest();
        merchantsRequest.ids = stringBuilder.toString();
        merchantsRequest.fields = "+LOCATIONS,+VARIANTS,+SHIPPINGINFO";

        async(new IBasicAsyncTask() {
            @Override
            public void callback(Object o) {
                // The result is read as ServiceResponse for its code and then as MerchantResponse,
                // so it must be both.
                if (isHttpSuccess(((ServiceResponse) o).resCode, RequestType.GET)) {
                    final MerchantResponse merchantResponse = (MerchantResponse) o;
                    // The order matters. removeEmptyMerchant needs merchants already attached,
                    // sorting then sees only the kept groups, and the message goes last so the
                    // handler publishes finished data.
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            matchMerchant(merchantResponse);
                            removeEmptyMerchant();
                            sortByUpdateTime(variantList);
                            handler.sendEmptyMessage(MATCH_MERCHANT_SUCCEED);
                        }
                    });
                } else {
                    searchFail();
                }
            }
        }, merchantsRequest, new MerchantService(RequestType.GET));
    }

    private void sortCartItem(List<CartItem> cartItems) {
        Collections.sort(cartItems, new CartItemSort());
    }

    /**
     * Sends all product ids as one comma-separated request: products p1 and p2 give "p1,p2" once
     * the final comma is deleted. An empty list returns before any request is made.
     */
    private void requestVariantsFromCarts(List<CartItem> cartItems) {
        if (CollectionUtils.isEmpty(cartItems))
            return;

        StringBuilder stringBuilder = new StringBuilder();
        for (CartItem cartItem : cartItems) {
            stringBuilder.append(cartItem.productId);
            stringBuilder.append(",");
        }
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        final VariantsRequest cartsRequest = new VariantsRequest();
        cartsRequest.ids = stringBuilder.toString();
        cartsRequest.fields = "+LOCATIONS,+VARIANTS,+SHIPPINGINFO";

        async(new IBasicAsyncTask() {

            @Override
            public void callback(Object o) {

                if (isHttpSuccess(((ServiceResponse) o).resCode, RequestType.GET)) {

                    final List<Variant> variants;
                    variants = ((VariantsResponse) o).variants;
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Only the outer list is cleared, so group lists already copied into
                            // mData stay intact.
                            if (variantList != null) {
                                variantList.clear();
                            }
                            variantList = groupProduct(variants);
                            // Posts to the handler, which starts the merchant request on its own
                            // thread.
                            handler.obtainMessage(GROUP_PRODUCT_SUCCEED).sendToTarget();
                        }
                    });

                } else {
                    searchFail();
                }

            }
        }, cartsRequest, new VariantsService(RequestType.GET));
    }

    private void sortByUpdateTime(List<List<Variant>> variantList) {
        Collections.sort(variantList, new VariantListSort());
    }

    /**
     * Ends a load as failed: the message appears in the empty layout and the list is emptied.
     */
    private void searchFail(String message) {
        isRefresh = false;
        stopRefresh();
        showEmptyLayout(message);
        hiddenProgressBar();
        mData.clear();
        mAdapter.notifyDataSetChanged();
    }


    /**
     * True while a cart load chain runs. requestCartItem sets it, and the empty-cart paths, both
     * searchFail methods, updateList and clearTask clear it.
     */
    private boolean isRefresh = false;

    /**
     * Works like the overload above but keeps whatever text the empty layout already shows.
     */
    private void searchFail() {
        isRefresh = false;
        stopRefresh();
        showEmptyLayout();
        hiddenProgressBar();
        mData.clear();
        mAdapter.notifyDataSetChanged();
        Lg.print("testlog", "查詢結果失敗");
    }

    /**
     * Appends instead of replacing, relying on requestCartItem having cleared mData when the
     * refresh started. data is variantList; clearing it empties only the outer list, and the group
     * lists stay shared with mData.
     */
    private void updateList(List<List<Variant>> data) {
        hiddenProgressBar();
        Lg.print("cartdebug", "getHeaderCount():" + mCarItemLv.listview.getHeaderViewsCount());
        if (mCarItemLv.listview.getHeaderViewsCount() < 1) {
            mCarItemLv.addHeadView(headView);
        }
        isRefresh = false;
        hideEmptyLayout();
        stopRefresh();
        mData.addAll(data);
        mAdapter.notifyDataSetChanged();
        data.clear();
        Lg.print("testlog", "購物車數據處理成功");
    }

    private void stopRefresh() {
        mCarItemLv.onComplete();
    }

    public void showNavagation() {
        navigationBar.show();
        navigationBar.hiddenRightButton();
        navigationBar.hiddenLeftButton();
        navigationBar.setTitle(R.string.title_shop_car_item);
        navigationBar.hideShopCart();
    }

    /**
     * Abandons a running load by resetting isRefresh, emptying the list and calling the activity's
     * cancelAllTask before the caller starts a new refresh.
     */
    private void clearTask() {
        stopRefresh();
        isRefresh = false;
        mData.clear();
        mAdapter.notifyDataSetChanged();
        activity.cancelAllTask();
    }

    /**
     * Reports the screen view with a fixed event name and parameters.
     */
    @Override
    public void logScreen() {
        I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(964445206L).setEventName("shoppingcart_view_classic").setParam("screen_name", "shoppingcart").setParam("space_id", 964445206L).build());
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Called by the adapter with a group's variants. Null entries are skipped, and the local
     * cartItems shadows the field, so the field is left untouched. The confirm button hands the
     * items to operateCartItem as a DELETE, which requires the host to be an NActivity. Its
     * callback is empty: this class reloads after cart changes through onEventMainThread.
     */
    @Override
    public void onDeleteClicked(List<Variant> variants) {

        if (!CollectionUtils.isNotEmpty(variants)) return;
        final List<CartItem> cartItems = new ArrayList<CartItem>();

        for (int i = 0; i < variants.size(); i++) {
            if (variants.get(i) != null) {
                cartItems.add(variants.get(i).cartItem);
            }
        }
        final DealsAppDialog dialog = new DealsAppDialog(activity);
        dialog.setButtonClickListener(new DealsAppDialog.LawyerAppDialogButtonOnClickListener() {

            @Override
            public void onButton1Click(View v) {
                dialog.dismiss();

            }

            @Override
            public void onButton2Click(View v) {
                ((NActivity) activity).operateCartItem(cartItems, RequestType.DELETE, new NetWorkListener() {
                    @Override
                    public void netWorkCallBack(boolean success, Object result) {

                    }
                });
                dialog.dismiss();

            }
        });
        dialog.show();
        // Texts are set after show(), and the description shows the first variant's merchant name
        // only when one is attached.
        dialog.setButtonText(R.string.button_cancel, R.string.button_confirm);
        dialog.setDialogTitle(R.string.item_shop_car_delete_dialog_title);
        if (variants.get(0) != null && variants.get(0).merchant != null)
            dialog.setDialogDescri(variants.get(0).merchant.name);
    }

    /**
     * Detaches the listener so the adapter no longer calls back into this fragment once its view
     * is gone.
     */
    @Override
    public void onDestroyView() {
        if (mAdapter != null) {
            mAdapter.setDeleteEventListener(null);
        }

        super.onDestroyView();
    }

    /**
     * A non-GET cart operation, a created order or a changed cart count each cancels a running
     * load with clearTask and then refreshes. A login refreshes without cancelling. A logout only
     * empties the list and leaves isRefresh and the empty layout as they are.
     */
    @Subscribe
    public void onEventMainThread(OperateEvent event) {
        switch (event.getEventId()) {
            case OperateEvent.EVENT_CART_OPERATE_SUCCEED:
                RequestType requestType = (RequestType) event.getObj1();
                Lg.print(TAG, "shopCart接收到數據" + requestType);
                if (requestType != RequestType.GET) {
                    if (isRefresh) {
                        clearTask();
                    }
                    mCarItemLv.doRefersh();
                }
                break;
            case OperateEvent.EVENT_CREATE_ORDER_SUCCEED:
                if (isRefresh) {
                    clearTask();
                }
                mCarItemLv.doRefersh();
                break;
            case OperateEvent.EVENT_LOGIN_SUCCEED:
                mCarItemLv.doRefersh();
                break;
            case OperateEvent.EVENT_UPDATE_CARTS_COUNT:
                if (isRefresh) {
                    clearTask();
                }
                mCarItemLv.doRefersh();
                break;
            case OperateEvent.EVENT_LOGOUT:
                Lg.print(TAG, "退出登錄清空購物車");
                mData.clear();
                mAdapter.notifyDataSetChanged();
                break;
        }

    }

    /**
     * When shown again, restores the bar and repeats the login check; a filled list is kept, and
     * only an empty one triggers a refresh.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showNavagation();
            if (!AccountManager.getInstance().isLogin()) {
                showEmptyLayout(R.string.label_not_login);
                AccountManager.getInstance().signIn(activity);
            } else {
                if (CollectionUtils.isEmpty(mData)) {
                    mCarItemLv.doRefersh();
                }
            }
        }
    }

    /**
     * Position 0 is treated as the header and ignored. Other positions are shifted by the header
     * count, so with one header, position 3 opens mData group 2.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            return;
        }
        List<Variant> variants = mData.get(position - mCarItemLv.listview.getHeaderViewsCount());

        Lg.print("cartdebug", "商品數量:" + variants.size());
        if (!CollectionUtils.isNotEmpty(variants)) {
            return;
        }
        BaseProduct product = variants.get(0);
        Lg.print("testlog", new Gson().toJson(product));
        Intent intent;
        // Deals open a detail screen built from the first variant and log merchantId with an empty
        // name when none is known. Other products open the store list with the whole group, which
        // must be Serializable at runtime; the merchant name, email and store click event are
        // added only when a merchant is attached.
        if (product.isDeals()) {
            intent = new DealsGoodsInfoActivityIntentBuilder(product).build(getActivity());
            I13nUtil.I13nPayloadBuilder payloadBuilder = new I13nUtil.I13nPayloadBuilder(964445206)
                    .setEventName("shoppingcart_carts_click")
                    .setParam("target_type", "deals")
                    .setParam("target_id", product.merchantId);
            String merchantName = "";
            if (product.merchant != null && !TextUtils.isEmpty(product.merchant.name))
                merchantName = product.merchant.name;
            I13nUtil.logForAnalytics(payloadBuilder
                            .setParam("target_name", merchantName)
                            .build()
            );
        } else {
            intent = new Intent(getActivity(), CommodityShoppingcartListActivity.class);
            intent.putExtra("variants_item", (Serializable) variants);
            intent.putExtra("cart_variants_item_shop_id", variants.get(0).merchantId);
            if (variants.get(0).merchant != null) {
                intent.putExtra("cart_variants_item_mername", variants.get(0).merchant.name);
                I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(964445206)
                                .setEventName("shoppingcart_carts_click")
                                .setParam("target_type", "store")
                                .setParam("target_id", variants.get(0).merchant.id)
                                .setParam("target_name", variants.get(0).merchant.name)
                                .build()
                );
                intent.putExtra("merchant_email", variants.get(0).merchant.contactEmail);
                Lg.print(TAG, "Email:" + variants.get(0).merchant.contactEmail);
            }
        }
        // Both targets get IS_FROM_CART, and the transition is applied only while an activity is
        // attached.
        intent.putExtra("IS_FROM_CART", true);
        pushActivity(intent);
        if (getActivity() != null)
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

    }

    @Override
    public void onResume() {
        super.onResume();
        Lg.print("fwd-test", "onResume");
    }

    /**
     * Keeps the text the empty layout already has; the overloads below set it from a resource id
     * or from a string.
     */
    public void showEmptyLayout() {
        mEmptyRl.setVisibility(View.VISIBLE);
    }

    public void showEmptyLayout(int resId) {
        mEmptyRl.setVisibility(View.VISIBLE);
        mEmptyTv.setText(getResources().getString(resId));
    }

    public void hideEmptyLayout() {
        Lg.print("cartdebug", "隱藏空佈局");
        mEmptyRl.setVisibility(View.GONE);
    }

    public void showEmptyLayout(String message) {
        mEmptyRl.setVisibility(View.VISIBLE);
        mEmptyTv.setText(message);
    }
}
