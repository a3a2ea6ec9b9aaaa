/*
 * Stand-in for the JNI binding of the native security library (libhxsecurity), which is not
 * available here. Its members are the library's native entry points; SecurityModuleManager only
 * creates it after the library has loaded, so on this host the plain path is taken.
 */
package com.evtanix.android.security;

public class SecurityModule {

    public native byte[] base64Decode(byte[] data);

    public native byte[] base64Encode(byte[] data);

    public native int crc(byte[] data);
}
