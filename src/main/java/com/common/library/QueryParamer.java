/*
 * A query-parameter map that keeps insertion order and returns "" instead of null for missing
 * keys, through both get and getOrEmpty. toString rebuilds "k=v&k=v" in that order, and parseQuery
 * builds one from a bare query or from a full URL string.
 */
package com.common.library;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 无null值的query params
 */
public class QueryParamer extends LinkedHashMap<String, String> {
    @Override
    public String get(Object key) {
        return getOrEmpty(key);
    }

    /**
     * No encoding is applied; an empty map gives "", and {a=1, b=2} gives "a=1&b=2".
     */
    @Override
    public String toString() {
        Iterator<Map.Entry<String, String>> i = entrySet().iterator();
        if (! i.hasNext())
            return "";

        StringBuilder sb = new StringBuilder();
        for (;;) {
            Map.Entry<String, String> e = i.next();
            String key = e.getKey();
            String value = e.getValue();
            sb.append(key);
            sb.append('=');
            sb.append(value );
            if (! i.hasNext())
                return sb.toString();
            sb.append('&');
        }
    }

    public String getOrEmpty(Object key) {
        String val = super.get(key);
        return val == null ? "" : val;
    }

    /**
     * Everything up to the first "?" is dropped, and the rest is split on "&" and then "=". A key
     * with no "=" gets "", and anything after a second "=" is lost; e.g. "x?a=1&b&c=2=3" gives
     * {a=1, b=, c=2}. A repeated key keeps its first position but takes the last value.
     */
    public static Map<String, String> parseQuery(String queryStr) {
        Map<String, String> map = new QueryParamer();
        if (TextUtils.isEmpty(queryStr)) {
            return map;
        } else {
            int i = queryStr.indexOf("?");
            if (i > -1) {
                queryStr = queryStr.substring(i+1);
            }

            if (TextUtils.isEmpty(queryStr)) {
                return map;
            }

            String[] entris = queryStr.split("&");
            for (String entry : entris) {
                String[] items = entry.split("=");
                if (items.length > 0) {
                    String v = "";
                    if (items.length > 1) {
                        v = items[1];
                    }
                    map.put(items[0], v);
                }
            }
        }


        return map;
    }
}
