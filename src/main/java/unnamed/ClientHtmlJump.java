/*
 * Parses the app's caret-separated "client.html" jump strings and routes each one to an in-app
 * page, a browser page, an external app, a login or phone-binding flow, or the broker
 * account-opening flow. openUrl hands component-style URLs to jumpToPage and wraps any other URL
 * in a hidden-tab browser StockAction. jumpToPage splits the string on "^" and gathers its
 * key=value segments into a MessageInfo. It then calls jumpByPageId, which maps the webid to a
 * numeric page id and builds the action for it; most branches execute through
 * MiddlewareProxy.executorAction. jumpByModel dispatches a ready MessageInfo by its cid instead.
 * Every member is static and no state is kept between calls.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.beldavia.app.sjkh.ths.KhElkUploader;
import com.beldavia.app.sjkh.ths.KhQiBaoUtils;
import com.evtanix.android.component.hangqing.qihuo.AboveBottomBarDragableTable;
import com.evtanix.android.component.login.LoginAndRegisterActivity;
import com.evtanix.android.futures.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.app.event.struct.EQTechStockInfo;
import com.evtanix.middleware.HxURLIntent;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//客户端解析前段标签url

public class ClientHtmlJump {

    /**
     * Returns false for a null or blank url and true in every other case, except component-style
     * URLs, which return jumpToPage's result. Non-component URLs become a StockAction for pushid
     * whose PendingAction 19 carries a BrowserEntity holding the title and url.
     */
    public static boolean openUrl(String url, String title, int pushid) {
        if (url != null && url.trim().length() > 0) {
            if (HxURLIntent.isComponentJumpAction(url)) {
                return jumpToPage(url, null, null, false);
            } else {
                StockAction action = new StockAction(1, pushid);
                // URLs with this taglist path use the five-argument BrowserEntity.create with true
                // in its last slot. In the overload below, that is the slot that receives
                // isTransparentBg.
                if(url.contains("news.example/futures/view/taglist")){
                    action.setParam(new PendingAction(19, BrowserEntity.create(title, url, null, false, true)));
                }else {
                    PendingAction pendingAction = new PendingAction(19, BrowserEntity.create(title, url));
                    action.setParam(pendingAction);
                }
                action.setHidden(true); // 设置隐藏其他tab
                MiddlewareProxy.executorAction(action);
            }
            return true;
        }
        return false;
    }
    /**
     * Same routing as the three-argument openUrl, but the caller's isTransparentBg reaches both
     * jumpToPage and the BrowserEntity. There is no taglist special case here.
     */
    public static boolean openUrl(String url, String title, int pushid, boolean isTransparentBg) {
        if (url != null && url.trim().length() > 0) {
            if (HxURLIntent.isComponentJumpAction(url)) {
                return jumpToPage(url, null, null, isTransparentBg);
            } else {
                StockAction action = new StockAction(1, pushid);
                PendingAction pendingAction = new PendingAction(19, BrowserEntity.create(title, url, null, false, isTransparentBg));
                action.setParam(pendingAction);
                action.setHidden(true); // 设置隐藏其他tab
                MiddlewareProxy.executorAction(action);
            }
            return true;
        }
        return false;
    }
    /**
     * 
     * 判断url是否跳转到webid为12038的页面
     * 
     */
    public static boolean isWebId12038Page(String backJmpUrl) {
        // All three checks are plain substring tests on the whole string. The digits 12038
        // therefore match wherever they appear, not only right after "webid=".
        if (backJmpUrl != null && !backJmpUrl.isEmpty()) {
            if (backJmpUrl.contains("client.html") && backJmpUrl.contains("webid")) {
                if (backJmpUrl.contains(String.valueOf(12038))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 
     * 方法作用：根据客户端解析前段标签url判断跳到对应的页面<BR>
     * url中各参数以^分隔，如：client.html^webid=<value>^url=<url>^stockcode=<stockcode>
     * 
     * @param url
     * @param defaultTitle
     * @param activity
     * @param isTransparentBg
     * @return 是否处理成功
     */
    public static boolean jumpToPage(String url, String defaultTitle, Activity activity, boolean isTransparentBg) {
        AppLog.logDebug("jumppage", "jumpToPage: url:" + url);
        // A null or empty url is the only input that returns false before any routing. Later false
        // results come from the split or from jumpByPageId.
        if (url == null || "".equals(url)) {
            return false;
        }

        // Reads the current page before any navigation, so later tracking records reflect the page
        // the jump started from.
        boolean isOrder = BehaviorTracker.isOrderPage(MiddlewareProxy.getCurrentPageId());

        MessageInfo msgInfo = new MessageInfo();
        // Only strings containing both "client.html" and "webid" take the field-parsing path.
        // Everything else falls to the "client.html?action=" branch below.
        if (url.contains("client.html") && url.indexOf("webid") >= 0) {
            // For example, "client.html^webid=2804^url=X" splits into "client.html", "webid=2804"
            // and "url=X". Each segment is then matched against the known keys.
            String[] names = HexinUtils.split(url, "^");
            if (names == null) {
                return false;
            }
			// Every field starts null except title, which starts from defaultTitle so that a title
			// segment in the URL can replace it.
			String content = null;
			String stockcode = null;
			String url1 = null;
			String webId = null;
			String tech = null;
			String fontzoom = null;
			String title = defaultTitle;
			String cate = null;
			String isneedlogin = null;
			LabelList unListLabel = null;
			LabelList unListValue = null;

			// Segments that match no known key are kept raw here and passed to msgInfo.parseParams
			// after the loop.
			List<String> extentList = new ArrayList<String>();
			// The if-chain order decides which key claims a segment. webid, url, stockcode, tech,
			// fontzoom and title are tested by prefix first; the later keys are tested by
			// substring anywhere in the segment. A segment containing "lgttitle" is refused by the
			// title test and moves on to the substring tests.
			for (int i = 0; i < names.length; i++) {
				String name = names[i];
				if (name == null || "".equals(name)) {
					continue;
				}
				// Matching is on the lowercased segment, so "WebId=7" also matches.
				// substringAfterKey returns the value in its original case.
				if (name.toLowerCase().startsWith("webid")) {
					webId = substringAfterKey("webid", name);
				} else if (name.toLowerCase().startsWith("url")) {
					url1 = substringAfterKey("url", name);
				} else if (name.toLowerCase().startsWith("stockcode")) {
					stockcode = substringAfterKey("stockcode", name);
				} else if (name.toLowerCase().startsWith("tech")) {
					tech = substringAfterKey("tech", name);
				} else if (name.toLowerCase().startsWith("fontzoom")) {
					// 增加大字体模式页面
					fontzoom = substringAfterKey("fontzoom", name);
				} else if (name.toLowerCase().startsWith("title")
						&& !name.toLowerCase().contains("lgttitle")) {
					title = substringAfterKey("title", name);
					try {
						// If decoding throws, title keeps the raw encoded text, because it was
						// already assigned from the segment.
						title = URLDecoder.decode(title, "UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (name.toLowerCase().contains("content")) {
					content = substringAfterKey("content", name);
					try {
						content = URLDecoder.decode(content, "UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (name.toLowerCase().contains("namelist")) {
					try {
						unListLabel = new LabelList();
						String listName = substringAfterKey("namelist", name);
						// namelist is comma-separated and each entry is URL-decoded. If one entry
						// fails to decode, the catch leaves unListLabel non-null with only the
						// entries added before the failure.
						String[] namelist1 = listName.split(",");
						if (namelist1 != null) {
							for (int n = 0; n < namelist1.length; n++) {
								unListLabel.add(URLDecoder.decode(namelist1[n], "UTF-8"));
                            }
                        }
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (name.toLowerCase().contains("codelist")) {
					// codelist entries are split on commas but kept undecoded, unlike namelist.
					unListValue = new LabelList();
					String codeName = substringAfterKey("codelist", name);
					String[] codelist1 = codeName.split(",");
					if (codelist1 != null) {
						for (int n = 0; n < codelist1.length; n++) {
							unListValue.add(codelist1[n]);
                        }
                    }
				} else if (name.toLowerCase().contains("cate")) {
					cate = substringAfterKey("cate", name);
				} else if (name.toLowerCase().contains("isneedlogin")) {
					isneedlogin = substringAfterKey("isneedlogin", name);
                } else if (HxURLIntent.isHardwareAccelerated(name)) {
                    /*硬件加速相关的代码*/
                    msgInfo.hardwareAccelerated = true;
                } else if (name.toLowerCase().contains("mode")) {
                	// The value is read from the lowercased segment, so "mode=NEW" sets newMode.
                	// Any value other than "new" or "forcenew" leaves both flags unchanged.
                	String mode = substringAfterKey("mode", name.toLowerCase());
                	if(TextUtils.equals("new", mode)){
                		msgInfo.newMode = true;
                	}else if(TextUtils.equals("forcenew", mode)){
                		msgInfo.forceNew = true;
                	}
                } else {
					extentList.add(names[i]);
                }
            }
			// The login gate applies only when isneedlogin is exactly "1" and the user is
			// temporary. It does not apply when the caller is already the login activity. In that
			// case the login page opens and true is returned without any jump.
			if ("1".equals(isneedlogin)) {
                if (MiddlewareProxy.isUserInfoTemp()
                        && !(activity instanceof LoginAndRegisterActivity)) {
                    HexinUtils.gotoTHSLoginPage();
                    return true;
                }
            }
			
			// The label/value struct is saved only when both namelist and codelist were present.
			// It is stored with null extras and the flag set to false.
			if (unListLabel != null && unListValue != null) {
                CurveSeries unlistStructSave = new CurveSeries();
                unlistStructSave.setNames(unListLabel);
                unlistStructSave.setValues(unListValue);
                unlistStructSave.setExtras(null);
                unlistStructSave.setFlag(false);
                MiddlewareProxy.saveTitleLabelListStruct(unlistStructSave);
            }

            // The tracking record stores the webid after mapPageNameToId, so a name such as
            // "ldbxg" is recorded as "2255".
            if (isOrder) {
                CbasJumpPageModel jumpPageModel
                        = new CbasJumpPageModel(mapPageNameToId(webId), null, null);
                jumpPageModel.setStockCode(stockcode);
                jumpPageModel.setFromWeb(isOrder);
                BehaviorTracker.setCurrentRecord(jumpPageModel);
            }
            // The parsed values are copied into the same MessageInfo that already holds the
            // hardware and mode flags set inside the loop.
            msgInfo.webId = webId;
            msgInfo.url = url1;
            msgInfo.stockCode = stockcode;
            msgInfo.title = title;
            msgInfo.fontZoom = fontzoom;
            msgInfo.parseParams(extentList.toArray(new String[extentList.size()]));
            msgInfo.cate = cate;
            msgInfo.content = content;
            // The transparent background is forced for quick-news URLs or when the caller asks for
            // it, and is cleared otherwise.
            if (url.contains("news.example/futures/quicknews/") || isTransparentBg) {
                msgInfo.transparentBg = true;
            } else {
                msgInfo.transparentBg = false;
            }
            return jumpByPageId(msgInfo, tech, activity);
        } else {
			// This branch handles the "client.html?action=" forms and returns true even when no
			// action matched. pageId only feeds the tracking record, and it stays 2255 for both
			// dbxg actions.
			StockAction action = null;
			int pageId = 2255;
			if (url != null && url.contains("client.html?action=gotostockpool")) {
				action = new StockAction(1, 2715);
				pageId = 2715;
			} else if (url != null && url.contains("client.html?action=gotohdbxg")) {
                // When gotoLoginIfNeeded opens the login page, no action is built. Otherwise page
                // id 1284 is stored under "dbxg_page_id" before page 2255 opens, and the ldbxg
                // branch below stores 1291 instead. Both open the same page and differ only in the
                // stored value.
                boolean isLogin = gotoLoginIfNeeded();
                if (!isLogin) {
					SharedPrefs.putInt(
							MiddlewareProxy.getUiManager().getActivity(),
							"_sp_hexin_table", "dbxg_page_id", 1284);
					action = new StockAction(1, 2255);
                    action.setHidden(true); // 设置隐藏其他tab
                }
			} else if (url != null && url.contains("client.html?action=gotoldbxg")) {
                boolean isLogin = gotoLoginIfNeeded();
                if (!isLogin) {
					SharedPrefs.putInt(
							MiddlewareProxy.getUiManager().getActivity(),
							"_sp_hexin_table", "dbxg_page_id", 1291);
					action = new StockAction(1, 2255);
					action.setHidden(true); // 设置隐藏其他tab
				}
			} else if (url != null && url.contains("client.html?action=gotoznxg")) {
				action = new StockAction(1, 2785);
				pageId = 2785;
			} else if (url != null && url.contains("client.html?action=needthslogin")){
			    // needthslogin only runs the login check; action stays null, so nothing else is
			    // executed.
			    gotoLoginIfNeeded();
            }

			// The tracking record is set before the action runs, and only when an action was
			// built.
			if (action != null) {
                if (isOrder) {
                    CbasJumpPageModel jumpPageModel
                            = new CbasJumpPageModel(String.valueOf(pageId), null, null);
                    jumpPageModel.setFromWeb(isOrder);
                    BehaviorTracker.setCurrentRecord(jumpPageModel);
                }
                MiddlewareProxy.executorAction(action);
            }
			return true;
        }
	}

	public static String getWebId(String url) {
		// Returns null for an empty string, for one lacking "client.html" or "webid", or when no
		// segment starts with "webid". Otherwise the first matching segment's value is returned.
		String webId = null;
		if (url == null || "".equals(url) || !url.contains("client.html")
				|| url.indexOf("webid") < 0) {
			return webId;
		}

		String[] names = HexinUtils.split(url, "^");
		if (names == null) {
			return null;
		}
		// The loop stops at the first segment whose lowercase form starts with "webid", unlike
		// getWebIdOrDefault, which keeps the last match.
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			if (name == null || "".equals(name)) {
				continue;
			}
			if (name.toLowerCase().startsWith("webid")) {
				webId = substringAfterKey("webid", name);
                break;
            }
        }
		return webId;
    }

    /**
     * 根据自定义跳转协议获取url参数值
     *
     * @param url 如client.html^url=<url>^webid=....
     * @return url参数值，非client.html协议时返回原url
     */
    public static String getUrlParam(String url) {
        // The first segment containing "url" anywhere supplies the value. For
        // "client.html^url=a^webid=1" the result is "a". A string without "client.html" is
        // returned unchanged.
        String urlValue = null;
        if (TextUtils.isEmpty(url)) {
            return urlValue;
        }
        if (url.contains("client.html")) {
            String[] names = HexinUtils.split(url, "^");
            if (names == null) {
                return null;
            }
            for (int i = 0; i < names.length; i++) {
                String name = names[i];
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                if (name.toLowerCase().contains("url")) {
                    urlValue = substringAfterKey("url", name);
                    break;
                }
            }
        } else {
            urlValue = url;
        }

        return urlValue;
    }

	/**
	 * 临时用户或需要重新登录时跳转登录页
	 * 
	 * @return 是否跳转了登录页
	 */
	private static boolean gotoLoginIfNeeded() {
		// Returns true when the user is temporary or the application reports that a re-login is
		// required, and opens the login page in that case. Callers treat true as "stop, login
		// shown".
		if (MiddlewareProxy.isUserInfoTemp()
				|| HexinApplication.getHxApplication().isPayforRelogin()) {
			HexinUtils.gotoTHSLoginPage();
			return true;
		}
		return false;
	}

    // webId转成页面id
    private static String mapPageNameToId(String webId) {
        // Known names map to fixed numeric ids, and "cjtj" and "sdmm" both map to 2351. Any other
        // value is returned as given, so a numeric webid such as "2804" passes through. Null and
        // empty are returned unchanged.
        if (webId == null || "".equals(webId)) {
            return webId;
        }
        int pid = -1;
        if (webId.equals("cjtj")) {
            pid = 2351;
        } else if (webId.equals("ldbxg")) {
            pid = 2255;
        } else if (webId.equals("grzx")) {
            pid = 2300;
        } else if (webId.equals("sdmm")) {
            pid = 2351;
        } else if (webId.equals("login")) {
            pid = 2018;
        } else if (webId.equals("souniu")) {
            pid = 1566;
        }

        if (pid != -1) {
            webId = String.valueOf(pid);
        }
        return webId;
    }

    /**
     * cid大类定义： 如果取值为10，表示跳转应用内页面，此种情况下通过webid确定页面ID；
     * 如果取值为30或50，表示通过系统浏览器打开url；
     * 如果取值为40，表示启动第三方应用，此种情况下通过PN/CN确定唯一页面。
     * 
     * @param msgInfo
     */
    public static void jumpByModel(MessageInfo msgInfo) {
        // Nothing happens without a cid. The activity is read once and used by the browser and
        // external-app branches.
        if (msgInfo == null || TextUtils.isEmpty(msgInfo.cid)) {
            return;
        }

        String cid = msgInfo.cid;
        Activity activity = MiddlewareProxy.getUiManager().getActivity();
        // 链接到应用内页面
        if ("10".equals(cid)) {
            // cid "10" needs a non-empty webId and calls jumpByPageId with no tech id and no
            // activity. Its boolean result is not used here.
            if (!TextUtils.isEmpty(msgInfo.webId)) {
                jumpByPageId(msgInfo, null, null);
            }
            
        } 
        else if ("30".equals(cid) || "50".equals(cid)) {
            String url = msgInfo.url;
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // cids "30" and "50" both build an ACTION_VIEW intent from msgInfo.url. It starts only
            // when an activity exists and is not finishing.
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            if (activity != null && !activity.isFinishing()) {
                activity.startActivity(it);
            }
        } else if ("40".equals(cid)) {
            HashMap<String, String> paramList = msgInfo.getParams();
            // 与其他key相同，使用小写匹配
            String packageName = msgInfo.packageName;
            if (paramList != null && TextUtils.isEmpty(packageName)) {
                packageName = paramList.get("PN".toLowerCase());
            }
            // 要启动的外部组件的完整类名
            String className = msgInfo.className;
            if (paramList != null && TextUtils.isEmpty(className)) {
                className = paramList.get("CN".toLowerCase());
            }
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // A result of 2 starts the exact component named by package and class. A result of 1
            // starts the package's launch intent. Any other value only logs.
            int hasAction =
                    HexinUtils.hasIntentActivity(packageName, className, activity);
            if (hasAction == 2) {
                ComponentName cn = new ComponentName(packageName, className);
                Intent intent = new Intent();
                intent.setComponent(cn);
                // setFlags replaces the intent's flags rather than adding to them.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                activity.startActivity(intent);
            } else if (hasAction == 1) {
                PackageManager pm = activity.getPackageManager();
                Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                activity.startActivity(launchIntent);
            } else {
                AppLog.logInfo("ClientHtmlJump","jumpCompentByModel---------------> no install the App!!!!!!!");
            }
        } else {
            AppLog.logError("ClientHtmlJump","jumpCompentByModel---------------> invalid protocol!!!!!!!!");
        }
    }

    /**
     * 根据MessageInfo结构，跳转到对应页面
     * 
     * @param pushInfo
     * @param techId
     * @param activity
     * @return 是否处理成功
     */
    private static boolean jumpByPageId(MessageInfo pushInfo, String techId, Activity activity) {
        // hasProcess becomes true only in the default branch, or when the caller is the login
        // activity. The other branches that build an action still execute it but return false.
        // Branches with their own return statement report their own value.
        boolean hasProcess = false;
		if (pushInfo == null) {
			return false;
        }

		String webid = pushInfo.webId;
		String url = pushInfo.url;
		String stockcode = pushInfo.stockCode;

		// For example, webid "cjtj" maps to "2351" and parses to 2351. An unmapped name such as
		// "abc" fails to parse and returns false. An empty page skips everything and returns
		// false.
		String page = mapPageNameToId(webid);
		if (!TextUtils.isEmpty(page)) {
			int id = -1;
			try {
				id = Integer.parseInt(page);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return false;
			}
            // Ids 2205 and 2216 are redirected to 2360 and 2361 before the switch, so their cases
            // are selected by the new ids.
            if (id == 2205) {
                id = 2360;
            } else if (id == 2216) {
                id = 2361;
            }

            int techIndex = -1;
            // A "techId" entry in the parsed params overrides the tech argument. If the value is
            // not numeric, techIndex stays -1 and a debug dialog shows the bad value.
            if (pushInfo.getParams() != null && pushInfo.getParams().containsKey("techId")) {
                techId = pushInfo.getParams().get("techId");
            }
            if (!TextUtils.isEmpty(techId)) {
                try {
                    techIndex = Integer.parseInt(techId);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    AppLog.showDebugDialog("ClientHtmlJumptech = " + techId);
                }
            }

			PageTransitionEvent stockAct = null;
            switch (id) {
                case 1726:
                    // Inside the login activity, the feedback layout opens within that activity
                    // using cate. Elsewhere a StockAction carries cate in PendingAction 26.
                    if (activity instanceof LoginAndRegisterActivity) {
                        LoginAndRegisterActivity lrActivity = (LoginAndRegisterActivity)activity;
                        lrActivity.gotoPageWithParam(R.layout.page_feedback_sendmessage,
                                pushInfo.cate, 0);
                    } else {
                        stockAct = new StockAction(1, id);
                        PendingAction feedbackAction = new PendingAction(26, pushInfo.cate);
                        stockAct.setData(feedbackAction);
                    }
                    break;

                case 1727:
                case 2804:
                case 2808:
                case 2816:
                case 2998: {
                    // These browser-style pages need a url; without one the method returns false
                    // and nothing is executed.
                    if (url == null) {
                    	return false;
                    }
                    StockAction browserAct = new StockAction(1, id);
                    // Page 2804 in new mode also asks for a refresh. The hidden flag is set for
                    // all five ids either way.
                    if (id == 2804 && pushInfo.newMode) {
                        browserAct.setHidden(true); // 设置隐藏其他tab
                        browserAct.setNeedRefresh(true); // 设置需要刷新，清空原分页面
                    }
                    browserAct.setHidden(true); // 设置隐藏其他tab
                    browserAct.setParam(
                            new PendingAction(19, BrowserEntity.create(pushInfo.title, url, pushInfo.fontZoom, pushInfo.hardwareAccelerated, pushInfo.transparentBg)));
                    stockAct = browserAct;
                    break;
                }

                case 2018:
                    // Page 2018 is handled by a StartActivityAction rather than a StockAction.
                    stockAct = new StartActivityAction(1, 0, false);
                    break;

                case 2265:
                case 2729: {
                    stockAct = new StockAction(1, id);
                    // PendingAction 37 carries the whole MessageInfo as payload, so the target
                    // page reads the parsed fields and params itself.
                    PendingAction infoAction = new PendingAction(37, null);
                    infoAction.setPayload(pushInfo);
                    stockAct.setData(infoAction);
                    break;
                }

                case 2279:
                    // A logged-in, non-temporary user with a user id goes on to checkCapitalLevel;
                    // anyone else gets the login activity. Either way true is returned without
                    // building stockAct.
                    if (!MiddlewareProxy.isUserInfoTemp() && MiddlewareProxy.getUserId() != null) {
                        checkCapitalLevel();
                    } else {
                        MiddlewareProxy.gotoLoginActivity();
                    }
                    return true;

                case 2300:
                    if (url == null) {
                        return false;
                    }
                    stockAct = new StartActivityAction(1, 1, false, url);
                    break;

                    // 期货列表
                case 2374:
                    AboveBottomBarDragableTable.gotoQHList(pushInfo.getParam("stockmarket"),
                            pushInfo.stockCode, 2374);
                    return true;
                case 2376:
                    AboveBottomBarDragableTable.gotoQHList(pushInfo.getParam("stockmarket"),
                            pushInfo.stockCode, 2376);
                    return true;

                case 2620: {
                    if (url == null) {
                        return false;
                    }
                    // A temporary user is sent to login and the method returns true. Otherwise
                    // page 2804 opens with the url, which gains an "_ssid=" value when SSID info
                    // is available. This branch passes the plain url string in PendingAction 19,
                    // not a BrowserEntity.
                    if (MiddlewareProxy.isUserInfoTemp()) {
                        MiddlewareProxy.gotoLoginActivity();
                        return true;
                    }
                    StockAction ssidAct = new StockAction(1, 2804);
                    String ssidInfo = HexinUtils.getSSIDInfo();
                    String ssidUrl = !TextUtils.isEmpty(ssidInfo)
                            ? HexinUtils.formatGphoneURL(url, "_ssid=", ssidInfo) : url;
                    ssidAct.setHidden(true); // 设置隐藏其他tab
                    ssidAct.setParam(new PendingAction(19, ssidUrl));
                    stockAct = ssidAct;
                    break;
                }

                case 2700:
                    // The broker flow runs through jumpToBroker and its permission dialog, and
                    // true is returned immediately.
                    jumpToBroker(pushInfo);
                    return true;

                case 2722:
                    stockAct = new StockAction(1, id);
                    break;

                case 2730: {
                    stockAct = new StockAction(1, id);
                    PendingAction infoAction = new PendingAction(37, null);
                    infoAction.setPayload(pushInfo);
                    stockAct.setData(infoAction);
                    break;
                }

				case 2797:
				    // With a bound phone, page 2797 opens. Without one, checkBindPhone is posted
				    // to the UI thread, stockAct stays null, and the result is true only when
				    // called from the login activity.
				    if(!TextUtils.isEmpty(HexinUtils.getCurUserBindPhoneNum())){
                        stockAct =
                                new StockAction(1, 2797);
                    }else{
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                checkBindPhone();
                            }
                        });
                        return activity instanceof LoginAndRegisterActivity ? true : false;
                    }
				    break;

                case 2799:
                    stockAct = new StockAction(1, 2799);
                    break;

                case 2803: {
                    // A bound phone redirects the request to page 2801; otherwise page 2803 opens.
                    int bindPageId = !TextUtils.isEmpty(HexinUtils.getCurUserBindPhoneNum()) ? 2801 : 2803;
                    stockAct = new StockAction(1, bindPageId);
                    break;
                }

                case 2817: {
                    if (url == null) {
                        return false;
                    }
                    StockAction accountSafe = new StockAction(1, id);
                    // Here the hidden flag follows forceNew instead of being set unconditionally.
                    // The BrowserEntity is built without the transparent-background argument.
                    accountSafe.setHidden(pushInfo.forceNew);
                    if (pushInfo.newMode) {
                        accountSafe.setNeedRefresh(true); // 设置需要刷新，清空原分页面
                    }
                    accountSafe.setParam(new PendingAction(19, BrowserEntity.create(pushInfo.title, url, pushInfo.fontZoom, pushInfo.hardwareAccelerated)));
                    stockAct = accountSafe;
                    break;
                }

                case 2818:
                    if (url == null) {
                        return false;
                    }
                    // Page 2818 opens through a StartActivityAction with the url, like page 2300
                    // but with a different second argument.
                    stockAct = new StartActivityAction(1, 7, false, url);
                    break;

                case 12006:
                case 12007:
                case 12008:
                    // Ids 12006 to 12008 all open page 12006 and need a last logged-in trading
                    // account; otherwise the open-account page is shown. The stock, when known, is
                    // passed as an EQBasicStockInfo. tabType "3" maps to tab_index 3, "1" to 2 and
                    // "2" to 4. Any other tabType adds no tab index. True is returned in both
                    // cases.
                    if (WeituoAccountManager.getInstance().getLastLoginAccount() != null) {
                        PageTransitionEvent positionAct = new StockAction(1, 12006);
                        ActionArgs positionParam = new ActionArgs(1, null);
                        if (!TextUtils.isEmpty(stockcode)) {
                            String stockName = MiddlewareProxy.getStockName(stockcode);
                            String stockMarket = MiddlewareProxy.getStockMarket(stockcode);
                            positionParam.setPayload(new EQBasicStockInfo(stockName, stockcode, stockMarket));
                        }
                        if ("3".equals(pushInfo.tabType)) {
                            positionParam.putExtra("tab_index", Integer.valueOf(3));
                        } else if ("1".equals(pushInfo.tabType)) {
                            positionParam.putExtra("tab_index", Integer.valueOf(2));
                        } else if ("2".equals(pushInfo.tabType)) {
                            positionParam.putExtra("tab_index", Integer.valueOf(4));
                        }
                        positionAct.setData(positionParam);
                        MiddlewareProxy.executorAction(positionAct);
                    } else {
                        MiddlewareProxy.gotoWeiTuoUnOpenAccountPage();
                    }
                    return true;

                case 12021: {
                    // With a last logged-in account, a PriorityStockAction for 12020/12021 runs.
                    // Otherwise the runtime data cache is marked loaded and page 12002 opens. Both
                    // paths break with stockAct null, so the result is false unless the caller is
                    // the login activity.
                    if (WeituoAccountManager.getInstance().getLastLoginAccount() != null) {
                        MiddlewareProxy.executorAction(new PriorityStockAction(1, 12020, 12021));
                        break;
                    }
                    RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
                    if (runtimeDataManager != null) {
                        runtimeDataManager.setCacheLoaded(true);
                    }
                    MiddlewareProxy.executorAction(new StockAction(0, 12002));
                    break;
                }

				default: {
					// 页面id指定的页面
                    GotoUnknownFrameAction gotoAction;
                    StockEntry value;
                    int pageType;
                    // A stock code unknown locally starts a background search and breaks with no
                    // action. A stock with a blank name or market also breaks without an action,
                    // so the method returns false in both cases.
                    if (stockcode != null && stockcode.length() > 0) {
                        if (MiddlewareProxy.getStockInfo(stockcode) == null) {
                            // 本地无该股票信息，联网查询
                            searchStockAndOpen(stockcode);
                            break;
                        }
                        String assignName = MiddlewareProxy.getStockName(stockcode);
                        String assignMarket = MiddlewareProxy.getStockMarket(stockcode);
                        // 仅当股票名称和市场有效才能跳转
                        if (assignName == null || "".equals(assignName.trim())
                                || assignMarket == null || "".equals(assignMarket.trim())) {
                            break;
                        }
                        // Only page 2351 gets a GotoUnknownFrameAction at this point. With
                        // forceNew it refreshes, hides other tabs and has its flag set to false.
                        if (id == 2351) {
                            gotoAction =
                                    new GotoUnknownFrameAction(1, id,
                                            (byte) 1, null);
                            if (pushInfo.forceNew) {
                                gotoAction.setNeedRefresh(true);
                                gotoAction.setHidden(true);
                                gotoAction.setFlag(false);
                            }
                        } else {
                            gotoAction = null;
                        }
                        value =
                                new StockEntry(stockcode, assignName, assignMarket, 1);
                        pageType = 1;
                    } else {
                        // Without a stock code, a fixed StockEntry is used and pageType 0 marks
                        // the action for raw params instead of stock data.
                        value =
                                new StockEntry("300033", "示例股票", "17", 1);
                        gotoAction = null;
                        pageType = 0;
                    }

                    // The tech stock info combines the entry with techIndex, where -1 means no
                    // tech id was given or it failed to parse. It also receives all parsed params.
                    EQTechStockInfo sunitedStockData = HexinUtils.createTechStockInfo(value, techIndex);
                    sunitedStockData.setMoreParams(pushInfo.getParams());

                    // Quote and trade pages always get a fresh GotoUnknownFrameAction, replacing
                    // any action built above, with the same forceNew handling.
                    if (BehaviorTracker.isQuotePage(id) || BehaviorTracker.isTradePage(id)) {
                        gotoAction =
                                new GotoUnknownFrameAction(1, id,
                                        (byte) 1, null);
                        if (pushInfo.forceNew) {
                            gotoAction.setNeedRefresh(true);
                            gotoAction.setHidden(true);
                            gotoAction.setFlag(false);
                        }
                    }

                    stockAct = gotoAction == null ? new StockAction(1, id) : gotoAction;
                    // 构造个股通参数
                    stockAct.setData(
                            pageType == 0 ? new PendingAction(18,
                                    pushInfo.getParams()) : new PendingAction(21,
                                    sunitedStockData));
                    UiManager middlewareForDapan = MiddlewareProxy.getUiManager();
                    boolean isTabUi = middlewareForDapan instanceof TabUIManager;
                    // When page 2351 is not yet present in a tab-based UI manager, the action is
                    // marked as processing before it runs.
                    if (id == 2351 && isTabUi && !((TabUIManager) middlewareForDapan).hasPage(id)) {
                        ((StockAction) stockAct).processing = true;
                    }
                    hasProcess = true;
                    break;
                }
            }
            // Calls made from the login activity report success whatever the branch did.
            if (activity instanceof LoginAndRegisterActivity) {
                hasProcess = true;
            }
            // Branches that returned early, or left stockAct null, execute nothing here.
            if (stockAct != null) {
                MiddlewareProxy.executorAction(stockAct);
            }
            return hasProcess;
        }
        return false;
    }
	
    private static void checkBindPhone(){
        // Does nothing without a current activity. One-key binding opens a popup anchored at the
        // bottom of the decor view, whose fallback callback opens page 2799. Without operator
        // support, page 2799 opens directly.
        final Activity activity = MiddlewareProxy.getCurrentActivity();
        if(activity == null){
            return;
        }
        if (OneKeyLoginManager.getInstance().isOperatorSupported()) {
            new OneKeyBindPopup(activity,
                    new NormalBindCallback() {
                        @Override
                        public void backToNormalBind(boolean needPhoneAuth) {
                            gotoBindPhonePage(needPhoneAuth);
                        }
                    }).showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        } else {
            MiddlewareProxy.executorAction(new StockAction(1, 2799));
        }
    }


    private static void gotoBindPhonePage(boolean needPhoneAuth){
        // Opens the phone-binding page 2799.
        MiddlewareProxy.executorAction(new StockAction(1, 2799));
    }

    private static void searchStockAndOpen(String stockcode){
        // An empty code is ignored. The search runs on the thread pool because searchStock makes a
        // blocking HTTP request.
        if(TextUtils.isEmpty(stockcode)){
            return;
        }
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                searchStock(stockcode);
            }
        });
    }
    
    private static  void  searchStock(String stockcode){
        // Exits quietly when offline. The configured search URL template is filled with the
        // URL-encoded code before the request.
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        String url = ResourceUrlManager.getInstance().getStringById(R.string.stock_search_url);
        try{
            url = String.format(url,URLEncoder.encode(stockcode,"utf-8"));
            HttpTools.BytesResponse response = HttpTools.getBytesMessage(url,null,true,3000,3000);
            if (response.contents != null) {
                String content= HexinUtils.getContentByEncodingFromResponse(response);
                AppLog.logInfo("ClientHtmlJump", "请求content： " + content);
                List<EQBasicStockInfo> eqBasicStockInfolist = StockSearchClient.parseSearchData(content);
                if (eqBasicStockInfolist == null) {
                    return;
                }
                // Only a result whose code equals the requested code exactly triggers the jump,
                // and the first such match wins. With no match, nothing opens. Any exception is
                // logged and ignored.
                for (EQBasicStockInfo eqBasicStockInfo : eqBasicStockInfolist) {
                    AppLog.logInfo("ClientHtmlJump", "eqBasicStockInfo： " + eqBasicStockInfo.toString());
                    if(stockcode.equals(eqBasicStockInfo.getCode())){
                        ((AppState) ManagerRegistry.getScene()).getStockJumper().jumpToStock(eqBasicStockInfo);
                        return;
                    }
                }
            }
        }catch (Exception e){
            AppLog.logThrowable(e);
        }
    }

    private static void jumpToBroker(MessageInfo pushInfo) {
        // Does nothing without a current activity. The broker id and channel come from resources
        // first and fall back to the "brokerId" and "channel" params when a resource is empty.
        Activity currentActivity = MiddlewareProxy.getCurrentActivity();
        if(currentActivity == null){
            return;
        }
        
        String brokerId = HexinApplication.getHxApplication().getResources().getString(R.string.kh_broker_id);
        if(TextUtils.isEmpty(brokerId)){
            brokerId = pushInfo.getParam("brokerId");
        }
        String khchannel = HexinApplication.getHxApplication().getResources().getString(R.string.kh_channel);
        if(TextUtils.isEmpty(khchannel)){
            khchannel = pushInfo.getParam("channel");
        }
        String mobile = pushInfo.getParam("mobile");
        pushInfo.getParam("isNormal");
        String webPage = pushInfo.getParam("webPage");
        // 上报开户链接参数日志
        KhElkUploader.getInstance().uploadKhWebEntranceLog(brokerId, khchannel, webPage);
        reportChannelError(khchannel, brokerId);
        
        // An empty channel becomes "@0303", and a channel without "$" gets "$qihuotong" appended.
        // For example, "@1234" becomes "@1234$qihuotong". An empty broker id becomes "0189".
        if(TextUtils.isEmpty(khchannel)){
            khchannel ="@0303";
        }
        if(!khchannel.contains("$")){
            khchannel = khchannel + "$qihuotong";
        }
        
        if(TextUtils.isEmpty(brokerId)){
            brokerId = "0189";
        }
        
		ToastUtils.showSilently("brokerId = " + brokerId + ", channel = " + khchannel);
		checkPermissionAndLaunch(currentActivity, brokerId, khchannel, mobile);
		
	}
    
    private static void checkPermissionAndLaunch(final Activity activity, final String brokerId, final String khchannel, final String mobile) {
        // All four permissions must already be granted for an immediate launch. If any one is
        // missing, the explanation dialog is shown first.
        final String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
        };
        boolean hasPermission= FingerprintSupport.hasPermissions(permissions);
        if(hasPermission){
            AppLog.logDebug("ClientHtmlJump", "checkPermssion ok");
            KhQiBaoUtils.launch(activity, brokerId, khchannel, mobile);
            return;
        }
        
        showPermissionDialog(activity, brokerId, khchannel, mobile, permissions);
    }

    private static void showPermissionDialog(final Activity activity,
            final String brokerId, final String khchannel,
            final String mobile, final String[] permissions) {
        // The dialog fills the screen width and sits at the bottom. The "not allow" button only
        // dismisses it.
        final BaseDialog permissionNoticeDialog = new BaseDialog(activity, R.style.JiaoYiDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_kh_permssion, null);
        permissionNoticeDialog.setContentView(view);
        final Window window = permissionNoticeDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setGravity(Gravity.BOTTOM);
        }
        view.findViewById(R.id.not_allow).setOnClickListener(v -> permissionNoticeDialog.dismiss());
        view.findViewById(R.id.allow).setOnClickListener(v -> {
            permissionNoticeDialog.dismiss();
            // Permissions are checked again after the dialog closes. If they were granted
            // meanwhile, the launch happens without a system request.
            boolean hasPermission= FingerprintSupport.hasPermissions(permissions);
            if(hasPermission){
                AppLog.logDebug("ClientHtmlJump", "showCustomTip checkPermssion ok");
                KhQiBaoUtils.launch(activity, brokerId, khchannel, mobile);
                return;
            }
            PermissionRequestManager.getInstance().requestPermissions(permissions, new PermissionRequestManager.TimedPermissionCallback() {
                
                @Override
                public void onTimedResult(boolean toAppSetting, boolean checkCouldShowSystemDialog, long durationMilliseconds) {
                    // Each permission is rechecked after the request. A denied one is recorded,
                    // and the scan stops at the first denied permission whose system dialog can no
                    // longer appear. deniedPermission is therefore that permission, or otherwise
                    // the last denied one.
                    boolean hasAllPermission = true;
                    String deniedPermission = null;
                    for (String permission: permissions) {
                        boolean hasThisPermission = FingerprintSupport.hasPermission(permission);
                        AppLog.logDebug("ClientHtmlJump", "requestPermission checkPermssion permission:"+permission+" hasThisPermission:"+hasThisPermission);
                        if(!hasThisPermission) {
                            hasAllPermission = false;
                            deniedPermission = permission;
                            checkCouldShowSystemDialog = FingerprintSupport.canShowSystemDialog(activity, permission);
                            AppLog.logDebug("ClientHtmlJump", "requestPermission checkCouldShowSystemDialog:"+checkCouldShowSystemDialog);
                            if(!checkCouldShowSystemDialog) {
                                break;
                            }
                        }
                    }
                    if(hasAllPermission) {
                        KhQiBaoUtils.launch(activity, brokerId, khchannel, mobile);
                    }else {
                        // When the system dialog cannot be shown and the request took at least 360
                        // ms, the result is re-read from whether the app is in the background. A
                        // backgrounded app skips the settings redirect.
                        if(!checkCouldShowSystemDialog && durationMilliseconds >= 360){
                            checkCouldShowSystemDialog = HexinUtils.isAPPBackground();
                            AppLog.logDebug("ClientHtmlJump", "requestPermission durationMilliseconds:"+durationMilliseconds+" isAPPBackground:"+checkCouldShowSystemDialog);
                        }
                        if(!checkCouldShowSystemDialog) {
                            //去跳转到应用详情页，不回调
                            PermissionRequestManager.getInstance().gotoAppDetailsForPermission(deniedPermission, (succ, isFirstRequest) -> {
                            });
                        }
                    } 
                }
            });
        });
        permissionNoticeDialog.show();
    }
    
    /**
     * 上报开户渠道错误
     * @param khchannel
     * @param brokerId
     */
    private static void reportChannelError(String khchannel, String brokerId) {
        // Nothing is reported when the channel contains "$" and the broker id is non-empty. Every
        // other case is logged as a channel error.
        if (!TextUtils.isEmpty(khchannel) && khchannel.contains("$") && !TextUtils.isEmpty(brokerId)) {
            return;
        }
        String errorChannel = "error";
        if(!TextUtils.isEmpty(khchannel)){
            // The flag has the form channel_error.<id>.<broker>.<channel>. For uid "12345678", an
            // empty broker and channel "@0303", it becomes "channel_error.5678.error.0303". Only
            // the last four uid characters are kept, and "@" and "$" are stripped from the
            // channel.
            errorChannel = khchannel.replace("@", "").replace("$", "");
        }
        String errorBroker = "error";
        if(!TextUtils.isEmpty(brokerId)){
            errorBroker = brokerId;
        }
        String uid = MiddlewareProxy.getUserId();
        String id =  "error";
        if(!TextUtils.isEmpty(uid)){
            id= uid;
            if(uid.length()>4){
                id = uid.substring(uid.length()-4);
            }
        }
        BehaviorTracker.logRecordFlag("channel_error"+"."+id+"."+errorBroker+"."+errorChannel,(CbasJumpPageModel) null,false);
    }



    /**
     * 判断资金情况
     */
    private static void checkCapitalLevel() {
        // When the VIP check fails, the not-enough-capital page opens through openUrl with pushid
        // 2804, and no account check runs.
        if(!VipLimitManager.getInstance().isXunLongLineAllowed()){
            ClientHtmlJump.openUrl(ResourceUrlManager.getStringByIdStatic(R.string.mycapital_level_not_enough),
                    HexinApplication.getHxApplication().getString(R.string.mycapital_level_not_enough_title),
                    2804);
            return;
        }
        
        // Without a last logged-in account, the runtime data manager is enabled before the
        // open-account page is shown. Otherwise page 2279 opens.
        if (WeituoAccountManager.getInstance().getLastLoginAccount() == null) {
            RuntimeDataManager dm = MiddlewareProxy.getmRuntimeDataManager();
            if (dm != null) {
                dm.setEnabled(true);
            }
            MiddlewareProxy.gotoWeiTuoUnOpenAccountPage();
        } else {
            MiddlewareProxy.executorAction(
                    new StockAction(1, 2279));
        }
    }
    
    private static String substringAfterKey(String key, String url) {
        // Skips the key plus one separator character, found by searching the lowercased text.
        // "webid=2804" gives index 0 + 5 + 1 = 6, so the result is "2804". "webid=" gives start 6,
        // equal to the length, so the result is "". The returned value keeps its original case.
        int start = url.toLowerCase().indexOf(key) + key.length() + 1;
        return start < url.length() ? url.substring(start) : "";
    }

    /**
     * Unlike getWebId, this requires no "client.html" and matches segments that contain "webid"
     * anywhere. The last matching segment wins. The default is returned for an empty url, a failed
     * split, or no match.
     */
    public static String getWebIdOrDefault(String url, String deaultwebid) {
        if (TextUtils.isEmpty(url)) {
            return deaultwebid;
        }
        String[] names = HexinUtils.split(url, "^");
        if (names == null) {
            return deaultwebid;
        }
        String webId = null;
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            if (name == null || "".equals(name)) {
                continue;
            }
            if (name.toLowerCase().contains("webid")) {
                webId = substringAfterKey("webid", name);
            }
        }
        if (webId != null) {
            return webId;
        } else {
            return deaultwebid;
        }
    }
}
