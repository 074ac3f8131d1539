/*
 * Shows the merchants (stores) that match a search key passed in the launching intent, with a
 * search bar, an autocomplete overlay and a bottom bar. On start and on refresh it clears the list
 * and sends one store query. The list is filled from the ServiceResponse event, which arrives on
 * the main thread. Typing in the search bar requests autocomplete keywords and shows them in the
 * overlay; the typed text is put first as a store row. Each row's favourite checkbox adds or
 * removes that store from the user's likes, and the result is shown in a toast.
 */
package com.yahoo.hkdeals.ui.category;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.core.net.IBasicAsyncTask;
import cn.pelsanex.core.net.http.ServiceRequest;
import cn.pelsanex.core.net.http.ServiceResponse;

import com.google.gson.Gson;
import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.helper.event.OperateEvent;
import com.yahoo.hkdeals.internal.NetWorkListener;
import com.yahoo.hkdeals.model.request.AutoCompleteRequest;
import com.yahoo.hkdeals.model.request.LikesResquest;
import com.yahoo.hkdeals.model.request.MerchantRequest;
import com.yahoo.hkdeals.model.response.AutoCompleteResponse;
import com.yahoo.hkdeals.model.response.LikesItem;
import com.yahoo.hkdeals.model.response.LikesResponse;
import com.yahoo.hkdeals.model.response.Merchant;
import com.yahoo.hkdeals.model.response.MerchantResponse;
import com.yahoo.hkdeals.model.service.LikesService;
import com.yahoo.hkdeals.model.service.MerchantService;
import com.yahoo.hkdeals.model.service.SearchService;
import com.yahoo.hkdeals.ui.home.BottomBarComponent;
import com.yahoo.hkdeals.ui.home.myfav.FavStoreAdapter;
import com.yahoo.hkdeals.ui.store.StoreActivity;
import com.yahoo.hkdeals.ui.view.MyListviewComp;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the list component's callbacks so that pull to refresh runs the same search again.
 */
public class SearchMerchantsResultActivity extends NActivity implements
		MyListviewComp.IListViewComponent {

	private SearchComponent searchComp;

    @BindView(R.id.search_merchants_search_layout)
    FrameLayout searchLayout;


    @BindView(R.id.search_merchants_auto_complete_layout)
    FrameLayout autoLayout;
	
	private SearchSuggestionComponent suggestionComp;

    private MyListviewComp listComp;

	private List<Merchant> merchants;

	private FavStoreAdapter favAdapter;

    @BindView(R.id.search_merchants_count)
    TextView resultCountTv;

    /**
     * Set while a store query or a new search is under way, and cleared by every ServiceResponse
     * event.
     */
    private boolean searchPending;
    
    /**
     * True from initData until the first ServiceResponse event arrives. While it is set, key
     * changes in the search bar do not open the overlay or request suggestions.
     */
    private boolean initialLoad;

    @BindView(R.id.search_merchants_bottom_bar_layout)
    FrameLayout bottomBarLayout;

    private BottomBarComponent bottomBar;

	@Override
	public void nextPage() {
	}

	@Override
	public void onRefresh() {
        // startSearch clears the current rows first, so a refresh replaces the list instead of
        // adding to it.
        startSearch(getIntent().getStringExtra("search_key"));
	}
	
	public void autoCompleteKey(String key){
		
		// The request carries only the typed key; setting the AUTO_COMPLETE response type controls
		// how the service reads the reply.
		AutoCompleteRequest req = new AutoCompleteRequest(key);
		SearchService service = new SearchService();
		service.setResponseType(SearchService.ResponseType.AUTO_COMPLETE);
		async(new IBasicAsyncTask() {
			
			@Override
			public void callback(Object result) {
				// The instanceof test also rejects a null result, so a failed lookup leaves the
				// overlay as it was.
				if(result != null && result instanceof AutoCompleteResponse){
					
					AutoCompleteResponse.AutoResult autoResult = ((AutoCompleteResponse)result).query.results;
					if(autoResult != null){
						// Passing the typed key as the shop key makes setSearchData put a store
						// row for it above the keyword rows.
						suggestionComp.setSearchData(autoResult.keyword, key);
					}
				}
				
				
			}
		}, req, service, false);
	}

	@Override
	protected void initComp() {
        // Must run first, because every line below uses the bound layout fields.
        ButterKnife.bind(this);
		searchComp = new SearchComponent(this, searchLayout);
		registerViewComponent(searchComp);
		// The search bar is put into close mode and its left button is shown.
		searchComp.setFlag(true);
		searchComp.setIsCloseModel(true);
        searchComp.showLeftBt();

		suggestionComp = new SearchSuggestionComponent(this, autoLayout);
		suggestionComp.setAutoModel();
		// The suggestion overlay stays hidden until the user taps the search bar or types.
		autoLayout.setVisibility(View.GONE);
		
		merchants = new ArrayList<Merchant>();
		favAdapter = new FavStoreAdapter(this, merchants);
		listComp = new MyListviewComp(this, findViewById(R.id.search_merchants_result_layout));
		listComp.setAdapter(favAdapter);
		listComp.listview.setDivider(new ColorDrawable(Color.parseColor("#d8dade")));
		listComp.listview.setDividerHeight(dip2px(1));
		// No footer is shown, since nextPage loads nothing more.
		listComp.removeFooterView();
		listComp.setListener(this);

        bottomBar = new BottomBarComponent(this, bottomBarLayout);

        closeSoftInput();
        hiddenProgressBar();
	}

	@Override
	protected void initData() {
		// Set before the search starts, so key changes caused by filling in the search bar do not
		// trigger autocomplete.
		initialLoad = true;
        String key = getIntent().getStringExtra("search_key");

		displayProgressBar();
		startSearch(key);
	}

	@Override
	protected void initListener() {
		
		//set the listener for the search bar model
		searchComp.setClickListener(new SearchComponent.SearchClickListener() {
			
			@Override
			public void onClick() {
				autoLayout.setVisibility(View.VISIBLE);
				searchComp.setFlag(true);
                markSearchPending();
			}
		});
		
		searchComp.setKeyListener(new SearchComponent.SearchKeyChangeListener() {
			
			@Override
			public void onKeyChanged(String string) {
				
				// The checks run in this order: clearing the text always hides the overlay, even
				// during the initial load. Only non-empty text typed after the first response asks
				// for suggestions.
				if(string.length() == 0){
					autoLayout.setVisibility(View.GONE);
				}else if(initialLoad){
					//ignore the initial state of key change
				}else{
					autoLayout.setVisibility(View.VISIBLE);
					autoCompleteKey(string);
				}
			}
		});
		
		suggestionComp.setListener(new SearchSuggestionComponent.HistoryOnItemClickListener() {
			
			@Override
			public void onItemClick(String string) {
				autoLayout.setVisibility(View.GONE);
				// Sets the search bar's key listener flag to closed and then open again, right
				// after the overlay is hidden.
				searchComp.setKeyListenerClosed(true);
				searchComp.setKeyListenerClosed(false);
                markSearchPending();
			}
		});
		
		suggestionComp.setCompleteListener(new SearchAdapter.SearchKeyCompleteListener() {

			@Override
			public void complete(String key) {
				// Copies the chosen suggestion into the search bar without starting a search.
				searchComp.completeKey(key);
			}
		});

        listComp.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row position is used as the index into merchants, the same list the adapter
                // shows.
                String merchantID = merchants.get(position).id;
                Intent intent = new Intent();
                intent.setClass(getActivity(), StoreActivity.class);
                intent.putExtra("merchant_id", merchantID);

                getActivity().pushActivity(intent);
            }
        });

        favAdapter.setOnCollectLisetener(new FavStoreAdapter.collectLisetener() {

            @Override
            public void onClick(View view, int position) {
                // Only the tapped store is sent, as a one-item list with target type MERCHANT.
                final Merchant store = (Merchant) favAdapter.getItem(position);
                final List<LikesItem> list = new ArrayList<LikesItem>();
                LikesItem likesItem = new LikesItem(store.id);
                likesItem.targetType = "MERCHANT";
                list.add(likesItem);
                CheckBox cb = view.findViewById(R.id.fav_store_cb);
                // The checkbox has already changed state when this runs. A checked box therefore
                // sends POST to add the like, and an unchecked one sends DELETE to remove it.
                RequestType type = cb.isChecked() ? RequestType.POST
                        : RequestType.DELETE;
                // No callback is passed, so the toast from operateLikes is the only feedback.
                operateLikes(list, type, null);
            }
        });
	}

    public void likestoast(RequestType type, boolean success) {
        // Only POST and DELETE show a toast; every other request type is ignored.
        switch (type) {
            case POST:
                if (success) {
                    showCustomToast("商店已加入我的最愛", 180);
                } else {
                    showCustomToast("未能成功加入我的最愛", 180);
                }
                break;
            case DELETE:
                if (success) {
                    showCustomToast("此最愛商店已移除", 180);
                } else {
                    showCustomToast("未能成功移除最愛商店", 180);
                }
                break;
            default:
                break;
        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_merchants_result);

        navigationBar.hidden();
	}
	
	@Subscribe
	public void onEventMainThread(ServiceResponse response){

		// These resets and the hiding of the progress bar and overlay run for every
		// ServiceResponse posted on the bus, not just for this screen's requests.
		initialLoad = false;
		searchPending = false;

        hiddenProgressBar();
		progressBar.setVisibility(View.GONE);
		autoLayout.setVisibility(View.GONE);
		
		ServiceRequest request = (ServiceRequest)response.getPristineRequestData();
		// Only a response to a request sent by this activity changes the list or the count.
		if(request != null && request.isCalledFromThis(this)){
			if(response.isSuccess){
				
				// A successful response is cast to MerchantResponse, since the store query from
				// startSearch is the request this activity sends through requestDataNetOnly.
				MerchantResponse merchantResponse = (MerchantResponse)response;
				showResultCount(merchantResponse.merchants.size());
				// Rows are appended; startSearch already emptied the list, so it ends up holding
				// only this response.
				merchants.addAll(merchantResponse.merchants);
				favAdapter.notifyDataSetChanged();
			}else{
				showResultCount(0);
			}
		}
		// Called even when the response came from elsewhere, which ends any refresh that is
		// running.
		listComp.onComplete();
	}

	public void operateLikes(List<LikesItem> list, final RequestType type,
									final NetWorkListener callback) {

		// The items are wrapped in a LikesResponse and serialized with Gson into the request's
		// likes field. For example, one store gives resultsTotal "1". With a null list the likes
		// field is left unset.
		LikesResponse likesRes = new LikesResponse();
		final LikesResquest likesReq = new LikesResquest();
		if (list != null) {
			likesRes.likeObjects = list;
			likesRes.resultsTotal = list.size() + "";
			likesReq.likes = new Gson().toJson(likesRes);
		}

        displayProgressBar();
		async(new IBasicAsyncTask() {

			@Override
			public void callback(Object result) {
                hiddenProgressBar();
				ServiceResponse serviceResponse = (ServiceResponse) result;
				// Whether the call worked is decided from the response code and the request type
				// together. The optional callback runs before the toast in both cases.
				if (isHttpSuccess(serviceResponse.resCode, type)) {
					// 操作成功
					if (callback != null) {
						callback.netWorkCallBack(true, null);
					}
                    likestoast(type, true);
				} else {
					// 操作失败
					if (callback != null) {
						callback.netWorkCallBack(false, null);
					}
                    likestoast(type, false);
				}
			}

		}, likesReq, new LikesService(type));
	}

	@Override
	protected void onResume() {
		super.onResume();

        // Refreshed on every resume, so counts changed on other screens are shown on return.
        updateCartNumber();
        postRefreshNotificationCount();
	}

    private void updateCartNumber() {
        bottomBar.getCartNumber();
    }

    private void markSearchPending() {
        if (!searchPending) {
            searchPending = true;
        }
    }

    private void postRefreshNotificationCount() {
        EventBus.getDefault().post(OperateEvent.EVENT_REFRESH_NOTIFICATION_COUNT());
    }

    private void startSearch(String key) {
        MerchantRequest request = new MerchantRequest();
        // A GET query with the key as q and the store type, so only merchants are returned.
        MerchantService service = new MerchantService(RequestType.GET);
        request.q = key;
        request.type = MerchantRequest.MerchantType.store.toString();
        // Marked as pending before the request goes out, and cleared again when the response event
        // arrives.
        searchPending = true;

        // The list is emptied before the request is sent, so the old results are gone before the
        // response is added.
        clearResults();
        requestDataNetOnly(this, request, service);
    }

	private void clearResults() {
		merchants.clear();
		favAdapter.notifyDataSetChanged();
		resultCountTv.setVisibility(View.GONE);
	}

    private void showResultCount(int size) {
        // Builds the count text around the number. For example, a size of 3 gives "共3筆".
        String count = "共" + String.valueOf(size) + "筆";
        resultCountTv.setVisibility(View.VISIBLE);
        resultCountTv.setText(count);
        autoLayout.setVisibility(View.GONE);
    }

}
