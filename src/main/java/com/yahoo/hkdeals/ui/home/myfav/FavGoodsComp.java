/*
 * Shows the user's liked products as a paged list with pull-to-refresh, load-more and like
 * toggling. Loading runs as a chain: loadLikes fetches the liked ids, loadPage splits them into
 * pages of ten, and loadProducts fetches one page into pendingProducts and sends message 1.
 * loadMerchants then fetches and applies merchant names, and the worker thread sends message 2 so
 * that showProducts appends the page to adapterProducts, the list the adapter draws from. The
 * flags isLoadingMore and isRefreshing keep nextPage and onRefresh from overlapping, and
 * showRequestFinish resets them. Checkbox clicks from FavAdapter become POST or DELETE like
 * requests, and on success these update the item's flag and count.
 */
package com.yahoo.hkdeals.ui.home.myfav;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.base.BaseComponent;
import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.core.net.IBasicAsyncTask;
import cn.pelsanex.core.net.http.ServiceResponse;
import cn.pelsanex.toolkit.Lg;

import com.google.gson.Gson;
import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.helper.event.OperateEvent;
import com.yahoo.hkdeals.internal.NetWorkListener;
import com.yahoo.hkdeals.model.request.BaseRequest;
import com.yahoo.hkdeals.model.request.LikesResquest;
import com.yahoo.hkdeals.model.request.MerchantRequest;
import com.yahoo.hkdeals.model.response.BaseProduct;
import com.yahoo.hkdeals.model.response.LikePro;
import com.yahoo.hkdeals.model.response.LikesItem;
import com.yahoo.hkdeals.model.response.LikesResponse;
import com.yahoo.hkdeals.model.response.Merchant;
import com.yahoo.hkdeals.model.response.MerchantResponse;
import com.yahoo.hkdeals.model.response.ProductResponse;
import com.yahoo.hkdeals.model.service.LikesItemService;
import com.yahoo.hkdeals.model.service.LikesService;
import com.yahoo.hkdeals.model.service.MerchantService;
import com.yahoo.hkdeals.ui.deals.TreasureDetailChangeActivity;
import com.yahoo.hkdeals.ui.home.HomeActivity;
import com.yahoo.hkdeals.ui.view.MyListviewComp;
import com.yahoo.hkdeals.utils.CollectionUtils;
import com.yahoo.hkdeals.utils.StringUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 收藏界面
 *
 */
public class FavGoodsComp extends BaseComponent implements
		FavAdapter.collectLisetener,
		AdapterView.OnItemClickListener {
	/**
	 * Products of the page in flight; nextPage and loadLikes clear it before a request, and
	 * showProducts refills it with the page being shown.
	 */
	private List<ProductResponse> loadedProducts;
	/**
	 * The adapter's own backing list: clearing or adding here changes the rows directly, followed
	 * by a notify call.
	 */
	private List<ProductResponse> adapterProducts;

	MyListviewComp listComp;
	/**
	 * Liked product ids in response order; an id's index gives the row position used in
	 * showProducts.
	 */
	private ArrayList<String> likedIds;
	private FavAdapter adapter;

	/**
	 * page of the list
	 */
	int pageIndex = 0;

	/**
	 * product for page loading
	 */
	List<ProductResponse> pendingProducts;

	/**
	 * Created when the field is initialised, so it delivers on the thread that builds the
	 * component. Message 1 continues the chain with the merchant lookup, and message 2 displays
	 * pendingProducts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				loadMerchants();
				break;
			case 2:
				showProducts(pendingProducts);
				break;
			default:
				break;
			}
		}
	};

	private View emptyView;

	/**
	 * Set while the next page is being requested; nextPage ignores calls while this flag or
	 * isRefreshing is true.
	 */
	private boolean isLoadingMore;

	private TextView emptyText;

	private boolean isRefreshing;

	/**
	 * worker executor
	 */
	private java.util.concurrent.Executor executor;

	/**
	 * Set from an EVENT_PGB_ISFINISH event and set to null by loadLikes; showProducts posts that
	 * event after a delay only while this field is null.
	 */
	private String eventPayload;

	public FavGoodsComp(BasicActivity activity) {
		super(activity);
	}

	@Override
	public int onCreate() {
		return R.layout.comp_fav_goods;
	}

	@Override
	public void initComp() {
		listComp = new MyListviewComp(activity, findViewById(R.id.fav_layout_id));
		emptyView = findViewById(R.id.empty_rl);
		emptyText = emptyView.findViewById(R.id.tv_cartdetail_or_next);
		emptyView.findViewById(R.id.public_text_id).setVisibility(View.GONE);
		loadedProducts = new ArrayList<>();
		adapterProducts = new ArrayList<>();
		pendingProducts = new ArrayList<>();
		likedIds = new ArrayList<>();

		adapter = new FavAdapter(activity, adapterProducts);
		listComp.setAdapter(adapter);
		listComp.removeFooterView();
		listComp.listview.setDivider(new ColorDrawable(Color
				.parseColor("#d8dade")));
		listComp.listview.setDividerHeight(activity.dip2px(1));
		// A single worker thread means each response's showProducts is requested in order, after
		// its merchant names are applied.
		executor = Executors.newSingleThreadExecutor();
	}

	@Override
	public void initData() {
		// Resets only these two lists; pendingProducts and likedIds keep their contents.
		loadedProducts.clear();
		adapterProducts.clear();
	}

	@Override
	public void initListener() {

		listComp.setListener(new MyListviewComp.IListViewComponent() {

			@Override
			public void nextPage() {
				// Both guards stop a second page request while a refresh or a load-more is still
				// in flight.
				if (isRefreshing) {
					return;
				}
				if (isLoadingMore) {
					return;
				}

				// pageIndex advances even when no page remains, so each later scroll past the end
				// simply completes. Example: 25 ids give 3 pages; from pageIndex 0 and 1, pages 1
				// and 2 load, and at pageIndex 2 the test 3 < 3 fails.
				loadedProducts.clear();
				if (idPages != null && pageIndex + 1 < idPages.length) {
					isLoadingMore = true;
					listComp.addFooterView();
					loadPage(likedIds, pageIndex + 1);
				} else {
					listComp.onComplete();
				}
				pageIndex++;
			}

			@Override
			public void onRefresh() {
				// A refresh during a load-more only ends the pull gesture; the page request keeps
				// running.
				if (isLoadingMore) {
					listComp.onComplete();
					return;
				}

				// Everything is cleared and the adapter invalidated before the new request, so the
				// list shows no stale rows while the likes load.
				pendingProducts.clear();
				loadedProducts.clear();
				adapterProducts.clear();
				if (cachedIds != null) {
					cachedIds.clear();
				}
				adapter.notifyDataSetInvalidated();
				isRefreshing = true;
				loadLikes();
				pageIndex = 0;
			}
		});

		// Checkbox clicks come back to this component's onClick, which turns them into like
		// requests.
		adapter.setoncollectLisetener(this);

		listComp.listview.setOnItemClickListener(this);

		emptyView.findViewById(R.id.button_backto_laterstnews).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(activity, HomeActivity.class);
				activity.startActivity(intent);
			}
		});
	}

	/**
	 * Hides the progress bar and picks a toast by request type and outcome. The activity must be a
	 * HomeActivity to supply barHeight; GET and PUT show no toast.
	 */
	public void likestoast(RequestType requestType, boolean isSuccess) {
		activity.hiddenProgressBar();
		switch (requestType) {
		case DELETE:
			if (isSuccess) {
				showToast("已取消收藏", ((HomeActivity) activity).barHeight);
			} else {
				showToast("未能成功取消收藏", ((HomeActivity) activity).barHeight);
			}
			break;
		case POST:
			if (isSuccess) {
				showToast("已加入收藏", ((HomeActivity) activity).barHeight);
			} else {
				showToast("未能成功加入收藏", ((HomeActivity) activity).barHeight);
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(final View v, final int position) {
		// The item is read by position before the request, so the callback updates that same
		// object.
		final ProductResponse item = (ProductResponse) adapter
				.getItem(position);
		List<LikesItem> likeItems = new ArrayList<LikesItem>();
		LikesItem likeItem = new LikesItem(item.id);
		likeItem.targetType = "PRODUCT";
		likeItems.add(likeItem);

		final RequestType requestType;
		CheckBox cb = v.findViewById(R.id.treasure_collect_cb);
		// The checkbox has already toggled by the time this runs, so unchecked means the like was
		// just removed and DELETE is sent.
		if (!cb.isChecked()) {
			requestType = RequestType.DELETE;
		} else {
			requestType = RequestType.POST;
		}

		operateLikes(likeItems, requestType, new NetWorkListener() {
			@Override
			public void netWorkCallBack(boolean success, Object tag) {
				if (success) {
					switch (requestType) {
					/**
					 * 取消喜歡
					 */
					case DELETE:
						// The count is changed by one locally instead of being fetched again;
						// likedCount must parse as an integer.
						item.ischecked = "0";
						item.likedCount = (Integer.parseInt(item.likedCount) - 1)
								+ "";
						break;
					/**
					 * 添加想要
					 */
					case POST:
						item.ischecked = "1";
						item.likedCount = (Integer.parseInt(item.likedCount) + 1)
								+ "";
						break;
					default:
						break;
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Subscribe
	public void onEventMainThread(OperateEvent event) {
		int eventId = event.getEventId();
		switch (eventId) {
		// Stores the payload; showProducts checks it to decide whether to post this event again.
		case OperateEvent.EVENT_PGB_ISFINISH:
			eventPayload = (String) event.getObj1();
			break;

		// Likes changed elsewhere: reload from page 0 with empty lists.
		case OperateEvent.EVENT_LIKES_TYPE:
			pageIndex = 0;
			hideEmptyView();
			pendingProducts.clear();
			loadedProducts.clear();
			adapterProducts.clear();
			adapter.notifyDataSetInvalidated();
			loadLikes();
			Lg.print("webber", "EVENT_LIKES_TYPE");
			break;
		case OperateEvent.EVENT_LIKES_FAILD:
			Lg.print("webber", "EVENT_LIKES_FAILD");
			showRequestFinish();
			break;
		default:
			break;
		}
	}

	/**
	 * Serialises the items as a LikesResponse JSON into the request's likes field and sends it
	 * with the given verb. It then calls the callback before showing the toast; whether the
	 * request succeeded depends on the status code checkResponseCode expects for that verb.
	 */
	public void operateLikes(List<LikesItem> likeItems, final RequestType requestType,
							 final NetWorkListener callBack) {
		final LikesResponse likesResponse = new LikesResponse();
		LikesResquest resquest = new LikesResquest();
		if (likeItems != null) {
			likesResponse.likeObjects = likeItems;
			likesResponse.resultsTotal = String.valueOf(likeItems.size());
			resquest.likes = new Gson().toJson(likesResponse);
		}
		activity.displayProgressBar();
		activity.async(new IBasicAsyncTask() {

			@Override
			public void callback(Object extra) {
				ServiceResponse response = (ServiceResponse) extra;
				if (checkResponseCode(response.resCode, requestType)) {
					if (null != callBack) {
						callBack.netWorkCallBack(true, null);
					}
					likestoast(requestType, true);
				} else {
					if (null != callBack) {
						callBack.netWorkCallBack(false, null);
					}
					likestoast(requestType, false);
				}
			}
		}, resquest, new LikesService(requestType));
	}

	/**
	 * Ends every in-flight load state: clears both flags, removes the load-more footer and stops
	 * the refresh indicator.
	 */
	public void showRequestFinish() {
		activity.hiddenProgressBar();
		isLoadingMore = false;
		isRefreshing = false;
		listComp.removeFooterView();
		listComp.onComplete();
	}

	private void loadMerchants() {
		StringBuilder sb = new StringBuilder();
		// With no products there is nothing to look up, so the chain stops with the error message.
		if (CollectionUtils.isEmpty(pendingProducts)) {
			showRequestFinish();
			showLoadError();
			return;
		}
		for (ProductResponse product : pendingProducts) {
			sb.append(product.merchantId).append(",");
		}
		// Drops the trailing comma. Example: merchants 7, 7 and 9 give "7,7,9"; repeated ids are
		// sent as they are.
		sb.deleteCharAt(sb.toString().length() - 1);
		MerchantRequest request = new MerchantRequest();
		request.ids = sb.toString();
		request.fields = "+LOCATIONS,+VARIANTS,+SHIPPINGINFO";
		activity.async(new IBasicAsyncTask() {

			@Override
			public void callback(final Object extra) {
				if (null == extra
						|| !checkResponseCode(((ServiceResponse) extra).resCode, RequestType.GET)) {
					showRequestFinish();
					activity.toast("查詢失敗");
					emptyView.setVisibility(View.VISIBLE);
					return;
				}
				final MerchantResponse merchantResponse = (MerchantResponse) extra;
				applyMerchants(merchantResponse);
				// The single worker thread sends message 2; showProducts then runs on the
				// handler's thread.
				executor.execute(new Runnable() {

					@Override
					public void run() {
						handler.sendEmptyMessage(2);
					}
				});
			}

		}, request, new MerchantService(RequestType.GET));
	}

	/**
	 * show the loading error
	 */
	private void showLoadError() {
		activity.toast("查詢失敗");
		activity.hiddenProgressBar();
		showMessage(R.string.message_not_visit);
		listComp.onComplete();
	}

	private void showEmptyState() {
		activity.hiddenProgressBar();
		emptyView.setVisibility(View.VISIBLE);
		emptyText.setText("您目前沒有任何收藏商品喔!");
	}

	/**
	 * Clears the lists and eventPayload, then asks for liked items filtered to products.
	 */
	private void loadLikes() {
		loadedProducts.clear();
		adapterProducts.clear();
		pendingProducts.clear();
		eventPayload = null;
		LikesService service = new LikesService(RequestType.GET);
		service.filter = "?typeFilter=PRODUCT";
		activity.async(new IBasicAsyncTask() {

			@Override
			public void callback(Object extra) {
				if (null != extra
						&& isOk(((ServiceResponse) extra).resCode)) {
					LikesResponse response = (LikesResponse) extra;
					// resultsTotal is compared as text, so only the exact string "0" shows the
					// empty state.
					if (response.resultsTotal.equals("0")) {
						showRequestFinish();
						showEmptyState();
					} else {
						hideEmptyView();
						List<LikesItem> likesItems = response.likeObjects;
						if (likedIds.size() != 0) {
							likedIds.clear();
						}
						// likedIds is rebuilt in response order before page 0 is requested.
						for (LikesItem item : likesItems) {
							likedIds.add(item.targetId);
						}
						loadPage(likedIds, 0);
					}
					// The total is posted whether or not the list is empty.
					OperateEvent oe = OperateEvent.EVENT_LIKES_GOODS();
					oe.setObj1(response.resultsTotal);
					EventBus.getDefault().post(oe);
				} else {

					showRequestFinish();
					if (adapterProducts != null) {
						adapterProducts.clear();
					}
					// A missing response or an empty code is treated as no network; any other
					// failing code is treated as a server error.
					if (null == extra
							|| StringUtils.isEmpty(((ServiceResponse) extra).resCode)) {
						showMessage(R.string.message_not_net);
					} else {
						showMessage(R.string.message_not_visit);
						activity.toast("查詢服務器失敗");
					}
					adapter.notifyDataSetChanged();
				}
			}

		}, new BaseRequest(), service);
	}

	private void showMessage(int resId) {
		activity.hiddenProgressBar();
		emptyView.setVisibility(View.VISIBLE);
		emptyText.setText(activity.getResources().getString(resId));
	}

	private void loadProducts(final String ids) {
		LikesItemService itemService = new LikesItemService(RequestType.GET);
		// The ids go into the path as a query, for example "/products?ids=a,b,c".
		itemService.id = "/products?ids=" + ids;
		activity.async(new IBasicAsyncTask() {

			@Override
			public void callback(Object extra) {
				// The flag is cleared here on failure, and on success by showRequestFinish once the
				// page is shown, so that nextPage can run again.
				if (null != extra
						&& isOk(((ServiceResponse) extra).resCode)) {
					hideEmptyView();
					LikePro likePro = (LikePro) extra;
					List<ProductResponse> products = likePro.products;
					// Products are added to loadedProducts, which was emptied before the request,
					// then copied into pendingProducts for the merchant lookup.
					for (ProductResponse item : products) {
						loadedProducts.add(item);
					}
					pendingProducts.clear();
					pendingProducts.addAll(loadedProducts);
					// Message 1 makes the handler run loadMerchants on its thread.
					handler.obtainMessage(1).sendToTarget();
				} else {
					isLoadingMore = false;
					showRequestFinish();
					showMessage(R.string.message_not_visit);
				}
			}

		}, new BaseRequest(), itemService);
	}

	private void hideEmptyView() {
		emptyView.setVisibility(View.GONE);
	}

	/**
	 * Splits the liked product ids into pages of ten and loads the requested page.
	 *
	 * @param list
	 *            productId集合
	 * @param pageNo
	 */
	private void loadPage(List<String> list, int pageNo) {
		// Builds one string with "," between ids and ":" after every tenth id, then splits it on
		// ":". Example: 12 ids give one page of the first ten ids and one of ids 11 and 12.
		// Exactly 10 ids end in ":", and split drops the trailing empty string, leaving one page.
		String idList = "";
		for (int i = 0; i < list.size(); ++i) {
			int count = i + 1;
			if (count < 10) {
				if (i == list.size() - 1) {
					idList += list.get(i);
				} else {
					idList += list.get(i) + ",";
				}
			} else {
				if (count % 10 == 0) {
					idList += list.get(i) + ":";
				} else {
					idList += list.get(i) + ",";
				}
			}
		}
		idPages = idList.split(":");
		// idPages is kept so that nextPage can tell whether another page exists; pageNo must be
		// below its length.
		loadProducts(idPages[pageNo]);
	}

	/**
	 * Every list load is judged with the activity's GET success test.
	 */
	private boolean isOk(String resCode) {
		return activity.isHttpSuccess(resCode, RequestType.GET);
	}

	private void showToast(String msg, int height) {
		((NActivity) activity).showCustomToast(msg, height);
	}

	private List<String> cachedIds;

	/**
	 * Each product is matched to its merchant by id, and products with no match keep their
	 * previous mername. merchant.id must be non-null. This runs on the main thread.
	 */
	private void applyMerchants(MerchantResponse response) {
		List<Merchant> merchants = response.merchants;
		for (int i = 0; i < pendingProducts.size(); ++i) {
			ProductResponse productResponse = pendingProducts.get(i);

			for (int j = 0; j < merchants.size(); ++j) {
				Merchant merchant = merchants.get(j);
				// If two merchants share an id, the last one's name is kept.
				if (merchant.id.equals(productResponse.merchantId)) {
					productResponse.mername = merchant.name;
				}
			}
		}
	}

	/**
	 * Pages of comma-joined ids built by loadPage; null until the first loadPage call.
	 */
	private String[] idPages;

	private void showProducts(List<ProductResponse> products) {
		// Appends the page to adapterProducts, then puts each product at its index in likedIds
		// when that index is below the page size. Example: a first page returned as b, a with
		// likedIds a, b becomes a then b.
		showRequestFinish();
		emptyView.setVisibility(View.GONE);
		loadedProducts.clear();
		loadedProducts.addAll(products);
		adapterProducts.addAll(products);
		for (ProductResponse product : products) {
			int position = likedIds.indexOf(product.id);
			if (position >= 0 && position < loadedProducts.size()) {
				adapterProducts.set(likedIds.indexOf(product.id), product);
			}
		}
		pendingProducts.clear();
		adapter.notifyDataSetChanged();
		activity.hiddenProgressBar();
		// After loadLikes, the first display posts EVENT_PGB_ISFINISH after 3000 ms; later pages
		// skip this once that event has set eventPayload.
		if (eventPayload != null) {
			activity.hiddenProgressBar();
		} else {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					OperateEvent o = OperateEvent.EVENT_PGB_ISFINISH();
					o.setObj1("finish");
					EventBus.getDefault().post(o);
					activity.hiddenProgressBar();
				}
			}, 3000);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// Opens the detail screen with both the id and the product object as extras.
		BaseProduct baseProduct = (ProductResponse) adapter.getItem(position);
		String productId = baseProduct.id;

		Intent intent = new Intent();
		intent.setClass(activity, TreasureDetailChangeActivity.class);
		intent.putExtra("product_id", productId);
		intent.putExtra("placeholder_product_item", baseProduct);
		activity.pushActivity(intent);
	}

	/**
	 * 判断返回值是否正确
	 */
	private boolean checkResponseCode(String resCode, RequestType requestType) {
		// Each verb expects one status: GET 200, POST 201, DELETE and PUT 202; a null code always
		// gives false.
		boolean isCorrect = false;
		if (resCode != null) {
			switch (requestType) {
			case DELETE:
				isCorrect = resCode.equals("202");
				break;

			case POST:
				isCorrect = resCode.equals("201");
				break;

			case GET:
				isCorrect = resCode.equals("200");
				break;

			case PUT:
				isCorrect = resCode.equals("202");
				break;
			}
		}
		return isCorrect;
	}
}
