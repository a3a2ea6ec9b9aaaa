/*
 * Extends the fourth-version flow activity. initWebView swaps in a KhWebView built by reflection
 * and captures two version extras and the inherited field b; each later getIntent call uses these
 * to replace one version string in b with another. Permission results and activity results are
 * wrapped so that exceptions are only logged, and starts requested after teardown are dropped.
 * onCreate registers the lifecycle callbacks that read getWebView, and onDestroy unregisters them
 * and tears down the view and the AnyChat listeners.
 */
package com.beldavia.app.sjkh.ths;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.beldavia.app.sjkh.SjkhMainActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import unnamed.IntentUtils;

public class KhMainActivity extends SjkhMainActivity {
    public static final String TAG = "KhMainActivity";
    private WebView mWebView;
    private Field superUrlField;
    private String sdkVersion;
    private String validVersion;
    private KaiHuActivityLifecycleCallbacksImpl khActivityLifecycleCallbacks;


    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        try{
            // An empty grant array is replaced by a single -1, the value of
            // PackageManager.PERMISSION_DENIED, so the inherited handler always receives at least
            // one result.
            if (iArr == null || iArr.length == 0) {
                iArr = new int[]{-1};
            }
            super.onRequestPermissionsResult(i, strArr, iArr);
        } catch (Exception e){
            Log.e(TAG,e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try{
            super.onActivityResult(requestCode,resultCode,data);
        } catch (Exception e){
            Log.e(TAG,e.getMessage());
        }

    }

    @Override
    public void initWebView(final WebView webView) {
        mWebView = webView;
        try {
            // The superclass is taken from the runtime class, so a subclass of this activity would
            // search its direct parent for j, not find it there, and keep the given view.
            Class<?> aClass = getClass().getSuperclass();
            Field field = aClass.getDeclaredField("j");
            field.setAccessible(true);
            Class<?> customerWebView = getClassLoader().loadClass("com.beldavia.app.sjkh.ths.KhWebView");
            Constructor<?> constructor = customerWebView.getDeclaredConstructor(new Class[]{Context.class});
            // If any reflective step fails, the catch keeps the view that was passed in, and
            // super.initWebView gets that view.
            WebView newWebView = (WebView)constructor.newInstance(this);
            field.set(this, newWebView);
            mWebView = newWebView;

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.initWebView(mWebView);

        Intent intent = getIntent();
        // getIntent runs here before superUrlField is set, so this call rewrites nothing.
        sdkVersion = intent == null ? null : IntentUtils.getStringExtra(intent,"ths_sdkVersion");
        validVersion = intent == null ? null : IntentUtils.getStringExtra(intent,"valid_sdkVersion");

        try {
            Class<?> aClass = getClass().getSuperclass();
            // If field b is missing, superUrlField stays null and getIntent never rewrites
            // anything.
            superUrlField = aClass.getDeclaredField("b");
            superUrlField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    public WebView getWebView() {
        return mWebView;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        if (isFinishing()) {
            return;
        }
        // isDestroyed exists only from API 17, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            return;
        }
        // onDestroy sets A to null, so any start requested after teardown is dropped here.
        if(A == null){
            return;
        }
        super.startActivityForResult(intent,requestCode, options);
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        khActivityLifecycleCallbacks = new KaiHuActivityLifecycleCallbacksImpl();
        Application application = getApplication();
        application.registerActivityLifecycleCallbacks(khActivityLifecycleCallbacks);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Application application = getApplication();
        application.unregisterActivityLifecycleCallbacks(khActivityLifecycleCallbacks);
        A = null;
        if (mWebView != null) {
            mWebView.removeJavascriptInterface("jtoJHandle");
            mWebView.removeJavascriptInterface("reset");
            ViewParent parent = mWebView.getParent();
            // The parent is emptied with removeAllViews, so any sibling views in that container
            // are removed too.
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeAllViews();
            }
            mWebView.stopLoading();
            mWebView.removeAllViews();
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            mWebView.destroy();
            mWebView = null;
        }
        // The AnyChat singleton and its static helpers outlive this activity, so their event
        // handlers and contexts are set to null here.
        AnyChatCoreSDK sdk = AnyChatCoreSDK.getInstance(this);
        sdk.SetBaseEvent(null);
        sdk.SetTextMessageEvent(null);
        sdk.SetTransDataEvent(null);
        AnyChatCoreSDK.mCameraHelper.SetContext(null);
        AnyChatCoreSDK.mAudioHelper.SetContext(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public Intent getIntent() {
        try {
            if(superUrlField != null) {
                // Example: with b "…ver=1.0.0…", valid_sdkVersion "1.0.0" and ths_sdkVersion
                // "2.3", b becomes "…ver=2.3…", and every occurrence is replaced. A null
                // validVersion makes contains throw, and the catch then leaves b unchanged.
                if(!TextUtils.isEmpty(sdkVersion)) {
                    Object o = superUrlField.get(this);
                    if (o instanceof String && ((String)o).contains(validVersion)) {
                        String value = o.toString().replace(validVersion, sdkVersion);
                        superUrlField.set(this, value);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.getIntent();
    }
}
