/*
 * Runs a phone account-opening flow: a background with a fading-in logo is shown while a WebView
 * loads a page whose URL is built from intent extras and per-channel config, and the WebView
 * replaces the logo once both the fade and the page load have finished. Page scripts call native
 * code through the JsBridge registered as "jtoJHandle", which forwards to the inner
 * JsCallbackHandler; answers go back by running JavaScript through runJavascript on mainHandler.
 * Photo requests store photoType and cookieString, launch a camera or gallery activity, and
 * onActivityResult copies the chosen file to the upload directory and passes it to ImageUploader
 * with cookies rebuilt from that string. Certificate, video, phone, network and login-info
 * requests are handled in the same callback class, and finish can start a follow-up activity
 * carrying the stored login info.
 */
package com.belnerix.app.kaihu;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.PersistentCookieStore;
import com.belnerix.app.kaihu.ui.CameraMainActivity;
import com.belnerix.app.kaihu.ui.VideoActivity;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

import unnamed.NetworkInfoUtil;
import unnamed.LogUtil2;
import unnamed.CertManager;
import unnamed.OpenAccountCallback;
import unnamed.JsBridge;
import unnamed.BridgeWebViewClient;
import unnamed.CookieUtil;
import unnamed.ImageUploader;
import unnamed.UriUtil;
import unnamed.FileUtils3;
import unnamed.ConfigUtil;
import unnamed.ResourceUtil;

public class LZQHKHActivity extends Activity implements View.OnClickListener{

	/**
	 * Points at the most recently created instance; assigned in onCreate and not cleared anywhere
	 * in this class.
	 */
	public static LZQHKHActivity instance;
	
	/**
	 * Checked together by hasAllPermissions and requested together under request code 100;
	 * onRequestPermissionsResult treats any refusal among them as a reason to end the flow.
	 */
	private static String[] permissions  ={
			android.Manifest.permission.CAMERA,
			android.Manifest.permission.READ_EXTERNAL_STORAGE,
			android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
			android.Manifest.permission.RECORD_AUDIO
			};
	/**
	 * Camera output target set by takePhoto, or the gallery file resolved in onActivityResult; it
	 * must keep its value between launching the external activity and handling its result.
	 */
	private File tempFile;
	/**
	 * Set by onSetLoginInfo from the page, read back by onGetLoginInfo and passed as extras by
	 * finish to nextActivityClass.
	 */
	private String username;
	private String password;
	/**
	 * Taken from the intent; selects the config map and is passed on to ImageUploader and
	 * VideoActivity.
	 */
	private String bussType;
	private BridgeWebViewClient webViewClient;
	private WebView webView;
	private ImageUploader imageUploader;
	/**
	 * Set by the bridge callbacks before the camera or gallery opens; onActivityResult maps it to
	 * the upload type name.
	 */
	private int photoType;
	/**
	 * Raw "name=value;name=value" string sent by the page with each photo request, parsed by
	 * parseCookies only at upload time.
	 */
	private String cookieString;
	/**
	 * Extra keys read by CameraMainActivity for the output path and the photo number.
	 */
	private String fileFullNameKey = "fileFullName";
	private String pictureNoKey = "pictureNo";
	/**
	 * Domain and path from the config map, applied to every cookie built in parseCookies.
	 */
	private String serverDomain;
	private String cookiePath;
	/**
	 * Resolved from the "nextActivityName" extra; stays null when the extra is blank or the class
	 * lookup fails, and then finish starts nothing.
	 */
	public Class nextActivityClass;
	private final String imageMimeType = "image/*";
	/**
	 * takePhoto writes into the temp directory; onActivityResult copies each result into the
	 * upload directory under the same file name.
	 */
	private String tempImageDir = Environment.getExternalStorageDirectory().getPath()+"/temp_image";
	private String uploadImageDir = Environment.getExternalStorageDirectory().getPath()+"/upload_image";
	/**
	 * Built with the no-argument constructor during activity construction, so it posts to the main
	 * thread; bridge callbacks use it for any work that touches views or the WebView.
	 */
	public final Handler mainHandler = new Handler();
	
	public Context context;
	public LZQHKHActivity activity;
	public JsBridge jsBridge;
	public CertManager certManager;
	/**
	 * Created lazily by showProgress on first use.
	 */
	public ProgressDialog progressDialog;
	/**
	 * Comes from a Serializable intent extra; when null, onOpenAccount only logs and returns.
	 */
	private OpenAccountCallback openAccountCallback;
	
	@Override
	public void onClick(View v) {
	}
	
	/**android 6.0 版本 以上 权限的处理方式*/
    private void requestPermissionsIfNeeded() {
        // The result arrives asynchronously in onRequestPermissionsResult; nothing is requested
        // when all four are already granted.
        if (!hasAllPermissions(permissions)) {
            requestPermissions(permissions);
        }
    }

    /**
     * Below API 23 permissions are granted at install, so the check returns true. Otherwise every
     * entry is checked without stopping at the first denial, so each status is logged, and one
     * denial is enough to return false; an empty array returns true.
     */
    private boolean hasAllPermissions(String[] permissions){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            boolean granted = true;
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED){
                	Log.e("checkPermission","PERMISSION_GRANTED" + ContextCompat.checkSelfPermission(this, permission));
                }else{
                	Log.e("checkPermission","PERMISSION_DENIED" + ContextCompat.checkSelfPermission(this, permission));
                    granted = false;
                }
            }
            return granted;
        }
    }

    private void requestPermissions(String[] permissions) {
        // Request code 100 is the only one onRequestPermissionsResult acts on.
        ActivityCompat.requestPermissions(this, permissions,100);
    }
    
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any non-granted entry sets retValue false; an empty grantResults array, as for an
        // interrupted request, leaves it true and shows no dialog.
        if (requestCode == 100 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        	  boolean retValue = true;
              for (int result: grantResults) {
                
                 if (result != PackageManager.PERMISSION_GRANTED) {
                    retValue = false;
                    break;
                 }
              }
              
            if(!retValue) {
            	// The dialog cannot be cancelled; its only button finishes the activity, which
            	// through the overridden finish may also start nextActivityClass.
            	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCancelable(false);
            	builder.setTitle("提示").setMessage("请在应用权限中打开相机、麦克风、存储读写权限后，再进行开户").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int which) {
            			activity.finish();
            		}
            	}).create().show();
			}
        }     
        // The superclass sees every result, whatever the request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		Intent splashIntent = this.getIntent();
		// Channel, mobile number, scene flag and account type are used only in the page URL query;
		// bussType also selects the config.
		String _chnl_=splashIntent.getStringExtra("_chnl_");//渠道
		String mobileno=splashIntent.getStringExtra("mobileno");//电话
		bussType = splashIntent.getStringExtra("bussType");//接入渠道标识
		String sdkflag=splashIntent.getStringExtra("sdkflag");//开户场景标识
		String OpenType=splashIntent.getStringExtra("OpenType");//开户类型

		// Map read for server_domain, cookie_path, server_port and video_ishttps.
		Map<String, String> config = ConfigUtil.getConfig(bussType);
		this.serverDomain = config.get("server_domain");
		this.cookiePath = config.get("cookie_path");
		
		String server_domain = config.get("server_domain");//服务器地址
		String server_port = config.get("server_port");
		String video_ishttps= config.get("video_ishttps");
		
		// The window feature has to be requested before setContentView below, or Android rejects
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
							 WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		
		instance = this;
		this.context = this;
		this.activity = this;
		this.certManager = new CertManager(context);
		this.jsBridge = new JsBridge(context);
		this.imageUploader = new ImageUploader(this, bussType);
		LogUtil2.init(this);
		LogUtil2.log("启动系统");

		// Every bridge call from the page is forwarded to the inner JsCallbackHandler.
		jsBridge.registerCallback(new JsCallbackHandler());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The root starts with only the background and logo; the WebView is attached later by the
		// FADE_IN_FINISHED message, not here.
		rootLayout = new RelativeLayout(this);
		rootLayout.setLayoutParams(params);
		rootLayout.setBackgroundResource(ResourceUtil.getResourceId(context, "lzqh_bg"));
		this.setContentView(rootLayout);
		
		logoView = new ImageView(this);
		RelativeLayout.LayoutParams logoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		logoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		logoView.setLayoutParams(logoLayoutParams);
		logoView.setPadding(50, 0, 50, 0);
		logoView.setImageResource(ResourceUtil.getResourceId(context, "lzqh_logo"));
		logoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// logoAlpha is 0 here, so the logo starts invisible and is raised by the -100 message
		// loop.
		logoView.setAlpha(logoAlpha);
		rootLayout.addView(logoView);
		// Starts the fade: each -100 message raises the alpha by 5 and schedules the next message
		// 30 ms later.
		handler.sendEmptyMessage(-100);
		
		// A blank or missing name sets null; a failed lookup is logged and leaves the field at its
		// default null.
		String nextActivityName = getIntent().getStringExtra("nextActivityName");
		if(nextActivityName!=null&&!nextActivityName.trim().equals("")){
			try{
				nextActivityClass = Class.forName(nextActivityName);
			}catch(Exception e){
				LogUtil2.log("MainActivity 获取class异常："+nextActivityName+"\n\t"+e.getMessage());
				e.printStackTrace();
			}
		}else{
			nextActivityClass = null;
		}
		
		// The local name shadows the Handler field for the rest of onCreate.
		Serializable handler = getIntent().getSerializableExtra("openAccountResponseHandler");
		if(handler!=null){
			openAccountCallback = (OpenAccountCallback)handler;
		}else{
			openAccountCallback = null;
		}
	
		//加载webview
		webView = new WebView(this);
		// Settings and clients are applied before loadUrl, so they already hold for the first
		// page.
		configureWebView(webView);
		String server_domainAuto = "";
		// The port suffix is added only when non-blank: port 8443 gives ":8443", a blank port
		// gives nothing.
		if(server_port !=null && !"".equals(server_port.trim())){
			server_domainAuto = ":"+server_port;
		}
		String serverUrl;
		// Only the value "1" selects https; any other value gives http.
		if(video_ishttps.equals("1")){
			serverUrl = "https://"+server_domain+server_domainAuto;
		}else{
			serverUrl = "http://"+server_domain+server_domainAuto;
		}
		// Query values are concatenated as they are, so a missing extra shows up as the literal
		// text "null".
		pageUrl = serverUrl+"/indexnew?"
				+ "mobileno="+mobileno
				+ "&_chnl_="+_chnl_
				+ "&sdkflag="+sdkflag
				+ "&OpenType="+OpenType;
		Log.i("LZQH_MainActivity", pageUrl);

		webView.loadUrl(pageUrl);
		// Page scripts reach JsBridge under the name "jtoJHandle".
		webView.addJavascriptInterface(jsBridge, "jtoJHandle");
		requestPermissionsIfNeeded();
	}
	
	private RelativeLayout rootLayout;
	ImageView logoView;
	
	/**
	 * Set by configureWebView and reused by onClearCookies when restoring cookies.
	 */
	String cacheDir="";
	/**
	 * Kept so onClearCookies can reload the same start page.
	 */
	String pageUrl = "";
	private String server_domain = "";
	/**
	 * Both flags must be true before the WebView replaces the logo.
	 */
	boolean pageLoaded = false;
	boolean fadeFinished = false;
	/**
	 * Logo alpha on the 0..255 scale, raised by fadeInLogo.
	 */
	int logoAlpha = 0;
	/**
	 * Message code that checks both flags and, while either is false, re-posts itself every 200
	 * ms.
	 */
	final int FADE_IN_FINISHED = 102;
	
	public void onPageLoaded(){
		// If the fade is still running, the handler keeps re-checking every 200 ms until it ends.
		pageLoaded = true;
		handler.sendEmptyMessage(FADE_IN_FINISHED);
	}

	public void checkVersion2(final String callbackFunc) {
		try{
			// Reads the installed version code of a fixed package; when that package is absent,
			// the exception path logs only and the page gets no callback.
			final int versionCode = getPackageManager().getPackageInfo("com.cairh.app.sjkh", 0).versionCode;
			Log.i("LZQH_MainActivity", ">>> versionCode："+ versionCode +"  callbackFunc: "+callbackFunc);
			mainHandler.post(new Runnable() {				
				@Override
				public void run() {
					// A blank callback name falls back to checkVersion; version 37 with callback
					// "cb" runs cb('1','37').
					if(callbackFunc !=null && !"".equals(callbackFunc)){
						runJavascript(callbackFunc+"('1"+"','"+versionCode+"')");
					}else{
						runJavascript("checkVersion('1"+"','"+versionCode+"')");
					}
				}
			});
		}catch(PackageManager.NameNotFoundException e){
			Log.w("LZQH_MainActivity", "未找到包名：'com.cairh.app.sjkh'，手机开户不管理该客户端版本...");
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// -100 drives the logo fade; FADE_IN_FINISHED swaps in the WebView once both flags are
			// set, otherwise it tries again after 200 ms.
			switch (msg.what) {
			case -100:
				fadeInLogo();
				// fadeInLogo updates logoAlpha first, so the view shows the new value.
				logoView.setAlpha(logoAlpha);
				logoView.invalidate();
				break;
			case FADE_IN_FINISHED:
				if (pageLoaded && fadeFinished) {
					// Clearing the root first means a repeated FADE_IN_FINISHED re-adds the same
					// WebView instead of adding it twice.
					rootLayout.removeAllViews();
					rootLayout.addView(webView);
				} else {
					handler.sendEmptyMessageDelayed(FADE_IN_FINISHED, 200);
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}


	// 自定义webviewclient并固定用webview的方式打开链接
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	public void configureWebView(WebView webView) {		
		// These settings hold for every page the WebView later loads: JavaScript and DOM storage
		// on, and an app cache of 1024*1024*5 = 5,242,880 bytes in the private "cache" directory.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(params);			
		WebSettings settings = webView.getSettings();
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDomStorageEnabled(true);
		settings.setAppCacheMaxSize(1024 * 1024 * 5);
		// The path is stored in cacheDir because onClearCookies passes it to
		// CookieUtil.restoreCookies.
		cacheDir = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		settings.setAppCachePath(cacheDir);
		settings.setAllowFileAccess(true);
		settings.setAppCacheEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webViewClient = new BridgeWebViewClient(this);
		webView.setWebViewClient(webViewClient);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// Page alerts are shown as native dialogs; returning true marks the alert as handled, and
		// result.confirm() on close lets the page script continue.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle("").setMessage(message).setPositiveButton("关闭", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						result.confirm();
					}
				});
				b.setCancelable(true);
				b.create();
				b.show();
				return true;
			}
		});
	}
	
	public String getMacAddress(){
		// Falls back to twelve zeros when there is no Wi-Fi manager or connection info, when the
		// address is empty, or on any exception; otherwise colons are stripped, leaving 12 hex
		// digits.
		String macAdrress = "000000000000";
		try {
			WifiManager manager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);

			WifiInfo info = null;
			info = manager == null ? null : manager.getConnectionInfo();

			if (info != null) {
				if (TextUtils.isEmpty(info.getMacAddress()))
					macAdrress = "000000000000";
				else
					macAdrress = info.getMacAddress().replace(":", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			macAdrress = "000000000000";
		}
		return macAdrress;
	}

	private void showPhotoSourceDialog(int type){
		// The type argument is not used here because the caller has already stored it in
		// photoType; showDialog builds dialog 12 once through onCreateDialog and reuses it
		// afterwards.
		this.showDialog(12);
	}

	private void takePhoto(int currentPhotoType){
		// Only runs with mounted external storage; otherwise it shows a toast, logs, and launches
		// nothing.
		String state = Environment.getExternalStorageState();
		if(state.equals(Environment.MEDIA_MOUNTED)){
			StringBuffer sb = new StringBuffer();
			// File name comes from the photo type, e.g. type 2 gives temp2.jpg.
			sb.append("temp").append(currentPhotoType).append(".jpg");
			tempFile = new File(tempImageDir, sb.toString());
			// Deleting and then recreating the file empty keeps an earlier photo from counting,
			// because onActivityResult uploads only a file with length above zero.
			tempFile.delete();
			if(!tempFile.exists()){
				try{
					File saveDir = new File(tempImageDir);
					if(!saveDir.exists()){
						saveDir.mkdirs();
					}	
					tempFile.createNewFile();
				}catch(IOException e){
					e.printStackTrace();
					Toast.makeText(this, "照片创建失败!", Toast.LENGTH_LONG).show();
					LogUtil2.log("目录[saveDir]创建失败...");
					return;
				}													
			}
			// SDK levels above 10 use the in-app CameraMainActivity with path and photo number;
			// older ones use the system capture intent writing to the file Uri.
			int SDK_INT = Integer.parseInt(Build.VERSION.SDK);
			if (SDK_INT >10){	
				Intent cameraIntent = new Intent(this,CameraMainActivity.class);
				cameraIntent.putExtra(fileFullNameKey, tempFile.getPath()); 
				cameraIntent.putExtra(pictureNoKey, currentPhotoType);
				startActivityForResult(cameraIntent, TAKE_PICTURE);	
			}else{
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 照相
				Uri uri = Uri.fromFile(tempFile);
				intent.putExtra("orientation", 0);//横向
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, TAKE_PICTURE); 
			}		
		}else{
			Toast.makeText(this, "sdcard无效或没有插入", Toast.LENGTH_SHORT).show();
			LogUtil2.log("sdcard无效或未插入");
		}
	}
	
	/**
	 * Request codes 10 and 11 tell onActivityResult which flow returned; both differ from the
	 * permission code 100.
	 */
	private final int PICK_FROM_GALLERY = 10;
	private final int TAKE_PICTURE = 11;
	private void pickPhotoFromGallery(){
		// tempFile is left unchanged here; onActivityResult replaces it with the file behind the
		// returned Uri.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
		intent.setType(imageMimeType); 
		startActivityForResult(intent, PICK_FROM_GALLERY);
	}
	
	public void runJavascript(final String script){
		// Scripts are run by loading a "javascript:" URL on mainHandler, so callers on any thread
		// can use this; exceptions are only printed.
		final StringBuffer sb = new StringBuffer();
		sb.append("javascript:").append(script);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				try{
					webView.loadUrl(sb.toString());
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
		// Any result other than RESULT_OK is ignored, so a cancelled camera leaves the empty temp
		// file unused.
		if (resultCode != RESULT_OK) return;
		if(requestCode == TAKE_PICTURE || requestCode == PICK_FROM_GALLERY){
			if(requestCode == PICK_FROM_GALLERY){
				// A gallery Uri that resolves to no path sets tempFile null, and nothing is
				// uploaded.
				Uri uri = data.getData();
				String path = UriUtil.getPath(LZQHKHActivity.this.activity, uri);
				if(path != null && path.trim().length()>0){
					tempFile = new File(path);
				}else{
					tempFile = null;
				}
			}
			
			// Needs an existing, non-empty file; the camera path's file was created empty, so a
			// length of 0 means nothing was captured.
			if(tempFile != null && tempFile.exists() && tempFile.length() > 0){
				String pathTemp = tempFile.getPath();
				// Same file name in the upload directory; if creating it fails, photoFile falls
				// back to tempFile, so the copy's source and target are the same file.
				File photoFile = new File(uploadImageDir, tempFile.getName());
				if(!photoFile.exists()){
					try{
						File saveDir = new File(uploadImageDir);
						if(!saveDir.exists()){
							saveDir.mkdirs();
						}							
						photoFile.createNewFile();
					}catch(IOException e) {
						e.printStackTrace();
						LogUtil2.log("目录["+photoFile.getPath()+"]创建失败...");		
						photoFile = tempFile;
					}
				}

				FileUtils3.copyFile(new File(pathTemp), photoFile);
				String photoTypeString = "";
				// Codes 0-12 map to document names, 21-30 to OilReport_1 to OilReport_10, and 99
				// to "signature" like 3; any other code, such as 15 or 31, gives "futureSign". For
				// example, 23 gives "OilReport_3".
				switch (photoType) {
				case 0:
					photoTypeString = "front";
					break;
				case 1:
					photoTypeString = "back";
					break;
				case 2:
					photoTypeString = "face";
					break;
				case 3:
					photoTypeString = "signature";
					break;
				case 4:
					photoTypeString = "bank";
					break;
				case 5:
					photoTypeString = "agentFront";
					break;
				case 6:
					photoTypeString = "agentBack";
					break;
				case 7:
					photoTypeString = "agentAuth";
					break;
				case 8:
					photoTypeString = "orgCode";
					break;
				case 9:
					photoTypeString = "orgLicence";
					break;
				case 10:
					photoTypeString = "orgTax";
					break;
				case 11:
					photoTypeString = "orgUsc";
					break;
				case 12:
					photoTypeString = "cffexReport";
					break;
				case 21:
                    photoTypeString = "OilReport_1";
                    break;
				case 22:
                    photoTypeString = "OilReport_2";
                    break;
				case 23:
                    photoTypeString = "OilReport_3";
                    break;
				case 24:
				    photoTypeString = "OilReport_4";
				    break;
				case 25:
				    photoTypeString = "OilReport_5";
				    break;
				case 26:
                    photoTypeString = "OilReport_6";
                    break;
				case 27:
                    photoTypeString = "OilReport_7";
                    break;
				case 28:
                    photoTypeString = "OilReport_8";
                    break;
				case 29:
                    photoTypeString = "OilReport_9";
                    break;
				case 30:
                    photoTypeString = "OilReport_10";
                    break;
				case 99:
					photoTypeString = "signature";
					break;
				default:
					photoTypeString = "futureSign";
					break;
				}
			
				// Cookies come from the string saved with the photo request, not from the WebView.
				imageUploader.uploadFile(photoFile, photoTypeString, parseCookies(cookieString));
			}		
		}
	}

	private CookieStore parseCookies(String sCookies){
		// Splits on ';' and then '='; only pairs with at least two parts become cookies, and only
		// the first value part is kept, so "t=x=y" gives value "x". Parts are not trimmed: "a=1;
		// b=2" gives names "a" and " b". Null input adds no cookies.
		CookieStore cookieStore = new PersistentCookieStore(this);
		if(sCookies !=null){
			String cookies[] = sCookies.split(";");
			if(cookies !=null){
				for(String c: cookies){
					if(c!=null){
						String [] keyValue = c.split("=");
						if(keyValue != null && keyValue.length >1){
							BasicClientCookie cookie = new BasicClientCookie(keyValue[0], keyValue[1]);
							// Each cookie gets the configured domain and path and an expiry five
							// minutes from now.
							cookie.setDomain(this.serverDomain);
							cookie.setPath(this.cookiePath);
							Calendar calendar = Calendar.getInstance();
							calendar.add(Calendar.MINUTE, 5);
							cookie.setExpiryDate(calendar.getTime());
							cookie.setVersion(0);
							cookieStore.addCookie(cookie);
						}
					}
				}
			}
		}
		return cookieStore;
	}

	public void showProgress(String message) {
		// The dialog is built on first use; later calls only change its message.
		if (progressDialog == null) {
			createProgressDialog();
		}
		this.progressDialog.setMessage(message);
		// Nothing is shown once the activity is finishing, so no dialog is attached to a window
		// that is going away.
		if (!activity.isFinishing() && !progressDialog.isShowing()) {
			this.progressDialog.show();
		}
	}

	protected void createProgressDialog() {
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.progressDialog.setMessage("请稍等...");
		// Not cancellable, so only dismissProgress closes it.
		this.progressDialog.setCancelable(false);
	}

	public void dismissProgress() {
		// Dismisses only a dialog that exists, is showing and belongs to an activity that isn't
		// finishing.
		if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog=null;
		// Only id 12 builds a dialog; every other id returns null.
		switch (id) {
		case 12:
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle("请选择照片");
			// Items come from the array resource "lzqh_img_source": index 0 opens the camera,
			// index 1 the gallery, and any other index does nothing.
			builder.setItems(ResourceUtil.getArrayId(context, "lzqh_img_source"),
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which){
							case 0:
								// Reads photoType at click time, as set by the latest bridge call.
								takePhoto(photoType);
								break;
							case 1:
								pickPhotoFromGallery();
								break;
						}
					}
				});
			dialog = builder.create();
		}
		return dialog;
	}
	
	/**
	 * Receives the page's native requests from JsBridge; work that touches views or the WebView is
	 * posted to mainHandler.
	 */
	class JsCallbackHandler implements JsBridge.JsBridgeCallback{
		public void onShowPhotoDialog(final int type, final String cookies) {
			// Type and cookies are stored in fields because onActivityResult needs them after the
			// external activity returns.
			photoType = type;
			cookieString = cookies;
			mainHandler.post(new Runnable() {
				public void run() {
					showPhotoSourceDialog(type);
				}
			});
		}

		@Override
		public void onPhotoAction(String actionType, final int type, String cookies) {
			photoType = type;	
			cookieString = cookies;
			// Only "c" opens the camera; any other value, null included, opens the gallery.
			if("c".equals(actionType)){
				mainHandler.post(new Runnable() {
					public void run() {
						takePhoto(photoType);
					}
				});
			}else{
				mainHandler.post(new Runnable() {
					public void run() {
						pickPhotoFromGallery();
					}
				});
			}
		}
		@Override
		public void onNativeAction(Map<String, String> resultMap) {
			// Dispatches on the integer "type": 3 video, 6 password encryption, 7 certificate
			// save, 8 signing, 9 SN check; other values do nothing, and a missing or non-numeric
			// type throws NumberFormatException.
			int type = Integer.valueOf(resultMap.get("type"));
			if(type==3){
				// Map key userId goes to extra "userId" and map key empNo to extra "empId",
				// whatever the local names say.
				int merNo = Integer.valueOf(resultMap.get("userId"));
				int userId = Integer.valueOf(resultMap.get("empNo"));
				String videoServer = resultMap.get("videoServer");
				String videoPort = resultMap.get("videoPort");
				String roomId = resultMap.get("roomId");
				Intent intent = new Intent();
				intent.putExtra("userId", merNo);
				intent.putExtra("empId", userId);
				// A blank video server becomes "", and a blank port or room becomes 0.
				if(videoServer!=null&&!"".equals(videoServer)){
					intent.putExtra("videoServer", videoServer);
				}else{
					intent.putExtra("videoServer", "");
				}	
				if(videoPort!=null&&!"".equals(videoPort)){
					intent.putExtra("videoPort", Integer.valueOf(videoPort));
				}else{
					intent.putExtra("videoPort", 0);
				}	
				if(roomId!=null&&!"".equals(roomId)){
					intent.putExtra("roomId", Integer.valueOf(roomId));
				}else{
					intent.putExtra("roomId", 0);
				}	
				intent.putExtra("bussType", bussType);
				intent.setClass(LZQHKHActivity.this, VideoActivity.class);
				LZQHKHActivity.this.startActivity(intent);
				LZQHKHActivity.this.overridePendingTransition(R.anim.fade, R.anim.hold);
			}if(type==6){
				// Encrypts "pass" and calls back, by default APP_cert.setPassCallBack, with
				// (0,'<encrypted>'); the return ends the dispatch for this type.
				String pass = LZQHKHActivity.this.certManager.encryptPassword(resultMap.get("pass"));
				LogUtil2.log("MainActivity 设置证书密码操作");
				String callback = "APP_cert.setPassCallBack";
				if(resultMap.get("callback")!=null&&!"".equals(resultMap.get("callback"))){
					callback = resultMap.get("callback");
				}
				final String callbackFn = callback;
				final String encryptedPass = pass;
				mainHandler.post(new Runnable() {
					public void run() {
						runJavascript(callbackFn+"(0,'"+encryptedPass+"')");
					}
				});
				return;
			}
			if(type==7){
				// Saves the certificate under its SN and then calls
				// APP_cert.downInstalCertCallBack(0) once saveCert returns.
				LogUtil2.log("MainActivity 保存证书操作 sn："+resultMap.get("sn"));
				String sn = resultMap.get("sn");
				String certToSave = resultMap.get("cert");
				LZQHKHActivity.this.certManager.saveCert(sn, certToSave);
				mainHandler.post(new Runnable() {
					public void run() {
						try {
							runJavascript("APP_cert.downInstalCertCallBack(0)");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			// Passes the checkSn result as the only argument to the callback, by default
			// APP_cert.certSignCallBack.
			if(type==9){
				LogUtil2.log("MainActivity 检测SN操作："+resultMap.get("sn"));
				String sn = resultMap.get("sn");
				String callback = "APP_cert.certSignCallBack";
				if(resultMap.get("callback")!=null&&!"".equals(resultMap.get("callback"))){
					callback = resultMap.get("callback");
				}
				final String signature = LZQHKHActivity.this.certManager.checkSn(sn);
				final String callbackFn = callback;
				mainHandler.post(new Runnable() {
					public void run() {
						try {
							runJavascript(callbackFn+"('"+signature+"')");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			// Signs "text" with the key for "sn"; the callback gets (0,'',signature), so signature
			// "S" runs cb(0,'','S'). It shares its default callback name with type 9 but passes
			// three arguments instead of one.
			if(type==8){
				LogUtil2.log("MainActivity 私钥签名操作："+resultMap.get("sn"));
				String text = resultMap.get("text");
				String sn = resultMap.get("sn");
				String callback = "APP_cert.certSignCallBack";
				if(resultMap.get("callback")!=null&&!"".equals(resultMap.get("callback"))){
					callback = resultMap.get("callback");
				}
				final String signature = LZQHKHActivity.this.certManager.signText(sn, text);
				final String callbackFn = callback;
				mainHandler.post(new Runnable() {
					public void run() {
						try {
							LogUtil2.log("MainActivity 生成签名 JS 方法："+callbackFn+"(0,'','"+signature+"')");
							runJavascript(callbackFn+"(0,'','"+signature+"')");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}

		public void onFinish() {
			Log.i("LZQH_MainActivity", "finishing...");
			// Goes through the overridden finish, so nextActivityClass may be started.
			LZQHKHActivity.this.finish();
		}
		
		@Override
		public void onUploadLog() {
			// Uploads the log file's path together with its contents.
			imageUploader.uploadLog(LogUtil2.logPath, LogUtil2.readLog());
		}
		
		@Override
		public void onLog(String message) {
			LogUtil2.write(message);
		}
		
		@Override
		public void onCall(String mobileNo) {
			Intent callPhoneIntent = new Intent();
			// Uses ACTION_CALL when CALL_PHONE is granted; otherwise ACTION_DIAL only opens the
			// dialer and needs no permission.
			callPhoneIntent.setAction(ContextCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
			callPhoneIntent.setData(Uri.parse("tel:" + mobileNo));
			startActivity(callPhoneIntent);
		}
		
		@Override
		public void onGetRegistMobileNo() {
			// Sends '0' with number and name when registMobileNo is set, otherwise '-1' with an
			// empty number; registName appears as 'null' when unset.
			if(registMobileNo != null){
				mainHandler.post(new Runnable() {
					public void run() {
						runJavascript("getRegistMobileNoCallback('0','"+registMobileNo+"','"+registName+"')");
					}
				});
			}else{
				mainHandler.post(new Runnable() {
					public void run() {
						runJavascript("getRegistMobileNoCallback('-1','','"+registName+"')");
					}
				});
			}
		}
		
		@Override
		public void onCheckVersion(String callbackFunc) {
			checkVersion2(callbackFunc);
		}
		
		@Override
		public void onOpenAccount(String result, String idNo, String empNo, String custNo, String postId, String status, String message) {
			// Needs the handler from the intent; result "0" reports success with the parameters
			// stored under the keys shown, and any other result reports failure with an empty map.
			if(openAccountCallback == null){
				LogUtil2.log(">>> openAccountResponseHandler为null...");
				return;
			}
			Map<String, Object> params = new HashMap<String, Object>();
			if("0".equals(result)){
				params.put("idNo", idNo);
				params.put("clientName", empNo);
				params.put("mobiletelephone", custNo);
				params.put("bankAccount", postId);
				params.put("source", status);
				params.put("timestamp", message);
				openAccountCallback.onSuccess(LZQHKHActivity.this.activity, params);
			}else{
				openAccountCallback.onFailure(LZQHKHActivity.this.activity, params);
			}
		}
		
		@Override
		public void onGetNetworkInfo(final String callback) {
			// The five network fields are passed as quoted string arguments in a fixed order:
			// type, typeName, state, isConnectedOrConnecting, isAvailable.
			final Map<String, String> networkInfo = NetworkInfoUtil.getNetworkInfo(context);
			System.out.println(">>>>> 获得网络信息："+networkInfo.toString());
			mainHandler.post(new Runnable() {
				public void run() {
					try {
						runJavascript(callback+"('"+networkInfo.get("type")+"','"+networkInfo.get("typeName")
								          +"','"+networkInfo.get("state")+"','"+networkInfo.get("isConnectedOrConnecting")
								          +"','"+networkInfo.get("isAvailable")+"')");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		
		@Override
		public void onClearCookies() {
			// On the main thread, session cookies are removed before the cookies in cacheDir are
			// restored, so the restored ones remain; the start page is then reloaded.
			mainHandler.post(new Runnable() {
				public void run() {
					try {
						CookieSyncManager.createInstance(context);
						CookieSyncManager.getInstance().startSync();
						CookieManager.getInstance().removeSessionCookie();
						CookieUtil.restoreCookies(context, cacheDir);
						webView.loadUrl(pageUrl);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		
		@Override
		public void onPageReady() {
			// Ignored once the page is marked loaded; otherwise it sets the flag on the main
			// thread and triggers the same swap check as onPageLoaded.
			if (pageLoaded)
				return;
			mainHandler.post(new Runnable() {
				public void run() {
					try {
						pageLoaded = true;
						handler.sendEmptyMessage(FADE_IN_FINISHED);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		
		@Override
		public void onGetMacAddress() {
			// runJavascript posts to the main thread itself, so no extra post is needed here.
			String macAddr = getMacAddress();
			runJavascript("getMacAddrCallBack('" +macAddr+ "');");
		}
		
		@Override
		public void onSetLoginInfo(String username, String password) {
			// Values are kept only in memory, for onGetLoginInfo and for the extras in finish.
			LZQHKHActivity.this.username = username;
			LZQHKHActivity.this.password = password;
		}
		
		@Override
		public void onGetLoginInfo(String callback) {
			// Values not yet set appear as 'null' in the script.
			runJavascript(callback+"('"+LZQHKHActivity.this.username+"','"+LZQHKHActivity.this.password+"')");
		}
	}
	
	
	/**
	 * Shared by both exit buttons; only the positive "是" finishes, and "否" just closes the dialog.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case Dialog.BUTTON_POSITIVE:
				finish();
				break;
			}
		}
	};
	 
	/**
	 * Back opens an exit confirmation instead of leaving directly; other keys are not handled
	 * here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			AlertDialog isExit = new AlertDialog.Builder(this).create();
			isExit.setTitle("温馨提示");
			isExit.setMessage("是否要退出开户流程？");
			isExit.setButton("是", dialogClickListener);
			isExit.setButton2("否", dialogClickListener);
			isExit.show();
			break;
		default:
			break;
		}
		return false;

	}

	/**
	 * Every finish path, including the permission dialog, the exit confirmation and onFinish,
	 * comes through here and starts nextActivityClass with username and password when it is set.
	 */
	public void finish(){
		super.finish();
		if(nextActivityClass!=null){
			Intent intent = new Intent(this, nextActivityClass);
			intent.putExtra("username", username);
			intent.putExtra("password", password);
			startActivity(intent);
		}
	}
	
	/**
	 * Ends the activity without starting nextActivityClass.
	 */
	public void finishSuper(){
		super.finish();
	}

	public void fadeInLogo() {
		// Alpha rises by 5 per call, 0, 5, ..., 250; the next call sees 255, which is not below
		// 255, so it sets 255 and fadeFinished. That is 51 calls 30 ms apart, about 1.5 s.
		if (logoAlpha+5 < 255) {
			logoAlpha += 5;
			handler.sendEmptyMessageDelayed(-100, 30);
		} else {
			logoAlpha = 255;
			fadeFinished = true;
		}
	}
	
	/**
	 * Read by onGetRegistMobileNo; they are static, so they are shared by every instance.
	 */
	private static String registMobileNo;
	private static String registName;
}
