/*
 * Answers SIM questions for the device: whether a card is present, which subscription id is the
 * default for data (the shared helper also covers SMS and voice), and which operator code a
 * subscription id reports. Sub-id lookup runs getDataSubId → getSubIdByMediaType. That helper asks
 * getMediaMethodName for a method name that suits the API level and calls it by reflection. From
 * API 22 it calls the method on the SubscriptionManager instance, on API 21 it calls it as a
 * static method via getSubscriptionMethod, and below 21 it skips the lookup and yields 0. A failed
 * lookup yields -1, which isValidSubId rejects, so getSimOperator(getDataSubId()) returns null in
 * that case. System services are fetched from AppContextHolder's context on every call.
 */
package com.zenvivo.android.b2c.securityauth.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

import unnamed.AppContextHolder;
import unnamed.AuthLogger;

public class DualCardDetection {
    private static boolean hasCachedSubId = false;
    private static int cachedSubId = -1;
    private static int cachedDataSubId = -1;

    /**
     * Checks only the default phone, so it takes no sub id; a null TelephonyManager gives false
     * instead of an exception.
     */
    public static boolean hasSimReady() {
        final TelephonyManager telephonyManager = getTelephonyManager(AppContextHolder.getAppContext());
        if (telephonyManager == null) {
            AuthLogger.error("DualCardDetection_hasSimReady() : TelephonyManager is null return false.");
            return false;
        }

        final boolean hasIccCard = telephonyManager.hasIccCard();
        final int simState = telephonyManager.getSimState();
        // 只要有卡且状态不是无卡（SIM_STATE_ABSENT），就返回 true。
        AuthLogger.debug("DualCardDetection_hasSimReady() : with default phoneid, hasIcc = " + hasIccCard + ", simState = " + simState);
        return hasIccCard && (simState != TelephonyManager.SIM_STATE_ABSENT);
    }

    /**
     * Returns the default data subscription id: 0 below API 21, or -1 when reflection or the
     * service fails; getSimOperator treats that -1 as invalid.
     */
    public static int getDataSubId() {
        return getSubIdByMediaType(Media.DATA);
    }

    /**
     * toString supplies the readable label printed in the sub-id debug log; the default branch is
     * never reached while only these three constants exist.
     */
    enum Media {
        DATA, SMS, VOICE;

        @Override
        public String toString() {
            switch (this) {
                case VOICE:
                    return "voice card";
                case SMS:
                    return "sms card";
                case DATA:
                    return "data card";
                default:
                    return "";
            }
        }
    }

    private static int getSubIdByMediaType(final Media media) {
        // Starting at -1 means any exception or missing service on API 21 and above leaves the
        // invalid marker as the result.
        int subId = -1;
        if (Build.VERSION_CODES.LOLLIPOP_MR1 <= Build.VERSION.SDK_INT) {
            // API >= 22
            String methodName = getMediaMethodName(media);
            if (!TextUtils.isEmpty(methodName)) {
                final SubscriptionManager subscriptionManager = getSubscriptionManager(AppContextHolder.getAppContext());
                if (subscriptionManager != null) {
                    try {
                        Method method = subscriptionManager.getClass().getMethod(methodName);
                        method.setAccessible(true);
                        // The reflected getter returns a boxed int here; a null or differently
                        // typed result throws, lands in the catch and keeps -1.
                        subId = (Integer) method.invoke(subscriptionManager);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AuthLogger.error("DualCardDetection_getSimSubIdByMediaType() : reflect method '" + methodName + "()' exception " + e.getMessage());
                    }
                } else {
                    AuthLogger.error("DualCardDetection_getSimSubIdByMediaType() : subscription manager is null.");
                }
            } else {
                AuthLogger.error("DualCardDetection_getSimSubIdByMediaType() : method name is empty.");
                subId = -1;
            }
        } else if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            // API 21
            try {
                // The method is looked up by class name and invoked with a null receiver, that is,
                // as a static method; its result is unboxed as long and narrowed to int.
                Method method = getSubscriptionMethod(getMediaMethodName(media));
                long subIdTmp = (long) method.invoke(null);
                subId = (int) subIdTmp;
            } catch (Exception e) {
                AuthLogger.error("DualCardDetection_getSimSubIdByMediaType() : android 21 reflect exception -> " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            // API < 21 没有多卡 subId，固定返回 0
            subId = 0;
        }
        AuthLogger.debug("DualCardDetection_getSimSubIdByMediaType() : api " + Build.VERSION.SDK_INT + " return subid = "  + subId + ", media type is : " + media);

        return subId;
    }

    /**
     * Resolves a public SubscriptionManager method by class name and marks it accessible. Called
     * with only a name, the varargs array is empty rather than null, so the first branch runs and
     * getMethod finds the no-argument overload. The null branch runs only when a caller passes
     * null explicitly. Throws if the class or method is absent, which the caller catches.
     */
    private static Method getSubscriptionMethod(String methodName, Class<?>... parameterTypes) throws ClassNotFoundException, NoSuchMethodException {
        final Class<?> aClass = Class.forName("android.telephony.SubscriptionManager");
        Method method = null;
        if (parameterTypes != null) {
            method = aClass.getMethod(methodName, parameterTypes);
        } else {
            method = aClass.getMethod(methodName);
        }
        method.setAccessible(true);
        return method;
    }

    /**
     * Maps a media type to the reflective getter name: the ...SubscriptionId names from API 24,
     * the ...SubId names on API 21–23. Below API 21 it returns null, a case callers avoid by
     * checking the API level first.
     */
    private static String getMediaMethodName(final Media media) {
        String methodName = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            switch (media) {
                case VOICE:
                    methodName = "getDefaultVoiceSubscriptionId";
                    break;
                case SMS:
                    methodName = "getDefaultSmsSubscriptionId";
                    break;
                case DATA:
                    methodName = "getDefaultDataSubscriptionId";
                    break;
                default:
                    methodName = null;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            switch (media) {
                case VOICE:
                    methodName = "getDefaultVoiceSubId";
                    break;
                case SMS:
                    methodName = "getDefaultSmsSubId";
                    break;
                case DATA:
                    methodName = "getDefaultDataSubId";
                    break;
                default:
                    methodName = null;
            }
        }
        return methodName;
    }

    /**
     * Returns the trimmed operator code of the subscription, or null when subId is negative, the
     * service is missing or reflection fails. Below API 21 subId is only validated and then
     * ignored, since the no-argument getSimOperator of the default SIM is used. Example:
     * getSimOperator(-1) logs and returns null without touching the service.
     */
    public static String getSimOperator(int subId) {
        if (!isValidSubId(subId)) {
            AuthLogger.error("DualCardDetection_getSimOperator() : subid invalid subid = " + subId);
            return null;
        }
        String simOperator = null;

        final TelephonyManager telephonyManager = getTelephonyManager(AppContextHolder.getAppContext());
        if (telephonyManager == null) {
            AuthLogger.error("DualCardDetection_getSimOperator() : TelephonyManager is null, return null");
            return null;
        }

        // API 22+ calls getSimOperator(int); API 21 calls the long overload, and Method.invoke
        // widens the boxed int argument to long.
        if (Build.VERSION_CODES.LOLLIPOP_MR1 <= Build.VERSION.SDK_INT) {
            try {
                Method method = telephonyManager.getClass().getMethod("getSimOperator", int.class);
                method.setAccessible(true);
                simOperator = String.valueOf(method.invoke(telephonyManager, subId));
            } catch (Exception e) {
                AuthLogger.error("DualCardDetection_getSimOperator() : api >= 22 reflect exception -> " + e.getMessage());
                e.printStackTrace();
            }
        } else if (Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT) {
            simOperator = telephonyManager.getSimOperator();
        } else {
            // api 21
            try {
                Method method = telephonyManager.getClass().getMethod("getSimOperator", long.class);
                method.setAccessible(true);
                simOperator = String.valueOf(method.invoke(telephonyManager, subId));
            } catch (Exception e) {
                AuthLogger.error("DualCardDetection_getSimOperator() : api 21 reflect exception -> " + e.getMessage());
                e.printStackTrace();
            }
        }

        return simOperator != null ? simOperator.trim() : null;
    }

    private static SubscriptionManager getSubscriptionManager(Context con) {
        return (SubscriptionManager) con.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
    }


    private static TelephonyManager getTelephonyManager(Context con) {
        return (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * 0 counts as valid, so the fixed id returned below API 21 passes; only negative ids such as
     * the -1 failure marker are rejected.
     */
    private static boolean isValidSubId(final int subId) {
        return subId > -1;
    }

}
