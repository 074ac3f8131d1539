/*
 * Base fragment that keeps screen-view logging in step with the fragment's lifecycle and
 * visibility, and offers shared cart requests. A flag records whether the screen has been logged
 * since the last stop. onCreate and onStart set the flag, and onStop clears it. Cart calls show a
 * progress bar, run a CartItemService request through async, and check the response code through
 * the hosting activity. They then notify a NetWorkListener, show a toast and, for some calls, post
 * an OperateEvent on the default EventBus. The toast, HTTP-check and cancel helpers cast the host
 * activity to NActivity, so hosting this fragment in any other activity type throws
 * ClassCastException.
 */
package com.yahoo.hkdeals;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.pelsanex.core.BasicFragment;
import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.core.net.IBasicAsyncTask;
import cn.pelsanex.core.net.http.ServiceResponse;

import com.google.gson.Gson;
import com.yahoo.hkdeals.helper.event.OperateEvent;
import com.yahoo.hkdeals.internal.NetWorkListener;
import com.yahoo.hkdeals.model.request.CartItemRequest;
import com.yahoo.hkdeals.model.response.CartItem;
import com.yahoo.hkdeals.model.response.CartItemBean;
import com.yahoo.hkdeals.model.response.CartItemResponse;
import com.yahoo.hkdeals.model.service.CartItemService;
import com.yahoo.hkdeals.ui.view.SearchViewWrapper;
import com.yahoo.hkdeals.ui.widget.toast.MyToast;
import com.yahoo.hkdeals.utils.I13nUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

@SuppressWarnings("ALL")
public abstract class NFragment extends BasicFragment implements I13nUtil.IScreenViewCallback {

    /**
     * True once the screen has been logged in the current start/stop cycle. onStart uses it so a
     * visible fragment is not logged twice.
     */
    private boolean mIsScreenLogged = false;

    protected MyToast specialToast;
    private TextView toastBt;
    private TextView toastTv;
    private View toastView;


    /**
     * Picks the success or failure toast for POST (add to cart), PUT (modify) and DELETE. Any
     * other request type, such as GET, shows nothing.
     */
    private void cartToast(RequestType type, boolean isSucceed) {
        switch (type) {
            case POST:
                if (isSucceed) {
                    toast("已加入購物車");
                } else {
                    toast("添加失敗");
                }
                break;
            case PUT:
                if (isSucceed) {
                    toast("修改成功");
                } else {
                    toast("修改失敗");
                }
                break;
            case DELETE:
                if (isSucceed) {
                    toast("刪除成功");
                } else {
                    toast("刪除失敗");
                }
                break;
        }
    }

    public void cancelToast() {
        ((NActivity) activity).cancelToast();
    }


    protected boolean isHttpSuccess(String resCode, RequestType requestType) {
        return ((NActivity) activity).isHttpSuccess(resCode, requestType);
    }


    @Override
    public void logScreen() {
        mIsScreenLogged = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsScreenLogged = true;
        try {
            logScreen();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // for tab case, fragment.onResume will not be called when user switch between tabs
        // but onHiddenChanged() will
        if (!hidden) {
            try {
                logScreen();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        // Runs the tracking-parameter hook before super.onResume, so a subclass can prepare its
        // parameters before the base resume logic runs.
        initMNCTrackingParams();
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // log the screen on start if it is visible and not logged yet
        if (isVisible() && !mIsScreenLogged) {
            mIsScreenLogged = true;
            try {
                logScreen();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onStop() {
        // Clearing the flag lets the next onStart log the screen again when the fragment becomes
        // visible.
        mIsScreenLogged = false;
        super.onStop();
    }

    /**
     * Sends the whole list as one JSON cart. For example, three items give resultsTotal "3". A
     * null list sends a request with no cart set. The listener is called without a null check,
     * which is why it must be non-null.
     */
    public void operateCartItem(List<CartItem> cartItemList, RequestType requestType, @NonNull NetWorkListener listener) {
        CartItemBean cartItemBean = new CartItemBean();
        CartItemRequest cartItemRequest = new CartItemRequest();
        if (cartItemList != null) {
            cartItemBean.items = cartItemList;
            cartItemBean.resultsTotal = String.valueOf(cartItemList.size());
            cartItemRequest.cart = new Gson().toJson(cartItemBean);
        }
        displayProgressBar();
        async(new IBasicAsyncTask() {
            @Override
            public void callback(Object object) {
                // The progress bar is hidden first, so it is dismissed on every path, including
                // the early return below.
                hiddenProgressBar();
                if (object != null && isHttpSuccess(((ServiceResponse) object).resCode, requestType)) {
                    if (object instanceof CartItemResponse) {
                        String[] failedIds = ((CartItemResponse) object).failedIds;
                        // A non-empty failedIds array is treated as a failure even though the
                        // response code passed. The cart-full toast is shown and the success toast
                        // is skipped.
                        if (failedIds != null && failedIds.length != 0) {
                            listener.netWorkCallBack(false, null);
                            toast("加入購物車失敗，購物車已滿");
                            return;
                        }
                    }
                    listener.netWorkCallBack(true, null);
                    cartToast(requestType, true);
                } else {
                    // Unlike the single-id overload, this failure path shows no toast.
                    listener.netWorkCallBack(false, null);
                }
            }
        }, cartItemRequest, new CartItemService(requestType));
    }


    /**
     * Fetches the cart with a GET request, with limit passed as the request's limit field, and
     * shows no progress bar. On success, an OperateEvent carrying GET and the response's
     * resultsTotal is posted before the listener is called. A null listener is allowed.
     */
    public void requestCartItem(String limit, NetWorkListener listener) {
        CartItemRequest cartItemRequest = new CartItemRequest();
        cartItemRequest.limit = limit;
        async(new IBasicAsyncTask() {

            @Override
            public void callback(Object object) {
                if (object != null && isHttpSuccess(((ServiceResponse) object).resCode, RequestType.GET)) {
                    OperateEvent operateEvent = OperateEvent.EVENT_CART_OPERATE_SUCCEED();
                    operateEvent.setObj1(RequestType.GET);
                    // This cast assumes every successful response is a CartItemResponse.
                    operateEvent.setObj2(((CartItemResponse) object).resultsTotal);
                    EventBus.getDefault().post(operateEvent);
                    if (listener != null) {
                        listener.netWorkCallBack(true, object);
                    }
                } else {
                    if (listener != null) {
                        listener.netWorkCallBack(false, object);
                    }
                }
            }
        }, cartItemRequest, new CartItemService(RequestType.GET));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            try {
                logScreen();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void specialToast(String msg, View.OnClickListener listener, int payY) {
        ((NActivity) activity).specialToast(msg, 1, listener, payY);
    }

    /**
     * Single-item variant: the id travels in the request's limit field. A null listener is
     * allowed. Unlike the list overload, success also posts an OperateEvent with this request type
     * and the new resultsTotal, and failure shows the failure toast.
     */
    public void operateCartItem(String id, RequestType requestType, NetWorkListener listener) {
        CartItemRequest cartItemRequest = new CartItemRequest();
        cartItemRequest.limit = id;
        displayProgressBar();
        async(new IBasicAsyncTask() {

            @Override
            public void callback(Object object) {
                hiddenProgressBar();
                if (object != null && isHttpSuccess(((ServiceResponse) object).resCode, requestType)) {
                    if (object instanceof CartItemResponse) {
                        String[] failedIds = ((CartItemResponse) object).failedIds;
                        if (failedIds != null && failedIds.length != 0) {
                            if (listener != null) {
                                listener.netWorkCallBack(false, null);
                            }
                            toast("加入購物車失敗，購物車已滿");
                            return;
                        }
                    }
                    OperateEvent operateEvent = OperateEvent.EVENT_CART_OPERATE_SUCCEED();
                    operateEvent.setObj1(requestType);
                    // This cast runs even when the instanceof check above failed, so a successful
                    // response of any other type throws ClassCastException here.
                    operateEvent.setObj2(((CartItemResponse) object).resultsTotal);
                    EventBus.getDefault().post(operateEvent);
                    if (listener != null) {
                        listener.netWorkCallBack(true, object);
                    }
                    cartToast(requestType, true);
                } else {
                    if (listener != null) {
                        listener.netWorkCallBack(false, object);
                    }
                    cartToast(requestType, false);
                }
            }
        }, cartItemRequest, new CartItemService(requestType));
    }


    /**
     * when have common controller which be shared
     *
     */
    public SearchViewWrapper getSearchView() {
        // Returns null by default, and callers must handle that. Subclasses that share a search
        // controller can return it here.
        return null;
    }

    /**
     * add addition params before start the page
     */
    public void initMNCTrackingParams() {

    }

}
