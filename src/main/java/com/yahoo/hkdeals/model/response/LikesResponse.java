/*
 * Pairs a result total, kept as a string, with the list of LikesItem entries.
 */
package com.yahoo.hkdeals.model.response;

import cn.pelsanex.core.net.http.ServiceResponse;

import java.util.List;

public class LikesResponse extends ServiceResponse {

    public String resultsTotal;
    public List<LikesItem> likeObjects;


}
