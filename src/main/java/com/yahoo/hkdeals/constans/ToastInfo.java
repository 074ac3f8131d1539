/*
 * User-facing message texts in Traditional Chinese, grouped as request and lookup errors,
 * order-form validation messages, cart and order results, and download and device problems.
 */
package com.yahoo.hkdeals.constans;

/**
 * 本類 存儲著 常量 提示信息
 */
public interface ToastInfo {
    String result_error = "請求失敗";
    String result_null = "server有問題";
    String result_last_page = "最後一頁";
    String not_login = "認證過期，請重新登入";
    String error_order_miss = "此訂單不存在";
    String error_store_miss = "此商家不存在";
    String error_product_miss = "此商品不存在";
    /**
     * The text states the Hong Kong phone rule of eight digits starting with 5, 6, 8 or 9; the
     * constant itself checks nothing.
     */
    String error_rule_phone = "請輸入有效之流動電話號碼（區號除外），香港用戶僅接受 以5, 6, 8 和 9 字頭之 8 位數字電話號碼";
    String miss_delivery_type = "請選擇運送方式";
    String miss_location = "請選擇換領地點";
    String miss_longitude_latitude = "經緯度錯誤";
    String miss_chose_favorable = "請選擇優惠";
    String miss_buyer_info = "購買者信息不可留白";
    /**
     * miss_receiver_info and miss_receiver_address_info hold the same text, yet changing one does
     * not change the other.
     */
    String miss_receiver_info = "此欄位不可留白";
    String miss_delivery_district = "送貨區域不可留白";
    String miss_delivery_address1 = "街道名不可留白";
    String miss_contact_number = "請填寫聯絡資料";
    String miss_receiver_last_name = "收件人名不可留白";
    String miss_receiver_first_name = "收件人姓不可留白";
    String miss_receiver_phone = "收件人電話不可留白";
    String miss_receiver_address_info = "此欄位不可留白";
    String miss_buyer_phone = "個人電話不可留白";
    String miss_buyer_last_name = "個人名不可留白";
    String miss_buyer_fast_name = "個人姓不可留白";

    /**
     * Cart and order results; add_cart_fail_empty is the failure text for a full cart.
     */
    String add_cart_succeed = "已加入購物車";
    String add_cart_fail_empty = "加入購物車失敗，購物車已滿";
    String add_cart_fail = "添加失敗";
    String update_cart_succeed = "修改成功";
    String update_cart_fail = "修改失敗";
    String delete_cart_succeed = "刪除成功";
    String delete_cart_fail = "刪除失敗";
    String search_cart_fail = "查詢購物車失敗";
    String add_order_succeed = "創建成功";
    String cancel_order_failed = "取消付款失敗";

    String task_running = "數據計算中，請耐心等待";
    String ERROR_COUPON_FORM = "不支持的UR";

    /**
     * Device and environment problems: no network, download outcome, no PDF viewer, a failed
     * payment app call and no SD card.
     */
    String NETWORK_DISABLE = "請檢查您的網絡";
    String succeed_download = "下載成功！";
    String failed_download = "下載失敗";
    String NOT_PDF_READER = "未找到可以打開PDF的程式";
    String octopus_pay_fail_not_app = "調用失敗";
    String miss_sd_card = "找不到SD卡";

    String miss_options = "請選擇規格";
}
