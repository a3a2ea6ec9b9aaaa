/*
 * Empty open Application base that subclasses extend to inherit MultiDexApplication behavior.
 */
package com.evtanix.android.futures.common

import androidx.multidex.MultiDexApplication

open class BaseApplication: MultiDexApplication() {

}
