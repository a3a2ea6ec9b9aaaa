/*
 * Shows a countdown banner on the first page. Its data comes from the entity's start and end
 * times, given in seconds, plus a JSON payload holding text colours and two background image URLs.
 * setEntity parses the payload into countdownModel. The banner is shown only while the current
 * time is inside the window and the images have loaded; otherwise replaceSpace takes its place.
 * mHandler drives the countdown with what=0 messages that carry the remaining milliseconds,
 * re-sent every second with 1000 subtracted until zero, when the banner hides. Bitmap arrival and
 * onForeground re-run the same visibility check, while onBackground clears the images and stops
 * the ticks.
 */
package com.evtanix.android.component.firstpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.util.HexinUtils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.BehaviorTracker;
import unnamed.CbasJumpPageModel;
import unnamed.ClientHtmlJump;
import unnamed.FirstpageNodeEntity;
import unnamed.NodeDataListener;
import unnamed.SharedPrefs;

/**
 * 倒计时
 */

public class CountdownView extends AbsFirstpageNode implements View.OnClickListener,
        FirstpageBitmapManager.BitmapDownloadListener {

    public static final String TAG = "CountdownView";


    private TextView nameText;
    private TextView hoursUnitText;
    private TextView minuteUnitText;
    private TextView secondUnitText;
    private TextView hoursNumberText;
    private TextView minuteNumberText;
    private TextView secondNumberText;
    private RelativeLayout countdownArea;
    private ImageView downBgImage;
    private ImageView upBgImage;

    private View replaceSpace;
    private CountdownModel countdownModel = null;

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        setOffsetTopAndBottom(-1);
    }

    private void initViews() {
        downBgImage = findViewById(R.id.countdown_down_bg_image);
        upBgImage = findViewById(R.id.countdown_up_bg_image);
        nameText = findViewById(R.id.countdown_name);
        hoursUnitText = findViewById(R.id.countdown_hours_unit);
        minuteUnitText = findViewById(R.id.countdown_minute_unit);
        secondUnitText = findViewById(R.id.countdown_second_unit);
        hoursNumberText = findViewById(R.id.countdown_hours_number);
        minuteNumberText = findViewById(R.id.countdown_minute_number);
        secondNumberText = findViewById(R.id.countdown_second_number);
        countdownArea = findViewById(R.id.countdown_area);
        // Only the countdown area reacts to clicks; opening the page needs a non-empty titleUrl.
        countdownArea.setOnClickListener(this);
        replaceSpace = findViewById(R.id.replace_space);
    }

    @Override
    public void setEntity(FirstpageNodeEntity entity) {
        super.setEntity(entity);
        if (entity == null) {
            return;
        }

        // parseData returns null for empty data, which makes loadCountdownImages return false and
        // keeps the banner hidden.
        countdownModel = parseData(entity.data);
        // Because && short-circuits, the images are fetched only when the current time is inside
        // the start-end window.
        setmCountdownVisiblity(isNeedShowCountdown(entity) && loadCountdownImages());
    }

    public void setmCountdownVisiblity(boolean mCountdownVisiblity) {
        if (mCountdownVisiblity) {
            countdownArea.setVisibility(VISIBLE);
            replaceSpace.setVisibility(GONE);
            updateTextColor();
            startCountdown();
        } else {
            // Removing the pending tick stops the hidden banner from counting down in the
            // background.
            mHandler.removeMessages(0);
            countdownArea.setVisibility(GONE);
            replaceSpace.setVisibility(VISIBLE);
        }
    }

    private void startCountdown() {
        long currentTime = getCurrentTimeStamp();
        // endTime is in seconds, so it is converted to milliseconds. The long literal keeps the
        // product from overflowing int.
        long endTime = entity.endTime * 1000L;
        long suplusTime = endTime - currentTime;

        AppLog.logInfo(TAG, "endtime:" + endTime + ",currentTime:" + currentTime + ",surplusTime:" + suplusTime);

        // Any earlier tick is cleared first, so repeated calls from setEntity, onForeground or
        // bitmap arrival never run two chains that each subtract a second.
        mHandler.removeMessages(0);
        if (suplusTime > 0) {
            Message message = Message.obtain();
            message.what = 0;
            message.obj = suplusTime;
            mHandler.sendMessageDelayed(message, 1000);
        }
        // The first value is shown at once. A non-positive remainder shows 0 0 0, because integer
        // division truncates toward zero (e.g. -500/1000 = 0), and then the banner hides.
        updateTime(suplusTime);
    }

    private void updateTime(long surplusTime){
        // Worked example for 3,725,000 ms: 1 hour; 125,000 % 3,600,000 / 60,000 gives 2 minutes;
        // 5,000 / 1000 gives 5 seconds. Hours are not wrapped at 24, so two days shows 48.
        long hours = surplusTime / (1000 * 60 * 60);
        long minutes = (surplusTime % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (surplusTime % (1000 * 60)) / 1000;
        refreshTimeText(surplusTime, (int) hours, (int) minutes, (int) seconds);
    }


    private void refreshTimeText(long surplusTime, int hours, int mins, int seconds) {
        AppLog.logInfo(TAG, "hours:" + hours + ",mintes:" + mins + ",second:" + seconds);

        // The numbers are shown without zero padding, e.g. "5" rather than "05".
        hoursNumberText.setText(String.valueOf(hours));
        minuteNumberText.setText(String.valueOf(mins));
        secondNumberText.setText(String.valueOf(seconds));

        if (surplusTime <= 0) {
            setmCountdownVisiblity(false);
        }
    }

    /**
     * The no-argument Handler uses the Looper of the thread that constructs the view, so the ticks
     * and posted work run on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                long surplusTime = (long) msg.obj;
                AppLog.logInfo(TAG, "surplusTime:" + surplusTime);
                if (surplusTime > 0) {
                    // The next tick is queued before updateTime. When the value reaches 0 (e.g.
                    // 1000 becomes 0), updateTime hides the banner, and removeMessages(0) also
                    // cancels the tick just queued.
                    long updatedSurplusTime = surplusTime - 1000;
                    Message message = Message.obtain();
                    message.what = 0;
                    message.obj = updatedSurplusTime;
                    mHandler.sendMessageDelayed(message, 1000);
                    updateTime(updatedSurplusTime);
                }
            }
        }
    };

    @Override
    public void onBitmapDownloadComplete() {
        if (mHandler == null) {
            return;
        }
        // Posting moves the re-check onto the handler's thread instead of running it inside the
        // download callback.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setmCountdownVisiblity(isNeedShowCountdown(entity) && loadCountdownImages());
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == countdownArea) {
            String url = entity.titleUrl;
            String name = entity.title;
            if (!TextUtils.isEmpty(url)) {
                reportClick(url);
                // 2804 is passed here and also used as the default web id in reportClick.
                ClientHtmlJump.openUrl(url, name, 2804);
            }
        }
    }

    /**
     * Loads the background images; returns whether the countdown can be shown with them.
     */
    private boolean loadCountdownImages() {
        // Returns true only when the down image has loaded and the up image is either not
        // configured or loaded. A configured but missing up image hides that view and returns
        // false.
        if (countdownModel == null) {
            return false;
        }
        Bitmap downBitmap = null;
        boolean result;
        AppLog.logInfo(TAG, "downImageUrl: " + countdownModel.downImageUrl);
        if (!TextUtils.isEmpty(countdownModel.downImageUrl)) {
            // Passing this means onBitmapDownloadComplete re-runs the visibility check once a
            // missing bitmap arrives.
            downBitmap = FirstpageBitmapManager.getInstance().get(getContext(), countdownModel.downImageUrl, this, true);
        }
        if (downBitmap != null && !downBitmap.isRecycled()) {
            downBgImage.setImageBitmap(scaleToWindowWidth(downBitmap));
            result = true;
        } else {
            result = false;
        }
        AppLog.logInfo(TAG, "upImageUrl: " + countdownModel.upImageUrl);
        if (!TextUtils.isEmpty(countdownModel.upImageUrl)) {
            Bitmap uBitmap = FirstpageBitmapManager.getInstance().get(getContext(), countdownModel.upImageUrl, this, true);
            if (uBitmap != null && !uBitmap.isRecycled()) {
                upBgImage.setVisibility(VISIBLE);
                upBgImage.setImageBitmap(scaleToWindowWidth(uBitmap));
            } else {
                if (uBitmap == null && !TextUtils.isEmpty(countdownModel.upImageUrl)) {
                    upBgImage.setVisibility(GONE);
                    result = false;
                }
            }
        } else {
            upBgImage.setVisibility(GONE);
        }
        return result;
    }

    /**
     * Scales uniformly to the window width. For example, a 540px bitmap on a 1080px window gets
     * ratio 2.0, and its height doubles too. When a new bitmap is created, the source is recycled,
     * so callers must not reuse it; this is why isRecycled is checked before use.
     */
    private Bitmap scaleToWindowWidth(Bitmap bitmap) {
        int windowWidth = HexinUtils.getWindowWidth();
        if (windowWidth != bitmap.getWidth()) {
            float ratio = (float) windowWidth / bitmap.getWidth();
            Matrix matr = new Matrix();
            matr.postScale(ratio, ratio);
            Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matr, true);
            if (b != bitmap) {
                bitmap.recycle();
            }
            return b;
        }
        return bitmap;
    }


    /**
     * These overrides do nothing: the view gets its data only through setEntity.
     */
    @Override
    protected void loadContent(FirstpageNodeEntity entity, NodeDataListener listener) {
        return;
    }

    @Override
    protected void requestAds(FirstpageNodeEntity entity, NodeDataListener listener) {
        return;
    }

    @Override
    protected void onContentUpdate(Object data) {
        return;
    }


    public void updateTextColor() {

        if (countdownModel == null) {
            return;
        }

        setTimeColor(countdownModel.timeColor);
        setTimeUnitColor(countdownModel.unitColor);
    }


    public void setTimeColor(String color) {
        // Black is the fallback, and Color.parseColor only sees strings that pass
        // checkColorFormat.
        int colorValue = getResources().getColor(R.color.color_black);

        if (HexinUtils.checkColorFormat(color)) {
            colorValue = Color.parseColor(color);
        }

        hoursNumberText.setTextColor(colorValue);
        minuteNumberText.setTextColor(colorValue);
        secondNumberText.setTextColor(colorValue);
    }

    public void setTimeUnitColor(String color) {
        int colorValue = getResources().getColor(R.color.color_black);


        if (HexinUtils.checkColorFormat(color)) {
            colorValue = Color.parseColor(color);
        }


        // The unit colour also applies to the name text.
        nameText.setTextColor(colorValue);
        hoursUnitText.setTextColor(colorValue);
        minuteUnitText.setTextColor(colorValue);
        secondUnitText.setTextColor(colorValue);


    }


    static class CountdownModel {
        String unitColor = null;
        String timeColor = null;
        String upImageUrl = null;
        String downImageUrl = null;

        @Override
        public String toString() {
            return "CountdownModel{" +
                    "unitColor='" + unitColor + '\'' +
                    ", timeColor='" + timeColor + '\'' +
                    ", upImageUrl='" + upImageUrl + '\'' +
                    ", downImageUrl='" + downImageUrl + '\'' +
                    '}';
        }
    }


    public CountdownModel parseData(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // The model is created before parsing. Malformed JSON therefore still returns a non-null
        // model with null fields, which loadCountdownImages treats as "no images". Missing keys
        // become empty strings through optString.
        CountdownModel model = null;
        try {
            model = new CountdownModel();
            JSONObject jo = new JSONObject(content);
            model.unitColor = jo.optString("constanttextcolor");
            model.timeColor = jo.optString("vartextcolor");
            model.upImageUrl = jo.optString("upimgurl");
            model.downImageUrl = jo.optString("downimgurl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.logInfo(TAG, model.toString());

        return model;
    }

    private void reportClick(String url) {
        // tjId fills the tracking key. When the URL yields no web id, 2804 is used.
        BehaviorTracker.report(String.format("shouye_daojishi.%s", entity.tjId) , new CbasJumpPageModel(ClientHtmlJump.getWebIdOrDefault(url, String.valueOf(2804)), null, entity.webRsId), false, "8");
    }

    public long getCurrentTimeStamp() {
        // A positive stored value is added to elapsedRealtime (milliseconds since boot), which
        // does not change when the device clock is changed. A value of zero or less falls back to
        // System.currentTimeMillis.
        long timeStamp = SharedPrefs.getLong("sp_name_save_daojishi", "sp_key_daojishi");
        long currentTimeStamp = SystemClock.elapsedRealtime() + timeStamp;
        AppLog.logInfo(TAG, "startMachineTime: " + timeStamp + ",getCurrentTimeStamp:" + currentTimeStamp);
        if (timeStamp <= 0) {
            currentTimeStamp = System.currentTimeMillis();
        }
        return currentTimeStamp;
    }

    @Override
    public void onRemove() {
        super.onRemove();
    }

    public boolean isNeedShowCountdown(FirstpageNodeEntity entity) {
        if (entity == null) {
            return false;
        }
        // Both bounds are inclusive. For example, start 100 s and end 200 s show the banner for
        // current times from 100,000 to 200,000 ms.
        return getCurrentTimeStamp() >= entity.startTime * 1000L && getCurrentTimeStamp() <= entity.endTime * 1000L;
    }

    @Override
    public void onBackground() {
        super.onBackground();
        // The image views are cleared and the ticks stopped. onForeground reloads the images
        // through loadCountdownImages.
        upBgImage.setImageBitmap(null);
        downBgImage.setImageBitmap(null);
        setmCountdownVisiblity(false);
    }

    @Override
    public void onForeground() {
        super.onForeground();
        // The window is checked again on return, so a countdown that expired while in the
        // background stays hidden.
        setmCountdownVisiblity(isNeedShowCountdown(entity) && loadCountdownImages());
    }
}
