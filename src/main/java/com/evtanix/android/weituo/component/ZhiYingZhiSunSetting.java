/*
 * Shows one take-profit/stop-loss (止盈止损) order for a held futures position and lets the user
 * create or modify it. The caller hands in the position model through parseRuntimeParam. On
 * foreground the view queries the holdings and the existing orders. Each reply is posted to the
 * main-thread handler, where it refreshes the open price and recomputes the lot cap that the lots
 * watcher enforces. Watchers on the three inputs reject bad entries and keep the profit and loss
 * tips current. Save runs validateInput, builds a condition string and parameters, and sends them
 * through a reused save client whose reply comes back to the handler as message 1.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.util.HexinUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HoldingParser;
import unnamed.ServerTimeManager;
import unnamed.ClientInstanceRegistry;
import unnamed.ComponentLifecycle;
import unnamed.DataRequester;
import unnamed.ToastUtils;
import unnamed.KeyboardInputHelper;
import unnamed.SoftKeyboard;
import unnamed.TradeUtil;
import unnamed.UserInfo;
import unnamed.FuturesDataManager;
import unnamed.WeituoAccount;
import unnamed.WeituoAccountManager;
import unnamed.ZhiYingZhiSunManager;
import unnamed.HoldingItem;
import unnamed.ZhiYingZhiSunModel;
import unnamed.PriorityStockAction;
import unnamed.ActionArgs;
import unnamed.ResponseData;
import unnamed.BinaryMessage;
import unnamed.MessageStruct;
import unnamed.DateUtils2;
import unnamed.LogUtil;
import unnamed.BehaviorTracker;

/**
 * 止盈止损设置
 */
public class ZhiYingZhiSunSetting extends LinearLayout implements ComponentLifecycle, View.OnClickListener, DataRequester {
    /** 单位：手 */
    private final String handUnit = "\u624b";
    /** 单位：单 */
    private final String orderUnit = "\u5355";
    private final int typeCode = 1;
    private final int[] presetValues = new int[] { 55, 4, 10 };
    /** 持仓列表 */
    private List<HoldingItem> holdings = new ArrayList<HoldingItem>();
    /** 止盈止损头寸信息列表 */
    private List<ZhiYingZhiSunModel> positions = new ArrayList<ZhiYingZhiSunModel>();

    /**
     * Header labels. Name, code and direction come from the model; the open price comes from the
     * matching holding, the lot cap from updateShoushuFromPositions, and the latest price from the
     * quote reply in receive.
     */
    private TextView metalNameView;
    private TextView metalCodeView;
    private TextView kaiCangJunJiaView;
    private TextView maxVolumeView;
    private TextView zuiXinJiaView;
    private TextView duoKongView;

    private Button saveButton;

    /**
     * Validity choice. The pair is kept exclusive by their own listeners in initViews, and on save
     * the checked state becomes day type "1" or "7".
     */
    private RadioButton currentTradeDayRadio;
    private RadioButton sevenNatureDayRadio;

    /**
     * Lots input. Its value is capped by the model's max volume and multiplies the totals shown in
     * both price tips, so editing it refreshes those tips.
     */
    private EditText shoushuEdit;
    private TextView shoushuTipView;

    private EditText zhiYingJiaEdit;
    private TextView zhiYingJiaTipView;

    private EditText zhiSunJiaEdit;
    private TextView zhiSunJiaTipView;

    /**
     * End date picker. Its text is in yyyy-MM-dd form and is converted to yyyyMMdd when the order
     * is submitted.
     */
    private DatePickerTextView endTimeView;

    /**
     * Position being edited, set only by parseRuntimeParam. Until then most helpers return early
     * or return defaults, and validateInput refuses to save. A blank item id on it means a new
     * order; otherwise the order with that id is being modified.
     */
    private ZhiYingZhiSunModel model;

    /**
     * Custom keyboard helper. initKeyboard builds it on foreground and onBackground drops it, so
     * each return to the page can rebuild it.
     */
    private KeyboardInputHelper keyboard;

    /**
     * Both clients are created on first use and then reused; onRemove releases their instance ids
     * along with this view's.
     */
    private ZhiYingZhiSunSaveClient saveClient;
    private ZhiYingZhiSunQueryClient queryClient;

    private final int defaultMode = 1;

    public ZhiYingZhiSunSetting(Context context) {
        super(context);
    }

    public ZhiYingZhiSunSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPageFinishInflate() {

    }

    /**
     * initViews must run before applyTheme, because applyTheme colors views held in the fields
     * that initViews fills.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        applyTheme();
    }

    private void initViews() {
        metalNameView = (TextView) findViewById(R.id.metalNameTextView);
        metalCodeView = (TextView) findViewById(R.id.metalCodeTextView);
        kaiCangJunJiaView = (TextView) findViewById(R.id.kaiCangJunJiaValueTextView);
        maxVolumeView = (TextView) findViewById(R.id.maxVolumeValueTextView);
        zuiXinJiaView = (TextView) findViewById(R.id.zuiXinJiaValueTextView);
        duoKongView = (TextView) findViewById(R.id.duoKongValueTextView);

        saveButton = (Button) findViewById(R.id.saveBtn);
        saveButton.setOnClickListener(this);

        currentTradeDayRadio = (RadioButton) findViewById(R.id.currentTradeDayRadioBtn);
        // The current trading day is the default choice until parseRuntimeParam says otherwise.
        currentTradeDayRadio.setChecked(true);
        // The two buttons are paired by hand. Checking either one unchecks the other, so at most
        // one stays checked. An unchecked event does nothing, so the nested setChecked(false) call
        // does not bounce back.
        currentTradeDayRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sevenNatureDayRadio.setChecked(false);
                }
            }
        });
        sevenNatureDayRadio = (RadioButton) findViewById(R.id.sevenNatureDayRadioBtn);
        sevenNatureDayRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    currentTradeDayRadio.setChecked(false);
                }
            }
        });

        shoushuEdit = (EditText) findViewById(R.id.shoushuEditText);
        shoushuEdit.addTextChangedListener(new TextWatcher() {
            // Holds the field text from just before each edit, so afterTextChanged can roll back
            // an entry above the cap.
            String previousText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String arg0 = s.toString();
                // The cap is read from the model on every edit, so a cap recomputed by a later
                // query reply applies at once. A cap of -1 skips the check and keeps any entry.
                String maxVolume = model.getMaxVolume() + "";
                if (maxVolume.equals("-1")) {
                    return;
                }
                // Only numeric input is compared. With a cap of 5, typing 7 restores the previous
                // text, moves the cursor to the end and toasts the cap. Typing 3 keeps the entry
                // and refreshes both price tips, whose totals scale with the lot count.
                if (HexinUtils.isNumerical(arg0, maxVolume)) {
                    double maxV = Double.valueOf(maxVolume);
                    double inputV = Double.valueOf(arg0);
                    if (inputV > maxV) {
                        // This setText re-enters the watcher with the restored text before the
                        // toast is shown.
                        shoushuEdit.setText(previousText);
                        shoushuEdit.setSelection(shoushuEdit.getText().length());
                        String tip = String.format(getResources().getString(R.string.input_shoushu_tip), maxVolume);
                        ToastUtils.show(getContext(), tip);
                    } else {
                        // 动态更新止盈和止损提示文本
                        updateZhiYingTip(getZhiYingJiaText());
                        updateZhiSunTip(getZhiSunJiaText());
                    }
                }
            }
        });
        shoushuTipView = (TextView) findViewById(R.id.shoushuTipTextView);

        zhiYingJiaEdit = (EditText) findViewById(R.id.zhiyingjiaEditText);
        zhiYingJiaEdit.addTextChangedListener(new TextWatcher() {
            String previousText;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                String arg0 = s.toString();
                // indexOfPoint returns -1 when the text has no decimal point; every check below
                // relies on that value.
                int pointIndex = TradeUtil.indexOfPoint(arg0);
                /**
                 * 合约为Ag(T+D)时,止盈价只能为整数
                 */
                if (isAgTD() && pointIndex != -1) {
                    // If the text before the edit also had a point, it is cleared too, so the
                    // rollback cannot bring a decimal back. For example, "12" edited to "12."
                    // restores "12", but a prefilled "12.5" edited to "12.55" empties the field.
                    if (!TextUtils.isEmpty(previousText) && TradeUtil.indexOfPoint(previousText) != -1) {
                        previousText = "";
                    }

                    setZhiYingJiaText(previousText);
                    String tipText = getContext().getResources().getString(R.string.price_must_integer);
                    ToastUtils.showWithDuration(getContext(), tipText, 4000, 0);
                    return;
                }
                // A lone "." is rewritten as "0.". The nested watcher run handles "0.", while this
                // run goes on with "." (point at index 0, no decimals), so it passes the check
                // below and refreshes the tip from the field.
                if (arg0.equals(".")) {
                    setZhiYingJiaText("0.");
                }

                /**
                 * 当输入的止盈价最多只能输入两位小数
                 */
                if (pointIndex != -1 && arg0.length() - 1 - pointIndex > 2) {
                    // The count of digits after the point is length minus one minus the point
                    // index. "3.456" gives 5 - 1 - 1 = 3, which is over the limit of two, so the
                    // field reverts to its text before this edit and the tip is not refreshed.
                    setZhiYingJiaText(previousText);
                    String tipText = getContext().getResources().getString(R.string.zhiyingzhisun_price_max_decimal_places);
                    ToastUtils.showWithDuration(getContext(), tipText, 4000, 0);
                    return;
                }

                // Reads the field again instead of using arg0, so the tip reflects any text set
                // above, such as "0.".
                updateZhiYingTip(getZhiYingJiaText());
            }
        });
        zhiYingJiaTipView = (TextView) findViewById(R.id.zhiyingjiaTipTextView);

        zhiSunJiaEdit = (EditText) findViewById(R.id.zhisunjiaEditText);
        zhiSunJiaEdit.addTextChangedListener(new TextWatcher() {
            String previousText;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Works like the take-profit watcher: the same integer-only rule for Ag(T+D), the
                // same "." to "0." rewrite and the same two-decimal limit, ending with a refresh
                // of the stop-loss tip.
                String arg0 = s.toString();
                int pointIndex = TradeUtil.indexOfPoint(arg0);
                /**
                 * 合约为Ag(T+D)时,止损价只能为整数
                 */
                if (isAgTD() && pointIndex != -1) {
                    // As in the take-profit field, a decimal text from before the edit is cleared,
                    // so the rollback leaves no decimal for Ag(T+D).
                    if (!TextUtils.isEmpty(previousText) && TradeUtil.indexOfPoint(previousText) != -1) {
                        previousText = "";
                    }

                    setZhiSunJiaText(previousText);
                    String tipText = getContext().getResources().getString(R.string.price_must_integer);
                    ToastUtils.showWithDuration(getContext(), tipText, 4000, 0);
                    return;
                }
                if (arg0.equals(".")) {
                    setZhiSunJiaText("0.");
                }

                /**
                 * 当输入的止损价最多只能输入两位小数
                 */
                if (pointIndex != -1 && arg0.length() - 1 - pointIndex > 2) {
                    setZhiSunJiaText(previousText);
                    String tipText = getContext().getResources().getString(R.string.zhiyingzhisun_price_max_decimal_places);
                    ToastUtils.showWithDuration(getContext(), tipText, 4000, 0);
                    return;
                }

                updateZhiSunTip(getZhiSunJiaText());
            }
        });
        zhiSunJiaTipView = (TextView) findViewById(R.id.zhisunjiaTipTextView);

        endTimeView = (DatePickerTextView) findViewById(R.id.endTimeDatePickerTextView);
        endTimeView.setTag(getResources().getString(R.string.expire_date));
        endTimeView.setType(DatePickerTextView.TYPE_ZHIYINGZHISUN);
    }

    /**
     * Each ThemeManager lookup resolves a color pair or drawable for the active theme. Labels
     * without fields are found by id here; the others reuse the fields from initViews.
     */
    private void applyTheme() {
        setBackgroundColor(ThemeManager.getColor(R.color.color_e5e5e5_212125));

        int backgroundColor = ThemeManager.getColor(R.color.color_f5f5f5_27272c);
        int editTextColor = ThemeManager.getColor(R.color.color_000000_ffae00);

        int blackColor = ThemeManager.getColor(R.color.color_000000_ffffff);
        int hintColor = ThemeManager.getColor(R.color.textcolor_light_999999_666666);
        int shoushuTipColor = ThemeManager.getColor(R.color.textcolor_dark_333333_dddddd);

        metalNameView.setTextColor(editTextColor);
        metalCodeView.setTextColor(editTextColor);

        ((TextView) findViewById(R.id.kaiCangJunJiaTextView)).setTextColor(blackColor);
        kaiCangJunJiaView.setTextColor(blackColor);
        ((TextView) findViewById(R.id.maxVolumeTextView)).setTextColor(blackColor);
        maxVolumeView.setTextColor(blackColor);
        ((TextView) findViewById(R.id.zuixinTextView)).setTextColor(blackColor);
        zuiXinJiaView.setTextColor(blackColor);
        ((TextView) findViewById(R.id.chiyouTextView)).setTextColor(blackColor);

        findViewById(R.id.shoushuLayout).setBackgroundColor(backgroundColor);
        ((TextView) findViewById(R.id.shoushuTextView)).setTextColor(ThemeManager
                .getColor(R.color.textcolor_dark_000000_dddddd));
        ((EditText) findViewById(R.id.shoushuEditText)).setTextColor(blackColor);
        ((EditText) findViewById(R.id.shoushuEditText)).setHintTextColor(hintColor);
        ((TextView) findViewById(R.id.shoushuTipTextView)).setTextColor(shoushuTipColor);

        findViewById(R.id.zhiyingjiaLayout).setBackgroundColor(backgroundColor);
        ((TextView) findViewById(R.id.zhiyingjiaTextView)).setTextColor(ThemeManager
                .getColor(R.color.textcolor_dark_000000_dddddd));
        ((EditText) findViewById(R.id.zhiyingjiaEditText)).setTextColor(blackColor);
        ((EditText) findViewById(R.id.zhiyingjiaEditText)).setHintTextColor(hintColor);
        ((TextView) findViewById(R.id.zhiyingjiaTipTextView)).setTextColor(shoushuTipColor);

        findViewById(R.id.zhisunjiaLayout).setBackgroundColor(backgroundColor);
        ((TextView) findViewById(R.id.zhisunjiaTextView)).setTextColor(ThemeManager
                .getColor(R.color.textcolor_dark_000000_dddddd));
        ((EditText) findViewById(R.id.zhisunjiaEditText)).setTextColor(blackColor);
        ((EditText) findViewById(R.id.zhisunjiaEditText)).setHintTextColor(hintColor);
        ((TextView) findViewById(R.id.zhisunjiaTipTextView)).setTextColor(shoushuTipColor);

        findViewById(R.id.endTimeLayout).setBackgroundColor(backgroundColor);
        ((TextView) findViewById(R.id.endTimeTipTextView)).setTextColor(ThemeManager
                .getColor(R.color.textcolor_dark_000000_dddddd));
        ((TextView) findViewById(R.id.endTimeDatePickerTextView)).setTextColor(ThemeManager
                .getColor(R.color.textcolor_dark_333333_dddddd));
        ((TextView) findViewById(R.id.endTimeDatePickerTextView)).setBackgroundResource(ThemeManager
                .getDrawableRes(R.drawable.shape_zhiyingzhisun_expiredate_textview));
        ((TextView) findViewById(R.id.endTimeTextView)).setTextColor(ThemeManager
                .getColor(R.color.textcolor_light_666666_aaaaaa));

        ((Button) findViewById(R.id.saveBtn)).setBackgroundResource(ThemeManager
                .getDrawableRes(R.drawable.selector_confirm_btn));
        ((Button) findViewById(R.id.saveBtn)).setTextColor(ThemeManager.getColorStateList(getContext(),
                R.color.selector_confirm_btn_textcolor));
        ((TextView) findViewById(R.id.mianZeShengMingTextView)).setTextColor(ThemeManager
                .getColor(R.color.textcolor_hint_aaaaaa_666666));
    }

    /**
     * Setting the text fires the field's watcher again, and the cursor is then put at the end so
     * that further typing appends.
     */
    private void setZhiYingJiaText(String text) {
        zhiYingJiaEdit.setText(text);
        zhiYingJiaEdit.setSelection(zhiYingJiaEdit.getText().length());
    }

    /**
     * Returns the live field text; the tip updates and the condition builder read it through this
     * method or directly from the field.
     */
    private String getZhiYingJiaText() {
        return zhiYingJiaEdit.getText().toString();
    }

    private void setZhiSunJiaText(String text) {
        zhiSunJiaEdit.setText(text);
        zhiSunJiaEdit.setSelection(zhiSunJiaEdit.getText().length());
    }

    private String getZhiSunJiaText() {
        return zhiSunJiaEdit.getText().toString();
    }

    /**
     * Exact, case-sensitive match on the model's code. With no model the integer-only price rule
     * is off.
     */
    private boolean isAgTD() {
        if (model == null) {
            return false;
        }

        if ("Ag(T+D)".equals(model.getCode())) {
            return true;
        }

        return false;
    }

    /**
     * Bases the default date on server time, not the device clock. The manager setting chooses
     * today or the next calendar day, and Calendar.add moves the last day of a month on to the
     * first of the next.
     */
    private void setDefaultEndTime() {
        long serverTime = ServerTimeManager.INSTANCE.getServerTimeMillis();
        if (ZhiYingZhiSunManager.isDefaultExpireToday()) {
            // 默认为当日
            endTimeView.setTime(new Date(serverTime), DateUtils2.DATE_FORMAT);
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(serverTime));
            calendar.add(Calendar.DATE, 1);
            endTimeView.setTime(calendar.getTime(), DateUtils2.DATE_FORMAT);
        }
    }

    /**
     * 获取开仓均价
     */
    private String getKaiCangJunJia() {
        // Returns "" when there is no model; every caller passes the result through
        // HexinUtils.isNumerical before parsing it.
        if (model == null) {
            return "";
        }

        return model.getOpenPrice();
    }

    /**
     * 是否持多仓
     */
    private boolean isLongPosition() {
        // Without a model this reports a short position, so the tips and checks then use the
        // short-side wording.
        if (model == null) {
            return false;
        }
        return model.isDuo();
    }

    /**
     * 根据止盈价更新止盈提示文本
     * 
     * @param zhiYingJiaText 用户输入的止盈价
     */
    private void updateZhiYingTip(String zhiYingJiaText) {
        // For a long position, a take-profit above the open price shows the per-unit gain and the
        // total from calcProfitText, with the total shown in red. Otherwise, or when either value
        // is not numeric, a hint says the price must be above the open price. Short positions use
        // the opposite side. Example: long, open 4000, take-profit 4050 gives 50.00 per unit.
        String kaiCangJunJiaText = getKaiCangJunJia();
        if (HexinUtils.isNumerical(zhiYingJiaText, kaiCangJunJiaText)) {
            double zhiYingJia = Double.parseDouble(zhiYingJiaText);
            double kaiCangJunJia = Double.parseDouble(kaiCangJunJiaText);
            if (isLongPosition()) {
                if (zhiYingJia > kaiCangJunJia) {
                    double yingli = zhiYingJia - kaiCangJunJia;
                    String yingli2 = calcProfitText(yingli);
                    String tipText = String.format(getContext().getString(R.string.zhiying_dayu_yingli_tip),
                            HexinUtils.formatDouble(yingli, 2), yingli2);
                    zhiYingJiaTipView.setText(HexinUtils.spanText(tipText, yingli2,
                            HexinUtils.getTransformedColor(Color.RED, getContext())));
                } else {
                    zhiYingJiaTipView.setText(String.format(getResources().getString(R.string.zhiying_dayu_tip),
                            kaiCangJunJiaText));
                }
            } else {
                if (zhiYingJia < kaiCangJunJia) {
                    double yingli = kaiCangJunJia - zhiYingJia;
                    String yingli2 = calcProfitText(yingli);
                    String tipText = String.format(getContext().getString(R.string.zhiying_xiaoyu_yingli_tip),
                            HexinUtils.formatDouble(yingli, 2), yingli2);
                    zhiYingJiaTipView.setText(HexinUtils.spanText(tipText, yingli2,
                            HexinUtils.getTransformedColor(Color.RED, getContext())));
                } else {
                    zhiYingJiaTipView.setText(String.format(getResources().getString(R.string.zhiying_xiaoyu_tip),
                            kaiCangJunJiaText));
                }
            }
        } else {
            if (isLongPosition()) {
                zhiYingJiaTipView.setText(String.format(getResources().getString(R.string.zhiying_dayu_tip),
                        kaiCangJunJiaText));
            } else {
                zhiYingJiaTipView.setText(String.format(getResources().getString(R.string.zhiying_xiaoyu_tip),
                        kaiCangJunJiaText));
            }
        }
    }

    private void updateZhiSunTip(String zhiSunJiaText) {
        // Loss version of updateZhiYingTip. A long stop must sit below the open price and a short
        // stop above it, and the total is shown in green. Example: short, open 4000, stop 4030
        // gives a loss of 30.00 per unit.
        String kaiCangJunJiaText = getKaiCangJunJia();
        if (HexinUtils.isNumerical(zhiSunJiaText, kaiCangJunJiaText)) {
            double zhiSunJia = Double.parseDouble(zhiSunJiaText);
            double kaiCangJunJia = Double.parseDouble(kaiCangJunJiaText);

            if (isLongPosition()) {
                if (zhiSunJia < kaiCangJunJia) {
                    double sunshi = kaiCangJunJia - zhiSunJia;
                    String sunshi2 = calcProfitText(sunshi);
                    String tipText = String.format(getContext().getString(R.string.zhisun_xiaoyu_sunshi_tip),
                            HexinUtils.formatDouble(sunshi, 2), sunshi2);
                    zhiSunJiaTipView.setText(HexinUtils.spanText(tipText, sunshi2,
                            HexinUtils.getTransformedColor(Color.GREEN, getContext())));
                } else {
                    zhiSunJiaTipView.setText(String.format(getResources().getString(R.string.zhisun_xiaoyu_tip),
                            kaiCangJunJiaText));
                }
            } else {
                if (zhiSunJia > kaiCangJunJia) {
                    double sunshi = zhiSunJia - kaiCangJunJia;
                    String sunshi2 = calcProfitText(sunshi);
                    String tipText = String.format(getContext().getString(R.string.zhisun_dayu_sunshi_tip),
                            HexinUtils.formatDouble(sunshi, 2), sunshi2);
                    zhiSunJiaTipView.setText(HexinUtils.spanText(tipText, sunshi2,
                            HexinUtils.getTransformedColor(Color.GREEN, getContext())));
                } else {
                    zhiSunJiaTipView.setText(String.format(getResources().getString(R.string.zhisun_dayu_tip),
                            kaiCangJunJiaText));
                }
            }
        } else {
            if (isLongPosition()) {
                zhiSunJiaTipView.setText(String.format(getResources().getString(R.string.zhisun_xiaoyu_tip),
                        kaiCangJunJiaText));
            } else {
                zhiSunJiaTipView.setText(String.format(getResources().getString(R.string.zhisun_dayu_tip),
                        kaiCangJunJiaText));
            }
        }
    }

    /**
     * 计算盈利或亏损文本
     * 
     * @param profit 价差
     */
    private String calcProfitText(double profit) {
        // Returns null when there is no model, when the contract has no numeric trade unit in
        // FuturesDataManager, or when the lots field is not numeric. The tip methods pass that
        // result into their text without checking it.
        if (model == null) {
            return null;
        }

        FuturesDataManager.FuturesDataModel contractse = FuturesDataManager.getInstance().getModel(model.getCode());
        if (contractse == null || !HexinUtils.isNumerical(contractse.getTradeUnit())) {
            return null;
        }

        String shoushuStr = shoushuEdit.getText().toString();
        if (!HexinUtils.isNumerical(shoushuStr)) {
            return null;
        }
        double shoushu = Double.parseDouble(shoushuStr);
        double mmdw = Double.parseDouble(contractse.getTradeUnit());

        // The total is the price difference times lots times the contract's trade unit.
        // Example: 2.5 × 3 lots × 1000 = 7500.00.
        double totalProfit = profit * shoushu * mmdw;

        return HexinUtils.formatDouble(totalProfit, 2);
    }

    @Override
    public void onClick(View v) {
        // Only the save button is handled. The keyboard is closed first, and nothing is sent
        // unless validateInput passes.
        int viewId = v.getId();
        if (viewId == R.id.saveBtn) {
            hideKeyboard();
            if (validateInput()) {
                trackSave();// 添加保存按钮统计

                String zhiYingJia = zhiYingJiaEdit.getText().toString();
                String zhiSunJia = zhiSunJiaEdit.getText().toString();
                JSONObject condition = new JSONObject();
                StringBuilder builder = new StringBuilder();
                // Names the price fields by direction. A long position puts the take-profit under
                // f108 and the stop under f109; a short one swaps them. When both are given they
                // are joined by " or ". Example: long with 4050 and 3950 gives "f108(4050) or
                // f109(3950)". validateInput ensures at least one price is present.
                if (!TextUtils.isEmpty(zhiYingJia) && !TextUtils.isEmpty(zhiSunJia)) {
                    builder.append(model.isDuo() ? "f108" : "f109").append("(").append(zhiYingJia).append(")");
                    builder.append(" or ").append(model.isDuo() ? "f109" : "f108").append("(").append(zhiSunJia)
                            .append(")");

                } else if (!TextUtils.isEmpty(zhiYingJia)) {
                    builder.append(model.isDuo() ? "f108" : "f109").append("(").append(zhiYingJia).append(")");
                } else if (!TextUtils.isEmpty(zhiSunJia)) {
                    builder.append(model.isDuo() ? "f109" : "f108").append("(").append(zhiSunJia).append(")");
                }
                // A JSONException here is only logged, so the request still goes out with whatever
                // keys were put.
                try {
                    condition.put("code", model.getCode());
                    condition.put("condition", builder.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Converts the picker's display pattern into the yyyyMMdd form used in the
                // request.
                String endTime = DateUtils2.convertDatePattern(endTimeView.getText().toString(), "yyyy-MM-dd", "yyyyMMdd");
                // Day type follows the radio pair: the current trading day gives "1", and anything
                // else gives "7".
                String dayType = currentTradeDayRadio.isChecked() ? "1" : "7";
                // amendInfo bundles the direction, open price, day type, both raw price texts and
                // the model's extra info, built by the manager.
                String amendInfo = ZhiYingZhiSunManager.buildAmendInfo(model.getDirection(), model.getOpenPrice(), dayType, zhiYingJiaEdit.getText()
                        .toString(), zhiSunJiaEdit
                        .getText().toString(), model.getExtraInfo());

                String useFlag = "new";
                String id = null;
                // A blank item id files a new order under the signed-in user's id. Otherwise the
                // existing item is modified under the user id stored on the model.
                if (TextUtils.isEmpty(model.getItemId())) {
                    useFlag = "new";
                    id = MiddlewareProxy.getUserId();
                } else {
                    useFlag = "modify";
                    id = model.getUserId();
                }

                // Arguments follow submitZhiYingZhiSun's parameter order. The direction flag is
                // "1" for long and "0" for short, the lot count is sent as typed, and the fixed
                // strings fill the exchange, flag, position, close and type slots.
                submitZhiYingZhiSun(useFlag,
                                                        model.getItemId(),
                                                        id,
                                                        ZhiYingZhiSunManager.getInstance().getFundAccount(),
                                                        model.getCode(),
                                                        "102",
                                                        model.isDuo() ? "1" : "0",
                                                        "1",
                                                        shoushuEdit.getText()
                                                                .toString(),
                                                        "16",
                                                        "1",
                                                        "1",
                                                        condition,
                                                        "0",
                                                        endTime,
                                                        amendInfo
                );
            }
        }
    }

    /**
     * Records the save tap for behaviour statistics before the request is built.
     */
    private void trackSave(){
        BehaviorTracker.logPageToggle("baocun",true);
    }

    /**
     * Last error text from the holdings query. validateInput shows it instead of the generic
     * data-error toast, and loadHoldings clears it before each new query.
     */
    private String errorMessage;

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: a model with a cap
     * of 0 or more, lots entered, lots of at least 1, at least one price, then each given price on
     * the correct side of the open price.
     */
    private boolean validateInput() {
        if (model == null || model.getMaxVolume() < 0) {
            if (errorMessage != null) {
                ToastUtils.showText(errorMessage);
            } else {
                ToastUtils.showText(getResources().getString(R.string.zhiyingzhisun_data_error));
            }
            return false;
        }

        if (TextUtils.isEmpty(shoushuEdit.getText())) {
            String tipText = getResources().getString(R.string.first_input_shoushu_tip);
            ToastUtils.show(getContext(), tipText);
            return false;
        }
        String shoushuStr = shoushuEdit.getText().toString();
        int tmpShouShu = 0;
        // Lots that do not parse as an int, such as "1.5", leave 0 here and fail the minimum check
        // below.
        try {
            tmpShouShu = Integer.parseInt(shoushuStr);
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
        }
        if (tmpShouShu < 1) {
            String tipText = getResources().getString(R.string.first_input_shoushu_min_tip);
            ToastUtils.show(getContext(), tipText);
            return false;
        }

        if (TextUtils.isEmpty(zhiYingJiaEdit.getText()) && TextUtils.isEmpty(zhiSunJiaEdit.getText())) {
            String tipText = getResources().getString(R.string.first_input_oneof_zhiyingjia_zhisunjia);
            ToastUtils.show(getContext(), tipText);
            return false;
        }
        String kaiCangJunJiaText = getKaiCangJunJia();
        String zhiYingJiaText = zhiYingJiaEdit.getText().toString();
        String zhiSunJiaText = zhiSunJiaEdit.getText().toString();

        // 止盈价和开仓均价比较
        if (HexinUtils.isNumerical(zhiYingJiaText, kaiCangJunJiaText)) {
            double zhiYingJia = Double.parseDouble(zhiYingJiaText);
            double kaiCangJunJia = Double.parseDouble(kaiCangJunJiaText);
            if (isLongPosition()) {
                if (zhiYingJia <= kaiCangJunJia) {
                    String tipText = String.format(getResources().getString(R.string.zhiying_dayu_tip),
                            kaiCangJunJiaText);
                    ToastUtils.show(getContext(), tipText);
                    return false;
                }
            } else {
                if (zhiYingJia >= kaiCangJunJia) {
                    String tipText = String.format(getResources().getString(R.string.zhiying_xiaoyu_tip),
                            kaiCangJunJiaText);
                    ToastUtils.show(getContext(), tipText);
                    return false;
                }
            }
        }

        // 止损价和开仓均价比较
        if (HexinUtils.isNumerical(zhiSunJiaText, kaiCangJunJiaText)) {
            double zhiSunJia = Double.parseDouble(zhiSunJiaText);
            double kaiCangJunJia = Double.parseDouble(kaiCangJunJiaText);
            if (isLongPosition()) {
                if (zhiSunJia >= kaiCangJunJia) {
                    String tipText = String.format(getResources().getString(R.string.zhisun_xiaoyu_tip),
                            kaiCangJunJiaText);
                    ToastUtils.show(getContext(), tipText);
                    return false;
                }
            } else {
                if (zhiSunJia <= kaiCangJunJia) {
                    String tipText = String.format(getResources().getString(R.string.zhisun_dayu_tip),
                            kaiCangJunJiaText);
                    ToastUtils.show(getContext(), tipText);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Both queries run each time the page comes to the foreground. Their replies arrive separately
     * and each one recomputes the cap, so whichever arrives last sees both lists.
     */
    @Override
    public void onForeground() {
        initKeyboard();
        loadHoldings();

        queryZhiYingZhiSun();
    }

    @Override
    public void onActivity() {
    }

    @Override
    public void onBackground() {
        // Dropping the reference makes initKeyboard build a new helper on the next foreground.
        keyboard = null;
    }

    @Override
    public void onRemove() {
        // Releases the instance ids of this view and of both clients; a client never created is
        // passed as null.
        ClientInstanceRegistry.releaseInstanceId(this);
        ClientInstanceRegistry.releaseInstanceId(saveClient);
        ClientInstanceRegistry.releaseInstanceId(queryClient);
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }

    /**
     * Loads the position to edit and ignores any other value type. The fields are set after the
     * model is assigned, so their watchers already see the new model. A quantity of 0 leaves the
     * lots field empty. Valid days of 1 or 7 set the radio pair; any other value leaves it
     * unchanged.
     */
    @Override
    public void parseRuntimeParam(ActionArgs param) {
        if (param == null) {
            return;
        }

        Object data = param.getValue();

        if (data instanceof ZhiYingZhiSunModel) {
            model = (ZhiYingZhiSunModel) data;
            LogUtil.info("ZhiYingZhiSunSetting", "zyzsModel=" + model);
            metalNameView.setText(model.getName());
            metalCodeView.setText(model.getCode());
            // Direction text gets the order-unit suffix, and its color comes from
            // getDirectionColor.
            duoKongView.setText(model.getDirection() + "\u5355");
            duoKongView.setTextColor(getDirectionColor(model.getDirection()));
            shoushuEdit.setText(model.getQuantity() == 0 ? null : model.getQuantity() + "");
            zhiYingJiaEdit.setText(model.getZhiYingJia());
            zhiSunJiaEdit.setText(model.getZhiSunJia());
            int days = model.getValidDays();
            if (days == 1) {
                currentTradeDayRadio.setChecked(true);
                sevenNatureDayRadio.setChecked(false);
            } else if (days == 7) {
                currentTradeDayRadio.setChecked(false);
                sevenNatureDayRadio.setChecked(true);
            }

            // A new order gets the default end date. An existing one shows its stored date,
            // converted from yyyyMMdd to the picker's yyyy-MM-dd.
            if (isNewRecord()) {
                setDefaultEndTime();
            } else {
                endTimeView.setTime(model.getEndTime(), "yyyyMMdd", "yyyy-MM-dd");
            }
        }
    }

    private boolean isNewRecord() {
        // Requires the model to be set; it is called only from parseRuntimeParam, after the
        // assignment.
        if (TextUtils.isEmpty(model.getItemId())) {
            // 新增
            return true;
        }

        // 修改
        return false;
    }

    private int getDirectionColor(String theDirection) {
        // Red for the direction string marked long, green for the one marked short, and white for
        // any other value, each passed through HexinUtils.getTransformedColor.
        if ("\u591a".equals(theDirection)) {
            // 多
            return HexinUtils.getTransformedColor(Color.RED, getContext());
        } else if ("\u7a7a".equals(theDirection)) {
            // 空
            return HexinUtils.getTransformedColor(Color.GREEN, getContext());
        }

        return HexinUtils.getTransformedColor(Color.WHITE, getContext());
    }

    @Override
    public void receive(final ResponseData stuffData) {
        // Handles the quote reply. Text and colors from column id 10 are read on the calling
        // thread and applied on the main thread, and the first row becomes the latest price. Empty
        // arrays leave the label unchanged, and other reply types are ignored.
        if (stuffData instanceof StuffTableStruct) {
            StuffTableStruct struct = (StuffTableStruct) stuffData;
            final String[] names = struct.getData(10);
            final int[] colors = struct.getDataColor(10);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (names != null && names.length > 0 && colors != null && colors.length > 0) {
                        zuiXinJiaView.setText(names[0]);
                        zuiXinJiaView.setTextColor(HexinUtils.getTransformedColor(colors[0], getContext()));
                    }
                }
            });
        }
    }

    public int OnNotifyProcess(String arg0) {
        return 0;
    }

    @Override
    public void request() {
        requestStockQuote();
    }

    private void requestStockQuote() {
        // Needs a model with a non-empty code. The request text is a CRLF-prefixed stockcode
        // field, sent under an instance id allocated for this view.
        if (model == null) {
            return;
        }

        String stockCode = model.getCode();
        if (TextUtils.isEmpty(stockCode)) {
            return;
        }

        String requestText = "\r\nstockcode=" + stockCode;
        MiddlewareProxy.request(2205, 1260, ClientInstanceRegistry.tryAllocateInstanceId(this), requestText);
    }

    /**
     * Sends the prepared body and turns the reply into a SaveResult for the main-thread handler.
     * setRequestBody must be called before request, as submitZhiYingZhiSun does.
     */
    class ZhiYingZhiSunSaveClient implements DataRequester {
        private String requestBody;

        private ZhiYingZhiSunSaveClient() {
        }

        public void setRequestBody(String requestBody) {
            this.requestBody = requestBody;
        }

        @Override
        public void request() {
            MiddlewareProxy.request(4307, 1101, ClientInstanceRegistry.tryAllocateInstanceId(this), requestBody);
        }

        @Override
        public void receive(ResponseData paramStuffBase) {
            if (paramStuffBase instanceof BinaryMessage) {
                BinaryMessage data = (BinaryMessage) paramStuffBase;

                String responseContent = null;
                try {
                    // The reply bytes are decoded as GBK. If that charset were unsupported, the
                    // content would stay null and still be logged and parsed.
                    responseContent = new String(data.getBuffer(), "GBK");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                LogUtil.info("ZhiYingZhiSunSetting", "SaveZhiYingZhiSunNetWorkClient, receive(), result=" + responseContent);
                final ZhiYingZhiSunManager.SaveResult result = ZhiYingZhiSunManager.parseSaveResult(responseContent);
                // The result travels as message 1, so the toast and the follow-up action run on
                // the main thread.
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }
    }

    /** 提交止盈止损 */
    private void submitZhiYingZhiSun(String useFlag,
                                     String itemId,
            String userId,
            String fundAccount,
            String code,
            String exCh,
            String directionFlag,
            String isSameDirection,
            String quantityFlag,
            String priceFlag,
            String position,
            String close,
            JSONObject condition,
            String typeCode,
            String endDate,
            String prompt
    ) {

        // Returns without sending when there is no user info or no current trade account, so the
        // tap then shows nothing.
        UserInfo userInfo = MiddlewareProxy.getUserInfo();
        WeituoAccount account = WeituoAccountManager.getInstance().getCurrentAccount();
        if (userInfo == null || account == null) {
            return;
        }
        // The session id is the signed-in user's; the branch is the trade account's.
        String sessionId;
        sessionId = userInfo.getSessionId();
        String branchNo = account.getBranchCode();
        String params = null;
        // An empty item id selects the new-order builder; otherwise the modify builder, which also
        // takes the item id, is used. A null result from either builder stops the send.
        if (TextUtils.isEmpty(itemId)) {
            params = ZhiYingZhiSunManager.buildNewParams(useFlag,
                    userId, branchNo, fundAccount, code,
                    exCh, directionFlag, isSameDirection, quantityFlag, priceFlag, position,
                    close, condition, typeCode, endDate, prompt, sessionId);
        } else {
            params = ZhiYingZhiSunManager.buildModifyParams(useFlag,
                    itemId, userId, branchNo, fundAccount, code, exCh,
                    directionFlag, isSameDirection, quantityFlag, priceFlag, position,
                    close, condition, typeCode, endDate, prompt, sessionId);
        }

        if (params == null) {
            return;
        }

        // Body lines are separated by CRLF: Host, then Url carrying the built params, then
        // flag=post.
        String requestBody = "Host=quant_instruction\r\nUrl=" + params + "\r" + "\nflag=post";

        // One client is kept for the page's life, and each save replaces its body before sending.
        if (saveClient == null) {
            saveClient = new ZhiYingZhiSunSaveClient();

        }
        saveClient.setRequestBody(requestBody);
        saveClient.request();
    }

    /** 提交成功后执行 */
    private void executeSaveAction() {
        // Runs after the handler sees a success code, with the fixed ids 1, 4302 and 4303.
        MiddlewareProxy.executorAction(new PriorityStockAction(1, 4302,4303));
    }

    private void loadHoldings() {
        if (queryClient == null) {
            queryClient = new ZhiYingZhiSunQueryClient();
        }

        // The stale error is cleared first, so validateInput falls back to the generic message
        // until this query reports a new error.
        errorMessage = null;
        queryClient.request();
    }

    private void handleError(final MessageStruct error) {
        // Runs its work on the main thread through the handler. Code 3000 opens the open-account
        // page and stores no message; any other error is toasted and kept for validateInput.
        if (error == null) {
            return;
        }

        handler.post(new Runnable() {

            @Override
            public void run() {
                int returnCode = error.getCode();
                /**
                 * 未开户时跳转到开户页面
                 */
                if (returnCode == 3000) {
                    MiddlewareProxy.gotoWeiTuoUnOpenAccountPage();
                    return;
                }

                String tips = error.getText();
                errorMessage = tips;
                ToastUtils.showText(tips);
            }
        });
    }

    class ZhiYingZhiSunQueryClient implements DataRequester {
        private ZhiYingZhiSunQueryClient() {
        }

        @Override
        public void request() {
            MiddlewareProxy.request(12006, 22309, ClientInstanceRegistry.tryAllocateInstanceId(this), "");
        }

        @Override
        public void receive(ResponseData paramStuffBase) {
            // A parsed table replaces the holdings on the main thread, refreshes the open price
            // and the cap, and is saved through TradeUtil. A null parse is dropped and the old
            // holdings stay. Message replies go to handleError.
            if (paramStuffBase instanceof StuffTableStruct) {
                final StuffTableStruct data = (StuffTableStruct) paramStuffBase;
                final List<HoldingItem> tmpHoldings = HoldingParser.parse(data);
                if (tmpHoldings == null) {
                    return;
                }

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The list is cleared and refilled in place, because the update methods
                        // read this same field.
                        holdings.clear();
                        holdings.addAll(tmpHoldings);
                        updateOpenPriceFromHolding();
                        updateShoushuFromPositions();
                        TradeUtil.saveHoldings(tmpHoldings);
                    }
                });

            } else if (paramStuffBase instanceof MessageStruct) {
                handleError((MessageStruct) paramStuffBase);
            }
        }
    }

    public void queryZhiYingZhiSun() {
        ZhiYingZhiSunManager.getInstance().query(
                new ZhiYingZhiSunManager.QueryCallback() {
                    @Override
                    public void onQueryResult(final ArrayList<ZhiYingZhiSunModel> result) {
                        // Only orders that are not finished are kept. The filtered list replaces
                        // positions on the main thread and the cap is recomputed. A null result
                        // leaves positions as they were.
                        if (result == null) {
                            return;
                        }

                        final ArrayList<ZhiYingZhiSunModel> resultList = new ArrayList<ZhiYingZhiSunModel>();
                        for (int position = 0; position < result.size(); position++) {
                            ZhiYingZhiSunModel item = result.get(position);
                            if (!item.isFinished()) {
                                resultList.add(item);
                            }
                        }

                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                positions.clear();
                                positions.addAll(resultList);
                                updateShoushuFromPositions();
                            }
                        });
                    }
                });
    }

    private boolean isSamePosition(ZhiYingZhiSunModel item) {
        // Matches contract code and direction against the current model. Callers check the model
        // first, because this method reads it without a check.
        if (item == null) {
            return false;
        }

        String itemCode = item.getCode();
        String itemDirection = item.getDirection();

        return itemCode != null && itemCode.equals(model.getCode()) && itemDirection != null
                && itemDirection.equals(model.getDirection());
    }

    /**
     * 从持仓中获取开仓均价
     */
    private void updateOpenPriceFromHolding() {
        // Uses the first holding of the same contract. Its open price replaces the model's, is
        // shown, and both tips are refreshed with it. Without a match, the model keeps its open
        // price.
        if (holdings == null || model == null) {
            return;
        }

        for (HoldingItem item : holdings) {
            if (!ZhiYingZhiSunManager.isSameContract(item, model)) {
                continue;
            }
            String openprice = item.getOpenPrice();
            model.setOpenPrice(openprice);
            kaiCangJunJiaView.setText(openprice);

            // 实时更新止盈、止损提示
            updateZhiYingTip(getZhiYingJiaText());
            updateZhiSunTip(getZhiSunJiaText());

            break;
        }
    }

    /**
     * 从已有的止盈止损数据中获取可用手数（总持仓手数-已设置止盈止损手数）
     * 
     */
    private void updateShoushuFromPositions() {
        if (holdings == null || positions == null || model == null) {
            return;
        }

        // The cap is the first matching holding's available volume minus the lots already held by
        // effective orders on the same code and direction. It also copies that holding's available
        // volume and open price onto the model.
        for (HoldingItem item : holdings) {
            if (!ZhiYingZhiSunManager.isSameContract(item, model)) {
                continue;
            }
            String avaible = item.getAvailableVolume();// 可卖手数
            model.setAvailableVolume(item.getAvailableVolume());
            model.setOpenPrice(item.getOpenPrice());

            // -1 marks an available volume that could not be read; then nothing below runs and the
            // model keeps its earlier cap.
            int sellVolume = -1;// 可卖手数
            try {
                sellVolume = Integer.parseInt(avaible);
            } catch (NumberFormatException e) {
                sellVolume = -1;
                e.printStackTrace();
            }

            if (sellVolume != -1) {
                // A new order subtracts every matching effective order. A modification skips the
                // order being edited. Example: available 10 with effective orders of 3 and 4 gives
                // a cap of 3 for a new order, and 10 - 3 = 7 when modifying the order of 4.
                if (TextUtils.isEmpty(model.getItemId())) {
                    // 新增
                    for (ZhiYingZhiSunModel tmpPosition : positions) {
                        if (isSamePosition(tmpPosition) && tmpPosition.isEffective()) {
                            sellVolume -= tmpPosition.getQuantity();
                        }
                    }
                } else {
                    // 修改
                    for (ZhiYingZhiSunModel tmpPosition : positions) {
                        if (isSamePosition(tmpPosition) && tmpPosition.isEffective()
                                && !model.getItemId().equals(tmpPosition.getItemId())) {
                            sellVolume -= tmpPosition.getQuantity();
                        }
                    }
                }

                // Orders that exceed the holding would push the cap below zero, so it is clamped
                // to 0.
                if (sellVolume < 0) {
                    sellVolume = 0;
                }
                // The lots watcher and validateInput both read this cap. The label and the tip
                // show the same number in hand units.
                model.setMaxVolume(sellVolume);
                maxVolumeView.setText(sellVolume + "\u624b");

                // 根据可用手数更新
                String tipText = String.format(getResources().getString(R.string.shoushu_tip), sellVolume + "");
                shoushuTipView.setText(tipText);
                // If the lots in the field exceed the new cap, the field is lowered to the cap.
                // This setText re-runs the lots watcher, which now sees a cap of 0 or more.
                String shoushuStr = shoushuEdit.getText().toString();
                if (HexinUtils.isNumerical(shoushuStr) && sellVolume < Double.parseDouble(shoushuStr)) {
                    shoushuEdit.setText(sellVolume + "");
                }
            }

            break;
        }
    }

    /**
     * Main-thread handler shared by every reply path: posted runnables update views, and message 1
     * carries a SaveResult. Success shows a toast and runs executeSaveAction. Failure shows the
     * server message trimmed, or the default text when the message is empty.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && msg.obj instanceof ZhiYingZhiSunManager.SaveResult) {
                ZhiYingZhiSunManager.SaveResult result = (ZhiYingZhiSunManager.SaveResult) msg.obj;
                if (result.code == ZhiYingZhiSunManager.SaveResult.CODE_SUCCESS) {
                    ToastUtils.show(getContext(), getResources().getString(R.string.zhiyingzhisun_save_successful));
                    executeSaveAction();
                } else {
                    String defaultTip = getResources().getString(R.string.zhiyingzhisun_save_fail);
                    String tip = TextUtils.isEmpty(result.message) ? defaultTip : result.message.trim();
                    ToastUtils.show(getContext(), tip);
                }
            }
        }
    };

    /**
     * 初始化键盘
     */
    private void initKeyboard() {
        // Skips the rebuild while the current helper still has all its listeners. Otherwise a new
        // helper takes the three fields and the two listeners and is registered with the current
        // page.
        if (keyboard != null && keyboard.hasAllListeners()) {
            return;
        }

        keyboard = new KeyboardInputHelper(getContext());

        KeyboardInputHelper.InputItem shoushuEt = new KeyboardInputHelper.InputItem(shoushuEdit, 3);
        keyboard.addInputItem(shoushuEt);

        KeyboardInputHelper.InputItem zhiYingJiaEt = new KeyboardInputHelper.InputItem(zhiYingJiaEdit, 2);
        keyboard.addInputItem(zhiYingJiaEt);

        KeyboardInputHelper.InputItem zhiSunJiaEt = new KeyboardInputHelper.InputItem(zhiSunJiaEdit, 2);
        keyboard.addInputItem(zhiSunJiaEt);

        // The show callback logs a stack trace for each keyboard display; the dismiss callback
        // does nothing.
        SoftKeyboard.KeyboardVisibilityListener keyboardStateListener = new SoftKeyboard.KeyboardVisibilityListener() {
            private int state = 0;

            @Override
            public void onKeyBoardShow(int keyboardId, View foucsView) {
                LogUtil.trace("ZhiYingZhiSunSetting", "onKeyBoardShow(), view=" + foucsView, new Exception());
            }

            @Override
            public void onKeyBoardDismiss(int keyboardId, View focusView) {

            }
        };
        keyboard.setKeyboardStateListener(keyboardStateListener);

        KeyboardInputHelper.NoOpInputListener sl = new KeyboardInputHelper.NoOpInputListener() {

            @Override
            public void onHexinImeAction(int keyboardId, View focusView) {

            }

            @Override
            public void onHexinFocusChange(View v, boolean hasFocus) {
                LogUtil.debug("ZhiYingZhiSunSetting", "onHexinFocusChange(), v=" + v + "  ,hasFocus=" + hasFocus);
                // A price field that gains focus while lots are empty hands focus back to the lots
                // field, hides its own cursor and shows a toast. It then opens the keyboard for
                // lots after 200 ms through the handler. Once lots are entered, the field shows
                // its cursor again.
                if (v == zhiYingJiaEdit) {
                    if (hasFocus) {
                        // 未输入手数时先把焦点转回手数输入框
                        if (TextUtils.isEmpty(shoushuEdit.getText().toString())) {
                            zhiYingJiaEdit.clearFocus();
                            zhiYingJiaEdit.setCursorVisible(false);
                            shoushuEdit.requestFocus();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    keyboard.showKeyboardFor(shoushuEdit);
                                }
                            }, 200);
                            String tip = getResources().getString(R.string.first_input_shoushu_tip);
                            ToastUtils.show(getContext(), tip);
                        } else {
                            zhiYingJiaEdit.setCursorVisible(true);
                        }
                    }
                } else if (v == zhiSunJiaEdit) {
                    if (hasFocus) {
                        if (TextUtils.isEmpty(shoushuEdit.getText().toString())) {
                            zhiSunJiaEdit.clearFocus();
                            zhiSunJiaEdit.setCursorVisible(false);
                            shoushuEdit.requestFocus();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    keyboard.showKeyboardFor(shoushuEdit);
                                }
                            }, 200);

                            String tip = getResources().getString(R.string.first_input_shoushu_tip);
                            ToastUtils.show(getContext(), tip);
                        } else {
                            zhiSunJiaEdit.setCursorVisible(true);
                        }
                    }
                }
            }
        };
        keyboard.setInputListener(sl);
        MiddlewareProxy.registeHexinKeyboardToCurrentPage(keyboard);
    }

    private void hideKeyboard() {
        // Does nothing when no helper exists, such as after onBackground and before the next
        // foreground.
        if (keyboard != null) {
            keyboard.dismissKeyboard();
        }
    }
}
