/*
 * Describes one product for display, with its sale status, titles, price, validity text and image
 * sets of the same type ProductResponse uses.
 */
package com.yahoo.hkdeals.model.response;

import cn.pelsanex.core.net.http.ServiceResponse;

import java.util.ArrayList;

public class Goods extends ServiceResponse {

    public String id;
    public String status; //"SELLING":商品可購買
    public String shortTitle; //縮短後的商品名稱
    public String title; //商品名稱
    public String currentPrice; //商品售價
    public ArrayList<ProductResponse.ProductImages> images;

    public String validity; //商品有效期
}
