/*
 * Links Java with the native weituo library: the static block loads it and records the result in
 * loadSuccess, Java code calls the native methods, and native code calls the static methods back
 * to read config values, hand response buffers to the communication service's message handler, and
 * turn binary log records into trade log entries.
 */
package com.evtanix.android.weituo.wtmodule;

import android.content.Context;

import com.evtanix.plat.android.CommunicationService;
import com.evtanix.plat.android.HexinApplication;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import unnamed.ConfigManager;
import unnamed.DataReader;
import unnamed.LogUtil;
import unnamed.MessageHandler;
import unnamed.LibraryLoader;
import unnamed.TradeLogEntry;
import unnamed.TradeLogManager;

/**
 * WTModule接口桥梁，方便JNI调用Java
 */
public class WTModuleBridge {
    // load so库成功标志
    public static volatile boolean loadSuccess = false;

    static{
        // Runs once at class initialisation, before any instance can call a native method; the
        // outcome arrives through the listener rather than as a return value.
        LibraryLoader.load(HexinApplication.getHxApplication(), "weituo", new LibraryLoader.LoadListener(){
            @Override
            public void onSuccess() {
                LogUtil.info("AM_TRADE", "WTModuleBridge:ReLinker loadLibrary success");
                loadSuccess = true;
            }

            @Override
            public void onFailure(Throwable throwable) {
                loadSuccess = false;
                LogUtil.error("AM_TRADE", "WTModuleBridge:ReLinker loadLibrary failure");
            }
        });

    }

    public native void notifyConfigUpdated();

    public native String stringFromJNI();

    public native void initWTModule(Context applicationContext, String s);

    public native void jniRequest(Context applicationContext, byte[] b);

    public native void closeWTModule();



    // 供C++调用，获取配置信息
    public static String getConfigInfo(String key) {
        return ConfigManager.getInstance().get(key);
    }

    // JNI 调用java 接口
    public static void receive(byte[] receiveBuffer) {
        // If the service or its handler is null, the buffer is dropped silently.
        CommunicationService cs = CommunicationService.getInstance();
        if (cs != null) {
            MessageHandler handler = cs.getMessageHandler();
            if (handler != null) {
                handler.handle(receiveBuffer, 0, receiveBuffer.length, 0, 0);
            }
        }
    }

    public static void receiveLog(byte[] logBuf) {
        if(logBuf == null) {
            return;
        }
        DataReader dr = new DataReader(new ByteArrayInputStream(logBuf));
        try {
            TradeLogEntry log = new TradeLogEntry();
            log.timestamp = dr.readInt();
            log.type = dr.readInt();
            int msgLen = dr.readInt();
            // Text is taken to start at offset 12, after the three ints read above; msgLen must
            // not exceed logBuf.length - 12, so a 20-byte buffer allows at most 8 text bytes.
            log.message = new String(logBuf, 12, msgLen, "GBK");
            TradeLogManager.getInstance().log(log);
        } catch (IOException e) {
            LogUtil.printException(e);
        } finally {
            try {
                dr.close();
            } catch (IOException e) {
                LogUtil.printException(e);
            }
        }
    }
}
