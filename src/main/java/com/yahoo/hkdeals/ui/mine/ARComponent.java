/*
 * Shows the user's order history as a paged list with five status filter tabs, and lets a row's
 * buttons re-add a failed order to the cart or open its coupon details. loadOrders fetches 20
 * orders at a time and copies them into pendingOrders. Handler message 1 then has loadMerchants
 * look up merchant names, which fillMerchantNames writes on a single background executor. Message
 * 2 then has refreshList copy the named orders into the adapter's list. pageOffset, isLastPage,
 * isLoading and isLoadingMore are shared by tab clicks, pull-to-refresh and next-page paging, and
 * are reset together when the filter or refresh restarts paging.
 */
package com.yahoo.hkdeals.ui.mine;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.base.BaseComponent;
import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.core.net.IBasicAsyncTask;
import cn.pelsanex.core.net.http.ServiceResponse;
import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.internal.NetWorkListener;
import com.yahoo.hkdeals.model.request.BaseRequest;
import com.yahoo.hkdeals.model.request.MerchantRequest;
import com.yahoo.hkdeals.model.request.VariantsRequest;
import com.yahoo.hkdeals.model.response.CartItem;
import com.yahoo.hkdeals.model.response.CouponCodeResponse;
import com.yahoo.hkdeals.model.response.Merchant;
import com.yahoo.hkdeals.model.response.MerchantResponse;
import com.yahoo.hkdeals.model.response.OrdersHistoryResponse;
import com.yahoo.hkdeals.model.response.VariantsResponse;
import com.yahoo.hkdeals.model.service.CouponCodeService;
import com.yahoo.hkdeals.model.service.MerchantService;
import com.yahoo.hkdeals.model.service.OrdersHistoryService;
import com.yahoo.hkdeals.ui.deals.DealsGoodsInfoActivityIntentBuilder;
import com.yahoo.hkdeals.ui.deals.order.DealOrderDetailActivity;
import com.yahoo.hkdeals.ui.home.HomeActivity;
import com.yahoo.hkdeals.ui.shoppingcart.commodity.CommodityShoppingcartListActivity;
import com.yahoo.hkdeals.ui.store.StoreOrderDetailActivity;
import com.yahoo.hkdeals.ui.view.MyListviewComp;
import com.yahoo.hkdeals.utils.CollectionUtils;
import com.yahoo.hkdeals.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ARComponent extends BaseComponent implements View.OnClickListener, RecordAdapter.PayFailClickListener, RecordAdapter.CouponInfoListener {
    private TextView allTab, paymentTab, shippingTab, payFailTab, refundTab;
    RecordAdapter adapter;
    /**
     * Set by the tab handlers to a query ending in "offset=", to which loadOrders appends
     * pageOffset on every request.
     */
    private String filterQuery;
    private View emptyView;
    /**
     * One worker thread writes merchant names into the staged orders, so successive fills run one
     * after another rather than in parallel.
     */
    private Executor executor;
    private View filterView;
    private MyListviewComp listComponent;
    @SuppressWarnings("FieldCanBeLocal")
    private Button backButton;
    /**
     * Comma-joined item ids of the order most recently added to the cart; loadVariants sends them
     * once the cart call succeeds.
     */
    private String variantIds;//商品id集
    /**
     * Source value passed with the last pay-fail click: 1 opens the goods detail page after
     * variants load, and any other value opens the shopping cart.
     */
    private int sourceType;
    private OrdersHistoryResponse ordersResponse;
    private OrdersHistoryResponse.OrdersBean selectedOrder;

    public ARComponent(BasicActivity activity) {
        super(activity);
    }

    /**
     * Posts every item of the order to the cart through the hosting NActivity and records their
     * ids in variantIds. Items must be non-empty: ids 11 and 12 build "11,12," and the last char
     * is cut to give "11,12", but an empty list reaches deleteCharAt(-1), which throws.
     */
    public void addProductToShopCart(List<OrdersHistoryResponse.OrdersBean.ItemsBean> items, final NetWorkListener listener) {
        List<CartItem> cartItems = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        for (OrdersHistoryResponse.OrdersBean.ItemsBean item : items) {
            builder.append(item.id);
            builder.append(",");
            // The cart item carries the quantity as a string.
            cartItems.add(new CartItem(item.id, String.valueOf(item.quantity)));
        }
        variantIds = builder.deleteCharAt(builder.length() - 1).toString();
        ((NActivity) activity).operateCartItem(cartItems, RequestType.POST, true, listener);
    }

    /**
     * 打開優惠券詳情頁
     */
    public void getCouponActivity(CouponCodeResponse response) {
        // Passes the whole coupon response as a serializable extra under "CouponCode" and hides
        // the progress bar that was shown before loadCoupon started.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(activity, CouponInfoActivity.class);
        bundle.putSerializable("CouponCode", response);
        intent.putExtras(bundle);
        activity.pushActivitySingleTop(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        activity.hiddenProgressBar();
    }

    /**
     * Offset of the page being requested. It steps by 20 to match limit=20 in every query, and
     * steps back by 20 when a load-more request returns nothing or fails.
     */
    int pageOffset = 0;
    /**
     * The list instance the adapter was built with, so it is only changed in place (clear, addAll)
     * and then followed by notifyDataSetChanged.
     */
    private List<OrdersHistoryResponse.OrdersBean> orders;
    /**
     * Staging list of orders that still need merchant names; loadOrders fills it, loadMerchants
     * and fillMerchantNames read it, and refreshList empties it.
     */
    private List<OrdersHistoryResponse.OrdersBean> pendingOrders;

    @Override
    public int onCreate() {
        return R.layout.comp_all_record;
    }

    @Override
    public void initComp() {
        allTab = (TextView) findViewById(R.id.all_id);
        paymentTab = (TextView) findViewById(R.id.payment_id);
        shippingTab = (TextView) findViewById(R.id.shipping_id);
        payFailTab = (TextView) findViewById(R.id.payfail_id);
        refundTab = (TextView) findViewById(R.id.refund_id);
        emptyView = findViewById(R.id.empty_rl);
        filterView = findViewById(R.id.filter_hsv);
        backButton = (Button) findViewById(R.id.button_backto_laterstnews);
        orders = new ArrayList<>();
        pendingOrders = new ArrayList<>();
        listComponent = new MyListviewComp(activity, findViewById(R.id.buy_record_id));
        adapter = new RecordAdapter(activity, orders);
        listComponent.setAdapter(adapter);
        // The loading footer stays hidden until nextPage asks for another page.
        listComponent.removeFooterView();
        listComponent.listview.setDivider(new ColorDrawable(Color.parseColor("#f1f1f5")));
        listComponent.listview.setDividerHeight(activity.dip2px(16));
        listComponent.setProgressViewOffset(0, activity.dip2px(48));
        // Created once here; loadMerchants posts the merchant-name fill to it.
        executor = Executors.newSingleThreadExecutor();
        allTab.setSelected(true);
        // Stays visible until refreshList, showEmptyView or a failure path hides it.
        activity.displayProgressBar();
    }

    /**
     * Uses the no-argument Handler constructor, so messages run on the looper of the thread that
     * builds this component, which brings the fill done on the executor back to that thread.
     * Message 1 starts the merchant lookup and message 2 publishes the staged list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Each successful page sends message 1, so the header count check keeps the
                    // spacer to one. Its height is the filter bar's height minus 16dp, and because
                    // it sits at position 0, item clicks subtract one.
                    if (listComponent.listview.getHeaderViewsCount() < 1) {
                        View view = new View(activity);
                        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (filterView.getHeight() - activity.dip2px(16)));
                        view.setLayoutParams(params);
                        listComponent.addHeadView(view);
                    }
                    ARComponent.this.loadMerchants();
                    break;
                case 2:
                    refreshList(pendingOrders);
                    break;
            }
        }
    };

    @Override
    public void initData() {
        // Loads the first page in refresh mode, so any earlier orders are replaced rather than
        // appended.
        filterQuery = "?limit=20&offset=" + pageOffset;
        loadOrders(filterQuery, true);
    }

    @Override
    public void initListener() {
        allTab.setOnClickListener(this);
        paymentTab.setOnClickListener(this);
        shippingTab.setOnClickListener(this);
        payFailTab.setOnClickListener(this);
        refundTab.setOnClickListener(this);
        adapter.setOnPayFailClickListener(this);
        adapter.setOnCouponInfoListener(this);
        listComponent.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Subtracts one to skip the spacer header added by handler message 1.
                OrdersHistoryResponse.OrdersBean model = (OrdersHistoryResponse.OrdersBean) adapter.getItem(position - 1);
                // FAILED and PENDING orders open no detail page: the click is consumed and the row
                // is made non-clickable.
                if (model.status.equals("FAILED") || model.status.equals("PENDING")) {
                    view.setClickable(false);
                    return;
                }
                intent.putExtra(" order_number", model.id);
                intent.putExtra("merchant_id", model.merchantId);
                intent.putExtra("variants_item", (Serializable) model.items);
                // A property of exactly "STORE" opens the store order page; any other value, null
                // included, opens the deal order page.
                if ("STORE".equals(model.property)) {
                    intent.setClass(activity, StoreOrderDetailActivity.class);
                } else {
                    intent.setClass(activity, DealOrderDetailActivity.class);
                }
                activity.pushActivity(intent);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        listComponent.setListener(new MyListviewComp.IListViewComponent() {
            @Override
            public void nextPage() {
                // isLoading is set below and cleared at the start of the loadOrders callback, so
                // repeated scroll events cannot start a second page request while one is pending.
                if (isLoading) {
                    return;
                }
                if (!isLastPage) {
                    listComponent.addFooterView();
                    isLoading = true;
                    // The offset is advanced before the request; loadOrders moves it back if the
                    // page comes back empty or the request fails.
                    pageOffset += 20;
                    isLoadingMore = true;
                    loadOrders(filterQuery, false);
                } else {
                    listComponent.onComplete();
                }
            }

            @Override
            public void onRefresh() {
                // Removes the last-page footer and resets the offset and last-page flag so paging
                // can continue after the reload.
                listComponent.removeLastViewPage();
                pageOffset = 0;
                isLastPage = false;
                loadOrders(filterQuery, true);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts HomeActivity with a plain startActivity and a right-in animation instead
                // of pushActivity.
                Intent intent = new Intent();
                intent.setClass(activity, HomeActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            }
        });
    }

    /**
     * True while a next-page request is in flight. It decides whether an empty reply means "no
     * more data" or "nothing to show", and whether refreshList scrolls to the top; loadOrders sets
     * it to !isRefresh.
     */
    private boolean isLoadingMore = false;

    @Override
    public void onClick(View v) {
        // Every tab click, even on the tab already selected, restarts paging at offset 0 and
        // removes the last-page footer before reloading.
        pageOffset = 0;
        isLastPage = false;
        listComponent.removeLastViewPage();
        switch (v.getId()) {
            case R.id.all_id:
                // The "all" tab sends no orderFilter.
                filterQuery = "?limit=20&offset=";
                // The selection changes only if this tab was not already selected; both branches
                // reload.
                if (!v.isSelected()) {
                    setselect();
                    v.setSelected(true);
                    activity.displayProgressBar();
                    loadOrders(filterQuery, true);
                } else {
                    activity.displayProgressBar();
                    loadOrders(filterQuery, true);
                }
                break;
            case R.id.payment_id:
                if (!v.isSelected()) {
                    setselect();
                    v.setSelected(true);
                }
                // Each filter tab maps to one orderFilter value: payment to OK, shipping to
                // SHIPPED, pay-fail to FAILED, refund to REFUNDED.
                filterQuery = "?orderFilter=OK&limit=20&offset=";
                activity.displayProgressBar();
                loadOrders(filterQuery, true);
                break;
            case R.id.shipping_id:
                if (!v.isSelected()) {
                    setselect();
                    v.setSelected(true);
                }
                filterQuery = "?orderFilter=SHIPPED&limit=20&offset=";
                activity.displayProgressBar();
                loadOrders(filterQuery, true);
                break;
            case R.id.payfail_id:
                if (!v.isSelected()) {
                    setselect();
                    v.setSelected(true);
                }
                filterQuery = "?orderFilter=FAILED&limit=20&offset=";
                activity.displayProgressBar();
                loadOrders(filterQuery, true);
                break;
            case R.id.refund_id:
                if (!v.isSelected()) {
                    setselect();
                    v.setSelected(true);
                }
                filterQuery = "?orderFilter=REFUNDED&limit=20&offset=";
                activity.displayProgressBar();
                loadOrders(filterQuery, true);
                break;
            default:
                break;
        }
    }

    public void setselect() {
        // Clears all five tabs so that the caller's following setSelected(true) leaves exactly one
        // selected.
        allTab.setSelected(false);
        paymentTab.setSelected(false);
        shippingTab.setSelected(false);
        payFailTab.setSelected(false);
        refundTab.setSelected(false);
    }

    /**
     * 已是最後一頁
     */
    public void showRequestFinish() {
        activity.hiddenProgressBar();
        Lg.print(TAG, "最後一頁");
        listComponent.onComplete();
        // Appends the last-page marker after completing the refresh or load state.
        listComponent.addLastViewPage();
    }

    /**
     * 查詢訂單所屬商戶的名稱
     */
    private void loadMerchants() {

        // Joins the merchantId of every staged order with commas; orders from merchants 5, 5 and 9
        // give "5,5,9", so duplicate ids are sent as they are.
        StringBuilder merIdBuilder = new StringBuilder();
        // With nothing staged, there is nothing to name, so the error state is shown instead.
        if (CollectionUtils.isEmpty(pendingOrders)) {
            showQueryError();
            return;
        }
        for (OrdersHistoryResponse.OrdersBean order : pendingOrders) {
            merIdBuilder.append(order.merchantId);
            merIdBuilder.append(",");
        }
        // Removes the trailing comma left by the loop.
        merIdBuilder.deleteCharAt(merIdBuilder.toString().length() - 1);
        MerchantRequest request = new MerchantRequest();
        request.ids = merIdBuilder.toString();
        request.fields = "+LOCATIONS,+VARIANTS,+SHIPPINGINFO";
        activity.async(new IBasicAsyncTask() {
            @Override
            public void callback(Object obj) {
                if (obj != null && activity.isHttpSuccess(((ServiceResponse) obj).resCode, RequestType.GET)) {
                    final MerchantResponse merchantResponse = (MerchantResponse) obj;
                    // The name fill runs off the callback thread, and message 2 is sent only after
                    // it finishes, so refreshList sees the named orders.
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            fillMerchantNames(merchantResponse);
                            handler.sendEmptyMessage(2);
                        }
                    });
                } else {
                    // On failure the staged orders stay in pendingOrders and the visible list is
                    // not replaced.
                    activity.toast("查詢購物車失敗");
                    emptyView.setVisibility(View.VISIBLE);
                    listComponent.onComplete();
                }
            }
        }, request, new MerchantService(RequestType.GET));

    }

    /**
     * 取得訂單內的id集，獲取分店id跟地點id
     */
    private void loadVariants() {
        // Sends the variantIds stored by the last addProductToShopCart. A false result does
        // nothing, and a true one opens the page chosen by sourceType.
        VariantsRequest request = new VariantsRequest();
        request.ids = variantIds;
        request.fields = "+LOCATIONS,+VARIANTS,+SHIPPINGINFO";
        ((NActivity) activity).requestVariants(request, new NetWorkListener() {
            @Override
            public void netWorkCallBack(boolean result, Object o) {
                if (result) {
                    VariantsResponse response = (VariantsResponse) o;
                    if (sourceType == 1) {
                        openGoodsDetail(response);
                    } else {
                        openShoppingCart(response);
                    }
                }
            }
        });
    }

    /**
     * 查詢失敗時
     */
    private void showQueryError() {
        activity.toast("查詢失敗");
        // showEmptyView hides the progress bar and reveals the empty view; the list's refresh
        // state is completed as well.
        showEmptyView();
        listComponent.onComplete();
    }

    private void showEmptyView() {
        activity.hiddenProgressBar();
        listComponent.onComplete();
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    /**
     * 打開購物車
     */
    private void openShoppingCart(VariantsResponse response) {
        Intent intent = new Intent(activity, CommodityShoppingcartListActivity.class);
        // Only the first variant's id and merchant id are passed, so the response must contain at
        // least one variant.
        intent.putExtra("cart_variants_item_id", response.variants.get(0).id);
        intent.putExtra("cart_variants_item_shop_id", response.variants.get(0).merchantId);
        activity.pushActivitySingleTop(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private OrdersHistoryService ordersHistoryService;
    private List<OrdersHistoryResponse.OrdersBean> responseOrders;
    private boolean isLastPage;
    private boolean isLoading = false;

    private void loadOrders(String query, final boolean isRefresh) {
        // A new service is built per call. Its searchtime is the query with pageOffset appended,
        // so the shipped tab at offset 40 sends "?orderFilter=SHIPPED&limit=20&offset=40".
        ordersHistoryService = new OrdersHistoryService(RequestType.GET);
        ordersHistoryService.searchtime = query + pageOffset;
        isLoadingMore = !isRefresh;
        activity.async(result -> {
            // Cleared first so that nextPage works again after any outcome.
            isLoading = false;
            if (result != null && activity.isHttpSuccess(((ServiceResponse) result).resCode, RequestType.GET)) {
                ordersResponse = (OrdersHistoryResponse) result;
                responseOrders = ordersResponse.orders;
                Lg.print("devlog", "orderSize:" + responseOrders.size());
                int size = responseOrders.size();
                hideEmptyView();
                if (CollectionUtils.isNotEmpty(responseOrders)) {
                    // A refresh or tab change replaces the old orders, while a next page is
                    // appended to them.
                    if (isRefresh) {
                        orders.clear();
                    }
                    orders.addAll(responseOrders);
                    // Copies the whole accumulated list, not only the new page, because
                    // refreshList replaces orders with pendingOrders once names are filled.
                    pendingOrders.addAll(orders);
                    // The list is shown only after merchant names are fetched through handler
                    // message 1.
                    handler.obtainMessage(1).sendToTarget();
                    // Another page is offered only when hasMorePages reports that more may
                    // exist.
                    if (!hasMorePages()) {
                        isLastPage = true;
                        listComponent.addLastViewPage();
                    }
                } else {
                    //沒有更多數據了
                    if (isLoadingMore) {
                        showRequestFinish();
                        // Moves the offset back so a later nextPage asks for the same page again;
                        // an empty reply at offset 40 leaves it at 20.
                        pageOffset = pageOffset - 20;
                        isLoadingMore = false;
                        //無增加數據的時候
                        isLastPage = true;
                    } else {
                        //刷新且無數據
                        if (orders != null) {
                            // A refresh that returns no orders clears the list before the empty
                            // view is shown.
                            orders.clear();
                        }
                        showEmptyView();
                    }
                }
                //更新
                adapter.notifyDataSetChanged();
            } else {
                activity.hiddenProgressBar();
                listComponent.onComplete();
                // A missing response or empty resCode shows the no-network message; any other
                // failure shows the access-failed message.
                if (result == null || StringUtils.isEmpty(((ServiceResponse) result).resCode)) {
                    activity.toast(R.string.message_not_net);
                } else {
                    activity.toast(R.string.message_not_visit);
                }
                if (!isRefresh) {
                    // Only a next-page request had advanced the offset, so only that case moves it
                    // back.
                    pageOffset = pageOffset - 20;
                }
                if (orders == null) {
                    showEmptyView();
                }
            }
        }, new BaseRequest(), ordersHistoryService);

    }

    @Override
    public void onClick(View v, int position, int sourceType) {
        // Called by the adapter for a row's buttons with the adapter's own index, so unlike item
        // clicks no header offset is subtracted.
        this.sourceType = sourceType;
        selectedOrder = (OrdersHistoryResponse.OrdersBean) adapter.getItem(position);
        switch (v.getId()) {
            case R.id.coupon_failed_id:
                activity.displayProgressBar();
                addProductToShopCart(selectedOrder.items, new NetWorkListener() {
                    @Override
                    public void netWorkCallBack(boolean result, Object o) {
                        if (result) {
                            activity.toast("已加入購物車");
                            // Fetches variants only after the cart post succeeds, using the
                            // variantIds that addProductToShopCart just set.
                            loadVariants();
                        }
                    }
                });
                break;
            case R.id.coupon_info_id:
                activity.displayProgressBar();
                // The progress bar is hidden by getCouponActivity on success or by the failure
                // branch of loadCoupon.
                loadCoupon(selectedOrder, true);
                break;
            default:
                break;
        }
    }

    /**
     * 获取更多的数据
     *
     * @return false 没有数据加载完毕 true 还有数据可以加载
     */
    private boolean hasMorePages() {
        // The first page has more only if it came back full. Later, the accumulated count must be
        // a multiple of 20: at offset 20, 40 orders gives true and 35 gives false.
        if (pageOffset == 0) {
            return orders.size() >= 20;
        } else {
            return orders.size() % 20 == 0;
        }
    }

    private void loadCoupon(OrdersHistoryResponse.OrdersBean order, final boolean isFirstLoad) {
        CouponCodeService couponCodeService = new CouponCodeService();
        // The order id is appended to the request path as "/" plus the id.
        couponCodeService.searchtime = "/" + order.id;
        activity.async(new IBasicAsyncTask() {
            @Override
            public void callback(Object obj) {
                if (obj != null && activity.isHttpSuccess(((ServiceResponse) obj).resCode, RequestType.GET)) {
                    CouponCodeResponse couponCodeResponse = (CouponCodeResponse) obj;
                    getCouponActivity(couponCodeResponse);
                } else {
                    activity.hiddenProgressBar();
                    if (obj == null || StringUtils.isEmpty(((ServiceResponse) obj).resCode)) {
                        activity.toast(R.string.message_not_net);
                    } else {
                        activity.toast(R.string.message_not_visit);
                    }
                }
            }
        }, new BaseRequest(), couponCodeService);
    }

    /**
     * 打開商品詳情頁
     */
    private void openGoodsDetail(VariantsResponse response) {
        // Builds the detail intent from the first variant only, so the response needs at least one
        // variant.
        activity.pushActivitySingleTop(new DealsGoodsInfoActivityIntentBuilder(response.variants.get(0)).build(activity));
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Runs on the executor thread. For each staged order it scans every merchant and copies the
     * name of one whose id matches; orders with no match keep their current name.
     */
    private void fillMerchantNames(MerchantResponse merchantResponse) {
        List<Merchant> merlistData = merchantResponse.merchants;
        Lg.print("devlog", "merlistDataSize:" + pendingOrders.size());
        for (int i = 0; i < pendingOrders.size(); i++) {
            OrdersHistoryResponse.OrdersBean order = pendingOrders.get(i);
            for (int x = 0; x < merlistData.size(); x++) {
                Merchant merch = merlistData.get(x);
                if (merch.id.equals(order.merchantId)) {
                    order.name = merch.name;
                }
            }
        }

    }


    private void refreshList(List<OrdersHistoryResponse.OrdersBean> pendingOrders) {
        activity.hiddenProgressBar();
        hideEmptyView();
        listComponent.onComplete();
        // Publishes the named staging list: orders becomes a copy of pendingOrders, which is then
        // emptied for the next load.
        orders.clear();
        orders.addAll(this.pendingOrders);
        this.pendingOrders.clear();
        Lg.print("devlog", "updateList:" + orders.size());
        adapter.notifyDataSetChanged();
        // Scrolls to the top only after a refresh or tab change, so paging keeps the current
        // scroll position.
        if (!isLoadingMore) {
            listComponent.listview.setSelection(0);
        }

        Lg.print("testlog", "购买记录数据请求成功");
    }

}
