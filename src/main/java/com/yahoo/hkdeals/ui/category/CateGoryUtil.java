/*
 * Keeps two short per-account lists in the object cache, newest first: recently opened
 * sub-categories and recent search keywords. It also maps category IDs to grid icons. Each list is
 * stored under the signed-in account's ID plus a fixed suffix, so every account has its own
 * history, and nothing is read or written while no account ID is available. The save methods read
 * the cached list, drop a matching entry, put the new one at the front, trim to a cap and write
 * the list back. The get methods return that list inside a new collection.
 */
package com.yahoo.hkdeals.ui.category;

import android.content.Context;

import cn.pelsanex.toolkit.CacheUtil;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.constans.CategoryConstants;
import com.yahoo.hkdeals.managers.AccountManager;
import com.yahoo.hkdeals.model.response.SubCategory;
import com.yahoo.hkdeals.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CateGoryUtil {

    /**
     * Get recent category list before.
     *
     * @return return arraylist of category.
     */
    public static ArrayList<SubCategory> getCacheCategory(Context context) {
        // With no account ID there is no cache key, so an empty list is returned rather than null.
        String yid = AccountManager.getInstance().getYid();
        ArrayList<SubCategory> resultList = new ArrayList<>();
        if (yid != null) {
            ArrayList<SubCategory> categories = (ArrayList<SubCategory>)
                    CacheUtil.getObject(yid + ".cache_category");
            if (categories != null) {
                // Callers get a new list object, so changing it does not change the list object
                // the cache returned.
                resultList.addAll(categories);
            }
        }
        return resultList;
    }

    /**
     * Get recent searching keyword list before.
     *
     * @return return arraylist of keyword.
     */
    public static List<String> getCacheKey(Context context) {
        List<String> resultList = new LinkedList<>();
        String yid = AccountManager.getInstance().getYid();
        if (yid != null) {
            ArrayList<String> categories =
                    (ArrayList<String>) CacheUtil.getObject(yid + ".cache_search_key");
            if (categories != null) {
                resultList.addAll(categories);
            }
        }
        return resultList;
    }

    /**
     * Maps each listed category ID string to its icon by exact string comparison; any ID not
     * listed gets the default icon.
     */
    public static int getIconByCategoryID(String categoryID) {
        if ("0000742".equals(categoryID)) {
            return R.mipmap.ic_ctn_category_cloth;
        } else if ("0000661".equals(categoryID)) {
            return R.mipmap.ic_ctn_category_shoesbag;
        } else if ("0000554".equals(categoryID)) {
            return R.mipmap.ic_ctn_category_cosmetic;
        } else if ("0000328".equals(categoryID)) {
            return R.mipmap.ic_ctn_category_furniture;
        } else if ("0000099".equals(categoryID)) {
            return R.mipmap.ic_ctn_category_camera;
        } else if ("0000066".equals(categoryID)) {
            return R.mipmap.ic_ctn_category_pc;
        } else if ("0000493".equals(categoryID)) {
            return R.mipmap.ic_ctn_category_toy;
        } else if ("0000001".equals(categoryID)) {
            return R.mipmap.ic_ctn_category_game;
        } else if ("0000710".equals(categoryID)) {
            return R.mipmap.ic_ctn_category_sport;
        } else if ("0000217".equals(categoryID)) {
            return R.mipmap.ic_ctn_category_food;
        } else if ("0000413".equals(categoryID)) {
            return R.mipmap.ic_ctn_category_pet;
        } else if ("0000148".equals(categoryID)) {
            return R.mipmap.ic_ctn_category_baby;
        } else if ("18561606".equals(categoryID)) {
            return R.mipmap.ic_ctn_category_travel;
        } else if ("19011156".equals(categoryID)) {
            return R.mipmap.ic_ctn_category_service;
        } else if (CategoryConstants.Companion.getRESTAURANT_CATEGORY_ID().equals(categoryID)) {
            return R.mipmap.ic_ctn_category_diner;
        } else {
            return R.mipmap.ic_ctn_category_default;
        }
    }

    /**
     * Save category to cache.
     */
    public static void saveRecentCategory(SubCategory category) {
        String yid = AccountManager.getInstance().getYid();
        if (yid == null || category == null) {
            return;
        }
        // Reads the same key that getCacheCategory reads, so what is saved here shows up there.
        ArrayList<SubCategory> categories =
                (ArrayList<SubCategory>) CacheUtil.getObject(yid + ".cache_category");
        if (categories == null) {
            categories = new ArrayList<>();
        }
        int duplicate = -1;
        int listSize = categories.size();
        // Entries match by ID, not by object identity, so a re-opened category replaces its old
        // entry instead of appearing twice.
        for (int index = 0; index < listSize; index++) {
            if (categories.get(index).id.equals(category.id)) {
                duplicate = index;
                break;
            }
        }
        if (duplicate != -1) {
            categories.remove(duplicate);
        }
        // Newest goes first. Example: cached [A,B,C,D], saving E gives [E,A,B,C,D]. Saving B
        // instead first removes B, giving [B,A,C,D], so no trim is needed.
        categories.add(0, category);
        // Only one element is added per call, so removing index 4 once is enough to hold the list
        // at four; in the E example it drops D, leaving [E,A,B,C].
        if (categories.size() > 4) {
            categories.remove(4);
        }
        CacheUtil.saveObject(yid + ".cache_category", categories);
    }

    /**
     * Save search keyword into cache.
     */
    public static void saveSearchKey(Context context, String keyword) {
        String yid = AccountManager.getInstance().getYid();
        // Null or empty keywords are not recorded.
        if (yid != null && !StringUtils.isEmpty(keyword)) {
            ArrayList<String> categories =
                    (ArrayList<String>) CacheUtil.getObject(yid + ".cache_search_key");
            if (categories == null) {
                categories = new ArrayList<>();
            }
            int duplicate = -1;
            int listSize = categories.size();
            // The scan has no break, so if several entries equal the keyword, the last one found
            // is the one removed.
            for (int index = 0; index < listSize; index++) {
                if (categories.get(index).equals(keyword)) {
                    duplicate = index;
                }
            }
            if (duplicate != -1) {
                categories.remove(duplicate);
            }
            categories.add(0, keyword);
            listSize = categories.size();
            // Cap of ten: after the insert the list holds at most eleven, and the oldest entry at
            // the end is dropped.
            if (listSize > 10) {
                categories.remove(listSize - 1);
            }
            CacheUtil.saveObject(yid + ".cache_search_key", categories);
        }
    }

}
