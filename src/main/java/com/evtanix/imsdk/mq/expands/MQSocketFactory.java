/*
 * Supplies a TLS socket factory backed by the platform's default key and trust managers; the class
 * offers only static access.
 */
package com.evtanix.imsdk.mq.expands;

import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;

/**
 * mq socket 工厂类
 */
public class MQSocketFactory {
    private MQSocketFactory() {

    }

    public static SocketFactory getSSLDefaultSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // 使用系统默认的证书校验
            sslContext.init(null, null, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            // Any failure yields null rather than an exception.
            return null;
        }
    }
}
