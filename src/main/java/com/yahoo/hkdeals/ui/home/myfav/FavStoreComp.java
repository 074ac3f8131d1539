/*
 * Screen component that lists the user's favourite stores. Loading runs in two steps: a GET for
 * the user's merchant likes returns target ids, which are joined into comma-separated groups of
 * nine. Each group is then fetched as merchant details and added to merchants, whose contents are
 * copied into displayedMerchants, the list the adapter holds. nextPage walks through the groups by
 * pageIndex, and onRefresh or an EVENT_LIKES_TYPE event starts over. A checkbox tap posts or
 * deletes a like, shows a result toast and reloads the first group, and progress and counts are
 * announced on EventBus as OperateEvent instances.
 */
package com.yahoo.hkdeals.ui.home.myfav;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.yahoo.hkdeals.model.response.LikePro;
import com.yahoo.hkdeals.model.response.LikesItem;
import com.yahoo.hkdeals.model.response.LikesResponse;
import com.yahoo.hkdeals.model.response.Merchant;
import com.yahoo.hkdeals.model.service.LikesItemService;
import com.yahoo.hkdeals.model.service.LikesService;
import com.yahoo.hkdeals.ui.home.HomeActivity;
import com.yahoo.hkdeals.ui.store.StoreActivity;
import com.yahoo.hkdeals.ui.view.MyListviewComp;
import com.yahoo.hkdeals.utils.StringUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class FavStoreComp extends BaseComponent implements MyListviewComp.IListViewComponent {

    MyListviewComp listComp;
    private FavStoreAdapter adapter;
    private List<String> idList;

    /**
     * Merchants fetched so far, in request order; a refresh rebuilds it and each later page
     * extends it.
     */
    private List<Merchant> merchants;
    /**
     * The adapter holds this list instance, so it is only ever changed in place and never
     * reassigned.
     */
    private List<Merchant> displayedMerchants;
    private List<Merchant> tempMerchants;

    private View emptyView;
    private TextView emptyText;

    /**
     * Target ids from the latest likes response, in response order; cleared before each refill.
     */
    private ArrayList<String> likeTargetIds;

    /**
     * Like total sent as obj1 of EVENT_LIKES_STORE; it is assigned only in the branches where the
     * total is "0".
     */
    private String likeCount;
    /**
     * Groups of up to nine comma-separated ids; the group at index i is page i.
     */
    private String[] merchantIdGroups;
    /**
     * Stops nextPage from starting a second page request while one is pending; the merchant
     * callbacks reset it.
     */
    private boolean loadingMore = false;
    /**
     * Index of the last group requested; set back to 0 on every refresh or reload.
     */
    int pageIndex = 0;

    public FavStoreComp(BasicActivity activity) {
        super(activity);
    }

    @Override
    public int onCreate() {
        return R.layout.comp_fav_goods;
    }

    @Override
    public void initComp() {
        // The progress bar stays visible until a load callback reaches showRequestFinish.
        activity.displayProgressBar();
        listComp = new MyListviewComp(activity, findViewById(R.id.fav_layout_id));
        listComp.listview.setSelector(R.color.transparent);

        emptyView = findViewById(R.id.empty_rl);
        emptyView.findViewById(R.id.public_text_id).setVisibility(View.GONE);
        emptyText = emptyView.findViewById(R.id.tv_cartdetail_or_next);


        merchants = new ArrayList<>();
        displayedMerchants = new ArrayList<>();
        tempMerchants = new ArrayList<>();
        likeTargetIds = new ArrayList<>();

        adapter = new FavStoreAdapter(activity, displayedMerchants);
        listComp.setAdapter(adapter);

        listComp.listview.setDivider(new ColorDrawable(Color.parseColor("#d8dade")));
        // Divider one dip thick, converted to pixels for the screen density.
        listComp.listview.setDividerHeight(activity.dip2px(1.0F));
        listComp.setCanLoadMore(true);
        Executors.newSingleThreadExecutor();
    }

    @Override
    public void initListener() {
        listComp.setListener(this);
        listComp.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes displayedMerchants directly, so it has to line up with the
                // adapter's rows; the store id goes to StoreActivity as merchant_id.
                String merchantId = displayedMerchants.get(position).id;
                Intent intent = new Intent();
                intent.setClass(activity, StoreActivity.class);
                intent.putExtra("merchant_id", merchantId);
                activity.pushActivity(intent);
            }
        });

        adapter.setOnCollectLisetener(new FavStoreAdapter.collectLisetener() {
            @Override
            public void onClick(View v,int position) {
                Merchant merchant = (Merchant) adapter.getItem(position);
                List<LikesItem> likesItemList = new ArrayList<>();
                LikesItem likesItem = new LikesItem(merchant.id);
                likesItem.targetType = "MERCHANT";
                likesItemList.add(likesItem);

                RequestType requestType;
                // The tapped CheckBox has already toggled, so an unchecked box means the like was
                // just removed (DELETE) and a checked one means it was added (POST).
                if (!((CheckBox) v.findViewById(R.id.fav_store_cb)).isChecked()) {
                    requestType = RequestType.DELETE;
                } else {
                    requestType = RequestType.POST;
                }
                // No listener is passed, so the result is reported only through likestoast.
                operateLikes(likesItemList, requestType, null);
            }
        });

        // Button on the empty view that opens HomeActivity with a slide-in transition.
        emptyView.findViewById(R.id.button_backto_laterstnews).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, HomeActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            }
        });
    }

    @Override
    public void initData() {
    }

    @Override
    public void onRefresh() {
        // All lists are emptied and pageIndex is reset before loading, so the responses rebuild
        // the screen starting from the first group.
        tempMerchants.clear();
        merchants.clear();
        displayedMerchants.clear();
        if (idList != null) {
            idList.clear();
        }
        pageIndex = 0;
        adapter.notifyDataSetInvalidated();
        loadLikedStores();

    }

    @Override
    public void nextPage() {
        Lg.print("dev_user", "下一頁：" + pageIndex);
        if (loadingMore) {
            return;
        }
        // Worked case: 20 ids give three groups (9, 9, 2). Starting from pageIndex 0, the first
        // call loads group 1 and the second loads group 2. The third call finds 3 < 3 false and
        // only ends the load-more state, and pageIndex still advances in that branch.
        if (merchantIdGroups != null && pageIndex + 1 < merchantIdGroups.length) {
            listComp.addFooterView();
            loadingMore = true;
            // false keeps the merchants already loaded, so this group is appended after them.
            loadMerchants(merchantIdGroups[pageIndex + 1], false);
        } else {
            listComp.onComplete();
        }
        pageIndex++;
    }

    @Subscribe
    public void onEventMainThread(OperateEvent event) {
        switch (event.getEventId()) {
            // Clears the screen at once, then asks the list component to run its refresh.
            case OperateEvent.EVENT_LIKES_TYPE:
                tempMerchants.clear();
                merchants.clear();
                displayedMerchants.clear();
                adapter.notifyDataSetInvalidated();
                if (idList != null) {
                    idList.clear();
                }
                onrefresh();
                break;
            // A failed likes operation reported by another component shows the empty view with the
            // no-favourites text.
            case OperateEvent.EVENT_LIKES_FAILD:
                showNoFavStores();
                break;
        }
    }

    public void onrefresh() {
        listComp.doRefersh();
    }


    /**
     * Serialises the items as LikesResponse JSON into the request's likes field; when list is null
     * the request goes out without it. requestType chooses the LikesService verb and also the
     * response code that counts as success.
     */
    public void operateLikes(List<LikesItem> list, RequestType requestType, final NetWorkListener listener) {
        LikesResponse likesResponse = new LikesResponse();
        LikesResquest likesResquest = new LikesResquest();
        if (list != null) {
            likesResponse.likeObjects = list;
            likesResponse.resultsTotal = String.valueOf(list.size());
            likesResquest.likes = new Gson().toJson(likesResponse);
        }

        final RequestType finalRequestType = requestType;
        activity.displayProgressBar();
        // When the call completes, the progress bar is hidden, the listener (if any) gets the
        // outcome, and likestoast shows a message and reloads the list.
        activity.async(new IBasicAsyncTask() {
            @Override
            public void callback(Object o) {
                activity.hiddenProgressBar();
                ServiceResponse serviceResponse = (ServiceResponse) o;
                if (serviceResponse != null && isOperateSuccess(serviceResponse.resCode, finalRequestType)) {
                    if (listener != null) {
                        listener.netWorkCallBack(true, null);
                    }
                    likestoast(finalRequestType, true);
                } else {
                    if (listener != null) {
                        listener.netWorkCallBack(false, null);
                    }
                    likestoast(finalRequestType, false);
                }
            }
        }, likesResquest, new LikesService(requestType));
    }

    /**
     * Picks one of four messages from the verb and the result; other verbs show nothing. The casts
     * require the host activity to be a HomeActivity that is also an NActivity, or a
     * ClassCastException is thrown. The list is reloaded whether or not the operation succeeded.
     */
    public void likestoast(RequestType requestType, boolean isSuccess) {
        switch (requestType) {
            case POST:
                if (isSuccess) {
                    showLikesToast("商店已加入我的最愛", ((HomeActivity) activity).barHeight);
                } else {
                    showLikesToast("未能成功加入我的最愛", ((HomeActivity) activity).barHeight);
                }
                break;
            case DELETE:
                if (isSuccess) {
                    showLikesToast("此最愛商店已移除", ((HomeActivity) activity).barHeight);
                } else {
                    showLikesToast("未能成功移除最愛商店", ((HomeActivity) activity).barHeight);
                }
                break;
        }
        reloadLikedStores();
    }


    /**
     * Hides the progress bar and ends the list's refresh or load-more state.
     */
    public void showRequestFinish() {
        activity.hiddenProgressBar();
        listComp.onComplete();
    }

    /**
     * 加载空数据
     */
    private void showNoFavStores() {
        listComp.onComplete();
        emptyView.setVisibility(View.VISIBLE);
        emptyText.setText("您目前沒有最愛商店喔！");
    }

    /**
     * 操作最愛后重新查詢并加载第一页
     */
    private void reloadLikedStores() {
        // Sends the same merchant-filtered likes query as loadLikedStores; if the query fails, the
        // screen is left unchanged.
        LikesService likesService = new LikesService(RequestType.GET);
        likesService.filter = "?typeFilter=MERCHANT";
        activity.async(new IBasicAsyncTask() {
            @Override
            public void callback(Object o) {
                if (o != null && isSuccessCode(((ServiceResponse) o).resCode)) {
                    LikesResponse likesResponse = (LikesResponse) o;
                    // When the total is zero, EVENT_LIKES_CLICKED with true is also posted
                    // alongside the store count.
                    if (likesResponse.resultsTotal.equals("0")) {
                        showNoFavStores();
                        likeCount = likesResponse.resultsTotal;
                        OperateEvent event = OperateEvent.EVENT_LIKES_STORE();
                        OperateEvent clickedEvent = OperateEvent.EVENT_LIKES_CLICKED();
                        event.setObj1(likeCount);
                        clickedEvent.setObj1(true);
                        EventBus.getDefault().post(event);
                        EventBus.getDefault().post(clickedEvent);

                    } else {
                        hideEmptyView();
                        List<LikesItem> merchantlist = likesResponse.likeObjects;
                        if (likeTargetIds.size() != 0) {
                            likeTargetIds.clear();
                        }

                        for (LikesItem likeItem : merchantlist) {
                            likeTargetIds.add(likeItem.targetId);
                        }

                        // Uses the same grouping as loadIdGroup: every ninth id is followed by ':'
                        // and the others by ',', except that the final id gets nothing when there
                        // are eight or fewer, so splitting on ':' gives groups of nine.
                        String resultIdGorup = "";
                        for (int i = 0; i < likeTargetIds.size(); i++) { //拼接商店id
                            int j = i + 1;
                            if (j < 9) {
                                if (i == likeTargetIds.size() - 1) {
                                    resultIdGorup += (likeTargetIds.get(i));
                                } else {
                                    resultIdGorup += (likeTargetIds.get(i) + ",");
                                }
                            } else if (j % 9 == 0) {
                                resultIdGorup += (likeTargetIds.get(i) + ":");
                            } else {
                                resultIdGorup += (likeTargetIds.get(i) + ",");
                            }
                        }
                        merchantIdGroups = resultIdGorup.split(":");
                        // A reload always starts again from the first group.
                        pageIndex = 0;

                        //加载第一页数据
                        LikesItemService service = new LikesItemService(RequestType.GET);
                        service.id = "/merchants?ids=" + merchantIdGroups[0];
                        activity.async(new IBasicAsyncTask() {
                                           @Override
                                           public void callback(Object o) {
                                               loadingMore = false;
                                               if (o != null && isSuccessCode(((ServiceResponse) o).resCode)) {
                                                   hideEmptyView();
                                                   LikePro merchantlike = (LikePro) o;
                                                   // Unlike loadMerchants, this keeps the merchants in
                                                   // response order instead of reordering them by id.
                                                   merchants.clear();
                                                   //填充数据
                                                   for (Merchant item : merchantlike.merchants) {
                                                       merchants.add(item);
                                                   }
                                                   // fromBegin is true, so showRequestFinish ends the
                                                   // refresh state.
                                                   showMerchants(merchants, true);
                                                   OperateEvent event = OperateEvent.EVENT_LIKES_STORE();
                                                   OperateEvent clickedEvent = OperateEvent.EVENT_LIKES_CLICKED();
                                                   event.setObj1(likeCount);
                                                   clickedEvent.setObj1(true);
                                                   EventBus.getDefault().post(event);
                                                   EventBus.getDefault().post(clickedEvent);

                                               } else {
                                                   showEmptyMessage(R.string.message_not_visit);
                                               }
                                           }
                                       }
                                , new BaseRequest(), service);
                    }
                }
            }
        }, new BaseRequest(), likesService);
    }

    /**
     * 初始化加载数据
     */
    private void loadLikedStores() {
        LikesService likesService = new LikesService(RequestType.GET);
        likesService.filter = "?typeFilter=MERCHANT";

        activity.async(new IBasicAsyncTask() {
            @Override
            public void callback(Object o) {
                // Runs before any result check, so the progress bar and refresh state end even
                // when the request fails.
                showRequestFinish();
                if (null != o && isSuccessCode(((ServiceResponse) o).resCode)) {
                    LikesResponse likeresponse = (LikesResponse) o;
                    // resultsTotal is compared with the string "0"; only that value counts as
                    // having no favourites.
                    if (likeresponse.resultsTotal.equals("0")) {
                        likeCount = likeresponse.resultsTotal;
                        showNoFavStores();
                        OperateEvent event = OperateEvent.EVENT_LIKES_STORE();
                        event.setObj1(likeCount);
                        EventBus.getDefault().post(event);
                    } else {
                        hideEmptyView();
                        List<LikesItem> merchantlike = likeresponse.likeObjects;

                        if (likeTargetIds.size() != 0) {
                            likeTargetIds.clear();
                        }

                        for (LikesItem likeItem : merchantlike) {
                            likeTargetIds.add(likeItem.targetId);
                        }
                        // Starts at group 0 with fromRefresh true, so the merchant list is
                        // rebuilt.
                        loadIdGroup(likeTargetIds, 0, true);
                    }
                } else { //置空商店显示空页面 显示后台错误提示语
                    // The displayed rows are cleared so the empty message is not shown alongside
                    // old stores.
                    if (displayedMerchants != null) {
                        displayedMerchants.clear();
                    }

                    // A missing response or an empty code is treated as a network problem; any
                    // other code counts as a server failure and also shows a toast.
                    if (o == null || StringUtils.isEmpty(((ServiceResponse) o).resCode)) {
                        showEmptyMessage(R.string.message_not_net);
                    } else {
                        showEmptyMessage(R.string.message_not_visit);
                        activity.toast("查詢服務器失敗");
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }, new BaseRequest(), likesService);
    }

    /**
     * 拼接 ids
     */
    private void loadIdGroup(List<String> ids, int index, boolean fromRefresh) {

        // Worked case: ten ids a to j give "a,b,c,d,e,f,g,h,i:j,", which splits into "a,...,i" and
        // "j,". Exactly nine ids give one group, because split drops trailing empty strings. index
        // must fall inside the resulting array.
        String resultIdGorup = "";
        for (int i = 0; i < ids.size(); i++) { //拼接商店id
            int j = i + 1;
            if (j < 9) {
                if (i == ids.size() - 1) {
                    resultIdGorup += (ids.get(i));
                } else {
                    resultIdGorup += (ids.get(i) + ",");
                }
            } else if (j % 9 == 0) {
                resultIdGorup += (ids.get(i) + ":");
            } else {
                resultIdGorup += (ids.get(i) + ",");
            }
        }
        merchantIdGroups = resultIdGorup.split(":");

        loadMerchants(merchantIdGroups[index], fromRefresh);
    }

    /**
     * 加载数据
     */
    private void loadMerchants(String idGroup, final boolean fromRefresh) {
        // Fetches details for one id group; loadingMore is cleared on any response so that
        // nextPage can run again.
        LikesItemService service = new LikesItemService(RequestType.GET);
        service.id = "/merchants?ids=" + idGroup;
        activity.async(new IBasicAsyncTask() {
                           @Override
                           public void callback(Object o) {
                               loadingMore = false;
                               if (o != null && isSuccessCode(((ServiceResponse) o).resCode)) {
                                   hideEmptyView();
                                   LikePro merchantlike = (LikePro) o;

                                   // fromRefresh true replaces the merchants already loaded; false
                                   // appends this group after them.
                                   if (fromRefresh) {
                                       merchants.clear();
                                   }
                                   addMerchantsInOrder(merchantlike.merchants, idGroup);
                                   showMerchants(merchants, fromRefresh);
                               } else {
                                   showEmptyMessage(R.string.message_not_visit);
                               }
                           }
                       }
                , new BaseRequest(), service);
    }

    /**
     * Appends merchants in the order of the ids in idGroup rather than in response order. For each
     * id, only the first merchant with that id is added, and ids with no match are skipped. A
     * trailing comma produces no empty id, because split drops trailing empty strings.
     */
    private void addMerchantsInOrder(List<Merchant> result, String idGroup) {
        String[] split = idGroup.split(",");
        for (String id : split) {
            for (Merchant merchant : result) {
                if (id.equals(merchant.id)) {
                    if (merchants != null) {
                        merchants.add(merchant);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Copies list into displayedMerchants in place; with fromBegin it also ends the refresh state.
     * It then posts the like count and an EVENT_PGB_ISFINISH event carrying "finish".
     */
    private void showMerchants(List<Merchant> list, boolean fromBegin) {
        if (displayedMerchants.size() != 0) {
            displayedMerchants.clear();
        }
        displayedMerchants.addAll(list);

        if (fromBegin) showRequestFinish();

        adapter.notifyDataSetChanged();
        OperateEvent event = OperateEvent.EVENT_LIKES_STORE();
        event.setObj1(likeCount);
        EventBus.getDefault().post(event);
        OperateEvent finishEvent = OperateEvent.EVENT_PGB_ISFINISH();
        finishEvent.setObj1("finish");
        EventBus.getDefault().post(finishEvent);
    }

    /**
     * Only "200" counts as success; null or empty codes are rejected before equals is called.
     */
    private boolean isSuccessCode(String resCode) {
        return !StringUtils.isEmpty(resCode) && resCode.equals("200");
    }

    private void showEmptyMessage(int emptyTextId) {
        listComp.onComplete();
        emptyView.setVisibility(View.VISIBLE);
        emptyText.setText(activity.getResources().getString(emptyTextId));
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    private void showLikesToast(String msg, int bottom) {
        ((NActivity) activity).showCustomToast(msg, bottom);
    }

    /**
     * Each verb has its own success code: 201 for POST, 202 for DELETE and PUT, and 200 for GET. A
     * null code or any other verb gives false.
     */
    private boolean isOperateSuccess(String resCode, RequestType restype) {
        if (resCode != null) {
            switch (restype) {
                case POST:
                    return resCode.equals("201");
                case DELETE:
                    return resCode.equals("202");
                case GET:
                    return resCode.equals("200");
                case PUT:
                    return resCode.equals("202");
            }
        }
        return false;
    }

}
