/*
 * Serializable holder of filter criteria (price bounds, category ids, cid, keyword, merid) and
 * sort settings, with plain getters and setters and no validation. All values, prices included,
 * are kept as strings, and only hasFilter looks at them.
 */
package com.yahoo.hkdeals.ui.category;

import com.yahoo.hkdeals.utils.StringUtils;

import java.io.Serializable;

public class FilterBean implements Serializable {
    //筛选条件
    private String minPriceStr;
    private String maxPriceStr;
    private String cateId;
    private String cateLevel;
    private String cid;
    private String keyword;
    private String merid;

    //排序条件
    private String orderByStr;
    private String sortStr;
    private String sourceStr;

    public String getCateId() {
        return cateId;
    }

    public String getCateLevel() {
        return cateLevel;
    }

    public String getCid() {
        return cid;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getMaxPriceStr() {
        return maxPriceStr;
    }

    public String getMerid() {
        return merid;
    }

    public String getMinPriceStr() {
        return minPriceStr;
    }

    public String getOrderByStr() {
        return orderByStr;
    }

    public String getSortStr() {
        return sortStr;
    }

    public String getSourceStr() {
        return sourceStr;
    }

    public boolean hasFilter() {
        // Checks only the two price bounds, cid, keyword, cateId and cateLevel; merid and the
        // three sort fields are ignored, so a bean with only sorting or merid set returns false.
        // Null and empty count as unset through StringUtils.isEmpty.
        return !StringUtils.isEmpty(minPriceStr) ||
                !StringUtils.isEmpty(maxPriceStr) ||
                !StringUtils.isEmpty(cid) ||
                !StringUtils.isEmpty(keyword) ||
                !StringUtils.isEmpty(cateId) ||
                !StringUtils.isEmpty(cateLevel);

    }

    /**
     * Setters store values as given, null or empty included; hasFilter treats both as unset.
     */
    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public void setCateLevel(String cateLevel) {
        this.cateLevel = cateLevel;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setMaxPriceStr(String maxPriceStr) {
        this.maxPriceStr = maxPriceStr;
    }

    public void setMerid(String merid) {
        this.merid = merid;
    }

    public void setMinPriceStr(String minPriceStr) {
        this.minPriceStr = minPriceStr;
    }

    public void setOrderByStr(String orderByStr) {
        this.orderByStr = orderByStr;
    }

    public void setSortStr(String sortStr) {
        this.sortStr = sortStr;
    }

    public void setSourceStr(String sourceStr) {
        this.sourceStr = sourceStr;
    }
}
