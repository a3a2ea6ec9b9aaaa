/*
 * Carries a server error code and message as an IOException.
 */
package com.evtanix.android.weituo.wtmodule.newwt

import com.integralblue.httpresponsecache.compat.java.io.IOException

class ServerException(val errorCode: Int, val errorMsg: String) : IOException()
