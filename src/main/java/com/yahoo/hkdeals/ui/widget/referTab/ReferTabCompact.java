/*
 * Shows a block of recommended products under a label and sends analytics for it. The block uses a
 * two-column grid by default, or another layout manager the caller supplies. initComp must run
 * before any method that touches the RecyclerView or label. setReferData hides the block for an
 * empty list; otherwise it builds the adapter only when no products are stored yet, so later lists
 * are ignored. Display and click events carry the page id and screen name from seti13nParams and
 * the current product from setCurrentItem. The display event is sent at most once per instance.
 */
package com.yahoo.hkdeals.ui.widget.referTab;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.base.BaseComponent;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.adapter.BaseRecycleAdapter;
import com.yahoo.hkdeals.model.response.BaseProduct;
import com.yahoo.hkdeals.model.response.ProductResponse;
import com.yahoo.hkdeals.model.response.ReferProduct;
import com.yahoo.hkdeals.ui.deals.TreasureDetailChangeActivity;
import com.yahoo.hkdeals.utils.CollectionUtils;
import com.yahoo.hkdeals.utils.I13nUtil;

import java.util.ArrayList;
import java.util.List;

/*
2-column matrix each row may be not filled
 */
public class ReferTabCompact extends BaseComponent implements BaseRecycleAdapter.OnItemClickListener {
    private RecyclerView recyclerView;
    private MyReferAdapter adapter;
    private List<ReferProduct> products;
    private RecyclerView.LayoutManager layoutManager;
    private TextView labelView;
    /**
     * Handed to the adapter only when the layout manager is a horizontal LinearLayoutManager, and
     * only if set before the first setReferData.
     */
    private int maxWidth;
    private long pageId;
    private String screenName;
    /**
     * Product whose recommendations are shown. logBeSeen dereferences it without a check, while
     * clicks skip logging when it is null.
     */
    private ProductResponse currentItem;
    /**
     * Cleared after the first display event, so later logBeSeen calls send nothing.
     */
    private boolean logPending = true;

    public ReferTabCompact(BasicActivity activity, View rootContainer) {
        super(activity, rootContainer);
    }

    public void hideLabelView() {
        labelView.setVisibility(View.GONE);
    }

    @Override
    public void initComp() {
        products = new ArrayList<>();
        this.recyclerView = (RecyclerView) findViewById(R.id.treasure_refer_gv);
        labelView = (TextView) findViewById(R.id.refer_label_tv);
        // 6 dp on every side of each item.
        this.recyclerView.addItemDecoration(new SpaceItemDecoration(6));
        layoutManager = new FullyGridLayoutManager(activity,2);
        recyclerView.setLayoutManager(layoutManager);
    }

    public void logBeSeen() {
        // The event name depends on whether pageId equals 964445234. currentItem is cast to
        // BaseProduct for its id.
        if (logPending) {
            I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(pageId)
                    .setEventName(pageId == 964445234L ? "deals_recommend_display" : "item_recommend_display")
                    .setParam("screen_name", screenName)
                    .setParam("content_id", ((BaseProduct) currentItem).id)
                    .setParam("content_name", currentItem.title)
                    .build());
            logPending = false;
        }
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {

    }

    @Override
    public int onCreate() {
        return R.layout.comp_refer_tab;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only checks that products exist. position is used as given, and the same element is read
        // again for the product_id extra.
        if(CollectionUtils.isNotEmpty(products)){
            BaseProduct product = products.get(position);
            if(currentItem != null){
                I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(pageId)
                        .setEventName(pageId == 964445234L ? "deals_recommend_click" : "item_recommend_click")
                        .setParam("screen_name", screenName)
                        .setParam("content_id", ((BaseProduct) currentItem).id)
                        .setParam("content_name", currentItem.title)
                        .setParam("target_id", product.id)
                        .setParam("target_name", product.title)
                        .setParam("link_position", position)
                        .build());
            }
            Intent intent=new Intent(activity, TreasureDetailChangeActivity.class);
            intent.putExtra("product_id", ((BaseProduct) products.get(position)).id);
            intent.putExtra("placeholder_product_item", product);
            activity.pushActivity(intent);
            // The transition must follow pushActivity to apply to the activity just started.
            activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    }

    public void setCurrentItem(ProductResponse currentItem) {
        this.currentItem = currentItem;
    }

    public void setLayoutManage(RecyclerView.LayoutManager manage){
        // Replacing the manager after setReferData does not revisit the adapter's max width, which
        // was fixed when the adapter was created.
        layoutManager = manage;
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setListOffset(){
        // Adds a second decoration of 5 dp. RecyclerView sums offsets from all decorations, so
        // each side becomes 6 + 5 = 11 dp. This needs the adapter, which exists only after a
        // non-empty setReferData.
        recyclerView.addItemDecoration(new SpaceItemDecoration());
        adapter.notifyDataSetChanged();
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setReferData(List<ReferProduct> products){
        // An empty or missing list hides the whole component and leaves any stored products and
        // adapter as they were.
        if(CollectionUtils.isEmpty(products)){
            hideView();
            return;
        }else{
            showView();
        }
        // The adapter is built only on the first non-empty list. After that, new lists only toggle
        // visibility.
        if(CollectionUtils.isEmpty(this.products)) {
            this.products.addAll(products);
            adapter = new MyReferAdapter(activity, this.products);
            if (layoutManager instanceof LinearLayoutManager) {
                if (((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.HORIZONTAL) {
                    adapter.setMaxWidth(maxWidth);
                }
            }
            recyclerView.setAdapter(adapter);
            // Clicks reach onItemClick with the adapter position, which indexes this.products.
            adapter.setOnItemClickListener(this);
        }
    }
    public void seti13nParams(long pageId, String screenName){
        this.pageId = pageId;
        this.screenName = screenName;
    }
}
