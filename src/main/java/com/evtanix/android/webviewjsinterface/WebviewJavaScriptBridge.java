/*
 * Singleton form of the bridge that serves whichever WebView was last reported as shown. The host
 * registers the android object on each WebView, reports the shown one with onWebviewShow, and
 * injects the script asset after its page finishes loading. Page messages are then resolved to
 * handlers keyed only by handler name, which are created by reflection or taken from a plugin map.
 * The WebView is held through a SoftReference, so once the reference is cleared, incoming messages
 * are dropped.
 */
package com.evtanix.android.webviewjsinterface;

import android.content.Context;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.WebViewUtils;

/***
 * Android与网页互相调用方法注册工具
 */
@Deprecated
public class WebviewJavaScriptBridge extends JavaScriptInterfaceFactory {
	public static final String JSFILE_NAME = "WebViewJavascriptBridge.js";
	public static final String NATIVE_ACTION_NAME = "jsBridge";
	/**
	 * Created lazily under the class lock in getInstance; one instance serves every WebView.
	 */
	private static WebviewJavaScriptBridge mWebviewJavaScriptBridge = null;
	/**
	 * A field of the singleton, so the asset is read once per process. If reading fails, it stays
	 * null and the next page load tries again.
	 */
	private String mJsString = null;
	private Hashtable<String, JavaScriptInterface> mJSInterfaceMappingCache = new Hashtable<String, JavaScriptInterface>();
	private Hashtable<String, JavaScriptInterface> mPluginInterfaceMappingCache = new Hashtable<String, JavaScriptInterface>();
	/**
	 * Messages from any registered WebView are handled with this reference as their target.
	 */
	private SoftReference<WebView> mWebviewRef = null;
	
	private WebviewJavaScriptBridge(){
	}
	
	public synchronized static WebviewJavaScriptBridge getInstance(){
		if(mWebviewJavaScriptBridge == null){
			mWebviewJavaScriptBridge = new WebviewJavaScriptBridge();
		}
		return mWebviewJavaScriptBridge;
	}
	
	private void clearInterfaces(){
		if(mJSInterfaceMappingCache == null || mJSInterfaceMappingCache.isEmpty()){
			return;
		}
		Set<String> keys = mJSInterfaceMappingCache.keySet();
		// Iterates over a snapshot of the keys, so changes made to the table while handlers are
		// notified do not affect the loop.
		for(String str : new ArrayList<String>(keys)){
			JavaScriptInterface jInterface = mJSInterfaceMappingCache.get(str);
			if(jInterface != null){
				jInterface.onInterfaceRemoved();
			}
		}
		mJSInterfaceMappingCache.clear();
	}
	
	/**
	 * Parses a JSON array of message objects. A string that is not an array yields an empty list,
	 * and missing keys read as empty strings.
	 */
	private ArrayList<MessageStruct> parseMessageQueue(String messageQueueString){
		if(messageQueueString == null){
			return null;
		}
		ArrayList<MessageStruct> messagelist = new ArrayList<WebviewJavaScriptBridge.MessageStruct>();
		try {
			JSONArray msgQueueArray = new JSONArray(messageQueueString);
			JSONObject msgObject;
			int i=0;
			for(; i<msgQueueArray.length(); ++i){
				msgObject = msgQueueArray.getJSONObject(i);
				if(msgObject != null){
					MessageStruct msgStruct = new MessageStruct();
					msgStruct.methodName = msgObject.optString("handlerName");
					msgStruct.callbackID = msgObject.optString("callbackId");
					msgStruct.messageData = msgObject.optString("data");
					if(msgStruct.methodName != null){
						messagelist.add(msgStruct);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return messagelist;
	}
	
	/**
	 * Checks the cache first, then reflection on the class registered for the handler name, then
	 * the plugin map. The result is cached under the handler name, so every later message with
	 * that name reuses one instance whatever its callback id.
	 */
	private JavaScriptInterface getJavaScriptInterface(MessageStruct msgStruct){
		if(msgStruct == null){
			return null;
		}
		JavaScriptInterface javaScriptInterface = mJSInterfaceMappingCache.get(msgStruct.methodName);
		if(javaScriptInterface != null){
			return javaScriptInterface;
		}
		
		try {
			Class<?> class1 = Class.forName(mJavaScriptInterfaces.get(msgStruct.methodName));
			if(class1 != null){
				javaScriptInterface = (JavaScriptInterface) class1.newInstance();
			}
		} catch (ClassNotFoundException e) {
			javaScriptInterface = mPluginInterfaceMappingCache.get(msgStruct.methodName);
			e.printStackTrace();
			if(javaScriptInterface == null){
				return null;
			}
			mJSInterfaceMappingCache.put(msgStruct.methodName,javaScriptInterface);
			return javaScriptInterface;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		
		if(javaScriptInterface == null){
			javaScriptInterface = mPluginInterfaceMappingCache.get(msgStruct.methodName);
			if(javaScriptInterface == null){
				return null;
			}
		}
		mJSInterfaceMappingCache.put(msgStruct.methodName,javaScriptInterface);
		return javaScriptInterface;
	}

	/***
	 * 注册JS调用本地方法的接口
	 * */
	public void addJavascriptInterface(WebView webview){
		if(webview == null){
			return;
		}
		// Each WebView gets its own object, but all of them forward to the singleton.
		webview.addJavascriptInterface(new Object(){
			@SuppressWarnings("unused")
			@JavascriptInterface
			public void onActionEvent(String msg){
				getInstance().onActionEvent(msg);
			}
		}, "android");
	}
 
	/**
	 * 保存当前显示的WebView的引用，替换之前的引用
	 */
	public void onWebviewShow(WebView webview){
		// Only one WebView is tracked; the previous reference is cleared before the new one is
		// stored.
		if(mWebviewRef != null){
			mWebviewRef.clear();
			mWebviewRef = null;
		}
		mWebviewRef = new SoftReference<WebView>(webview);
	}
	
	public void onWebviewPageLoadFinish(){
		if(mWebviewRef != null && mWebviewRef.get()!= null ){
			Context context = mWebviewRef.get().getContext();
			if(mJsString == null){
				InputStream is = null;
				try {
					is = context.getAssets().open(JSFILE_NAME);
					//把inputstream转换成string
					int length = is.available();
					byte[] buffer = new byte[length];
					is.read(buffer);
					mJsString = new String(buffer);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if(is != null){
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Cached handlers are released before the script runs; before KitKat the script goes
			// through WebViewUtils.loadUrl as a javascript: URL.
			if(mJsString != null && !"".equals(mJsString)){
				clearInterfaces();
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					WebViewUtils.loadUrl("javascript: " + mJsString, mWebviewRef.get());
				} else {
					mWebviewRef.get().evaluateJavascript(mJsString, null);
				}
			}
		}
	}
	
	/**
	 * 清空接口缓存，若传入的webview是当前引用的webview则释放该引用
	 */
	public void onWebviewPageRemove(WebView webview){
		clearInterfaces();
		// Caches are cleared for any WebView, but the reference is released only when the removed
		// WebView is the tracked one.
		if(mWebviewRef != null && webview == mWebviewRef.get()){
			if(mWebviewRef != null){
				mWebviewRef.clear();
				mWebviewRef = null;
			}
		}
	}
	
	/**
	 * Copies every entry in, replacing handlers of the same name; the map must be non-null. Plugin
	 * entries survive clearInterfaces.
	 */
	public void addPluginInterfacesCache(Map<String,JavaScriptInterface> interfacesMap){
		Set<String> keys = interfacesMap.keySet();
		JavaScriptInterface ji;
		for(String key : keys){
			ji = interfacesMap.get(key);
			mPluginInterfaceMappingCache.put(key, ji);
		}
	}
	
	public void clearPluginInterfacesCache(){
		mPluginInterfaceMappingCache.clear();
	}
	
	@JavascriptInterface
	public void onActionEvent(String msg){
		if(msg == null){
			return;
		}
		ArrayList<MessageStruct> messageList = parseMessageQueue(msg);
		if(messageList == null || messageList.size() == 0){
			return ;
		}
		// Reads the field once into a local, so another thread cannot swap or null the reference
		// between the check and its use.
		SoftReference<WebView> webviewRef = mWebviewRef;
		WebView webview = webviewRef == null ? null : webviewRef.get();
		if(webview == null){
			return ;
		}
		for(int i=0; i<messageList.size(); ++i){
			MessageStruct struct = messageList.get(i);
			JavaScriptInterface javaScriptInterface = getJavaScriptInterface(struct);
			if(javaScriptInterface != null){
				//如果没有callbackid 证明不需要回调
				if(struct.callbackID == null || "".equals(struct.callbackID)){
					// Without a callback id, the handler also receives the handler name; otherwise
					// it gets only the callback id and data.
					javaScriptInterface.onEventAction(webview, struct.callbackID, struct.methodName ,struct.messageData);
				}else{
					javaScriptInterface.onEventAction(webview, struct.callbackID ,struct.messageData);
				}
			}
		}
	}
	
	/**
	 * One parsed message: methodName comes from handlerName and callbackID from callbackId.
	 */
	class MessageStruct{
		public String methodName;
		public String callbackID;
		public String messageData;
	}
}
