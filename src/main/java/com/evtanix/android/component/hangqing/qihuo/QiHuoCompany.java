/*
 * Holds one futures company parsed from JSON: its id, name and logo name, plus three parallel
 * lists of order-entry data. fromJson reads "qsid", "companyname" and "logoname", then flattens
 * every key/value pair of each object in the "wtid" array into the lists. Index i of wtKeys,
 * wtValues and wtLabels therefore describes the same entry. The nested WtType enum maps a
 * free-form string to one of four types by upper-casing the string and searching it for each
 * type's names.
 */
package com.evtanix.android.component.hangqing.qihuo;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 期货公司信息
 */
public class QiHuoCompany {
    
    public String companyId;
    
    public String companyName;
    
    public String logoName;
    
    /** 委托id */
    public List<String> wtKeys;
    
    /** 委托id */
    public List<String> wtValues;

    /** 委托名称 */
    public List<String> wtLabels;

    public QiHuoCompany(String companyId, String companyName, String logoName, List<String> wtKeys, List<String> wtValues, List<String> wtLabels) {
        this.companyId = companyId;
        this.companyName = companyName;
        this.logoName = logoName;
        this.wtKeys = wtKeys;
        this.wtValues = wtValues;
        this.wtLabels = wtLabels;
    }

    /**
     * 通过json对象生成公司实例
     * @param jo json对象
     * @return 实例对象
     */
    public static QiHuoCompany fromJson(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        String companyId = jo.optString("qsid");
        String companyName = jo.optString("companyname");
        String logoName = jo.optString("logoname");
        JSONArray wtids = jo.optJSONArray("wtid");
        // A missing or empty "wtid" array rejects the whole company with null rather than building
        // one with empty lists.
        if (wtids == null || wtids.length() == 0) {
            return null;
        }
        List<String> wtKeys = new ArrayList<String>();
        List<String> wtValues = new ArrayList<String>();
        List<String> wtLabels = new ArrayList<String>();
        int len = wtids.length();
        for (int i = 0; i < len; i++) {
            JSONObject wtid = wtids.optJSONObject(i);
            // Each element of the array may hold several key/value pairs, and all of them become
            // entries.
            Iterator<String> iterator = wtid.keys();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String wtValue = wtid.optString(key);
                    // Pairs whose value is empty are skipped for all three lists at once, so the
                    // lists stay the same length.
                    if (TextUtils.isEmpty(wtValue)) {
                        continue;
                    }
                    wtKeys.add(key);
                    wtValues.add(wtValue);
                    // Label example: companyName "ABC" with value "CTP" gives "ABC_CTP".
                    wtLabels.add(companyName + "_" + wtValue);
                }
            }
        }
        // A non-empty array can still produce null here when every value in it was empty.
        if (wtKeys.isEmpty()) {
            return null;
        }
        return new QiHuoCompany(companyId, companyName, logoName, wtKeys, wtValues, wtLabels);
    }
    
    public static enum WtType {
        /**
         * JSD and DINGDIAN each carry a Chinese name and a Latin name, while UFX and CTP carry
         * only the Latin one; finding any of a type's names inside the input counts as a match.
         */
        JSD("金仕达", "JSD"), UFX("UFX"), CTP("CTP"), DINGDIAN("顶点", "DINGDIAN");
        
        private final String[] names;
        
        private WtType(String... names) {
            this.names = names;
        }
        
        public String[] getNames() {
            return names;
        }
        
        /**
         * Tries the types in declaration order and each type's names in order, then returns the
         * first type whose name occurs in the upper-cased input. Example: "jsd-ctp" becomes
         * "JSD-CTP" and returns JSD, because JSD is declared before CTP. Null, empty or unmatched
         * input returns null.
         */
        public static WtType match(String str) {
            if (TextUtils.isEmpty(str)) {
                return null;
            }
            for (WtType wtType : WtType.values()) {
                for (String name : wtType.getNames()) {
                    if (str.toUpperCase().contains(name)) {
                        return wtType;
                    }
                }
            }
            return null;
        }
    }
}
