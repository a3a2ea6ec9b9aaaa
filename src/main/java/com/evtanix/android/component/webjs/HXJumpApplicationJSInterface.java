/*
 * Lets a web page open another installed app, or offers a download when that app is missing.
 * onEventAction trims the message and parseData turns its JSON into a JumpApplicationData, stored
 * in openaccount. jumptoAnotherApp then checks whether the package is installed. If it is missing,
 * a confirm dialog appears whose OK button starts an APK download. If it is installed, an activity
 * is started. Jump type "0" builds a view intent on a scheme URL with the raw parameter string
 * appended. Any other type, "1" by default, sends an intent that carries the parameter pairs as
 * string extras.
 */
package com.evtanix.android.component.webjs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;
import com.evtanix.android.futures.R;
import com.evtanix.android.service.update.EQSiteInfoBean;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DialogFactory;
import unnamed.DownloadManager;

/**
 * 本js实现可以跳转到其他第三方的App，首先检测是否安装了第三方App，
 * 没有安装跳转到App下载界面，有安装，发送一个带外部传入参数的intent
 *
 */
public class HXJumpApplicationJSInterface extends PrinterJavaScriptInterface
{
    private static final String APPNAME = "appname";
    
    private static final String JUMPTYPE = "jumptype";
    
    /**
     * Jump type values: "1" means an intent with extras and is the default in JumpApplicationData;
     * "0" means a view intent on a scheme URL.
     */
    private static final String INTENT = "1";
    
    private static final String SCHEME = "0";
    
    private static final String JUMPSCHEME = "jumpscheme";
    
    private static final String PACKAGENAME = "packagename";
    
    private static final String PARAMSTRING = "paramstring";
    
    /**
     * Name used for the download when the page sends no app name, so the file becomes "temp.apk".
     */
    private static final String TEMP = "temp";
    
    private static final String DOWNLOADURL = "downloadurl";
    
    /**
     * The last parsed request, overwritten on each call that passes the message check.
     */
    private JumpApplicationData openaccount;
    
    public HXJumpApplicationJSInterface()
    {
        super();
    }
    
    @Override
    public void onEventAction(WebView view, String callbackId, String message)
    {
        super.onEventAction(view, callbackId, message);
        // A null or whitespace-only message is ignored, and no jump happens.
        if (view != null && message != null && !"".equals(message.trim()))
        {
            // parseData returns null only when the JSON fails to parse, which skips the jump.
            openaccount = parseData(message.trim(), view.getContext());
            if (openaccount != null && view.getContext() != null)
            {
                jumptoAnotherApp(openaccount, view.getContext());
            }
        }
    }
    
    /**
     * Copies each present, non-null JSON field into a new data object. Absent or JSON-null fields
     * keep their defaults: null strings and jump type "1". An empty message returns an object
     * holding only those defaults, not null.
     */
    private JumpApplicationData parseData(String messsage, Context context)
    {
        JumpApplicationData jumpApplicationData = new JumpApplicationData();
        if (messsage != null && !"".equals(messsage.trim()))
        {
            JSONObject jsonObject;
            try
            {
                jsonObject = new JSONObject(messsage);
                if (!jsonObject.isNull(JUMPSCHEME))
                {
                    jumpApplicationData.setJumpscheme(jsonObject.optString(JUMPSCHEME));
                }
                
                if (!jsonObject.isNull(JUMPTYPE))
                {
                    jumpApplicationData.setJumpType(jsonObject.optString(JUMPTYPE));
                }
                
                if (!jsonObject.isNull(APPNAME))
                {
                    jumpApplicationData.setAppName(jsonObject.optString(APPNAME));
                }
                
                if (!jsonObject.isNull(JUMPSCHEME))
                {
                    jumpApplicationData.setJumpscheme(jsonObject.optString(JUMPSCHEME));
                }
                
                if (!jsonObject.isNull(DOWNLOADURL))
                {
                    jumpApplicationData.setDownloadurl(jsonObject.optString(DOWNLOADURL));
                }
                
                if (!jsonObject.isNull(PACKAGENAME))
                {
                    jumpApplicationData.setPackagename(jsonObject.optString(PACKAGENAME));
                }
                // paramstring is kept as is and also split on "&" into pairs, each split at its
                // first "=" only. For example, "a=1&b=x=y&c" adds a→"1" and b→"x=y", and drops "c"
                // because it has no "=". A repeated key keeps its last value, since addToBundle
                // puts into a Hashtable.
                if (!jsonObject.isNull(PARAMSTRING))
                {
                    String paramstring = jsonObject.getString(PARAMSTRING);
                    if (paramstring != null)
                    {
                        jumpApplicationData.setParamstring(paramstring);
                        String[] split = paramstring.split("&");
                        if (split != null)
                        {
                            for (int i = 0; i < split.length; i++)
                            {
                                String[] split2 = split[i].split("=", 2);
                                if (split2 != null && split2.length == 2)
                                {
                                    jumpApplicationData.addToBundle(split2[0], split2[1]);
                                }
                            }
                        }
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                return null;
            }
        }
        
        return jumpApplicationData;
    }
    
    private void jumptoAnotherApp(JumpApplicationData jumpData, Context context)
    {
        // Not installed: nothing is launched, and the user is only asked whether to download.
        if (!HexinUtils.isAppInstalled(context, jumpData.getPackagename()))
        {
            // 弹出更新界面
            showUpdateDialog(jumpData, context);
        }
        else
        {
            // An exception from building or starting either intent, such as no activity matching
            // the URI, ends the jump with nothing shown.
            try
            {
                String jumpType = jumpData.getJumpType();
                if (jumpType != null && jumpType.equals(SCHEME))
                {
                    String url =
                            (new StringBuilder()).append(jumpData.getJumpscheme()).append("://").toString()
                                    + (jumpData.getParamstring() != null ? jumpData.getParamstring() : "");
                    Intent newintent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(newintent);
                }
                else
                {
                    Intent newintent1 = new Intent();
                    newintent1.setData(Uri.parse((new StringBuilder()).append(jumpData.getJumpscheme()).append("://")
                            .toString()));
                    Hashtable<String, String> bundle = jumpData.getBundle();
                    for (String key : bundle.keySet())
                    {
                        newintent1.putExtra(key, bundle.get(key));
                    }
                    
                    context.startActivity(newintent1);
                }
            }
            catch (Exception e)
            {
            }
        }
    }
    
    /**
     * Asks the user whether to download the missing app. Both buttons record a behavior string
     * that ends in the package name, then dismiss the dialog. OK also starts the download, or
     * shows an SD card notice instead.
     */
    private void showUpdateDialog(final JumpApplicationData jumpData, final Context context)
    {
        String title = context.getString(R.string.revise_notice);
        String message = context.getString(R.string.third_app_download);
        final Dialog dialog =
                DialogFactory.createWeituoConfirmDialog(context, title, message,
                        context.getString(R.string.button_cancel),
                        context.getString(com.beldavia.app.sjkh.R.string.button_ok));
        Button ok_btn = (Button) dialog.findViewById(R.id.ok_btn);
        ok_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The suffix is the package name, or -1 when jumpData is null; a missing package
                // name gives "null".
                MiddlewareProxy.saveBehaviorStr("jumpapplication.ok."
                        + (jumpData != null ? jumpData.getPackagename() : -1));
                // Without a usable SD card, a notice replaces the download, and the confirm dialog
                // still closes below.
                if (!HexinUtils.isCanUseSdcard())
                {
                    showNeedSdcardDialog(context);
                }
                else
                {
                    String appName = TEMP;
                    if (jumpData.getAppName() != null)
                    {
                        appName = jumpData.getAppName();
                    }
                    // For app name "Foo", this passes the URL plus "Foo.apk" and "Foo"; with no
                    // name it passes "temp.apk" and "temp". The download starts only when the
                    // builder returns a non-null bean.
                    EQSiteInfoBean eqRegionalBean =
                            HexinUtils.buildEQSiteInfoBean(jumpData.getDownloadurl(), appName + ".apk", appName, "");
                    if (eqRegionalBean != null)
                    {
                        DownloadManager manager = DownloadManager.getInstance();
                        manager.startDownload(context, eqRegionalBean);
                    }
                }
                if (dialog != null)
                {
                    dialog.dismiss();
                }
            }
        });
        Button cancel_btn = (Button) dialog.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MiddlewareProxy.saveBehaviorStr("jumpapplication.cancel."
                        + (jumpData != null ? jumpData.getPackagename() : -1));
                if (dialog != null)
                {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }
    
    /**
     * Shows a one-button notice that an SD card is needed; its OK button only dismisses it, and a
     * null context shows nothing.
     */
    private void showNeedSdcardDialog(Context context)
    {
        if (context != null)
        {
            final Dialog sdcardDialog = DialogFactory.createPromptDialog(context,
                    context.getResources().getString(R.string.notice),
                    (CharSequence) context.getResources().getString(R.string.needSdcard),
                    context.getResources().getString(R.string.label_ok_key));
            if (sdcardDialog != null)
            {
                Button ok_btn = (Button) sdcardDialog.findViewById(R.id.ok_btn);
                ok_btn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (sdcardDialog != null)
                        {
                            sdcardDialog.dismiss();
                        }
                    }
                });
                sdcardDialog.show();
            }
        }
    }
    
    /**
     * Holder for one jump request, filled by parseData and read by jumptoAnotherApp and the
     * download dialog.
     */
    public class JumpApplicationData
    {
        private String mAppName;
        
        /**
         * Stays at intent jump when the page sends no jumptype.
         */
        private String mJumpType = INTENT;
        
        private String mJumpscheme;
        
        private String mDownloadurl;
        
        private String mPackagename;
        
        private String mParamstring;
        
        /**
         * Extras built from the paramstring pairs; jumptoAnotherApp iterates this table directly.
         */
        private Hashtable<String, String> mBundle = new Hashtable<String, String>();
        
        public String getAppName()
        {
            return mAppName;
        }
        
        public void setAppName(String appName)
        {
            mAppName = appName;
        }
        
        public String getJumpType()
        {
            return mJumpType;
        }
        
        public void setJumpType(String jumpType)
        {
            mJumpType = jumpType;
        }
        
        public String getJumpscheme()
        {
            return mJumpscheme;
        }
        
        public void setJumpscheme(String jumpscheme)
        {
            mJumpscheme = jumpscheme;
        }
        
        public String getDownloadurl()
        {
            return mDownloadurl;
        }
        
        public void setDownloadurl(String downloadurl)
        {
            mDownloadurl = downloadurl;
        }
        
        public String getPackagename()
        {
            return mPackagename;
        }
        
        public void setPackagename(String packagename)
        {
            mPackagename = packagename;
        }
        
        public String getParamstring()
        {
            return mParamstring;
        }
        
        public void setParamstring(String params)
        {
            mParamstring = params;
            
        }
        
        public void addToBundle(String key, String value)
        {
            mBundle.put(key, value);
        }
        
        /**
         * Returns the table itself, not a copy, so callers see and change the same entries.
         */
        public Hashtable<String, String> getBundle()
        {
            return mBundle;
        }
    }
}
