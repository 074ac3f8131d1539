/*
 * A popup dialog that shows one of three filter panels picked by filterType: 1 lists source
 * choices, 3 shows min and max price inputs, and any other value lists sort orders. The
 * constructor builds the option lists first and only then calls setupWindow, which inflates the
 * layout, binds the views and sizes the window, because initViews hands those lists to the
 * adapter. Picking a list item or confirming an accepted price range reports through the matching
 * listener and dismisses the dialog. When it has an owner activity, it watches the soft keyboard
 * and moves the window's y offset while the keyboard is open.
 */
package com.yahoo.hkdeals.ui.store;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.helper.SoftKeyboardStateHelper;
import com.yahoo.hkdeals.ui.category.SortBean;
import com.yahoo.hkdeals.ui.view.MyEditText;
import com.yahoo.hkdeals.ui.widget.dialog.adapter.SortAdapter;
import com.yahoo.hkdeals.utils.Utils;

import java.util.ArrayList;

public class StoreSortDialog extends Dialog {

    public interface OnSortFilterListener {
        /**
         * Implement event action when filter on sort
         */
        void filtWithSort(SortBean sortData);
    }

    public interface OnSourceFilterListener {
        /**
         * Implement event action when filter on source
         */
        void filtWithSource(SortBean sourceData);
    }

    public interface OnPriceFilterListener {
        /**
         * Implement event action when filter on Price
         */
        void filtWithPrice(String min, String max);
    }

    /**
     * initSortData pairs label 0 with sortKeys[3] ("ptime", descending) and labels 1 and 2 with
     * sortKeys[2] ("curp"), ascending and then descending.
     */
    private static final String[] sortLabels = { "刊登時間新到舊", "價格低到高", "價格高到低" };
    private static final String[] sortKeys = { "sales", "rel", "curp", "ptime" };
    /**
     * Paired in initSortData with "-prop_3" and "-prop_2"; the first label gets a null key.
     */
    private static final String[] sourceLabels = { "全部", "團購", "STORE" };

    private OnSortFilterListener sortListener;
    private OnSourceFilterListener sourceListener;
    private OnPriceFilterListener priceListener;

    private LinearLayout priceSortLayout;
    private TextView clearButton, finishButton;
    private ImageView triangleImage;
    private ListView sortList;
    private MyEditText minPriceEdit, maxPriceEdit;

    private ArrayList<SortBean> sourceBeans;
    private ArrayList<SortBean> priceSortBeans;
    private SortAdapter sortAdapter;

    private Context context;
    /**
     * Horizontal pixel position that the triangle pointer is aimed at.
     */
    private float anchorX;
    private float density;
    /**
     * Window y offset restored when the keyboard closes; stays 0 unless setBarHeight is called.
     */
    private int barHeight;
    private int filterType;
    /**
     * Created at most once, on the first attach that has an owner activity.
     */
    private SoftKeyboardStateHelper keyboardHelper;

    public StoreSortDialog(Context context, int filterType, float anchorX) {
        super(context);
        this.filterType = filterType;
        this.context = context;
        this.anchorX = anchorX;
        initSortData();
        setupWindow();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Keyboard state is read from the owner activity's decor view, so nothing is tracked
        // without an owner; the null check on keyboardHelper stops a later attach from registering
        // a second listener.
        if (getOwnerActivity() != null && keyboardHelper == null) {
            keyboardHelper = new SoftKeyboardStateHelper(getOwnerActivity().getWindow().getDecorView());
            keyboardHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
                @Override public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                    // While the keyboard is open, the offset becomes 12dp converted to pixels.
                    changeHeight(Utils.dip2px(context, 12.0F));
                }

                @Override public void onSoftKeyboardClosed() {
                    changeHeight(barHeight);
                }
            });
        }
    }

    public void setBarHeight(int barHeight) {
        this.barHeight = barHeight;
    }
    /**
     * Only lp.y changes; width, gravity and the other window attributes stay as they were.
     */
    public void changeHeight(int y){
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
            lp.y = y;
            window.setAttributes(lp);
    }
    /**
     * A null value shows as an empty field.
     */
    public void setPriceFilter(String min, String max) {
        minPriceEdit.setText(min != null ? min : "");
        maxPriceEdit.setText(max != null ? max : "");
    }

    public void setPriceListener(OnPriceFilterListener priceListener) {
        this.priceListener = priceListener;
    }

    /**
     * Marks the row that matches a sort key: "curp" with "asc" selects row 1, "curp" with any
     * other order selects row 2, and "ptime" selects row 0. Other keys leave the selection
     * unchanged. For "curp", order must not be null, and nothing happens when sortAdapter is null,
     * as it is for the price panel.
     */
    public void setSortFilter(String key, String order) {
        if (sortAdapter != null && key != null) {
            switch (key) {
                case "curp":
                    if (order.equals("asc"))
                        sortAdapter.setSelectPosition(1);
                    else
                        sortAdapter.setSelectPosition(2);
                    break;
                case "ptime":
                    sortAdapter.setSelectPosition(0);
                    break;
            }
        }
    }

    public void setSortListener(OnSortFilterListener sortListener) {
        this.sortListener = sortListener;
    }

    public void setSourceListener(OnSourceFilterListener sourceListener) {
        this.sourceListener = sourceListener;
    }
    public void clearprice(){
        minPriceEdit.clearTv();
        maxPriceEdit.clearTv();

    }
    /**
     * Places the dialog at the bottom, offset y pixels up, with the same width rule as
     * setupWindow; on a 1080px screen at density 3 the width is 1080 − 96 = 984.
     */
    public void setyPx(int y){
        Window window = this.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        window.setWindowAnimations(R.style.commodity_dialog_anim);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        lp.width = (int) (dm.widthPixels - (32 * dm.density));
        lp.y=y;
        window.setAttributes(lp);
    }
    private void initViews() {
        sortList = findViewById(R.id.sort_list);
        priceSortLayout = findViewById(R.id.sort_by_price);
        // type 3 shows the price range inputs, the others a list
        if (filterType != 3) {
            sortList.setVisibility(View.VISIBLE);
            // Type 1 shows the source list and any other non-price type shows the sort list.
            if (filterType == 1)
                sortAdapter = new SortAdapter(this.context, sourceBeans);
            else
                sortAdapter = new SortAdapter(this.context, priceSortBeans);
            sortList.setAdapter(sortAdapter);

            priceSortLayout.setVisibility(View.GONE);
            sortList.setDivider(new ColorDrawable(Color.parseColor("#d8dade")));
            // Context must be an NActivity here; the price error toasts below rely on the same
            // cast.
            sortList.setDividerHeight(((NActivity)context).dip2px(1.0F));
        } else {
            sortList.setVisibility(View.GONE);
            priceSortLayout.setVisibility(View.VISIBLE);
        }

        FrameLayout flContainer = findViewById(R.id.filter_dialog_layout);
        clearButton = findViewById(R.id.sort_clear_id);
        minPriceEdit = findViewById(R.id.min_price);
        maxPriceEdit = findViewById(R.id.max_price);
        finishButton = findViewById(R.id.sort_finish_id);
        triangleImage = findViewById(R.id.ivTriangle);
        // Centres the triangle 21dp left of anchorX; for example, anchorX 500 at density 2 with a
        // 20px triangle gives 500 − 42 − 10 = 448.
        triangleImage.setX(anchorX - (21 * density) - triangleImage.getWidth() / 2);
        minPriceEdit.setEditTextInputType(InputType.TYPE_CLASS_PHONE);
        maxPriceEdit.setEditTextInputType(InputType.TYPE_CLASS_PHONE);
        minPriceEdit.setEditTextGravity(Gravity.CENTER);
        maxPriceEdit.setEditTextGravity(Gravity.CENTER);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                minPriceEdit.clearTv();
                maxPriceEdit.clearTv();
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text that cannot be parsed falls into the catch and shows the same error toast
                // as a range that is rejected.
                try {
                    // Empty fields count as 0; text is parsed as a float and then cut to an int,
                    // so "12.9" becomes 12.
                    int min = 0, max = 0;
                    if(!minPriceEdit.getTextString().equals("")) {
                        min = (int)Float.parseFloat(minPriceEdit.getTextString().toString());
                    }
                    if(!maxPriceEdit.getTextString().equals("")){
                        max = (int)Float.parseFloat(maxPriceEdit.getTextString().toString());
                    }
                      // Accepts a non-negative min with max either 0, meaning no upper limit, or
                      // at least min: min 50 with max 20 is rejected, while min 50 with max 0
                      // passes.
                      if (min >= 0 && (max == 0 ||
                            max >= min) ) {
                        if (priceListener != null) {
                            // An empty field is reported as null rather than "0", and a filled one
                            // as its cut integer text.
                            priceListener.filtWithPrice(minPriceEdit.getTextString().equals("") ? null : String.valueOf(min), maxPriceEdit.getTextString().equals("") ? null : String.valueOf(max));
                        }
                        dismiss();
                    } else {
                        ((NActivity) context).specialToast("價格區間有誤", 2, null);
                    }
                } catch (NumberFormatException e) {
                    ((NActivity) context).specialToast("價格區間有誤", 2, null);
                }
            }
        });

        sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // Both listeners, when set, receive the same selected bean, whichever list is
                // showing.
                sortAdapter.setSelectPosition(pos);
                if (sortListener != null)
                    sortListener.filtWithSort(sortAdapter.getSelectItem());
                if (sourceListener != null)
                    sourceListener.filtWithSource(sortAdapter.getSelectItem());
                dismiss();
            }
        });


    }

    private void setupWindow(){
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.filter_dialog);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // Density is stored before initViews because the triangle position uses it.
        density = dm.density;
        initViews();

        setCanceledOnTouchOutside(true);
        Window window = this.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        window.setWindowAnimations(R.style.commodity_dialog_anim);
        // Starting offset of 100 pixels; changeHeight and setyPx can replace it later.
        lp.y = 100;
        // The window is the screen width less 32dp, for example 1080 − 64 = 1016 pixels at density
        // 2.
        lp.width = (int) (dm.widthPixels - (32 * dm.density));
        window.setAttributes(lp);
    }

    private void initSortData() {
        priceSortBeans = new ArrayList<SortBean>();

        // Sort rows in display order, so row positions 0–2 match the indexes used by
        // setSortFilter.
        priceSortBeans.add(new SortBean(sortLabels[0], sortKeys[3], "desc"));
        priceSortBeans.add(new SortBean(sortLabels[1], sortKeys[2], "asc"));
        priceSortBeans.add(new SortBean(sortLabels[2], sortKeys[2], "desc"));

        sourceBeans = new ArrayList<SortBean>();

        // Source rows carry only a key and no order.
        sourceBeans.add(new SortBean(sourceLabels[0], null, null));
        sourceBeans.add(new SortBean(sourceLabels[1], "-prop_3", null));
        sourceBeans.add(new SortBean(sourceLabels[2], "-prop_2", null));
    }
}
