/*
 * Abstract base activity that adds the app's shared behaviour on top of BaseActivity: status-bar
 * and navigation-bar setup when content is set, slide transitions, toasts, sharing, fragment
 * swapping, and a family of network helpers. Most helpers build a request object (often a bean
 * Gson-serialised into a string field), pass it with a service to the inherited async method, and
 * in the callback judge the result with isHttpSuccess. isHttpSuccess maps each request type to one
 * expected status code and starts reAuthenticate on a 401. Results reach callers through
 * NetWorkListener and reach other screens as OperateEvent posts on the default EventBus; the
 * activity itself answers a login event by refetching likes. reAuthenticate fetches a fresh wssid
 * and stores it with its expiry in SharedPrefManager under keys prefixed with the package name.
 */
package com.yahoo.hkdeals;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.pelsanex.core.base.BaseActivity;
import cn.pelsanex.core.enums.CacheType;
import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.core.net.BasicAsyncTask;
import cn.pelsanex.core.net.http.Service;
import cn.pelsanex.core.net.http.ServiceRequest;
import cn.pelsanex.core.net.http.ServiceResponse;
import cn.pelsanex.toolkit.Lg;

import com.google.gson.Gson;
import com.yahoo.hkdeals.app.SharedPrefManager;
import com.yahoo.hkdeals.helper.event.OperateEvent;
import com.yahoo.hkdeals.internal.NetWorkListener;
import com.yahoo.hkdeals.managers.AccountManager;
import com.yahoo.hkdeals.model.request.BaseRequest;
import com.yahoo.hkdeals.model.request.BuyerInfoRequest;
import com.yahoo.hkdeals.model.request.CartItemRequest;
import com.yahoo.hkdeals.model.request.CreateOrderRequest;
import com.yahoo.hkdeals.model.request.JsonRequest;
import com.yahoo.hkdeals.model.request.LikesResquest;
import com.yahoo.hkdeals.model.response.CartItem;
import com.yahoo.hkdeals.model.response.CartItemBean;
import com.yahoo.hkdeals.model.response.CartItemResponse;
import com.yahoo.hkdeals.model.response.CreateOrderResponse;
import com.yahoo.hkdeals.model.response.LikesItem;
import com.yahoo.hkdeals.model.response.LikesResponse;
import com.yahoo.hkdeals.model.response.WssidResponse;
import com.yahoo.hkdeals.model.service.BuyerInfoService;
import com.yahoo.hkdeals.model.service.CartItemService;
import com.yahoo.hkdeals.model.service.LikesService;
import com.yahoo.hkdeals.model.service.MerchantService;
import com.yahoo.hkdeals.model.service.OrderService;
import com.yahoo.hkdeals.model.service.VariantsService;
import com.yahoo.hkdeals.model.service.WssidServiece;
import com.yahoo.hkdeals.ui.widget.toast.CustomToast;
import com.yahoo.hkdeals.ui.widget.toast.MyToast;
import com.yahoo.hkdeals.utils.StringUtils;
import com.yahoo.hkdeals.utils.TimerUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import io.reactivex.Completable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class NActivity extends BaseActivity {
    /**
     * The one MyToast this activity tracks: specialToast replaces it and cancelToast clears it.
     */
    private MyToast myToast;
    /**
     * Assigned in setContentView, so it stays null until a subclass sets its content.
     */
    protected AccountManager accountManager;
    /**
     * Guards logScreen in onResume; onPause resets it so each return to the foreground can log
     * again.
     */
    private boolean screenLogged = false;
    /**
     * Last toast built by showCustomToast or showWarningCustomToast; each call overwrites it.
     */
    protected CustomToast customToast;

    /**
     * 關閉Toast
     */
    public void cancelToast() {
        // A failure while dismissing is printed rather than thrown, and in that case the field is
        // not cleared.
        try {
            if (myToast != null) {
                myToast.cancel();
                myToast = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any exception during touch dispatch is printed and the event is reported as unhandled
        // (false) instead of crashing the activity.
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean isHttpSuccess(String resCode, RequestType type) {
        // A null code is a failure. A "401" first starts reAuthenticate and then still returns
        // false, because no request type expects it. Otherwise success needs an exact match: POST
        // expects "201", GET "200", PUT and DELETE "202". For example, a PUT answered with "200"
        // is a failure. Any other type falls through to false.
        if (resCode != null) {
            if (resCode.equals("401")) {
                reAuthenticate();
            }
            switch (type) {
                case POST:
                    return resCode.equals("201");
                case GET:
                    return resCode.equals("200");
                case PUT:
                case DELETE:
                    return resCode.equals("202");
                default:
                    break;
            }
        }
        return false;
    }

    // Events

    @Subscribe
    public void onEventMainThread(OperateEvent event) {
        // Only a successful login is handled: refetching likes makes the like-ID event reflect the
        // newly signed-in account.
        switch (event.getEventId()) {
            case OperateEvent.EVENT_LOGIN_SUCCEED:
                requestMyLike();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        screenLogged = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The return value of logScreen becomes the flag; if it throws, the flag stays false and
        // the next resume tries again.
        if(!screenLogged){
            try {
                screenLogged = logScreen();
            } catch (Exception e) {
                e.printStackTrace();
                screenLogged = false;
            }
        }
    }

    /**
     * This base version sets the flag but returns false, and onResume then stores false, so unless
     * a subclass override returns true, logScreen runs on every resume.
     */
    public boolean logScreen(){
        screenLogged = true;
        return false;
    }

    @Override
    public void reAuthenticate() {
        requestWssid();
    }

    /**
     * The listener hears only success, as true with the response; a null or non-200 response
     * produces no callback at all.
     */
    public void requestVariants(ServiceRequest serviceRequest, NetWorkListener networkListener) {
        async((response) -> {
            if (response != null && isHttpSuccess(((ServiceResponse) response).resCode, RequestType.GET)) {
                if (networkListener != null) {
                    networkListener.netWorkCallBack(true, response);
                }
            }
        }, serviceRequest, new VariantsService(RequestType.GET));
    }

    /**
     * Unlike requestVariants, this hides the progress bar first and, on a null response, reports
     * false and toasts that the merchant does not exist; a non-null failure still produces no
     * callback.
     */
    public void requestMerchant(ServiceRequest serviceRequest, NetWorkListener networkListener) {
        async((response) -> {
            hiddenProgressBar();
            if (response == null) {
                if (networkListener != null) {
                    networkListener.netWorkCallBack(false, null);
                }
                toast("此商家不存在");
                return;
            }
            if (isHttpSuccess(((ServiceResponse) response).resCode, RequestType.GET)) {
                if (networkListener != null) {
                    networkListener.netWorkCallBack(true, response);
                }
            }
        }, serviceRequest, new MerchantService(RequestType.GET));
    }

    public void requestMyLike() {
        LikesService likeService = new LikesService(RequestType.GET);
        async((response) -> {
            // Uses the single-argument isHttpSuccess overload inherited from the base class. A
            // non-null response with an empty resCode is treated as no network; every other
            // failure gets the access-failure message. Only this failure path hides the progress
            // bar.
            if (response == null || !isHttpSuccess(((ServiceResponse) response).resCode)) {
                if ( response != null && StringUtils.isEmpty(((ServiceResponse) response).resCode)) {
                    toast(R.string.message_not_net);
                } else {
                    toast(R.string.message_not_visit);
                }
                hiddenProgressBar();
                return;
            }
            LikesResponse likesResponse = (LikesResponse) response;
            // When resultsTotal is "0" nothing is posted, so subscribers keep their previous like
            // state. Otherwise items whose targetType is exactly "MERCHANT" go to merchantIds and
            // all others to productIds. For example, items (P1, product) and (M1, MERCHANT) give
            // obj1 [P1] and obj2 [M1].
            if (!likesResponse.resultsTotal.equals("0")) {
                OperateEvent event = OperateEvent.EVENT_LIKES_REQUEST();
                List<String> productIds = new ArrayList<>();
                List<String> merchantIds = new ArrayList<>();
                for (LikesItem item : likesResponse.likeObjects) {
                    if (item.targetType.equals("MERCHANT")) {
                        merchantIds.add(item.targetId);
                    } else {
                        productIds.add(item.targetId);
                    }
                }
                event.setObj1(productIds);
                event.setObj2(merchantIds);
                EventBus.getDefault().post(event);
            }
        }, new BaseRequest(), likeService);
    }


    /**
     * requestType picks both the service verb and the status code expected back; type chooses
     * product or store wording for the toast, and parY its vertical offset.
     */
    public void operateLikes(List<LikesItem> likeObjects, RequestType requestType, NetWorkListener listener,
                             final String type, final int parY) {
        LikesResponse likesResponse = new LikesResponse();
        LikesResquest likesResquest = new LikesResquest();
        // The list is wrapped in a LikesResponse with its count and serialised into the request's
        // likes string; with null input, the request goes out with that field unset.
        if (likeObjects != null) {
            likesResponse.likeObjects = likeObjects;
            likesResponse.resultsTotal = String.valueOf(likeObjects.size());
            likesResquest.likes = new Gson().toJson(likesResponse);
        }

        displayProgressBar();
        async((response) -> {
            hiddenProgressBar();
            boolean result = response != null && isHttpSuccess(((ServiceResponse) response).resCode, requestType);
            if (result) {
                OperateEvent event = OperateEvent.EVENT_LIKES_SUCCEED();
                event.setObj1(requestType);
                // obj2 encodes only the first like, as "targetId;targetType", for example
                // "123;MERCHANT"; obj1 carries the verb so subscribers can tell adding from
                // removing.
                if (likeObjects != null && !likeObjects.isEmpty()) event.setObj2(likeObjects.get(0).targetId + ";" + likeObjects.get(0).targetType);
                EventBus.getDefault().post(event);
                if (listener != null) {
                    listener.netWorkCallBack(true, null);
                }
                likesToast(requestType, true,type,parY);
            } else {
                if (listener != null) {
                    listener.netWorkCallBack(false, null);
                }
                likesToast(requestType, false,type,parY);
            }
        }, likesResquest, new LikesService(requestType));
    }

    /**
     * On success this posts EVENT_CART_OPERATE_SUCCEED and shows the cart toast for the verb; on
     * failure it reports false and shows the failure toast.
     */
    public void operateCartItem(List<CartItem> cartItems, RequestType requestType, NetWorkListener listener) {
        CartItemBean bean = new CartItemBean();
        CartItemRequest request = new CartItemRequest();

        int quantity = 0;
        if (cartItems != null) {
            // Only the first item's quantity is read, and it is used only in the POST event. An
            // empty string leaves 0; a non-numeric string makes parseInt throw before anything is
            // sent.
            if (!StringUtils.isEmpty(cartItems.get(0).quantity)) {
                quantity = Integer.parseInt(cartItems.get(0).quantity);
            }
            bean.items = cartItems;
            bean.resultsTotal = String.valueOf(cartItems.size());
            request.cart = new Gson().toJson(bean);
        }
        // Copied into an effectively final local so the lambda can capture it.
        int finalQuantity = quantity;
        async((response) -> {
            if (response != null && isHttpSuccess(((ServiceResponse) response).resCode, requestType)) {
                // An HTTP success can still fail per item: any entry in failedIds is reported as a
                // full cart, and no event or result toast follows.
                if (response instanceof CartItemResponse) {
                    String[] failedIds = ((CartItemResponse) response).failedIds;
                    if (failedIds != null && failedIds.length != 0) {
                        if (listener != null) {
                            listener.netWorkCallBack(false, null);
                        }
                        toast("加入購物車失敗，購物車已滿");
                        return;
                    }
                }

                OperateEvent event = OperateEvent.EVENT_CART_OPERATE_SUCCEED();
                event.setObj1(requestType);

                // Only POST carries the quantity; adding an item whose quantity is "2" posts obj2
                // = 2.
                if (requestType == RequestType.POST) {
                    event.setObj2(finalQuantity);
                }
                EventBus.getDefault().post(event);
                if (listener != null) {
                    listener.netWorkCallBack(true, null);
                }
                cartToast(requestType, true);
            } else {
                if (listener != null) {
                    listener.netWorkCallBack(false, null);
                }
                cartToast(requestType, false);
            }
        }, request, new CartItemService(requestType));
    }


    /**
     * GET is silent, PUT toasts only on failure, and POST and DELETE toast on both outcomes.
     */
    public void cartToast(RequestType type, boolean success) {
        switch (type) {
            case GET:
                break;
            case POST:
                if (success) {
                    toast("已加入購物車");
                } else {
                    toast("添加失敗");
                }
                break;
            case PUT:
                if (success) {

                } else {
                    toast("修改失敗");
                }
                break;
            case DELETE:
                if (success) {
                    toast("刪除成功");
                } else {
                    toast("刪除失敗");
                }
                break;
            default:
                break;
        }
    }

    /**
     * typeString "products" selects product wording and any other value selects store wording.
     * Only POST and DELETE show a toast, placed at parY through showCustomToast.
     */
    public void likesToast(RequestType type, boolean success, final String typeString, final int parY) {
        switch (type) {
            case POST:
                if (typeString.equals("products")) {
                    if (success) {
                        showCustomToast("已加入收藏", parY);
                    } else {
                        showCustomToast("加入收藏失敗", parY);
                    }
                } else {
                    if (success) {
                        showCustomToast("商店已加入我的最愛", parY);
                    } else {
                        showCustomToast("加入最愛失敗", parY);
                    }
                }
                break;
            case DELETE:
                if (typeString.equals("products")) {
                    if (success) {
                        showCustomToast("已取消收藏", parY);
                    } else {
                        showCustomToast("取消收藏失敗", parY);
                    }
                } else {
                    if (success) {
                        showCustomToast("此最愛商店已移除", parY);
                    } else {
                        showCustomToast("移除最愛商店失敗", parY);
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * 顯示分享視窗
     */

    public void displayShareView(String title, String name, String id, boolean isOffer) {
        // share_content is filled with name then title, and the page address chosen by isOffer is
        // appended directly with no separator. The result is sent as plain text through the system
        // chooser, which has a null title.
        String text = String.format(getString(R.string.share_content), name, title);
        String url;
        if (isOffer) {
            url = "https://hk.deals.yahoo.com/hong-kong/offer/" + id;
        } else {
            url = "https://hk.shop.yahoo.com/product/" + id;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text + url);
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, null));
    }

    @Override
    public void finish() {
        super.finish();
        // This exit slide mirrors the entry slide set in setContentView.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    /*
     * TitleBar
     */
    public String getNavigationTitle() {
        // Reads back whatever text the title view currently shows.
        return navigationBar.titleText.getText().toString();
    }

    /**
     * Both setTitle overloads are final and hide the right share button that setContentView shows,
     * so a screen that sets a title loses the share button unless it shows it again afterwards.
     */
    @Override
    public final void setTitle(String title) {
        navigationBar.hiddenRightButton();
        navigationBar.titleText.setText(title);
    }

    @Override
    public final void setTitle(@StringRes int resId) {
        navigationBar.hiddenRightButton();
        navigationBar.titleText.setText(getText(resId));
    }

    @Override
    public int getStatusBarHeight() {
        // Reflectively reads the framework's internal status_bar_height dimension. If the class or
        // field can't be reached, the exception is printed and 0 is returned, which leads
        // setStateBarStyle to insert a zero-height status view.
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object dimens = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resId = Integer.parseInt(field.get(dimens).toString());
            statusBarHeight = getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    @Override
    public void setContentView(int resId) {
        super.setContentView(resId);
        // This must run after super.setContentView, because setStateBarStyle treats the inflated
        // layout as the content view's first child.
        setStateBarStyle(getResources().getDrawable(R.drawable.status_bar_bg));
        setBackText("");//back button
        navigationBar.setLeftIcon(getResources().getDrawable(R.mipmap.ic_appbar_back_arrow_white), null, null, null);
        navigationBar.displayLeftButton();
        navigationBar.titleText.setEllipsize(TextUtils.TruncateAt.END);
        navigationBar.titleText.setMaxEms(11);
        navigationBar.setRightIcon(getResources().getDrawable(R.mipmap.ic_appbar_share_white), null, null, null);
        navigationBar.displayRightButton();
        // The back button finishes the activity, which plays the exit slide.
        navigationBar.leftBtn.setOnClickListener((v) -> {
            finish();
        });
        navigationBar.leftBtn.setText("");
        // The entry slide is applied here, once the layout is set.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        accountManager = AccountManager.getInstance();
    }

    protected void setStateBarStyle(Drawable background) {
        Window window = getWindow();
        ViewGroup mContentView = findViewById(Window.ID_ANDROID_CONTENT);
        // 透明状态栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // 获取系统状态栏高度
        int statusBarHeight = getStatusBarHeight();

        // The layout root is pushed down by the bar height unless its top margin already reaches
        // it or the root is itself exactly bar-high. For example, with a 63 px bar and a margin of
        // 0, the margin becomes 63. The cast assumes the content parent supplies FrameLayout
        // params.
        View rootView = mContentView.getChildAt(0);
        if (rootView != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rootView.getLayoutParams();
            if (lp != null && lp.topMargin < statusBarHeight && lp.height != statusBarHeight) {
                ViewCompat.setFitsSystemWindows(rootView, false);
                lp.topMargin += statusBarHeight;
                rootView.setLayoutParams(lp);
            }
        }

        // Child 0 is read again. On a first call it is still the layout root, so a view of exactly
        // the bar height is inserted at index 0. On a repeat call that view is found first and
        // only its background changes, so repeated calls don't stack views.
        View statusBarView = mContentView.getChildAt(0);
        if (statusBarView == null || statusBarView.getLayoutParams() == null
                || statusBarView.getLayoutParams().height != statusBarHeight) {
            // add a view from top to hold bg
            View statusView = new View(this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            statusView.setBackground(background);
            // 向ViewGroup中添加view
            mContentView.addView(statusView, 0, params);

        } else {
            statusBarView.setBackground(background);
        }
    }

    /**
     * Shorthand for specialToast with a vertical offset of 0.
     */
    public void specialToast(String text, int resId, View.OnClickListener listener) {
        specialToast(text, resId, listener, 0);
    }


    /**
     * Performs the same wssid refresh as requestWssid, wrapped as a Completable for chaining. A
     * 401 starts sign-in, shows an expiry toast and errors the Completable. Any other outcome
     * completes it, including null or a non-WssidResponse, where nothing is stored.
     */
    public Completable requestWssidCompletable() {
        ServiceRequest serviceRequest = new BaseRequest();
        Service service = new WssidServiece();
        return Completable.create(emitter -> async((response) -> {
            if (response != null && "401".equals(((ServiceResponse) response).resCode)) {
                AccountManager.getInstance().signIn(this);
                toast("認證過期，請重新登入");
                emitter.onError(new RuntimeException("Request Wssid failed"));
                return;
            }
            if (response instanceof WssidResponse) {
                WssidResponse wssidResponse = (WssidResponse) response;
                SharedPrefManager.putString(getPackageName() + "wssid", wssidResponse.wssid);
                SharedPrefManager.putString(getPackageName() + "wssid_time",
                        wssidResponse.expireDate);
            }
            emitter.onComplete();
        }, serviceRequest, service));
    }

    /**
     * Request Wssid from server
     */
    public void requestWssid() {
        ServiceRequest serviceRequest = new BaseRequest();
        Service service = new WssidServiece();
        // Runs through BasicAsyncTask with DEFAULT_NET caching rather than async. The callback
        // doesn't go through isHttpSuccess, so a 401 here can't start another reAuthenticate; it
        // sends the user to sign in instead.
        BasicAsyncTask.executeParallel(new BasicAsyncTask(serviceRequest, service, CacheType.DEFAULT_NET,(response) -> {
            if (response != null && "401".equals(((ServiceResponse) response).resCode)) {
                AccountManager.getInstance().signIn(this);
                toast("認證過期，請重新登入");
                return;
            }
            // Token and expiry are stored under the package name plus "wssid" and "wssid_time";
            // any other response type leaves the previous values in place.
            if (response instanceof WssidResponse) {
                WssidResponse wssidResponse = (WssidResponse) response;
                SharedPrefManager.putString(getPackageName() + "wssid", wssidResponse.wssid);
                SharedPrefManager.putString(getPackageName() + "wssid_time",
                        wssidResponse.expireDate);
            }
        }));
    }

    /**
     * Only one MyToast is tracked: a visible one is cancelled before the next is built. The toast
     * attaches to the content view; if that view is missing, nothing is shown and myToast still
     * holds the cancelled toast.
     */
    public void specialToast(String text, int iconResId, View.OnClickListener clickListener, int payY) {
        if (myToast != null && myToast.isShowing()) {
            myToast.cancel();
        }

        View container = findViewById(android.R.id.content);

        if (container != null) {
            myToast = MyToast.makeText(text, clickListener, iconResId, container);
            myToast.setPayY(payY);
            myToast.show();
        }
    }

    public void pushFragment(Fragment fragment, String fragmentTAG) {
        // fm, fragmentChangeEffect and fragmentBodyLayoutRes come from the base class.
        FragmentTransaction fmTransaction = fm.beginTransaction();
        if (fragmentChangeEffect) {
            fmTransaction.setCustomAnimations(android.R.anim.fade_in, // enter
                    android.R.anim.fade_out, // exit
                    android.R.anim.fade_out, // popEnter
                    android.R.anim.fade_in); // popExit
        }
        // A value of -1 means no dedicated fragment container, so the whole content area is
        // replaced.
        fmTransaction.replace(fragmentBodyLayoutRes == -1 ? android.R.id.content : fragmentBodyLayoutRes, fragment);
        // Only tagged transactions join the back stack; with an empty tag, Back cannot undo the
        // replacement.
        if (!StringUtils.isEmpty(fragmentTAG)) {
            fmTransaction.addToBackStack(fragmentTAG);
        }
        fmTransaction.commit();
    }


    @Deprecated
    public void requestData(ServiceRequest serviceRequest, Service service, NetWorkListener networkListener) {
        async((response) -> {
            if (response != null && isHttpSuccess(((ServiceResponse) response).resCode, RequestType.GET)) {
                if (networkListener != null) {
                    networkListener.netWorkCallBack(true, response);
                }
            } else if (networkListener != null){
                networkListener.netWorkCallBack(false, null);
            }
        }, serviceRequest, service);
    }


    public void operateOrder(RequestType requestType, ServiceRequest serviceRequest, final NetWorkListener listener) {
        // GET is refused with a log line and the listener is not called.
        if (requestType == RequestType.GET) {
            Lg.print(TAG, "不支持GET");
            return;
        }
        Service service = new OrderService(requestType);
        // For POST the request must be a CreateOrderRequest, because its isSaveInfo flag is copied
        // onto the service.
        if (requestType == RequestType.POST)
            ((OrderService) service).setIsSaveInfo(((CreateOrderRequest) serviceRequest).isSaveInfo);
        JsonRequest jsonRequest = new JsonRequest();
        // The whole request object becomes one JSON string, sent in a JsonRequest.
        jsonRequest.json = new Gson().toJson(serviceRequest);
        displayProgressBar();
        async((response) -> {
            hiddenProgressBar();
            // Success needs both the HTTP code and the body's code field equal to "20100"; only
            // then is the listener called, with true. Every failure instead shows a toast: the
            // server's message when the response is a CreateOrderResponse, otherwise a generic
            // server-error text. The listener is not called on any failure.
            if (response != null && isHttpSuccess(((ServiceResponse) response).resCode, requestType)) {
                CreateOrderResponse createOrderResponse = (CreateOrderResponse) response;
                if (createOrderResponse.code.equals("20100")) {
                    if (listener != null)
                        listener.netWorkCallBack(true, response);
                } else {
                    toast(createOrderResponse.message);
                }
            } else if (response instanceof CreateOrderResponse) {
                toast(((CreateOrderResponse) response).message);
            } else {
                toast("server有問題");
            }
        }, jsonRequest, service);
    }

    /**
     * This single-item version stamps updatedDate with the current local time as yyyy-MM-dd
     * HH:mm:ss before sending. Unlike the list version, it shows no result toast; only the
     * full-cart toast remains.
     */
    public void operateCartItem(CartItem cart, RequestType requestType, NetWorkListener listener) {
        List<CartItem> cartItems = new ArrayList<>();
        cart.updatedDate = TimerUtils.formatToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        cartItems.add(cart);
        CartItemBean bean = new CartItemBean();
        CartItemRequest request = new CartItemRequest();
        int quantity = 0;
        if (!StringUtils.isEmpty(cartItems.get(0).quantity)) {
            quantity = Integer.parseInt(cartItems.get(0).quantity);
        }
        bean.items = cartItems;
        bean.resultsTotal = String.valueOf(cartItems.size());
        request.cart = new Gson().toJson(bean);
        int finalQuantity = quantity;
        async((response) -> {
            if (response != null && isHttpSuccess(((ServiceResponse) response).resCode, requestType)) {
                if (response instanceof CartItemResponse) {
                    String[] failedIds = ((CartItemResponse) response).failedIds;
                    if (failedIds != null && failedIds.length != 0) {
                        if (listener != null) {
                            listener.netWorkCallBack(false, null);
                        }
                        toast("加入購物車失敗，購物車已滿");
                        return;
                    }
                }

                OperateEvent event = OperateEvent.EVENT_CART_OPERATE_SUCCEED();
                event.setObj1(requestType);

                if (requestType == RequestType.POST) {
                    event.setObj2(finalQuantity);
                }
                EventBus.getDefault().post(event);
                if (listener != null) {
                    listener.netWorkCallBack(true, null);
                }
            } else {
                if (listener != null) {
                    listener.netWorkCallBack(false, null);
                }
            }
        }, request, new CartItemService(requestType));
    }

    /**
     * Behaves like the first list version but runs inside the progress bar and shows no result
     * toasts.
     */
    public void operateCartItem(List<CartItem> cartItems, RequestType requestType, boolean progressAble, NetWorkListener listener) {
        CartItemBean bean = new CartItemBean();
        CartItemRequest request = new CartItemRequest();

        int quantity = 0;
        if (cartItems != null) {
            if (!StringUtils.isEmpty(cartItems.get(0).quantity)) {
                quantity = Integer.parseInt(cartItems.get(0).quantity);
            }
            bean.items = cartItems;
            bean.resultsTotal = String.valueOf(cartItems.size());
            request.cart = new Gson().toJson(bean);
        }
        displayProgressBar();
        int finalQuantity = quantity;
        async((response) -> {
            hiddenProgressBar();
            if (response != null && isHttpSuccess(((ServiceResponse) response).resCode, requestType)) {
                if (response instanceof CartItemResponse) {
                    String[] failedIds = ((CartItemResponse) response).failedIds;
                    if (failedIds != null && failedIds.length != 0) {
                        if (listener != null) {
                            listener.netWorkCallBack(false, null);
                        }
                        toast("加入購物車失敗，購物車已滿");
                        return;
                    }
                }

                OperateEvent event = OperateEvent.EVENT_CART_OPERATE_SUCCEED();
                event.setObj1(requestType);

                if (requestType == RequestType.POST) {
                    event.setObj2(finalQuantity);
                }
                EventBus.getDefault().post(event);
                if (listener != null) {
                    listener.netWorkCallBack(true, null);
                }
            } else {
                if (listener != null) {
                    listener.netWorkCallBack(false, null);
                }
            }
        }, request, new CartItemService(requestType));
    }


    /**
     * Java resolves a call with an ArrayList argument to this overload rather than the List one.
     * On success it posts EVENT_UPDATE_CARTS_COUNT instead of the operate event and shows no
     * result toast.
     */
    public void operateCartItem(ArrayList<CartItem> items, RequestType requestType, NetWorkListener listener) {
        for (CartItem cart : items) {
            cart.updatedDate = TimerUtils.formatToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        }
        // The copy holds the same item objects, so the updatedDate stamps above remain visible to
        // the caller.
        List<CartItem> iterable = new ArrayList<>(items);
        CartItemBean cartItemBean = new CartItemBean();
        CartItemRequest cartItemRequest = new CartItemRequest();
        cartItemBean.items = iterable;
        cartItemBean.resultsTotal = String.valueOf(iterable.size());
        cartItemRequest.cart = new Gson().toJson(cartItemBean);
        async((response) -> {
            if (response != null && isHttpSuccess(((ServiceResponse) response).resCode, requestType)) {
                if (response instanceof CartItemResponse) {
                    String[] failedIds = ((CartItemResponse) response).failedIds;
                    if (failedIds != null && failedIds.length != 0) {
                        if (listener != null) {
                            listener.netWorkCallBack(false, null);
                        }
                        toast("加入購物車失敗，購物車已滿");
                        return;
                    }
                }

                OperateEvent event = OperateEvent.EVENT_UPDATE_CARTS_COUNT();

                EventBus.getDefault().post(event);
                if (listener != null) {
                    listener.netWorkCallBack(true, null);
                }
            } else {
                if (listener != null) {
                    listener.netWorkCallBack(false, null);
                }
            }
        }, cartItemRequest, new CartItemService(requestType));
    }


    /**
     * The service's result is judged as a GET. The listener gets true with the response on success
     * and false only when the response is null; a non-null failure produces no callback.
     */
    public void requestOrder(Service service, NetWorkListener listener) {
        async((response) -> {
            if (response != null) {
                if (isHttpSuccess(((ServiceResponse) response).resCode, RequestType.GET) && listener != null) {
                    listener.netWorkCallBack(true, response);
                }
            } else if (listener != null) {
                listener.netWorkCallBack(false, null);
            }
        }, new BaseRequest(), service);
    }
    /**
     * Sends only a limit. After a successful GET, obj2 carries the server's resultsTotal, so the
     * cast assumes that a successful response is a CartItemResponse. The listener is required, and
     * it also receives the response on failure.
     */
    public void operateCartItem(String limit, RequestType requestType, @NonNull NetWorkListener listener) {
        CartItemRequest request = new CartItemRequest();
        request.limit = limit;
        displayProgressBar();
        async((response) -> {
            hiddenProgressBar();
            if (response != null && isHttpSuccess(((ServiceResponse) response).resCode, requestType)) {
                if (response instanceof CartItemResponse) {
                    String[] failedIds = ((CartItemResponse) response).failedIds;
                    if (failedIds != null && failedIds.length != 0) {
                        if (listener != null) {
                            listener.netWorkCallBack(false, null);
                        }
                        toast("加入購物車失敗，購物車已滿");
                        return;
                    }
                }

                OperateEvent event = OperateEvent.EVENT_CART_OPERATE_SUCCEED();
                event.setObj1(requestType);

                if (requestType == RequestType.GET) {
                    event.setObj2(((CartItemResponse) response).resultsTotal);
                }

                EventBus.getDefault().post(event);
                listener.netWorkCallBack(true, response);
                cartToast(requestType, true);
            } else {
                cartToast(requestType, false);
                listener.netWorkCallBack(false, response);
            }
        }, request, new CartItemService(requestType));
    }


    /**
     * Behaves like the previous limit version but with no progress bar and no cart toasts.
     */
    public void operateCartItem(String limit, final RequestType requestType, boolean progressAble, @NonNull NetWorkListener listener) {
        CartItemRequest request = new CartItemRequest();
        request.limit = limit;
        async((response) -> {
            if (response != null && isHttpSuccess(((ServiceResponse) response).resCode, requestType)) {
                if (response instanceof CartItemResponse) {
                    String[] failedIds = ((CartItemResponse) response).failedIds;
                    if (failedIds != null && failedIds.length != 0) {
                        if (listener != null) {
                            listener.netWorkCallBack(false, null);
                        }
                        toast("加入購物車失敗，購物車已滿");
                        return;
                    }
                }

                OperateEvent event = OperateEvent.EVENT_CART_OPERATE_SUCCEED();
                event.setObj1(requestType);

                if (requestType == RequestType.GET) {
                    event.setObj2(((CartItemResponse) response).resultsTotal);
                }
                EventBus.getDefault().post(event);
                listener.netWorkCallBack(true, response);
            } else {
                listener.netWorkCallBack(false, response);
            }
        }, request, new CartItemService(requestType));
    }

    /**
     * Without a listener, the EventBus post is the only way the result is reported.
     */
    public void requestBuyerInfo() {
        requestBuyerInfo(null);
    }

    /**
     * The raw response, when there is one, is posted on the EventBus whether or not it
     * succeeded, so subscribers must check its code themselves.
     */
    public void requestBuyerInfo(final NetWorkListener  listener){
        BasicAsyncTask.executeParallel(
                new BasicAsyncTask(new BuyerInfoRequest(), new BuyerInfoService(RequestType.GET), CacheType.DEFAULT_NET, (response) -> {
                    if(listener != null){
                        listener.netWorkCallBack(response != null && isHttpSuccess(((ServiceResponse) response).resCode,RequestType.GET), response);
                    }
                    if (response != null) EventBus.getDefault().post(response);
                }));
    }

    /**
     * @param payY 偏移量
     */
    public void showCustomToast(String text, int payY) {
        // Each call builds a new toast and overwrites customToast without cancelling the earlier
        // one.
        customToast = CustomToast.makeText(getActivity(), text);
        customToast.setParY(payY);
        customToast.show();
    }

    public void showWarningCustomToast(String text, int payY) {
        // Warning-styled counterpart of showCustomToast; it shares the same field and offset
        // handling.
        customToast = CustomToast.makeWarningText(getActivity(), text);
        customToast.setParY(payY);
        customToast.show();
    }


}
