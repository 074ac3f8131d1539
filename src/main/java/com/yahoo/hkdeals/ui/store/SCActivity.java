/*
 * Shows a merchant's product categories as a list and returns the user's pick to the calling
 * screen. initComp reads the categories, the selected id and a product count from intent extras.
 * It marks the matching category or subcategory before building SCAdapter, so initListener, which
 * uses that adapter, needs initComp to have run first. Picking a category returns RESULT_OK with
 * its name, parent id and id. Tapping the "all" label returns RESULT_CANCELED with no extras.
 */
package com.yahoo.hkdeals.ui.store;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.model.response.CategoriesBean;
import com.yahoo.hkdeals.model.response.Merchant;
import com.yahoo.hkdeals.utils.CollectionUtils;
import com.yahoo.hkdeals.utils.I13nUtil;

import java.util.List;

public class SCActivity extends NActivity {

    private List<CategoriesBean> categories;
    private ListView listView;
    private SCAdapter adapter;
    private TextView countsTv;
    private TextView allTv;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.push_bottom_out);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initComp() {
        // The extra must be a serialized List of CategoriesBean. If it is absent, categories is
        // null, marking is skipped and the adapter gets a null list.
        categories = (List<CategoriesBean>) getIntent().getSerializableExtra("merchant_categories");
        String id = getIntent().getStringExtra("merchant_categoried_id");
        String count = getIntent().getStringExtra("merchant_products_counts");

        countsTv = findViewById(R.id.store_counts_id);
        allTv = findViewById(R.id.store_all_id);
        listView = findViewById(R.id.expandable_list);

        // With a selected id, "all" is shown in the normal gray. The category with that id gets
        // isSelect. A subcategory with that id gets isSelect, and its parent gets isSubSelect so
        // the adapter opens that parent's nested list. For example, id "12" matching a subcategory
        // of categories[2] sets both that subcategory's isSelect and categories[2].isSubSelect.
        if (id != null) {
            allTv.setTextColor(Color.parseColor("#464e56"));
            if (CollectionUtils.isNotEmpty(categories)) {
                for (int i = 0; i < categories.size(); i++) {
                    if (categories.get(i).id.equals(id)) {
                        categories.get(i).isSelect = true;
                    }

                    if (categories.get(i).subCategories != null) {
                        for (int j = 0; j < categories.get(i).subCategories.size(); j++) {
                            if (categories.get(i).subCategories.get(j).id.equals(id)) {
                                categories.get(i).subCategories.get(j).isSelect = true;
                                categories.get(i).isSubSelect = true;
                            }
                        }
                    }
                }
            }
        } else {
            // With no selected id, "all" takes the orange that the adapter also uses for selected
            // entries.
            allTv.setTextColor(Color.parseColor("#ff8b12"));
        }


        countsTv.setText(count);
        adapter = new SCAdapter(this, categories);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        // Returns the chosen category's name, parent id and id to the caller, then closes this
        // screen.
        adapter.setClickListener(new SCAdapter.ClickListener() {
            @Override
            public void Onclick(String name, String pid, String id) {
                Intent intent = new Intent();
                intent.putExtra("merchant_categoried_name", name);
                intent.putExtra("merchant_categoried_parentid", pid);
                intent.putExtra("merchant_categoried_id", id);
                setResult(Activity.RESULT_OK, intent);
                popActivity();
            }
        });

        // "All" clears any filter: RESULT_CANCELED with an empty intent tells the caller no
        // category was chosen.
        allTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                setResult(Activity.RESULT_CANCELED, intent);
                popActivity();
            }
        });
    }

    @Override
    public boolean logScreen() {
        long spId = 964445332;
        Merchant item = (Merchant) getIntent().getSerializableExtra("MERCHANT_DATA");
        I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(spId)
                .setEventName("storecate_view_classic")
                .setParam("screen_name", "store_category")
                .setParam("space_id", spId)
                .setParam("content_id", item.id)
                .setParam("screen_name", item.name)
                .build());
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sc);
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
        navigationBar.setTitle("商品分類清單");
        navigationBar.hiddenRightButton();
        navigationBar.setLeftIcon(getResources().getDrawable(R.mipmap.ic_appbar_close_white), null, null, null);
    }
}
