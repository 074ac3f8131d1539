/*
 * Full-screen list of sub-categories for the current point in a category path, opened from the
 * label component. initData reads the path from the "category_direct_line" extra and draws it as a
 * row of labels, then lists the categories from the "category_result" query result. Picking a list
 * item opens the search-result screen for that category and closes this one. Tapping a label in
 * the path trims the path and reopens AllCategoryActivity at that level. Both exits read the
 * optional "search_key" extra, so the keyword carries over.
 */
package com.yahoo.hkdeals.ui.category;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.model.response.QueryCommodityResponse.Category;
import com.yahoo.hkdeals.model.response.QueryCommodityResponse.QueryCommodityResult;
import com.yahoo.hkdeals.ui.category.change.MonocleSRPActivity;
import com.yahoo.mobile.client.android.monocle.model.MNCCategory;
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData;

import java.util.ArrayList;
import java.util.List;

public class ClassifiedListActivity extends NActivity implements
        AdapterView.OnItemClickListener {

    private ClassifyAdapter classifyAdapter;

    /**
     * Category path from the top level down, shown as labels; label taps shorten it before it is
     * passed on.
     */
    private final ArrayList<Category> categoryLine = new ArrayList<>();

    @BindView(R.id.classify_label_layout)
    LinearLayout classifyLabelLayout;
    @BindView(R.id.classify_id)
    ListView classifyList;

    @Override
    public void finish() {
        super.finish();
        // Applies the exit animation every time the screen finishes, including after the item and
        // label taps.
        overridePendingTransition(0, R.anim.push_bottom_out);
    }

    @Override
    protected void initComp() {
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        categoryLine.addAll((ArrayList<Category>)
                intent.getSerializableExtra("category_direct_line"));
        Lg.print("fwd_test", categoryLine.size());
        if (categoryLine.size() > 0) {
            for (Category category : categoryLine) {
                addCategoryLabel(category);
            }
        }
        // Colors every label except the last, which stands for the current level. With labels
        // [A,B,C] only A and B turn orange; with zero or one label the loop does nothing.
        for (int index = 0; index < classifyLabelLayout.getChildCount() - 1; index++) {
            TextView textView = classifyLabelLayout.getChildAt(index)
                    .findViewById(R.id.label_tv);
            textView.setTextColor(Color.parseColor("#ff8b12"));
        }
        QueryCommodityResult result = (QueryCommodityResult)
                intent.getSerializableExtra("category_result");
        // Without a result the adapter gets an empty list, so the screen shows only the path.
        List<Category> categories = new ArrayList<>();
        if (result != null) {
            categories = result.category;
        }
        classifyAdapter = new ClassifyAdapter(this, categories);
        classifyList.setAdapter(classifyAdapter);
    }

    @Override
    protected void initListener() {
        classifyList.setOnItemClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classified_list);

        navigationBar.setTitle("商品分類清單");
        navigationBar.hiddenRightButton();
        navigationBar.setLeftIcon(
                getResources().getDrawable(R.mipmap.ic_appbar_close_white),
                null, null, null
        );

        // The enter animation is set in onCreate so it applies as the screen opens.
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(this, MonocleSRPActivity.class);
        Category category =
                (Category) classifyAdapter.getItem(position);
        MNCSearchConditionData data = new MNCSearchConditionData();
        // The keyword may be null when none was passed in.
        data.setKeyword(getIntent().getStringExtra("search_key"));
        MNCCategory mncCategory = new MNCCategory.Builder()
                .setId(category.id)
                .setTitle(category.title)
                .setLevel(category.level)
                .setProductCount(MonocleSRPActivity.DEFAULT_PRODUCT_COUNT)
                .build();
        data.setCategory(mncCategory);

        intent.putExtra("search_condition", data);
        pushActivity(intent);

        // Finishing removes this list from the back stack, so Back from the results skips it.
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void addCategoryLabel(final Category category) {
        if (category == null) {
            return;
        }
        View view = inflater.inflate(R.layout.comp_classify_label, null);
        TextView labelTv = view.findViewById(R.id.label_tv);
        ImageView labelIv = view.findViewById(R.id.label_iv);
        // The first label has no leading icon, so the icons appear only between labels.
        if (classifyLabelLayout.getChildCount() == 0) {
            labelIv.setVisibility(View.GONE);
        }
        labelTv.setText(category.title);
        labelTv.setTag(category);
        classifyLabelLayout.addView(view);
        labelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Category category = (Category) v.getTag();
                // Find the clicked label's position in the category line
                int count = categoryLine.size();
                // If the ID is null or not in the path, idx stays 0 and the tap is handled as if
                // the first label was tapped.
                int idx = 0;
                if (category.id != null) {
                    for (int index = 0; index < count; index++) {
                        if (category.id.equals(categoryLine.get(index).id)) {
                            idx = index;
                            break;
                        }
                    }
                }
                // Tapping the last label pops the current activity and leaves the path whole; any
                // other label removes itself and everything after it. Example: path [A,B,C],
                // tapping B gives idx 1, the loop removes C then B, leaving [A], and B is sent as
                // the category. Tapping C gives idx 2, the last index, so the path stays [A,B,C].
                if (idx == categoryLine.size() - 1) {
                    popActivity();
                } else {
                    while (categoryLine.size() > idx) {
                        categoryLine.remove(categoryLine.size() - 1);
                    }
                }

                Intent intent = new Intent();
                intent.setClass(ClassifiedListActivity.this, AllCategoryActivity.class);
                intent.putExtra("search_category", category);
                // The shortened path is sent under a different extra name than the one this screen
                // reads.
                intent.putExtra("line_direction_category", categoryLine);
                intent.putExtra("search_key", getIntent().getStringExtra("search_key"));
                pushActivity(intent);
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

}
