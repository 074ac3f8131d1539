/*
 * Carries app-wide notifications as one event class: an integer id names what happened, and up to
 * two untyped slots carry data. Each id has a static factory method of the same name that builds
 * the event and fills the slots it needs. Subscribers branch on getEventId and cast getObj1 or
 * getObj2 to the type that factory stored. No two id constants share a value, so the id alone
 * selects the case.
 */
package com.yahoo.hkdeals.helper.event;

import com.yahoo.hkdeals.model.response.BaseProduct;

public class OperateEvent {

    /**
     * 请求登录
     */
    public static final int EVENT_REQUEST_LOGIN = 34;

    /**
     * Toast事件
     */
    public static final int EVENT_TOAST_MESSAGE = 33;


    /**
     * 下载完成事件
     */
    public static final int EVENT_DOWNLOAD_COMPLETE_SUCCESS = 32;

    /**
     * 启用电子券面板
     */
    public static final int EVENT_ECODE_PANEL_ENABLE = 37;

    /**
     * 收藏点赞请求
     */
    public static final int EVENT_LIKES_REQUEST = 36;

    /**
     * 收藏点赞Toast
     */
    public static final int EVENT_LIKES_TOAST = 35;

    /**
     * 登录失败事件
     */
    public static final int EVENT_LOGIN_FAILED = 21;

    /**
     * 登录成功事件
     */
    public static final int EVENT_LOGIN_SUCCEED = 9;

    /**
     * Built by EVENT_SELECT_ITEM, which puts the chosen BaseProduct in obj1.
     */
    public static final int EVENT_SELECT_ITEM = 16;

    /**
     * 计算所有资料成功
     */
    public static final int EVENT_CALCU_SHIP_INFO_SUCCEED = 1;

    /**
     * 创建订单成功
     */
    public static final int EVENT_CREATE_ORDER_SUCCEED = 17;
    /**
     * 初始化购物车列表和项数
     */
    public static final int EVENT_CART_DETAIL_INIT = 3;
    /**
     * 购物车进行编辑或删除操作成功
     */
    public static final int EVENT_CART_OPERATE_SUCCEED = 2;
    /**
     * 点击收藏
     */
    public static final int EVENT_LIKES_CLICKED = 23;
    /**
     * 收藏或取消收藏失败
     */
    public static final int EVENT_LIKES_FAILD = 6;
    /**
     * 点击收藏或取消收藏商品
     */
    public static final int EVENT_LIKES_GOODS = 7;
    /**
     * 点击收藏或取消收藏品牌
     */
    public static final int EVENT_LIKES_STORE = 8;
    /**
     * 收藏成功
     */
    public static final int EVENT_LIKES_SUCCEED = 4;
    /**
     * 点击收藏或取消收藏商品或品牌
     */
    public static final int EVENT_LIKES_TYPE = 5;
    /**
     * 登出
     */
    public static final int EVENT_LOGOUT = 19;
    /**
     * 地址信息更新
     */
    public static final int EVENT_CART_DELIVERY_UPDATE = 18;
    public static final int EVENT_PGB_ISFINISH = 20;
    /**
     * 更新购物车列表计数
     */
    public static final int EVENT_UPDATE_CARTS_COUNT = 22;
    /**
     * 刷新cookie
     */
    public static final int EVENT_REFRESH_COOKIE_SUCCESS = 24;
    /**
     * 刷新Notification计数
     */
    public static final int EVENT_REFRESH_NOTIFICATION_COUNT = 25;
    /**
     * Fixed at construction, while the payload slots stay mutable through their setters.
     */
    private final int eventId;
    /**
     * Null unless a factory or setObj1 fills it.
     */
    private Object obj1;
    private Object obj2;
    /**
     * Package-private, so code outside this package must build events through the factories.
     */
    OperateEvent(int eventId) {
        this.eventId = eventId;
    }
    OperateEvent(int eventId, Object obj) {
        this.eventId = eventId;
        this.obj1 = obj;
    }
    public static OperateEvent EVENT_CALCU_SHIP_INFO_SUCCEED() {
        return new OperateEvent(EVENT_CALCU_SHIP_INFO_SUCCEED);
    }
    public static OperateEvent EVENT_CART_DELIVERY_UPDATE() {
        return new OperateEvent(EVENT_CART_DELIVERY_UPDATE);
    }

    public static OperateEvent EVENT_CART_DETAIL_INIT() {
        return new OperateEvent(EVENT_CART_DETAIL_INIT);
    }

    public static OperateEvent EVENT_CART_OPERATE_SUCCEED() {
        return new OperateEvent(EVENT_CART_OPERATE_SUCCEED);
    }


    /**
     * Returns Object rather than OperateEvent, as do EVENT_LOGIN_FAILED and EVENT_SELECT_ITEM, so
     * callers that need the event type must cast.
     */
    public static Object EVENT_CREATE_ORDER_SUCCEED() {
        return new OperateEvent(EVENT_CREATE_ORDER_SUCCEED);
    }

    /**
     * The long id is autoboxed, so subscribers read obj1 as a Long.
     */
    public static OperateEvent EVENT_DOWNLOAD_COMPLETE_SUCCESS(long id) {
        return new OperateEvent(EVENT_DOWNLOAD_COMPLETE_SUCCESS, id);
    }

    /**
     * obj1 holds the flag as a boxed Boolean.
     */
    public static OperateEvent EVENT_ECODE_PANEL_ENABLE(boolean flag) {
        return new OperateEvent(EVENT_ECODE_PANEL_ENABLE, flag);
    }

    public static OperateEvent EVENT_LIKES_CLICKED() {
        return new OperateEvent(EVENT_LIKES_CLICKED);
    }

    public static OperateEvent EVENT_LIKES_FAILD() {
        return new OperateEvent(EVENT_LIKES_FAILD);
    }

    public static OperateEvent EVENT_LIKES_GOODS() {
        return new OperateEvent(EVENT_LIKES_GOODS);
    }

    public static OperateEvent EVENT_LIKES_REQUEST() {
        return new OperateEvent(EVENT_LIKES_REQUEST);
    }

    public static OperateEvent EVENT_LIKES_STORE() {
        return new OperateEvent(EVENT_LIKES_STORE);
    }

    public static OperateEvent EVENT_LIKES_SUCCEED() {
        return new OperateEvent(EVENT_LIKES_SUCCEED);
    }

    /**
     * obj1 holds isFavorite and obj2 holds isSuccess, both as Boolean; this is the only factory
     * that fills obj2.
     */
    public static OperateEvent EVENT_LIKES_TOAST(boolean isFavorite, boolean isSuccess) {
        OperateEvent event = new OperateEvent(EVENT_LIKES_TOAST);
        event.setObj1(isFavorite);
        event.setObj2(isSuccess);
        return event;
    }

    public static OperateEvent EVENT_LIKES_TYPE() {
        return new OperateEvent(EVENT_LIKES_TYPE);
    }

    public static Object EVENT_LOGIN_FAILED() {
        return new OperateEvent(EVENT_LOGIN_FAILED);
    }

    public static OperateEvent EVENT_LOGIN_SUCCEED() {
        return new OperateEvent(EVENT_LOGIN_SUCCEED);
    }

    public static OperateEvent EVENT_LOGOUT() {
        return new OperateEvent(EVENT_LOGOUT);
    }

    public static OperateEvent EVENT_PGB_ISFINISH() {
        return new OperateEvent(EVENT_PGB_ISFINISH);
    }

    public static OperateEvent EVENT_REFRESH_COOKIE_SUCCESS() {
        return new OperateEvent(EVENT_REFRESH_COOKIE_SUCCESS);
    }

    public static OperateEvent EVENT_REFRESH_NOTIFICATION_COUNT() {
        return new OperateEvent(EVENT_REFRESH_NOTIFICATION_COUNT);
    }

    public static OperateEvent EVENT_REQUEST_LOGIN() {
        return new OperateEvent(EVENT_REQUEST_LOGIN);
    }
    /**
     * obj1 holds the passed BaseProduct, which is null if null was passed.
     */
    public static Object EVENT_SELECT_ITEM(BaseProduct item) {
        OperateEvent event = new OperateEvent(EVENT_SELECT_ITEM);
        event.setObj1(item);
        return event;
    }

    /**
     * The resource id is boxed, so obj1 is an Integer.
     */
    public static OperateEvent EVENT_TOAST_MESSAGE(int resId) {
        return new OperateEvent(EVENT_TOAST_MESSAGE, resId);
    }
    public static OperateEvent EVENT_UPDATE_CARTS_COUNT() {
        return new OperateEvent(EVENT_UPDATE_CARTS_COUNT);
    }

    /**
     * Compare against the int constants above, for example 9 for a login success.
     */
    public int getEventId() {
        return eventId;
    }

    /**
     * The runtime type depends on which factory built the event, and it is null for factories that
     * take no argument.
     */
    public Object getObj1() {
        return obj1;
    }
    public Object getObj2() {
        return obj2;
    }
    public void setObj1(Object obj1) {
        this.obj1 = obj1;
    }
    public void setObj2(Object obj2) {
        this.obj2 = obj2;
    }
}
