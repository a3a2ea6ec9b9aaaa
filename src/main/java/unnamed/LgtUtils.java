/*
 * Stateless static helpers for the posting screens. They toggle the soft keyboard through the
 * application's input method service and build image-load requests for BitmapCacheManager. They
 * fill URL templates from resources with URL-encoded text and check nickname format. They also
 * build a themed dialog for binding a mobile number, compare a timestamp with today, and suffix a
 * key with the user's trade account. Most builders return null on empty or negative input instead
 * of throwing.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.cache.BitmapCacheManager;
import com.evtanix.plat.android.HexinApplication;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.regex.Pattern;

public class LgtUtils {
    /**
     * 切换 Keyboard 状态
     * 
     * @param visible
     * @param controlView
     */
    public static void toggleKeyboard(boolean visible, View controlView) {
        if (controlView != null) {
            // The InputMethodManager comes from the application context, so any view works as
            // controlView; it supplies only the focus target and window token.
            InputMethodManager inputMgr = (InputMethodManager) HexinApplication.getHxApplication().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (visible) {
                inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                inputMgr.showSoftInput(controlView, InputMethodManager.SHOW_FORCED);
            } else {
                // The hide request passes flag 0, unlike the popups' private copies, which pass
                // HIDE_NOT_ALWAYS.
                inputMgr.hideSoftInputFromWindow(controlView.getWindowToken(), 0);
            }
        }
    }
    
    
    public static Bitmap loadBitmap(Handler handler,int what,String cacheType,String url,boolean saveCache){
        // Returns null without any request if the handler, cache type or URL is null or empty.
        if(handler==null||cacheType==null||"".equals(cacheType)||url==null||"".equals(url)){
            return null;
        }
        BitmapCacheManager.ImageRequest loadImageRequest = buildBitmapRequest(handler, what, url, saveCache);
        // The result is whatever the cache manager returns for this request. The handler and what
        // value travel inside the request.
        return BitmapCacheManager.getInstance().getBitmap(HexinApplication.getHxApplication(),2, cacheType, loadImageRequest);
    }
    
    
    public static BitmapCacheManager.ImageRequest buildBitmapRequest(Handler handler,int what,String url,boolean saveCache){
        // Copies the four arguments into a new ImageRequest without checking them.
        BitmapCacheManager.ImageRequest loadImageRequest = new BitmapCacheManager.ImageRequest();
        loadImageRequest.handler = handler;
        loadImageRequest.what = what;
        loadImageRequest.url = url;
        loadImageRequest.saveToCache = saveCache;
        return loadImageRequest;
    }
    
    /**
     * 获取UTF-8编码的昵称
     */
    public static String getEncodedNickname() {
        String nickname = null;
        // A temporary user gets null. Otherwise the stored nickname is URL-encoded as UTF-8; if
        // encoding throws, it is logged and the raw nickname is returned.
        if (MiddlewareProxy.isUserInfoTemp() == false) {
            nickname = CookieManager2.getNickname();
        }
        if (nickname != null) {
            try {
                nickname = URLEncoder.encode(nickname, "utf-8");
            } catch (Exception e) {
                AppLog.logThrowable(e);
            }
        }

        return nickname;
    }
    
    /**
     * 构建回复评论地址
     * 
     * @param threadId  帖子id
     * @param replyId  回复id
     * @param floor  楼层
     * @param total  楼的评论数
     * @param toUId 回复目标id
     * @param content 内容
     * @param nickName 昵称
     */
    public static String buildReplyCommentUrl(String threadId, int replyId, int floor, int total, int toUId,String content,String nickName) {
        // Any empty string or negative number yields null; zero is accepted for replyId, floor,
        // total and toUId.
        if(TextUtils.isEmpty(threadId)||TextUtils.isEmpty(content)||
                TextUtils.isEmpty(nickName)||replyId<0||floor<0||total<0||toUId<0){
            return null;
        }
        String replyCommentUrl = ResourceUrlManager.getInstance().getStringById(R.string.lgt_reply_comment_url);
        try {
            // Only content is URL-encoded here, for example "a b" becomes "a+b". nickName is put
            // into the template as given.
            content = URLEncoder.encode(content, "utf-8");
        } catch (Exception e) {
            AppLog.logThrowable(e);
        }
        // The template's placeholders are filled in this order: threadId, replyId, floor, total,
        // toUId, content, nickName.
        return String.format(replyCommentUrl, threadId,replyId,floor,total,toUId,content,nickName);
    }
    /**
     * 构建修改昵称地址
     */
    public static String buildUpdateNicknameUrl(String nickname,String token,String key){
        if(TextUtils.isEmpty(nickname)||TextUtils.isEmpty(key)||
                TextUtils.isEmpty(token)){
            return null;
        }
        String nicknameUrl = ResourceUrlManager.getInstance().getStringById(R.string.lgt_request_update_nickname_url);
        try {
            // Only the nickname is encoded; token and key are put into the template unchanged.
            nickname = URLEncoder.encode(nickname, "utf-8");
        } catch (Exception e) {
            AppLog.logThrowable(e);
        }
        return String.format(nicknameUrl,nickname,token,key);
    }

    /**
     * 验证昵称是否有效
     */
    public static boolean isValidNickname(String nickname){
        if(nickname!=null&&nickname.trim().length()>0){
            // The nickname must have 2 to 10 characters from ASCII letters, digits, underscore or
            // the CJK ideograph range, and may not start or end with an underscore. For example
            // "ab_c" passes, while "_ab", "ab_" and "a" fail. The match runs on the untrimmed
            // string, so " ab" fails.
            Pattern pattern = Pattern.compile("^(?!_)(?!.*?_$)[a-zA-Z0-9_\u4e00-\u9fa5]{2,10}$");
            return pattern.matcher(nickname).find();
        }
        return false;
    }
    
    public static Dialog createBindMobileDialog(Context context,String title){
        // Returns null when either argument is null.
        if(context==null||title==null){
            return null;
        }
        // Only title text and theme colours are set here. No click listeners are attached to the
        // three buttons, so callers must find them in the content view.
        CustomDialog dialog = new CustomDialog(context, R.style.JiaoYiDialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_lgt_bind_mobile_dialog_contentview, null);
        contentView.setBackgroundColor(ThemeManager.getColor(context, R.color.global_bg));
        TextView titleTextView = (TextView) contentView.findViewById(R.id.dialog_title);
        titleTextView.setTextColor(ThemeManager.getColor(context, R.color.text_dark_color));
        contentView.findViewById(R.id.top_line).setBackgroundColor(ThemeManager.getColor(context, R.color.lgt_blue_4692ee));
        contentView.findViewById(R.id.middle_line).setBackgroundColor(ThemeManager.getColor(context, R.color.list_divide_color));
        contentView.findViewById(R.id.bottom_line).setBackgroundColor(ThemeManager.getColor(context, R.color.list_divide_color));
        Button notNow = (Button) contentView.findViewById(R.id.btn_bind_now);
        notNow.setBackgroundResource(ThemeManager.getDrawableRes(context, R.drawable.jiaoyi_dialog_btn_bg));
        notNow.setTextColor(ThemeManager.getColor(context, R.color.lgt_blue_4692ee));
        Button notShow = (Button) contentView.findViewById(R.id.btn_bind_notshow);
        notShow.setBackgroundResource(ThemeManager.getDrawableRes(context, R.drawable.jiaoyi_dialog_btn_bg));
        notShow.setTextColor(ThemeManager.getColor(context, R.color.text_light_color));
        Button cancelButton = (Button)contentView.findViewById(R.id.cancel_btn);
        cancelButton.setBackgroundResource(ThemeManager.getDrawableRes(context, R.drawable.jiaoyi_dialog_btn_bg));
        cancelButton.setTextColor(ThemeManager.getColor(context, R.color.text_light_color));
        titleTextView.setText(title);
        dialog.setContentView(contentView);
        return dialog;
    }
    
    public static boolean isNotSameDay(long timestamp){
        // A timestamp of zero or less always counts as a different day.
        if(timestamp>0){
            Calendar nowCalendar = Calendar.getInstance();
            int year = nowCalendar.get(Calendar.YEAR);
            int month = nowCalendar.get(Calendar.MONTH);
            int day = nowCalendar.get(Calendar.DAY_OF_MONTH);
            
            // The same Calendar is reused after its current date fields are read, so both dates
            // are judged in the default time zone.
            nowCalendar.setTimeInMillis(timestamp);
            int targetYear = nowCalendar.get(Calendar.YEAR);
            int targetMonth = nowCalendar.get(Calendar.MONTH);
            int targetDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
            // For example, a timestamp from earlier today matches all three fields and gives
            // false.
            if(year==targetYear&&month==targetMonth&&day==targetDay){
                return false;
            }
        }
        return true;
    }
    
    public static String appendUserSuffix(String oldKey){
        UserInfoManager2 userinfo = MiddlewareProxy.getUserInfo();
        String token = null;
        if(userinfo!=null){
            token =userinfo.getTradeAccount();
        }
        // For example, "key" with account "123" gives "key_123". With no user info or no account,
        // the key comes back unchanged.
        return token!=null?oldKey+"_"+token:oldKey;
        
    }
}
