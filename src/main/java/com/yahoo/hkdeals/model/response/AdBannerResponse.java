/*
 * Holds a list of banners, each with an image URL and a link, and turns a banner's link into a
 * pair of a destination type and a SearchInfo. getUrlUseType checks the link and hands off to
 * formatLinkStr. formatLinkStr picks a branch from the second dot-separated piece of the link and
 * the first path segment after "com/", then fills either an id or a parameter map. Types 1 to 5
 * come back, with 5 for links it does not recognise and for any exception during parsing; an empty
 * link gives null.
 */
package com.yahoo.hkdeals.model.response;

import android.util.Pair;

import cn.pelsanex.core.net.http.ServiceResponse;
import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdBannerResponse extends ServiceResponse {

    public ArrayList<AdBanner> banners;

    public class AdBanner extends ServiceResponse{

        public String imageUrl;
        public String link;

        /**
         * Takes everything after the first "?", splits it on "&" and each pair on "=", and keeps
         * only pairs that have a value; "x?q=tv&page=&s=1" gives {q=tv, s=1}. With no "?", indexOf
         * returns -1, so the whole string is parsed. A repeated key keeps its last value.
         */
        private Map<String, String> parseSearchParameter(String url) {
            Map<String, String> map = new HashMap<>();
            String next = url.subSequence(url.indexOf("?") + 1, url.length()).toString();
            String[] pairs = next.split("&");
            for (String pair : pairs) {
                String[] keyValue = pair.split("=");
                if (keyValue.length > 1) {
                    map.put(keyValue[0], keyValue[1]);
                }
            }
            return map;
        }

        /**
         * Type 1 is a product, 2 a shop, 3 a category, 4 a search with parameters, and 5 anything
         * else. The SearchInfo is created up front, so the catch block can still return it.
         */
        public Pair<Integer, SearchInfo> formatLinkStr() {
            Integer type = -1;
            SearchInfo search = new SearchInfo();
            try {
                if (!StringUtils.isEmpty(link)) {
                    // For a link shaped prefix.shop.rest, element 1 of this split is "shop", and
                    // it selects the switch branch.
                    String[] strDot = link.split("\\.");

                    // Keeps the text from "com/" onward, so after the "/" split index 0 is "com"
                    // and index 1 is the first path segment. Without "com/", indexOf is -1,
                    // subSequence throws, and the catch returns type 5.
                    String next = link.subSequence(link.indexOf("com/"), link.length()).toString();
                    String[] strLine = next.split("/");

                    if (strDot[1] != null) {
                        Lg.print("jdoe", "strDot[1]:" + strDot[1]);
                        switch (strDot[1]) {
                            case "shop":
                                if (strLine[1] != null) {
                                    Lg.print("jdoe", "strLine[1]:" + strLine[1]);
                                    if (strLine[1].equals("search")) {
                                        type = 4;
                                        search.paramMap = parseSearchParameter(link);
                                    } else if (strLine[1].equals("product")) {
                                        type = 1;
                                        // If the final path segment has a "-", the id is the text
                                        // after the link's last "-", so ".../product/red-shoe-123"
                                        // gives "123". Otherwise the id is the whole final
                                        // segment.
                                        String last = link.subSequence(link.lastIndexOf("/") + 1, link.length()).toString();
                                        if (last.contains("-")) {
                                            search.id = link.substring(link.lastIndexOf("-") + 1, link.length());
                                        } else {
                                            search.id = link.substring(link.lastIndexOf("/") + 1, link.length());
                                        }
                                    } else if (strLine[1].equals("shop")) {
                                        // Shop links take their id exactly as product links do.
                                        type = 2;
                                        String last = link.subSequence(link.lastIndexOf("/") + 1, link.length()).toString();
                                        if (last.contains("-")) {
                                            search.id = link.substring(link.lastIndexOf("-") + 1, link.length());
                                        } else {
                                            search.id = link.substring(link.lastIndexOf("/") + 1, link.length());
                                        }
                                    } else if (strLine[1].equals("category")) {
                                        type = 3;
                                        // Category ids are read from after the last "-" in the
                                        // link, whether or not the final segment has one.
                                        search.id = link.substring(link.lastIndexOf("-") + 1, link.length());
                                    } else {
                                        type = 5;
                                    }
                                }
                                break;
                            case "deals":
                                if (strLine[1].equals("search")) {
                                    type = 4;
                                    search.paramMap = parseSearchParameter(link);
                                    // Deals searches add a "filter" entry of "-prop_3" on top of
                                    // the parsed query parameters.
                                    search.paramMap.put("filter","-prop_3");
                                } else {
                                    // Any other deals path counts as a product, and its id is the
                                    // text after the last "/".
                                    type = 1;
                                    search.id = link.substring(link.lastIndexOf("/") + 1, link.length());
                                }
                                break;

                            case "search":
                                type = 4;
                                search.paramMap = parseSearchParameter(link);
                                break;
                            default:
                                type = 5;
                        }

                    } else {
                        return null;
                    }

                    return new Pair<Integer, SearchInfo>(type, search);
                } else {
                    return null;
                }
            } catch (Exception e) {
                // Any exception, such as a path with too few segments, gives type 5 with whatever
                // SearchInfo held at that point.
                return new Pair<Integer, SearchInfo>(5, search);
            }
        }

        /**
         * Returns null for an empty link; otherwise gives the same result as formatLinkStr.
         */
        public Pair<Integer, SearchInfo> getUrlUseType() {
            if (!StringUtils.isEmpty(link)) {
                return formatLinkStr();
            } else {
                return null;
            }
        }

        /**
         * Result of link parsing: id is set for product, shop, category and deals-product links,
         * and paramMap for search links.
         */
        public class SearchInfo implements Serializable {
            public String id;
            public Map<String, String> paramMap;
        }

    }
}
