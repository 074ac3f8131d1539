/*
 * Provides a store search screen that hands the chosen keyword back to its caller as an activity
 * result instead of showing results itself. onCreate sets the layout and hides the navigation bar,
 * and initComp reads the merchant id, custom categories and earlier search key from the launching
 * intent and builds the search bar and history components. A submitted query or a tapped history
 * entry ends with RESULT_OK carrying the keyword, merchant id and categories. The left button and
 * the back key end with RESULT_CANCELED carrying only the original search key, and the history
 * list reloads on each resume.
 */
package com.yahoo.hkdeals.ui.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import butterknife.ButterKnife;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.model.response.CategoriesBean;
import com.yahoo.hkdeals.model.response.Merchant;
import com.yahoo.hkdeals.ui.category.CateGoryUtil;
import com.yahoo.hkdeals.utils.I13nUtil;

import java.io.Serializable;
import java.util.List;

public class StoreSearchActivity extends NActivity {
    private StoreHistoryComponent historyComponent;
    private StoreSearchComponent searchComponent;

    /**
     * Copied from the launching intent in initComp and put back unchanged into the RESULT_OK
     * intents.
     */
    private String merchantId;
    private List<CategoriesBean> merchantCustCids;
    /**
     * The key this screen was opened with, returned on cancel so the caller keeps its previous
     * search.
     */
    private String search_key;



    // 覆寫Finish，移除Activity切換時的動畫
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void initComp() {
        ButterKnife.bind(this);
        String merchantName;
        merchantName = getIntent().getStringExtra("merchant_name");
        merchantId = getIntent().getStringExtra("merchant_id");
        // Unchecked cast: the extra must hold a List of CategoriesBean, and it is null when the
        // caller did not supply it.
        merchantCustCids = (List<CategoriesBean>) getIntent().getSerializableExtra("merchant_custCid");
        search_key = getIntent().getStringExtra("search_key");
        // The search component receives a view looked up here, while the history component
        // receives only the layout id.
        searchComponent = new StoreSearchComponent(this, findViewById(R.id.category_search_layout));
        historyComponent = new StoreHistoryComponent(this, R.id.category_history_layout);
    }

    @Override
    protected void initData() {

    }


    @Override
    protected void initListener() {
        searchComponent.setKeyListener(s -> {
            if(s.length()==0){
                historyComponent.setHistoryData();
            }
        });
        searchComponent.setClickListener(()->{
            if(historyComponent.ishistoryshow()){
                historyComponent.setVisiable(View.VISIBLE);
            }
        });

        // Runs when the search component reports a submitted store condition; the intent names
        // StoreActivity but is only handed back through setResult, not started.
        searchComponent.setSearchListener(s -> {
            Intent intent = new Intent();
            intent.setClass(
                    this,
                    StoreActivity.class);
            intent.putExtra("search_key",  s);
            intent.putExtra("merchant_id", merchantId);
            intent.putExtra("merchant_custCid", (Serializable) merchantCustCids);
            setResult(Activity.RESULT_OK, intent);
            popActivity();
        });
        searchComponent.setLeftClickListener(()->{
            Intent intent = new Intent();
            intent.setClass(
                    this,
                    StoreActivity.class);
            intent.putExtra("search_key",  search_key);
            setResult(Activity.RESULT_CANCELED, intent);
            popActivity();
        });
        historyComponent.setitemclicklistener((parent, position) -> {
            Intent intent = new Intent();
            intent.setClass(this, StoreActivity.class);
            // The adapter item at the tapped position is turned into text with String.valueOf, so
            // a null item would yield the text "null".
            String key = String.valueOf(historyComponent.historyLv.getAdapter().getItem(position));
            intent.putExtra("search_key", key);
            intent.putExtra("merchant_id", merchantId);
            intent.putExtra("merchant_custCid", (Serializable) merchantCustCids);
            setResult(Activity.RESULT_OK, intent);
            popActivity();
            // The tapped key is saved into the search history after the result has been set.
            CateGoryUtil.saveSearchKey(this, key);
        });
    }

    @Override
    public boolean logScreen() {
        // The launching intent must carry a Merchant under MERCHANT_DATA, because its id and name
        // are read below without a null check.
        Merchant mMerchant = (Merchant) getIntent().getSerializableExtra("MERCHANT_DATA");

        I13nUtil.logForAnalytics(
                new I13nUtil.I13nPayloadBuilder(964445334L)
                        .setEventName("searchstartstore_view_classic")
                        .setParam("screen_name", "search_start_store")
                        .setParam("space_id", Long.valueOf(964445334L))
                        .setParam("content_id", mMerchant.id)
                        .setParam("screen_name", mMerchant.name)
                        .build());
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_category);
        overridePendingTransition(0, 0);
        navigationBar.hidden();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled like the left button, returning RESULT_CANCELED with the
        // original key.
        if (keyCode == KeyEvent.KEYCODE_BACK
                // 阻止在長按事件上發出未計數的返回事件
                && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.setClass(
                    this,
                    StoreActivity.class);
            intent.putExtra("search_key",  search_key);
            setResult(Activity.RESULT_CANCELED, intent);
            popActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads history on every resume, so keys saved while this screen was covered show up.
        historyComponent.setHistoryData();
    }
}
