/*
 * Shows the shopping cart's next-buy rows through NextBuyListAdapter. Items arrive through
 * updateData; after each change, the fragment calls setList on the adapter, sends the summed
 * quantity to the host's next-buy title and toggles the empty view. The adapter's delete callback
 * sends a DELETE through the host's cart operation. On success it removes the row, then either
 * finishes the host when judgeItemCount returns true or refreshes the list. onRemove hands the
 * variant back to the host's cart with no network call. The host activity must be a
 * CommodityShoppingcartListActivity, or these casts throw.
 */
package com.yahoo.hkdeals.ui.shoppingcart.commodity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelsanex.core.enums.RequestType;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.NFragment;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.internal.NetWorkListener;
import com.yahoo.hkdeals.model.response.CartItem;
import com.yahoo.hkdeals.model.response.Variant;
import com.yahoo.hkdeals.ui.home.HomeActivity;
import com.yahoo.hkdeals.utils.CollectionUtils;
import com.yahoo.hkdeals.utils.I13nUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 稍後交易商品列表
 */
public class CommodityNextBuyFragment extends NFragment {

    /**
     * The same list object is given to the adapter; each change here is followed by setList to
     * refresh it.
     */
    List<Variant> nextList = new ArrayList<Variant>();
    private ListView nextListView;
    private NextBuyListAdapter nextAdapter;
    private View mEmptyLayout;
    private TextView mLabelTv;
    private Button mOpetateBt;

    @Override
    protected void initData() {

    }

    @Override
    protected void initComp() {
        nextListView = (ListView) findViewById(R.id.nextbuy_listview_layout);
        mEmptyLayout = findViewById(R.id.cart_empty_rl);
        mLabelTv = (TextView) findViewById(R.id.tv_cartdetail_or_next);
        mOpetateBt = (Button) findViewById(R.id.button_backto_laterstnews);

        nextListView.setDivider(new ColorDrawable(Color.parseColor("#F1F1F5")));
        // dip2px(0) gives a height of 0, so no divider is drawn.
        nextListView.setDividerHeight(dip2px(0));
        nextAdapter = new NextBuyListAdapter(activity, nextList);
        nextListView.setAdapter(nextAdapter);

        mLabelTv.setText(R.string.label_empty_next_buy);
        // The empty layout stays visible until judgeEmpty runs after updateData adds an item.
        showEmptyView();
    }

    @Override
    protected void initListener() {

        mOpetateBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, HomeActivity.class);
                activity.startActivity(intent);
            }
        });

        nextAdapter.setListener(new DataChangedListener() {
            @Override
            public void delete(final int position) {

                // The variant is read before the request, and its quantity is sent as a string.
                final Variant variant = nextList.get(position);
                displayProgressBar();
                I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(964445241L)
                        .setEventName("storepaylist_info_click").setParam("link_name", "delete").build());

                requestDelete(new CartItem(variant.id, String.valueOf(variant.quantity)), new NetWorkListener() {
                    @Override
                    public void netWorkCallBack(boolean succeed, Object object) {
                        hiddenProgressBar();
                        if (succeed) {
                            toast("刪除成功");
                            nextList.remove(position);
                            // When judgeItemCount returns true, the host is finished instead of
                            // refreshing this list.
                            if (((CommodityShoppingcartListActivity) activity).judgeItemCount()) {
                                activity.finish();
                            } else {
                                nextAdapter.setList(nextList);
                                ((CommodityShoppingcartListActivity) activity).updateNextTitle(computeItemCount(nextList));
                                judgeEmpty();
                            }
                        } else {
                            toast("刪除失敗");
                        }
                    }
                });
            }

            @Override
            public void onRemove(int position) {
                displayProgressBar();

                I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(964445241L)
                        .setEventName("storepaylist_info_click").setParam("link_name", "buy_this_time").build());

                // The variant goes to the cart before it is removed here, so the title count below
                // no longer includes it.
                Variant variant = nextList.get(position);
                ((CommodityShoppingcartListActivity) activity).updateShopCarData(variant);

                nextList.remove(position);

                ((CommodityShoppingcartListActivity) activity).updateNextTitle(computeItemCount(nextList));
                nextAdapter.setList(nextList);

                judgeEmpty();
            }
        });
    }

    /**
     * Sums quantities rather than rows: rows with quantities 2 and 3 give 5, and an empty list
     * gives 0.
     */
    private int computeItemCount(List<Variant> variants) {

        int num = 0;
        for (Variant variant : variants) {
            num += variant.quantity;
        }

        return num;
    }

    private void showEmptyView() {
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        mEmptyLayout.setVisibility(View.GONE);
    }

    private void judgeEmpty() {
        if (CollectionUtils.isEmpty(nextList)) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }

    /**
     * Appends at the end, then refreshes the title, adapter and empty view in the same order as
     * the callbacks.
     */
    public void updateData(Variant var) {
        nextList.add(var);
        ((CommodityShoppingcartListActivity) activity).updateNextTitle(computeItemCount(nextList));
        nextAdapter.setList(nextList);
        judgeEmpty();
    }

    /**
     * Counts rows, not the summed quantity used for the title.
     */
    public int getItemSize() {
        return nextList.size();
    }

    @Override
    protected int create() {
        return R.layout.fragment_comodity_nextbuy;
    }

    private void requestDelete(CartItem cartModel, NetWorkListener listener) {
        ((NActivity) activity).operateCartItem(cartModel, RequestType.DELETE, listener);
    }
}
