/*
 * Category tab screen. It builds a search component and a category grid component, fills the "all"
 * grid from the server and the "recent" grid from a local cache, and posts an event asking for the
 * notification count to be refreshed. getCategory records in serverReached whether the server
 * answered at all. onHiddenChanged uses that flag to refetch each time the fragment becomes
 * visible after a no-network failure. onResume reloads the recent grid from the cache, and back
 * presses go to the search view first.
 */
package com.yahoo.hkdeals.ui.home;

import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.core.net.IBasicAsyncTask;
import cn.pelsanex.core.net.http.ServiceResponse;

import com.yahoo.hkdeals.NFragment;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.helper.event.OperateEvent;
import com.yahoo.hkdeals.model.request.AutoCompleteRequest;
import com.yahoo.hkdeals.model.request.BaseRequest;
import com.yahoo.hkdeals.model.request.CategoryRequest;
import com.yahoo.hkdeals.model.response.AutoCompleteResponse;
import com.yahoo.hkdeals.model.response.CateGoryResponse;
import com.yahoo.hkdeals.model.response.HotKeyResponse;
import com.yahoo.hkdeals.model.service.CategoryService;
import com.yahoo.hkdeals.model.service.HotKeyService;
import com.yahoo.hkdeals.model.service.SearchService;
import com.yahoo.hkdeals.ui.category.CateGoryUtil;
import com.yahoo.hkdeals.ui.category.CategoryComponent;
import com.yahoo.hkdeals.ui.category.SearchComponent;
import com.yahoo.hkdeals.ui.view.SearchViewWrapper;
import com.yahoo.hkdeals.utils.I13nUtil;
import com.yahoo.hkdeals.utils.StringUtils;
import com.yahoo.hkdeals.utils.annotations.I13nParams;
import com.yahoo.mobile.client.android.monocle.tracking.MNCTrackingParams;
import com.yahoo.mobile.client.android.monocle.view.MNCSearchView;

import de.greenrobot.event.EventBus;

public class CategoryFragment extends NFragment {

	@I13nParams(name = "screen_name")
	public static String SCREEN_NAME = "category_home";

	private SearchComponent         searchComp;
	private SearchViewWrapper       mSearchView;
	private CategoryComponent		categoryComp;
	/**
	 * True after any response with a non-empty resCode, including error codes; false after a null
	 * response or an empty code. Only false triggers a refetch.
	 */
	private boolean 				serverReached;

	public CategoryFragment() {
	}

	@Override
	protected int create() {
		return R.layout.fragment_category;
	}

	@Override
	protected void initComp() {
		navigationBar.hidden();
		searchComp = new SearchComponent(activity,findViewById(R.id.category_search_layout));
		registerViewComponent(searchComp);
		// Starts with the left button hidden and the flag false; the click listener in
		// initListener switches both on.
		searchComp.hideLeftBt();
		searchComp.setFlag(false);
		categoryComp = new CategoryComponent(activity, findViewById(R.id.category_layout));
		// Kept so getSearchView and onBackPressed can reach it. It stays null until initComp runs,
		// which is why onBackPressed checks it.
		mSearchView = searchComp.getSearchView();
	}

	@Override
	protected void initData() {
		getCategory();
		categoryComp.setRecentGrid(CateGoryUtil.getCacheCategory(activity));
		getHotKeys();
		refreshLatestNotseenCount();
	}

	@Override
	protected void initListener() {
		searchComp.setClickListener(() -> {
            searchComp.showLeftBt();
            searchComp.setFlag(true);
        });

		searchComp.setLeftClickListener(() -> {
            activity.closeSoftInput();
        });

		searchComp.setKeyListener(key -> {
            // Empty keys, for example after the text is cleared, send no auto-complete request.
            if (key.length() != 0) {
                autoCompleteKey(key);
            }
        });
	}

	@Override
	public void initMNCTrackingParams() {
		super.initMNCTrackingParams();
		searchComp.setTrackingParams(new MNCTrackingParams.Builder().setSpaceId("category_home", 964445226L).build());
	}

	@Override
	public SearchViewWrapper getSearchView(){
		return this.mSearchView;
	}

	public void autoCompleteKey(String key) {
		BaseRequest request = new AutoCompleteRequest(key);
		SearchService service = new SearchService();
		service.setResponseType(SearchService.ResponseType.AUTO_COMPLETE);
		async(serviceResponse -> {
            // Only an AutoCompleteResponse is cast; null or any other type is ignored.
            if (serviceResponse != null && serviceResponse instanceof AutoCompleteResponse) {
                AutoCompleteResponse mAutoCompleteResponse = (AutoCompleteResponse) serviceResponse;
                AutoCompleteResponse.AutoResult autoResult = mAutoCompleteResponse.query.results;
            }
        }, request, service, false);
	}

	private void getHotKeys() {
		BaseRequest  request = new BaseRequest();
		HotKeyService service = new HotKeyService();
		async(object -> {
            if (object instanceof HotKeyResponse) {
                HotKeyResponse mHotKeyResponse = (HotKeyResponse) object;
            }
        } ,request,service);
	}

	public void getCategory() {
	    CategoryService service=new CategoryService();
		BaseRequest request = new CategoryRequest();
		service.setId("0");
		// Shown before the request and hidden first thing in the callback, whatever the outcome.
		displayProgressBar();
		activity.async(new IBasicAsyncTask() {
			@Override
			public void callback(Object obj) {
				hiddenProgressBar();
				// Three outcomes. A success fills the grid. A null response or empty resCode shows
				// the no-network toast and allows a retry. Any other code, one that isHttpSuccess
				// rejects, shows the cannot-visit toast and marks the server as reached, so no
				// retry follows.
				if (obj != null
						&& isHttpSuccess(((ServiceResponse) obj).resCode, RequestType.GET)) {
					CateGoryResponse result = (CateGoryResponse) obj;
					categoryComp.setAllGrid(result.subCategories);
					serverReached = true;
				} else if(obj == null || StringUtils.isEmpty(((ServiceResponse) obj).resCode)){
					toast(R.string.message_not_net);
					serverReached = false;
				}else {
					toast(R.string.message_not_visit);
					serverReached = true;
				}
			}
		}, request, service);
	}

    private void refreshLatestNotseenCount() {
      EventBus.getDefault().post(OperateEvent.EVENT_REFRESH_NOTIFICATION_COUNT());
    }

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the recent grid on each resume, so categories cached while the fragment was
		// away show up again.
		categoryComp.setRecentGrid(CateGoryUtil.getCacheCategory(activity));
	}

	@Override
	public void logScreen() {
		I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(964445226L)
				.setEventName("categoryhome_view_classic")
				.setParam("screen_name", "category_home")
				.setParam("space_id", Long.valueOf(964445226L)).build());
	}

	@Override
	public boolean onBackPressed() {
		// When the search view exists, its result is returned even if false, so super runs only
		// before initComp has set it.
		if (mSearchView != null) {
			return mSearchView.handleBackPressed();
		}
		return super.onBackPressed();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		refreshLatestNotseenCount();
		// Example: the first load fails with no network, so serverReached is false and showing the
		// tab again reruns getCategory. After an error code the flag stays true and no refetch
		// happens.
		if(!hidden&&!serverReached)
		getCategory();
	}
}
