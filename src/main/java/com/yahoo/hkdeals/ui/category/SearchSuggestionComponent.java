/*
 * Shows search suggestions in one list: up to five recent keys, a grid of hot keywords, or
 * autocomplete rows with an optional store row. Tapping a row opens store search, category search
 * or keyword search, depending on the row type, and saves the key to the search history. A soft
 * keyboard listener shrinks the root view so the list stays above the keyboard. Host screens
 * switch modes by calling setHistoryData, setSearchData or setAutoModel.
 */
package com.yahoo.hkdeals.ui.category;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.base.BaseComponent;
import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.helper.SoftKeyboardStateHelper;
import com.yahoo.hkdeals.ui.category.change.MonocleSRPActivity;
import com.yahoo.hkdeals.ui.view.ComputeHeightListView;
import com.yahoo.hkdeals.ui.view.HotLabelViewGroup;
import com.yahoo.hkdeals.utils.I13nUtil;
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData;

import java.util.ArrayList;
import java.util.List;

public class SearchSuggestionComponent extends BaseComponent{
	
	public HistoryOnItemClickListener listener;

	/**
	 * Passed as the "from_tag" extra to every screen opened from a history or autocomplete row.
	 * Hosts can change it with setFromTag.
	 */
	private int fromTag = 2;

    @BindView(R.id.comp_search_history_list_label)
    TextView historyLabelTv;

    @BindView(R.id.comp_search_history_list)
    ComputeHeightListView historyLv;

    @BindView(R.id.comp_search_hot_grid_label)
    TextView hotLabelTv;

    @BindView(R.id.comp_search_hot_grid)
    HotLabelViewGroup hotGrid;

	private ArrayList<String> historyKeys;
	
	private SearchAdapter historyAdapter;

	private ArrayList<String> hotKeys;
	
	private SoftKeyboardStateHelper keyboardHelper;
	
	private ArrayList<String> autoCompleteKeys;

	public SearchSuggestionComponent(BasicActivity context, View rootView) {
		super(context, rootView);
	}

	public SearchSuggestionComponent(BasicActivity context, int layoutId) {
		super(context, layoutId);
	}

	@Override
	public void initComp() {
        ButterKnife.bind(this, view);
		// The adapter must exist before setHistoryData runs, because that method gives it its
		// first list.
		historyKeys = new ArrayList<String>();
		historyAdapter = new SearchAdapter(activity);
		setHistoryData();
		historyLv.setAdapter(historyAdapter);	
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initListener() {

		historyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
									long id) {

				SearchSuggestionItem item = (SearchSuggestionItem) historyAdapter
						.getItem(position);
				// A store row opens the merchant search. Every other row opens the category
				// search, unless the host is already that category screen.
				if (item.checkType(SearchSuggestionItem.ItemType.STORE_KEY)) {

					// 搜索店铺
					Intent intent = new Intent();
					intent.setClass(activity,
							SearchMerchantsResultActivity.class);
					intent.putExtra("from_tag", fromTag);
					intent.putExtra("search_key", item.getKey());
					activity.pushActivity(intent);
					activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					if(activity instanceof AllCategoryActivity){
						//current activity is allcategoryactivity,do nothing

					}else{
						Intent intent = new Intent();
						intent.setClass(activity, AllCategoryActivity.class);
						intent.putExtra("from_tag", fromTag);
						intent.putExtra("search_key", item.getKey());
						activity.pushActivity(intent);
                        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}
				// The key is saved for every row type, even when no screen is opened, and the host
				// listener is told afterwards.
				CateGoryUtil.saveSearchKey(activity, item.getKey());
				
				//call listener
				if (listener != null) {
					listener.onItemClick(item.getKey());
				}
			}
		});

		// The null check registers the keyboard listener only once, even if initListener runs
		// again.
		if(keyboardHelper == null){
			keyboardHelper = new SoftKeyboardStateHelper(activity.getWindow().getDecorView());
			keyboardHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
				
				@Override
				public void onSoftKeyboardOpened(int keyboardHeightInPx) {
					// Sets the height to the screen height minus the keyboard height and the
					// search bar height. For example, with a 1920 px screen, an 800 px keyboard
					// and a 150 px bar, the height is 970 px.
					changeHeight((int) (activity.SCREEN_HEIGHT - keyboardHeightInPx - activity.getResources().getDimension(R.dimen.search_bar_height)));
				}
				
				@Override
				public void onSoftKeyboardClosed() {
					changeHeight(ViewGroup.LayoutParams.MATCH_PARENT);
				}
			});
		}
	}
	
	private void changeHeight(int h){
		
		Lg.print("alex", "changeHeight:" + h);
		ViewGroup.LayoutParams lp = getRoot().getLayoutParams();
		if(h == ViewGroup.LayoutParams.MATCH_PARENT){
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		}else{
			lp.height = h;
		}
		// The new params must be set back on the root view to start a new layout pass.
		getRoot().setLayoutParams(lp);
	}
	
	
	/**
	 * Autocomplete mode hides the history label and both hot keyword views, so only the suggestion
	 * list remains.
	 */
	public void setAutoModel(){
		
		historyLabelTv.setVisibility(View.GONE);
		hotGrid.setVisibility(View.GONE);
		hotLabelTv.setVisibility(View.GONE);
	}
	
	public void setCompleteListener(SearchAdapter.SearchKeyCompleteListener listener){
		historyAdapter.setCompleteListener(listener);
	}
	
	public void setFromTag(int fromTag) {
		this.fromTag = fromTag;
	}
	
	public void setGirdHeight(){
		// The minimum height is the grid's computed height plus 30 dp of padding.
		hotGrid.setMinimumHeight(hotGrid.getmHeight() + activity.dip2px(30));
	}

	public void setHistoryData() {
		historyLabelTv.setVisibility(View.VISIBLE);
		hotGrid.setVisibility(View.VISIBLE);
		hotLabelTv.setVisibility(View.VISIBLE);

		historyKeys = new ArrayList<String>();
		// Keeps at most the first five cached keys. Eight cached keys give the first five, and
		// three give all three.
		if(CateGoryUtil.getCacheKey(activity).size() > 5){
			historyKeys.addAll(CateGoryUtil.getCacheKey(activity).subList(0, 5));
		}else{
			historyKeys.addAll(CateGoryUtil.getCacheKey(activity));
		}
		historyAdapter.setList(SearchSuggestionItem.makeList(historyKeys, SearchSuggestionItem.ItemType.HISTORY_KEY));
	}

	public void setHotKeyData(ArrayList<String> keys) {
		if (hotKeys != null) {
			hotKeys.clear();
		} else {
			hotKeys = new ArrayList<String>();
		}
		// A null argument leaves the hot keyword list empty, and the grid is then cleared.
		if(keys != null){
			hotKeys.addAll(keys);
		}
		hotGrid.removeAllViews();

		// All keyword views share one params object with 6 dp margins on every side.
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = activity.dip2px(6);
		lp.rightMargin = activity.dip2px(6);
		lp.bottomMargin = activity.dip2px(6);
		lp.topMargin = activity.dip2px(6);

		for (String key : hotKeys) {
			TextView tv = new TextView(this.activity);
			tv.setText(key);
			tv.setTextSize(14);
			tv.setTextColor(Color.parseColor("#464e56"));
			tv.setBackgroundResource(R.drawable.hot_search_text_view_bg);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The key is read back from the tapped view's text, which was set from the
					// list above.
					final String key = ((TextView) view).getText().toString();
					Intent intent = new Intent();
					intent.setClass(activity, MonocleSRPActivity.class);
					intent.putExtra("search_condition",
                            new MNCSearchConditionData(key));
					activity.pushActivity(intent);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					CateGoryUtil.saveSearchKey(activity, key);
				}
			});
			hotGrid.addView(tv, lp);
		}
	}

	// interface function
	public void setListener(HistoryOnItemClickListener listener) {
		this.listener = listener;
	}
	
	public void setSearchData(ArrayList<String> keys) {
		setSearchData(keys, null);
	}

	public void setSearchData(ArrayList<String> keys, String shopKey) {
		// The history label and both hot keyword views are hidden, so only the suggestion list
		// shows.
		hotGrid.setVisibility(View.GONE);
		hotLabelTv.setVisibility(View.GONE);
		historyLabelTv.setVisibility(View.GONE);
		
		if (autoCompleteKeys != null) {
			autoCompleteKeys.clear();
		} else {
			autoCompleteKeys = new ArrayList<String>();
		}
		if(keys != null){
			autoCompleteKeys.addAll(keys);
		}

		List<SearchSuggestionItem> lists = SearchSuggestionItem.makeList(
				autoCompleteKeys, SearchSuggestionItem.ItemType.ITEM_KEY);
		// The store row is put at index 0. For example, keys [a, b] with shop key x give rows x
		// (store), a, b.
		if(shopKey != null){
			lists.add(0, new SearchSuggestionItem(shopKey, SearchSuggestionItem.ItemType.STORE_KEY));
		}
		historyAdapter.setList(lists);
	}

	public void setVisiable(int visibility) {
		// A request to hide sets INVISIBLE rather than GONE, and only if the view is visible now.
		if (visibility == View.GONE) {
			if (view.getVisibility() == View.VISIBLE) {
				view.setVisibility(View.INVISIBLE);
			}
		} else {
			// Runs only when the view is hidden. It fades the view in over 200 ms, resizes the
			// grid, reloads the history and logs a view event. Calls made while the view is
			// already visible do nothing.
			if (view.getVisibility() == View.INVISIBLE || view.getVisibility() == View.GONE) {
				Animation animation = AnimationUtils.loadAnimation(activity, R.anim.category_remind_in);
				animation.setDuration(200);
				view.startAnimation(animation);
				view.setVisibility(View.VISIBLE);
				
				setGirdHeight();
				setHistoryData();
				I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(964445228L)
						.setEventName("searchstart_view_classic")
						.setParam("screen_name", "search_start")
						.setParam("space_id", Long.valueOf(964445228L))
						.build());
			}
		}
	}

	@Override
	public int onCreate() {
		// Supplies the layout that the base component inflates when it is built from a layout id.
		return R.layout.comp_search_history;
	}

	/**
	 * Gets the key of the tapped row after the row's screen has been opened and the key saved.
	 */
	public static interface HistoryOnItemClickListener {
		public void onItemClick(String value);
	}

}
