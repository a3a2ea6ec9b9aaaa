/*
 * Caches futures configuration in shared preferences: two variety data strings, market content
 * with its last time, and product info kept both sorted and raw with an update time.
 */
package com.evtanix.android.futures.sp

import com.common.library.sp.SharedPref

import unnamed.LongZero
import unnamed.StringPrefProperty

/**
 * 期货相关配置SP。
 */
object SpQihuoConfigData : SharedPref() {
    /**
     * 共用类型品种数据缓存
     */
    var gnCacheContent: String by StringPrefProperty
    /**
     * 个人类型品种数据缓存
     */
    var gwCacheContent: String by StringPrefProperty

    var marketLastTime: Long by LongZero

    var qihuoMarketContent: String by StringPrefProperty
    /**
     * LongZero makes this read as 0 before the first write.
     */
    var produtInfoUpdateTime: Long by LongZero
    /**
     * 期货配置表数据缓存(合约排序后)
     */
    var cacheProdutInfo: String by StringPrefProperty
    /**
     * 期货配置表数据缓存(原始)
     */
    var cacheRawProdutInfo: String by StringPrefProperty

}
