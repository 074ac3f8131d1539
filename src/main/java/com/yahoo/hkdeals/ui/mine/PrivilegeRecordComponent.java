/*
 * Shows the user's deal coupon orders in a paged list, filtered by five tabs, and resolves each
 * order's merchant name before the orders are displayed. loadOrders fetches a page of 20 for the
 * current filter query plus pageOffset. A non-empty page is staged in pendingOrders, and
 * LOAD_MERCHANT is posted to uiHandler, which calls requestMerchants. The merchant names it
 * returns are copied onto the staged orders on backgroundExecutor. READY_TO_DISPLAY_ORDERS then
 * makes displayOrders move the staged list into shownOrders, the list the adapter draws. Tab
 * clicks and pull-to-refresh restart at offset 0, while nextPage appends a page and is guarded by
 * loadingMore and reachedEnd.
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

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.model.request.BaseRequest;
import com.yahoo.hkdeals.model.request.MerchantRequest;
import com.yahoo.hkdeals.model.response.CouponCodeResponse;
import com.yahoo.hkdeals.model.response.Merchant;
import com.yahoo.hkdeals.model.response.MerchantResponse;
import com.yahoo.hkdeals.model.response.OrdersHistoryResponse;
import com.yahoo.hkdeals.model.response.OrdersHistoryResponse.OrdersBean;
import com.yahoo.hkdeals.model.service.CouponCodeService;
import com.yahoo.hkdeals.model.service.MerchantService;
import com.yahoo.hkdeals.model.service.OrdersHistoryService;
import com.yahoo.hkdeals.ui.deals.order.DealOrderDetailActivity;
import com.yahoo.hkdeals.ui.home.HomeActivity;
import com.yahoo.hkdeals.ui.view.MyListviewComp;
import com.yahoo.hkdeals.utils.CollectionUtils;
import com.yahoo.hkdeals.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Receives filter tab clicks through OnClickListener and coupon button taps from PRAdapter through
 * CouponInfoListener.
 */
public class PrivilegeRecordComponent extends BaseComponent implements View.OnClickListener, PRAdapter.CouponInfoListener {

    private MyListviewComp listComp;
    private TextView allTab, validTab, expiringTab, usedTab, overdueTab;
    private PRAdapter adapter;


    /**
     * shownOrders is the list handed to PRAdapter in initComp, and the code only changes it in
     * place and then calls notifyDataSetChanged; pendingOrders holds orders waiting for their
     * merchant names.
     */
    private List<OrdersBean> shownOrders, pendingOrders;
    private OrdersHistoryService ordersService;

    private List<OrdersBean> orders;
    private OrdersHistoryResponse ordersResponse;
    private Button backButton;
    private View scrollLayout;
    private View emptyView;



    /**
     * Runs applyMerchantNames off the UI thread; being single-threaded, it never runs two name
     * passes at once.
     */
    private Executor backgroundExecutor;
    /**
     * loadingMore blocks a second nextPage while a page request is out.
     */
    private boolean loadingMore = false;
    /**
     * Marks that the running request appends a page rather than replacing the list; it is cleared
     * by a tab click or an empty appended page.
     */
    private boolean nextPageRequested = false;
    /**
     * Set once an appended page comes back empty, and cleared again by any tab click.
     */
    private boolean reachedEnd = false;

    private OrdersHistoryResponse.OrdersBean selectedOrder;
    private String query;

    /**
     * LOAD_MERCHANT starts the merchant lookup on the UI thread; READY_TO_DISPLAY_ORDERS is sent
     * from the worker thread once the names are applied.
     */
    private static final int LOAD_MERCHANT = 1;
    private static final int READY_TO_DISPLAY_ORDERS = 2;

    /**
     * Appended to the query when the request is made; it moves in steps of 20 to match limit=20 in
     * every filter query, e.g. 0, 20, 40.
     */
    int pageOffset = 0;
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_MERCHANT:

                    // Adds a blank spacer header, as tall as the scroll area less 16dp, only the
                    // first time; because the list then has a header, the row click handler
                    // subtracts one from the position.
                    if (listComp.listview.getHeaderViewsCount() < 1) {
                        View div = new View(activity);
                        div.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                scrollLayout.getHeight() - activity.dip2px(16)));
                        listComp.addHeadView(div);
                    }
                    requestMerchants();
                    break;

                case READY_TO_DISPLAY_ORDERS:
                    // Runs on the UI thread, so the adapter's list is only refilled from here.
                    displayOrders(pendingOrders);
                    break;

                default:
                    break;
            }
        }
    };

    public PrivilegeRecordComponent(BasicActivity activity) {
        super(activity);
    }

    @Override
    public int onCreate() {
        return R.layout.comp_privilege_record;
    }

    private void showRequestFinish() {
        activity.hiddenProgressBar();
        listComp.onComplete();
    }

    @Override
    public void initComp() {
        shownOrders = new ArrayList<OrdersBean>();

        pendingOrders = new ArrayList<OrdersBean>();
        listComp = new MyListviewComp(activity, findViewById(R.id.discount_coupon_id));
        allTab = (TextView) findViewById(R.id.all_id);
        validTab = (TextView) findViewById(R.id.valid_id);
        expiringTab = (TextView) findViewById(R.id.expiring_id);
        usedTab = (TextView) findViewById(R.id.used_id);
        overdueTab = (TextView) findViewById(R.id.overdue_id);
        scrollLayout = findViewById(R.id.scroll_layout);
        emptyView = findViewById(R.id.empty_rl);
        backButton = (Button) findViewById(R.id.button_backto_laterstnews);
        backgroundExecutor = Executors.newSingleThreadExecutor();
        adapter = new PRAdapter(activity, shownOrders);
        listComp.setAdapter(adapter);
        listComp.listview.setDivider(new ColorDrawable(Color.parseColor("#f1f1f5")));
        listComp.listview.setDividerHeight(activity.dip2px(16));
        // The loading footer starts hidden and is added back only when nextPage fetches more.
        listComp.removeFooterView();
        listComp.setProgressViewOffset(0, activity.dip2px(48));
    }

    @Override
    public void initData() {
        activity.displayProgressBar();
        // The default filter is ALL; the offset number is appended later, in loadOrders.
        query = "?property=DEALS&couponFilter=ALL&limit=20&offset=";
        allTab.setSelected(true);
        loadOrders(query, true);

    }

    @Override
    public void initListener() {
        expiringTab.setOnClickListener(this);
        allTab.setOnClickListener(this);
        validTab.setOnClickListener(this);
        usedTab.setOnClickListener(this);
        overdueTab.setOnClickListener(this);
        adapter.setOnCouponInfoListener(this);
        listComp.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position counts the spacer header, so position-1 is the adapter index; e.g. the
                // first order sits at list position 1.
                OrdersBean order=(OrdersBean) adapter.getItem(position-1);
               // Orders whose coupon is FAILED or PENDING do not open the detail screen; all
               // others pass their id, merchant id and items to DealOrderDetailActivity.
               if((order.couponStatus.equals("FAILED"))||(order.couponStatus.equals("PENDING"))){
                   view.setClickable(false);
               }else{
                   intent.putExtra(" order_number",order.id);
                   intent.putExtra("merchant_id",order.merchantId);
                   intent.putExtra("variants_item",(Serializable) order.items);
                   intent.setClass(activity, DealOrderDetailActivity.class);
                   activity.pushActivity(intent);
               }

            }
        });
        listComp.setListener(new MyListviewComp.IListViewComponent() {

            @Override
            public void nextPage() {
                // Ignores scroll-triggered calls while a page is still loading.
                if (loadingMore) {
                    return;
                }
                if (!reachedEnd) {
                    listComp.addFooterView();
                    loadingMore = true;
                    // Steps to the next page of 20; calling loadOrders with isSearch false appends
                    // the result instead of replacing the list.
                    pageOffset +=20;
                    nextPageRequested = true;
                    loadOrders(query, false);
                } else {
                    // Once the end has been reached, only the loading indicator is stopped.
                    listComp.onComplete();
                }
            }

            @Override
            public void onRefresh() {

                // Pull-to-refresh reloads the first page of the current filter and replaces the
                // list.
                pageOffset = 0;
                loadOrders(query,true);

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(activity, HomeActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Any tab click restarts its filter from offset 0 and clears the end flag so paging can
        // resume.
        reachedEnd = false;
        pageOffset = 0;
        setselectf();
        switch (v.getId()) {
            case R.id.all_id:
                allTab.setSelected(true);
                query = "?property=DEALS&couponFilter=ALL&limit=20&offset=";
                nextPageRequested = false;
                break;
            case R.id.valid_id:
                validTab.setSelected(true);
                query = "?property=DEALS&couponFilter=VALID&limit=20&offset=";
                nextPageRequested = false;
                break;
            case R.id.expiring_id:
                expiringTab.setSelected(true);
                query = "?property=DEALS&couponFilter=EXPIRING&limit=20&offset=";
                nextPageRequested = false;
                break;
            case R.id.overdue_id:
                overdueTab.setSelected(true);
                query = "?property=DEALS&couponFilter=EXPIRED&limit=20&offset=";
                nextPageRequested = false;
                break;

            case R.id.used_id:
                usedTab.setSelected(true);
                query = "?property=DEALS&couponFilter=REDEEMED&limit=20&offset=";
                nextPageRequested = false;
                break;
            // An unknown id keeps the previous query, so the current filter is reloaded with no
            // tab marked selected.
            default:
                break;
        }
        activity.displayProgressBar();
        loadOrders(query, true);
    }

    public void setselectf() {
        allTab.setSelected(false);
        validTab.setSelected(false);
        expiringTab.setSelected(false);
        usedTab.setSelected(false);
        overdueTab.setSelected(false);
    }

    private void showEmptyState() {
        activity.hiddenProgressBar();
        listComp.onComplete();
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showQueryFailed() {
        activity.toast("查詢失敗");
        showEmptyState();
        listComp.onComplete();
    }

    /**
     * Builds a comma-separated list of merchant ids from the staged orders and requests those
     * merchants with locations, variants and shipping info.
     */
    private void requestMerchants() {
        StringBuilder builder = new StringBuilder();
        // With no staged orders there is nothing to display, so the empty state and a failure
        // toast are shown.
        if (CollectionUtils.isEmpty(pendingOrders)) {
            showQueryFailed();
            return;
        }
        for (OrdersBean order : pendingOrders) {
            builder.append(order.merchantId).append(",");
        }

        // drop the last comma
        builder.deleteCharAt(builder.toString().length() - 1);

        // The trailing comma was removed above; e.g. merchant ids 5, 7, 5 give "5,7,5", since
        // repeated ids are kept.
        MerchantRequest request = new MerchantRequest();
        request.ids = builder.toString();
        request.fields = "+LOCATIONS,+VARIANTS,+SHIPPINGINFO";

        activity.async(new IBasicAsyncTask() {

            @Override
            public void callback(Object result) {
                if (result != null && isHttpSuccessCode(((ServiceResponse) result).resCode)) {
                    final MerchantResponse merchantResponse = (MerchantResponse) result;

                    // Name matching runs on the worker thread, and the handler message brings
                    // control back to the UI thread for display.
                    backgroundExecutor.execute(new Runnable() {

                        @Override
                        public void run() {
                            applyMerchantNames(merchantResponse);
                            uiHandler.sendEmptyMessage(READY_TO_DISPLAY_ORDERS);
                        }
                    });

                } else {
                    // On a failed merchant lookup the staged orders stay in pendingOrders, and the
                    // empty view is shown.
                    activity.toast("查詢購物車失敗");
                    activity.hiddenProgressBar();
                    emptyView.setVisibility(View.VISIBLE);
                    listComp.onComplete();
                }

            }
        }, request, new MerchantService(RequestType.GET));
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Requests one page for searchType plus pageOffset; isSearch true replaces the shown list
     * (first load, tab click, refresh), while false appends a page for nextPage.
     */
    private void loadOrders(String searchType, final boolean isSearch) {
        hideEmptyView();
        ordersService = new OrdersHistoryService(RequestType.GET);

        // e.g. the VALID query at offset 40 ends in "limit=20&offset=40".
        ordersService.searchtime = searchType + pageOffset;
        activity.async(new IBasicAsyncTask() {

            @Override
            public void callback(Object result) {
                // Cleared on every response, success or failure, so that nextPage can fire again.
                loadingMore = false;
                if ((result != null) && isHttpSuccessCode(((ServiceResponse) result).resCode)) {
                    ordersResponse = (OrdersHistoryResponse) result;
                    orders = ordersResponse.orders;
                    if (CollectionUtils.isNotEmpty(orders)) {
                        hideEmptyView();
                        if (isSearch) {
                            shownOrders.clear(); // 替换结果前，先清空所有原有显示数据
                        }

                        shownOrders.addAll(orders);
                        // Stages all shown orders, not only the new page, so the merchant lookup
                        // and displayOrders cover the whole list; e.g. 20 already shown plus a new
                        // page of 20 stages 40.
                        pendingOrders.addAll(shownOrders);
                        uiHandler.obtainMessage(LOAD_MERCHANT).sendToTarget();

                    }else{
                        // An empty appended page means the end was reached: later nextPage calls
                        // stop, and the offset moves back by the 20 that nextPage added.
                        if (nextPageRequested) { // 列表分页增加时，如果返回空，表示数据已到末尾
                            hideEmptyView();
                            showRequestFinish();
                            reachedEnd = true;
                            pageOffset -= 20;
                            nextPageRequested = false;
                        }else{
                            // An empty result on a replacing load clears the list and shows the
                            // empty view.
                            if (shownOrders != null){
                                shownOrders.clear();
                            }
                            showEmptyState();
                        }

                    }
                    adapter.notifyDataSetChanged();
                } else { // failed

                    listComp.onComplete();
                    // Steps the offset back by one page of 20, undoing the step nextPage takes
                    // before an append.
                    pageOffset -= 20;
                    // A null result or an empty response code gets message_not_net; any other code
                    // gets message_not_visit.
                    if (result == null || StringUtils.isEmpty(((ServiceResponse) result).resCode)) {
                        activity.toast(R.string.message_not_net);
                    } else {
                        activity.toast(R.string.message_not_visit);
                    }

                    // A failed append keeps the shown list, while a failed replacing load clears
                    // it and shows the empty view.
                    if (isSearch) {
                        shownOrders.clear();
                        adapter.notifyDataSetChanged();
                        showEmptyState();
                    }
                }

            }
        }, new BaseRequest(), ordersService);
    }

    @Override
    public void onClick(View v, int selectItem,int tag) {
        activity.displayProgressBar();
        // selectItem is used directly as the adapter index, unlike the row click, which subtracts
        // one for the header.
        selectedOrder = (OrdersHistoryResponse.OrdersBean) adapter.getItem(selectItem);
        CouponCodeService ccService = new CouponCodeService();
        // The order id becomes the path suffix of the coupon code request; on success, the whole
        // CouponCodeResponse goes to CouponInfoActivity under the key "CouponCode".
        ccService.searchtime = "/" +selectedOrder.id ;
        activity.async(result -> {
                    if ((result != null) && !"".equals(result)
                            && activity.isHttpSuccess(((ServiceResponse) result).resCode, RequestType.GET)) {
                        CouponCodeResponse couponList = (CouponCodeResponse) result;
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        intent.setClass(activity, CouponInfoActivity.class);
                        bundle.putSerializable("CouponCode", couponList);
                        intent.putExtras(bundle);
                        activity.pushActivity(intent);
                        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        activity.hiddenProgressBar();
                    } else {
                        activity.hiddenProgressBar();
                        activity.toast(R.string.message_not_visit);
                    }
        }, new BaseRequest(), ccService);
    }


    /**
     * For each staged order, copies the name of the merchant whose id equals the order's
     * merchantId. With several matches the last one wins, and orders with no match keep their
     * previous name.
     */
    private void applyMerchantNames(MerchantResponse response) {
        List<Merchant> merchants = response.merchants;
        for (int i = 0; i < pendingOrders.size(); i++) {
            OrdersBean order = pendingOrders.get(i);
            for (int j = 0; j < merchants.size(); j++) {
                Merchant merchant = merchants.get(j);
                if (merchant.id.equals(order.merchantId)) {
                    order.name = merchant.name;
                }
            }
        }
    }

    private boolean isHttpSuccessCode(String resCode) {
        return activity.isHttpSuccess(resCode, RequestType.GET);
    }

    /**
     * Swaps the staged orders into the adapter's list and then empties the staging list, so the
     * next page starts staging from nothing.
     */
    private void displayOrders(List<OrdersBean> orders) {
        activity.hiddenProgressBar();
        hideEmptyView();
        listComp.onComplete();



        shownOrders.clear(); // 替换结果前，先清空所有原有显示数据
        shownOrders.addAll(pendingOrders);
        pendingOrders.clear();
        adapter.notifyDataSetChanged();
        // Only a non-append load scrolls back to the top; an appended page keeps the user's scroll
        // position.
        if (!nextPageRequested) { // 只有在首次加载时才需要置顶列表
            listComp.listview.setSelection(0);
        }
        Lg.print("testlog", "优惠券记录数据请求成功");
    }

}
