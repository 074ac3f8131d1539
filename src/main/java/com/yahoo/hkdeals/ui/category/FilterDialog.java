/*
 * Popup dialog showing one of three filter panels, picked by filterMode: mode 1 lists source
 * options, mode 3 shows min and max price inputs, and any other mode lists sort options. The
 * constructor builds both option lists, inflates the layout and wires the views. Callers then
 * place it with setyPx and setBarHeight, preset the current choice with setSortFilter,
 * setSourceFilter or setPriceFilter, register listeners and show it. Choosing a row, or confirming
 * a valid price range, reports through the matching listener and dismisses the dialog. With an
 * owner activity, the window's vertical offset drops to 12 dp while the soft keyboard is open and
 * returns to barHeight when it closes.
 */
package com.yahoo.hkdeals.ui.category;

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
import com.yahoo.hkdeals.ui.view.MyEditText;
import com.yahoo.hkdeals.ui.widget.dialog.adapter.SortAdapter;
import com.yahoo.hkdeals.utils.Utils;

import java.util.ArrayList;

public class FilterDialog extends Dialog {

    /**
     * Five display labels whose order matches the rows built in initSortItems and the positions
     * used by setSortFilter.
     */
    private final static String[] sortLabels= {"相關度","價格低到高","價格高到低","刊登時間新到舊","刊登時間舊到新"};
    /**
     * initSortItems reads only indices 1 to 3: relevance uses index 1, both price rows use index 2
     * and both time rows use index 3.
     */
    private final static String[] sortKeys= {"sales","rel","curp","ptime"};
    private final static String[] sourceLabels= {"全部","團購","Store"};

    private ListView sortList;
    private LinearLayout sortByPriceLayout;
    private int filterMode;

    private TextView clearBtn;
    private MyEditText minPrice;
    private MyEditText maxPrice;
    private TextView finishBtn;
    private ImageView triangleIv;

    private Context context;
    private float density;

    private OnPriceFilterListener priceListener;
    private OnSortFilterListener sortListener;

    /**
     * Each source option carries the string used as its filter value; setSourceFilter goes through
     * find to turn a stored string back into a row.
     */
    public enum SourceType{
        all(""),
        deals("-prop_3"),
        Store("-prop_2");

        String type;
        SourceType(String type){
            this.type=type;
        }

        /**
         * Exact string match with a fallback to all, so null or unknown input selects all; for
         * null, equals(null) is false for every constant.
         */
        public static SourceType find(String target) {
            for (SourceType sourceType : SourceType.values()) {
                if (sourceType.type.equals(target)) {
                    return sourceType;
                }
            }
            return all;
        }
    }

    private OnSourceFilterListener sourceListener;

    /**
     * Screen x of the anchor the triangle pointer should sit under; read once in initViews.
     */
    private float arrowX;
    private ArrayList<SortBean> sortItems;
    private ArrayList<SortBean> sourceItems;
    private SortAdapter sortAdapter;
    private SoftKeyboardStateHelper keyboardHelper;
    /**
     * Offset restored when the keyboard closes; it stays 0 until setBarHeight is called.
     */
    private int barHeight;

    /**
     * initSortItems must come first, because initViews hands sourceItems or sortItems to the
     * adapter.
     */
    public FilterDialog(Context context, int filterMode, float arrowX) {
        super(context);
        this.filterMode = filterMode;
        this.context = context;
        this.arrowX = arrowX;
        initSortItems();
        initDialog();
    }

    /**
     * Only params.y changes; under the bottom gravity set in setyPx, this is the distance from the
     * bottom edge.
     */
    public void changeHeight(int h) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        params.y = h;
        window.setAttributes(params);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The null check stops repeated attaches from registering a second keyboard listener;
        // without an owner activity no keyboard tracking happens.
        if (getOwnerActivity() != null && keyboardHelper == null) {
            keyboardHelper = new SoftKeyboardStateHelper(getOwnerActivity().getWindow().getDecorView());
            keyboardHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
                @Override
                public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                    changeHeight(Utils.dip2px(context, 12.0F));
                }
                @Override
                public void onSoftKeyboardClosed() {
                    changeHeight(barHeight);
                }
            });
        }
    }

    public void setBarHeight(int barHeight) {
        this.barHeight = barHeight;
    }

    /**
     * Null becomes empty text, which the finish button treats as no bound.
     */
    public void setPriceFilter(String minPrice, String maxPrice) {
        this.minPrice.setText(minPrice == null ? "" : minPrice);
        this.maxPrice.setText(maxPrice == null ? "" : maxPrice);
    }

    public void setPriceListener(OnPriceFilterListener priceListener) {
        this.priceListener = priceListener;
    }

    /**
     * Maps a stored key and order back to a row of sortItems: curp asc→1, other curp→2, ptime
     * asc→4, other ptime→3, rel→0. Example: ("ptime", "desc") selects row 3. Other keys leave the
     * selection as it is, and order must be non-null for curp and ptime.
     */
    public void setSortFilter(String key, String order) {
        if (sortAdapter != null && key != null) {
            switch(key) {
                case "curp":
                    if (order.equals("asc")) {
                        sortAdapter.setSelectPosition(1);
                    } else {
                        sortAdapter.setSelectPosition(2);
                    }
                    break;
                case "ptime":
                    if (order.equals("asc")) {
                        sortAdapter.setSelectPosition(4);
                    } else {
                        sortAdapter.setSelectPosition(3);
                    }
                    break;
                case "rel": sortAdapter.setSelectPosition(0);
            }
        }
    }

    public void setSortListener(OnSortFilterListener sortListener) {
        this.sortListener = sortListener;
    }

    /**
     * Maps the source string to a row of sourceItems, e.g. "-prop_2" → Store → row 2. sortAdapter
     * exists only when filterMode is not 3, so call this only for list modes.
     */
    public void setSourceFilter(String source) {
        SourceType sourceType = SourceType.find(source);
        if (SourceType.deals.equals(sourceType)) {
            sortAdapter.setSelectPosition(1);
        } else if (SourceType.Store.equals(sourceType)) {
            sortAdapter.setSelectPosition(2);
        } else {
            sortAdapter.setSelectPosition(0);
        }
    }

    public void setSourceListener(OnSourceFilterListener sourceListener) {
        this.sourceListener = sourceListener;
    }

    /**
     * Transparent background, anchored bottom-centre, with a width of screen minus 16 dp per side;
     * e.g. 1080 px at density 3 gives 1080 − 96 = 984 px. y is the offset from the bottom.
     */
    public void setyPx(int y){
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowAnimations(R.style.commodity_dialog_anim);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        params.width = (int) (metrics.widthPixels - 16 * 2 * metrics.density);
        params.y = y;
        window.setAttributes(params);
    }

    @Override
    public void show() {
        // Runs in every mode: the caret moves to the end of both price inputs and the min field
        // takes focus.
        super.show();
        minPrice.setSelectionEnd();
        maxPrice.setSelectionEnd();
        minPrice.requestFocus();
    }

    private void initViews() {
        sortList= findViewById(R.id.sort_list);
        sortByPriceLayout= findViewById(R.id.sort_by_price);
        // Mode 3 hides the list and shows the price panel; mode 1 fills the list with sources, any
        // other mode with sort orders.
        if (filterMode != 3) {
            sortList.setVisibility(View.VISIBLE);
            if(filterMode==1){//当前是选来源
                sortAdapter=new SortAdapter(context,sourceItems);
            }else{
                sortAdapter=new SortAdapter(context,sortItems);
            }
            sortList.setAdapter(sortAdapter);
            sortByPriceLayout.setVisibility(View.GONE);
        } else {
            sortList.setVisibility(View.GONE);
            sortByPriceLayout.setVisibility(View.VISIBLE);
        }

        FrameLayout layout = findViewById(R.id.filter_dialog_layout);
        clearBtn= findViewById(R.id.sort_clear_id);
        minPrice= findViewById(R.id.min_price);
        maxPrice= findViewById(R.id.max_price);
        finishBtn = findViewById(R.id.sort_finish_id);
        triangleIv = findViewById(R.id.ivTriangle);
        // The pointer sits 28 dp left of arrowX; e.g. arrowX 300 at density 2 gives 244. density
        // is set in initDialog before this runs.
        triangleIv.setX(arrowX - 16 * density - 12 * density);

        // Phone input type brings up a numeric keypad, but it also admits symbols that
        // Float.parseFloat rejects; the catch below handles those.
        minPrice.setEditTextInputType(InputType.TYPE_CLASS_PHONE);
        maxPrice.setEditTextInputType(InputType.TYPE_CLASS_PHONE);
        minPrice.setEditTextGravity(Gravity.CENTER);
        maxPrice.setEditTextGravity(Gravity.CENTER);

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                minPrice.clearTv();
                maxPrice.clearTv();
            }
        });
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Fields are parsed as floats and truncated to int, e.g. "12.9" → 12; an empty
                    // field counts as 0.
                    int minValue=0;
                    if(!minPrice.getTextString().equals("")){
                        minValue= (int) Float.parseFloat(minPrice.getTextString().toString());
                    }
                    int maxValue=0;
                    if(!maxPrice.getTextString().equals("")){
                        maxValue= (int) Float.parseFloat(maxPrice.getTextString().toString());
                    }
                    //the maximun price was not bigger than min price
                    if (minValue < 0 || (maxValue != 0 && maxValue < minValue)) {
                        ((NActivity) context).specialToast("價格區間有誤", 2,null);
                    } else {
                        // Reached only if min is not negative and max is 0 or at least min; e.g.
                        // min 50 with max 20 shows the error toast instead. Empty fields are sent
                        // as null, others as the truncated integer text, so "12.9" and "" send
                        // ("12", null). Both error paths cast context to NActivity.
                        if (priceListener != null) {
                            priceListener.filtWithPrice(minPrice.getTextString().equals("") ? null : "" + minValue, maxPrice.getTextString().equals("") ? null : "" + maxValue);
                        }
                        dismiss();
                    }
                }catch (NumberFormatException e) {
                    ((NActivity) context).specialToast("價格區間有誤", 2,null);
                }
            }
        });
        sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> view, View itemView, int position, long l) {
                // The selection is updated before getSelectItem is read. Whichever listeners are
                // registered receive the same row.
                sortAdapter.setSelectPosition(position);
                if (sortListener != null) {
                    sortListener.filtWithSort(sortAdapter.getSelectItem());
                }
                if (sourceListener != null) {
                    sourceListener.filtWithSource(sortAdapter.getSelectItem());
                }
                dismiss();
            }
        });
    }

    private void initDialog(){
        // requestWindowFeature must precede setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.filter_dialog);
        // Read before initViews, which uses density to place the triangle.
        density = context.getResources().getDisplayMetrics().density;
        initViews();
        setCanceledOnTouchOutside(true);
    }

    /**
     * Row order is relied on by setSortFilter and setSourceFilter, so reordering rows breaks those
     * mappings.
     */
    private void initSortItems() {
        sortItems=new ArrayList<>();
        sortItems.add(new SortBean(sortLabels[0],sortKeys[1],null));
        sortItems.add(new SortBean(sortLabels[1],sortKeys[2],"asc"));
        sortItems.add(new SortBean(sortLabels[2],sortKeys[2],"desc"));
        sortItems.add(new SortBean(sortLabels[3],sortKeys[3],"desc"));
        sortItems.add(new SortBean(sortLabels[4],sortKeys[3],"asc"));

        sourceItems=new ArrayList<>();
        // The "all" row uses a null key rather than SourceType.all's empty string; find(null)
        // still resolves to all.
        sourceItems.add(new SortBean(sourceLabels[0],null,null));
        sourceItems.add(new SortBean(sourceLabels[1],"-prop_3",null));
        sourceItems.add(new SortBean(sourceLabels[2],"-prop_2",null));
    }

    public interface OnSortFilterListener{
        void filtWithSort(SortBean sortBean);
    }

    public interface OnPriceFilterListener{
        void filtWithPrice(String fromPrice, String toPrice);
    }

    public interface OnSourceFilterListener{
        void filtWithSource(SortBean sourceBean);
    }
}
