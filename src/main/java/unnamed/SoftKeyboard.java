package unnamed;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.inputmethod.CandidateView;
import com.evtanix.android.view.inputmethod.HexinKeyboardView;
import com.evtanix.android.view.inputmethod.KeyboardHeaderAreaComponentContainer;
import com.evtanix.android.view.inputmethod.KeyboardLeftAreaComponentContainer;
import com.evtanix.android.view.inputmethod.KeyboardRightAreaComponentContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * 软键盘逻辑控制器
 */
public class SoftKeyboard extends KeyboardController implements KeyboardView.OnKeyboardActionListener {

    private static final String TAG                           = "SoftKeyboard";
    /**
     * Built by createCandidatesView and null before that, so every use of it is guarded.
     */
    private CandidateView       candidateView;
    /**
     * Letters typed while composing is enabled collect here and show as composing text in the
     * editor. A separator, closeKeyboard or pickCandidate commits them. A new input binding or
     * finishComposing drops them.
     */
    private StringBuilder       composingText                 = new StringBuilder();
    /**
     * Read only by pickCandidate; onInputBound resets it to null.
     */
    private CompletionInfo[]    completions2;
    private KeyboardView        keyboardView;
    /**
     * Decided in onInputBound. It is true for the text input class unless the field is a password,
     * visible password, email, URI or filter variation, or has the auto-complete flag.
     * handleCharacter composes letters only while it is true.
     */
    private boolean             composingEnabled;
    /**
     * Sticky shift flag flipped by handleShift or set by setShiftedState. updateShiftState ORs it
     * with the editor's caps mode, so the keyboard stays shifted while this is true even where
     * caps mode is off.
     */
    private boolean             shifted;
    /**
     * True only for auto-complete text fields when the service is in fullscreen mode. While it is
     * true, updateCandidates leaves the candidate bar alone, and pickCandidate and swipeRight work
     * from completions2 instead of composingText.
     */
    private boolean             completionMode;
    private long                lastCommitTime;
    /***** 各个软键盘 *******/
    private CustomKeyboard      currentKeyboard;
    /**
     * Each layout field is built at most once and reused. onDestroyHook fills the one matching the
     * starting keyboardType, and switchKeyboardType creates the others the first time their type
     * is requested.
     */
    private CustomKeyboard      abcToNumberKeyboard;
    private CustomKeyboard      weituoNumberKeyboard;
    private CustomKeyboard      buyOrSaleKeyboard;
    private CustomKeyboard      weituoAbcKeyboard;
    private CustomKeyboard      weituoCharacterKeyboard;
    private CustomKeyboard      numberToAbcKeyboard;
    private CustomKeyboard      transactionPriceKeyboard;
    private CustomKeyboard      transactionVolumeKeyboard;
    private CustomKeyboard      hkusTradeKeyboard;
    private CustomKeyboard      transactionPasswordKeyboard;
    private CustomKeyboard      flashOrderVolumeKeyboard;
    private CustomKeyboard      flashOrderPriceKeyboard;
    private CustomKeyboard      weituoTransactionKeyboard;
    private CustomKeyboard      weituoTransactionPriceKeyboard;
    private CustomKeyboard      metalPriceKeyboard;
    private CustomKeyboard      metalVolumeKeyboard;
    /**
     * Gates both the long-press clear on any key of a HexinKeyboardView and the long-press clear
     * on the delete button. When it is false, both long presses return false and nothing is
     * cleared.
     */
    private boolean             longPressEnabled              = true;
    /**
     * Despite the name, this holds the last value returned by getScreenWidth in onDestroyHook. A
     * repeated value lets onDestroyHook skip rebuilding the layout.
     */
    private int                 lastKeyboardHeight;
    /**
     * Loaded from a string resource in setupDialog and read by isWordSeparator on every key, so
     * setupDialog has to run before the first onKey.
     */
    private String              wordSeparators;
    /***条件单****/
    private CustomKeyboard      conditionVolumeKeyboard;
    private CustomKeyboard      conditionPriceKeyboard;
    /**
     * Built from the same XML as conditionVolumeKeyboard but kept as a separate Keyboard object.
     * Types 22 and 26 therefore carry their own key state apart from type 20.
     */
    private CustomKeyboard      conditionVolumeAltKeyboard;
    /**
     * 动作按钮监听
     */
    private ViewListener        viewListener;

    /**
     * 按键触发监听
     */
    private KeyPressListener keyPressListener;

    /**
     * 软键盘切换
     */
    private KeyboardSwitchListener keyboardSwitchListener;
    /**
     * 删除按钮回调
     */
    private DeleteListener         deleteListener;
    /**
     * Created in createRightFrame and null until then. updateActionKey checks for null before
     * setting its label.
     */
    private Button                                     imeActionButton;
    /**
     * 删除按钮
     */
    private ImageButton                                deleteButton;
    /**
     * 样式提供者
     */
    private KeyboardInputHelper.KeyStyleProvider        themeProvider;
    /**
     * 头部模块主题切换监听
     */
    private KeyboardInputHelper.ThemeListener          headerThemeListener;
    /**
     * 左侧模块主题切换监听
     */
    private KeyboardInputHelper.ThemeListener          areaThemeListener;
    /**
     * Set true whenever createInputView inflates successfully and false if the inflation or cast
     * there throws.
     */
    private boolean                                    viewReady = true;



    /**
     * The theme is set on the context that is passed in, so it applies to views inflated from that
     * context afterwards. API 14 and above get the platform device-default theme, and older
     * releases get the app's own style.
     */
    public SoftKeyboard(Context context, int keyboardType) {
        super(context, keyboardType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            context.setTheme(android.R.style.Theme_DeviceDefault);
        } else {
            context.setTheme(R.style.hexinTheme);
        }
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void setupDialog() {
        super.setupDialog();
        // isWordSeparator reads this string on every key press, so key handling depends on this
        // method having run first.
        wordSeparators = context.getResources().getString(R.string.word_separators);
    }

    @Override
    public void onDestroyHook() {
        // Once a keyboard exists, the layout is rebuilt only when getScreenWidth reports a new
        // value. For example, with 1080 stored, a second call that reads 1080 returns at once. The
        // first call, with no keyboard yet, always builds and does not record the width.
        if (this.currentKeyboard != null) {
            int height = getScreenWidth();
            if (height == lastKeyboardHeight) {
                return;
            } else {
                lastKeyboardHeight = height;
            }
        }
        // Maps the starting type to one XML layout and fills the matching cached field. Types 15
        // and 23 share the metal volume layout. Any other type, such as 20 to 22 or 24 to 27,
        // leaves currentKeyboard as it was, which may still be null.
        if (this.keyboardType == 0) {
            this.currentKeyboard = new CustomKeyboard(context, R.xml.numbertoabckeyboard);
            numberToAbcKeyboard = this.currentKeyboard;
        } else if (this.keyboardType == 1) {
            this.currentKeyboard = new CustomKeyboard(context, R.xml.abctonumberkeyboard);
            abcToNumberKeyboard = this.currentKeyboard;
        } else if (this.keyboardType == 2) {
            this.currentKeyboard = new CustomKeyboard(context, R.xml.hexin_transaction_price);
            transactionPriceKeyboard = this.currentKeyboard;
        } else if (this.keyboardType == 3) {
            this.currentKeyboard = new CustomKeyboard(context, R.xml.hexin_transaction_volume);
            transactionVolumeKeyboard = this.currentKeyboard;
        } else if (this.keyboardType == 4) {
            this.currentKeyboard = new CustomKeyboard(context, R.xml.buy_or_sale_keyboard);
            buyOrSaleKeyboard = this.currentKeyboard;
        } else if (this.keyboardType == 5) {
            this.currentKeyboard = new CustomKeyboard(context, R.xml.weituologin_charactor_keyboard);
            weituoCharacterKeyboard = this.currentKeyboard;
        } else if (this.keyboardType == 6) {
            this.currentKeyboard = new CustomKeyboard(context, R.xml.weituologin_abc_keyboard);
            weituoAbcKeyboard = this.currentKeyboard;
        } else if (this.keyboardType == 7) {
            this.currentKeyboard = new CustomKeyboard(context, R.xml.weituologin_number_keyboard);
            weituoNumberKeyboard = this.currentKeyboard;
        } else if (this.keyboardType == 8) {
            this.currentKeyboard = new CustomKeyboard(context, R.xml.hkustrade_transaction_keyboard);
            hkusTradeKeyboard = this.currentKeyboard;
        } else if (this.keyboardType == 9) {
            this.currentKeyboard = new CustomKeyboard(context, R.xml.hexin_transaction_password);
            transactionPasswordKeyboard = this.currentKeyboard;
        } else if (this.keyboardType == 10) {
            this.currentKeyboard = new CustomKeyboard(context, R.xml.hexin_flash_order_volume_keyboard);
            flashOrderVolumeKeyboard = this.currentKeyboard;
        } else if (this.keyboardType == 11) {
            this.currentKeyboard = new CustomKeyboard(context, R.xml.hexin_flash_order_price_keyboard);
            flashOrderPriceKeyboard = this.currentKeyboard;
        } else if (this.keyboardType == 12) {
            this.currentKeyboard = new CustomKeyboard(context, R.xml.hexin_weituo_transaction_keyboard);
            weituoTransactionKeyboard = this.currentKeyboard;
        } else if (this.keyboardType == 13) {
            this.currentKeyboard = new CustomKeyboard(context, R.xml.hexin_weituo_transaction_price_keyboard);
            weituoTransactionPriceKeyboard = this.currentKeyboard;
        } else if (this.keyboardType == 14) {
            this.currentKeyboard = new CustomKeyboard(context, R.xml.hexin_weituo_metal_transaction_price_keyboard);
            metalPriceKeyboard = this.currentKeyboard;
        } else if (this.keyboardType == 15 || this.keyboardType == 23) {
            this.currentKeyboard = new CustomKeyboard(context, R.xml.hexin_weituo_metal_transaction_volume_keyboard);
            metalVolumeKeyboard = this.currentKeyboard;
        }
    }

    /**
     * 获得装载键盘数量的容器：keyboard框架
     */
    @Override
    public View createInputView() {
        // Inflates R.layout.input and casts its root to KeyboardView. If the inflation or the cast
        // throws, viewReady becomes false and keyboardView keeps its previous value, which is then
        // returned, possibly null.
        try {
            keyboardView = (KeyboardView) getLayoutInflater().inflate(
                    R.layout.input, null);
            keyboardView.setOnKeyboardActionListener(this);
            // Attaches whatever currentKeyboard holds at this moment, normally the layout built by
            // onDestroyHook for the starting type.
            keyboardView.setKeyboard(this.currentKeyboard);
            viewReady = true;
            if (keyboardView instanceof HexinKeyboardView) {
                HexinKeyboardView hexinKeyboard = ((HexinKeyboardView) keyboardView);
                hexinKeyboard
                        .setOnHexinKeyLongClickListener(new HexinKeyboardView.KeyLongClickListener() {
                            @Override
                            public boolean onKeyLongClick(Keyboard.Key key) {
                                // A long press on any key empties the focused field when long
                                // press is enabled. Returning false leaves the press unconsumed by
                                // this listener.
                                if (isLongPressEnabled()) {
                                    clearInput();
                                    return true;
                                }
                                return false;
                            }
                        });
                // topAreaHeight is taken only from a HexinKeyboardView; a plain KeyboardView leaves
                // it unchanged.
                topAreaHeight = hexinKeyboard.getKeyboardHeight();
            }

        } catch (Exception e) {
            viewReady = false;
        }

        return keyboardView;
    }

    @Override
    public View createTopView(int type) {
        // Every type listed in this case group first tries a right-area component container. If
        // its onFinishInit returns false, the break falls through to the base class view. Every
        // other type gets the delete and action frame from createRightFrame.
        switch (type) {
            case 10:/*闪电下单*/
            case 11:
            case 14:/*金属交易*/
            case 15:
            case 20:/*条件单*/
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
                KeyboardRightAreaComponentContainer areaContainer = new KeyboardRightAreaComponentContainer(getContext());
                areaContainer.setSoftKeyboard(this);
                areaContainer.setKeyboardType(type);
                if (areaContainer.onFinishInit()) {
                    areaContainer.onInitTheme();
                    return areaContainer;
                }
                break;
            default:
                return createRightFrame();
        }
        return super.createTopView(type);
    }

    /**
     * 创建键盘右侧的删除与确认按钮区域
     */
    private View createRightFrame() {
        // The right-area container is passed only to supply layout parameters. The false flag
        // keeps the frame unattached, and the caller decides where it goes.
        LinearLayout header = (LinearLayout) getLayoutInflater().inflate(
                R.layout.view_keyboard_right_frame, this.inputAreaRight, false);
        // One listener serves both buttons. Delete runs the same deleteChar path as the delete
        // key. The action button sends code -101 with currentView to the ViewListener, but only
        // once a current keyboard exists, which matches the -101 key in onKey.
        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == deleteButton) {
                    deleteChar();
                } else if (v == imeActionButton) {
                    if (currentKeyboard != null) {
                        /*点击action按钮时，通知外部参与者*/
                        notifyViewListener(-101, currentView);
                    }
                }
            }
        };
        // Only the delete button reacts to a long press, clearing the whole field when long press
        // is enabled. Any other view, or a disabled long press, returns false.
        View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (v == deleteButton) {
                    if (isLongPressEnabled()) {
                        clearInput();
                        return true;
                    }
                }
                return false;
            }
        };


        deleteButton = (ImageButton) header.findViewById(R
                .id.keyboard_key_del);
        // Colours and icons are read from ThemeManager once, at creation. Later theme changes
        // reach this frame through applyThemeToGroup, which looks up the same view ids again.
        header.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.theme_fg_ffffff_27272c));
        deleteButton.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.theme_latinkey_delete));
        deleteButton.setOnClickListener(buttonListener);
        deleteButton.setOnLongClickListener(mLongClickListener);

        imeActionButton = (Button) header.findViewById(R
                .id.keyboard_key_imeaction);
        imeActionButton.setOnClickListener(buttonListener);
        // The button now exists, so its label can be set. updateActionKey changes it only while
        // the right input area is visible.
        updateActionKey();
        return header;
    }

    @Override
    public View createLeftView(int keyboardType) {
        // Only type 12 gets a left-area component container, and only if its onFinishInit returns
        // true. Every other case uses the base class view.
        if (keyboardType == 12) {
            KeyboardLeftAreaComponentContainer areaContainer = new KeyboardLeftAreaComponentContainer(getContext());
            areaContainer.setSoftKeyboard(this);
            areaContainer.setKeyboardType(keyboardType);
            if (areaContainer.onFinishInit()) {
                areaContainer.onInitTheme();
                return areaContainer;
            }
        }
        return super.createLeftView(keyboardType);
    }

    @Override
    public View createBottomView(int keyboardType) {
        return super.createBottomView(keyboardType);
    }

    @Override
    public View createRightView(int keyboardType) {
        // These types get a header-area component container, which refreshKeyboardTheme(801)
        // installs through setHeadView. When onFinishInit returns false, control leaves the switch
        // and the base class view is used.
        switch (keyboardType) {
            case 2:
            case 14:
            case 15:
            case 20:/*条件单*/
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
                KeyboardHeaderAreaComponentContainer areaContainer = new KeyboardHeaderAreaComponentContainer(getContext());
                areaContainer.setSoftKeyboard(this);
                areaContainer.setKeyboardType(keyboardType);
                if (areaContainer.onFinishInit()) {
                    areaContainer.onInitTheme();
                    return areaContainer;
                }
        }
        return super.createRightView(keyboardType);
    }

    @Override
    protected void applyThemeToGroup(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }
        // This background is replaced at the end of the method for any group that is not a
        // KeyboardRightAreaComponentContainer. Such containers keep it until their own onInitTheme
        // runs.
        viewGroup.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.theme_fg_ffffff_27272c));
        ImageButton del = (ImageButton) viewGroup
                .findViewById(R.id.keyboard_key_del);
        Button ime = (Button) viewGroup.findViewById(R.id.keyboard_key_imeaction);
        int rightColor = ThemeManager.getColor(getContext(), R.color.theme_text_222222_dddddd);
        if (del != null) {
            del.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.theme_latinkey_delete));
        }
        if (ime != null) {
            ime.setTextColor(rightColor);
            // A theme provider overrides the action button. getKeyColor(100001) supplies a
            // background resource unless it returns -1, and getKeyResource(100001) replaces the
            // text colour set just above.
            if (themeProvider != null) {
                int idBackground = themeProvider.getKeyColor(100001);
                if (idBackground != -1) {
                    ime.setBackgroundResource(idBackground);
                }
                ime.setTextColor(themeProvider.getKeyResource(100001));
            }
        }
        // Only the two flash-order types, 10 and 11, get the extra order-area theming.
        if (keyboardType == 10 || keyboardType == 11) {
            applyOrderTheme(viewGroup);
        }
        // Right-area containers re-theme themselves, while any other group falls back to the
        // header-view colour.
        if (viewGroup instanceof KeyboardRightAreaComponentContainer) {
            KeyboardRightAreaComponentContainer areaContainer = (KeyboardRightAreaComponentContainer) viewGroup;
            areaContainer.onInitTheme();
        } else {
            viewGroup.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.key_board_headerview_color));
        }
    }

    private void applyOrderTheme(ViewGroup viewGroup) {
        // Does nothing without editor info, when the right input area is hidden, or when the field
        // has no action label. The order texts are built from that label.
        if (getEditorInfo() == null) {
            return;
        }
        if (this.inputAreaRight.getVisibility() == View.VISIBLE) {
            CharSequence actionLabel = getEditorInfo().actionLabel;
            if (TextUtils.isEmpty(actionLabel)) {
                return;
            }
            ViewGroup orderLayout = (ViewGroup) viewGroup.findViewById(R.id.orderLayout);
            TextView tv = (TextView) viewGroup.findViewById(R.id.orderPriceTextView);
            TextView orderTypeText = (TextView) viewGroup.findViewById(R.id.orderTypeTextView);
            if (tv != null) {
                if (themeProvider != null) {
                    String themeTitle = themeProvider.getTitle();
                    int themeColor = themeProvider.getKeyResource(100001);
                    tv.setText(themeTitle);
                    tv.setTextColor(themeColor);
                }
            }
            if (orderTypeText != null) {
                if (themeProvider != null) {
                    int themeColor = themeProvider.getKeyResource(100001);
                    orderTypeText.setText(actionLabel);
                    orderTypeText.setTextColor(themeColor);
                }
            }
            if (orderLayout != null) {
                if (themeProvider != null) {
                    int idBackground = themeProvider.getKeyColor(100001);
                    if (idBackground != -1) {
                        orderLayout.setBackgroundResource(idBackground);
                    }
                }
            }
            TextView tv_ = (TextView) viewGroup.findViewById(R.id.volumeTextView);
            RelativeLayout orderLayout_ = (RelativeLayout) viewGroup.findViewById(R.id.volumeLayout);
            // The volume text and the tag stored on volumeLayout depend on the field's action
            // label. If the label equals neither the flashorder_maiduo nor the flashorder_maikong
            // string, the view gets all_chicang and a KeyInfo of -60000. A label matching either
            // string gets one_third_chicang and -60002.
            if (tv_ != null && orderLayout_ != null) {
                String chicang_ = getContext().getResources().getString(R.string.flashorder_maiduo);
                String chicang_kong = getContext().getResources().getString(R.string.flashorder_maikong);
                if (!actionLabel.equals(chicang_) && !actionLabel.equals(chicang_kong)) {
                    tv_.setText(getContext().getResources().getString(R.string.all_chicang));
                    orderLayout_.setTag(new CustomKeyboard.KeyInfo(-60000));
                } else {
                    tv_.setText(getContext().getResources().getString(R.string.one_third_chicang));
                    orderLayout_.setTag(new CustomKeyboard.KeyInfo(-60002));
                }
            }
        }
    }

    @Override
    protected void themeLeftArea(ViewGroup areaView) {
        if (areaView == null) {
            return;
        }
        // A registered area listener may theme the view itself. Any return other than -1 counts as
        // handled and skips the base class theming, while a missing listener or a -1 return falls
        // back to it.
        int themeColor = -1;
        if (this.areaThemeListener != null) {
            themeColor = areaThemeListener.initAreaViewTheme(areaView);
        }
        if (themeColor != -1) {
            return;
        }
        super.themeLeftArea(areaView);
    }

    @Override
    protected void themeBottomArea(ViewGroup areaView) {
        super.themeBottomArea(areaView);
    }

    @Override
    protected void themeHeaderArea(ViewGroup areaView) {
        if (areaView == null) {
            return;
        }
        // Same rule as themeLeftArea but using the header listener: a result other than -1 skips
        // the base class header theming.
        int themeColor = -1;
        if (this.headerThemeListener != null) {
            themeColor = headerThemeListener.initAreaViewTheme(areaView);
        }
        if (themeColor != -1) {
            return;
        }
        super.themeHeaderArea(areaView);
    }

    @Override
    public View createCandidatesView() {
        // A fresh CandidateView is built on each call and linked back to this controller through
        // setService.
        candidateView = new CandidateView(context);
        candidateView.setService(this);
        return candidateView;
    }

    @Override
    public void onInputBound(EditorInfo info, boolean restarting) {
        super.onInputBound(info, restarting);
        // Composing text from a previously bound field is dropped, not committed, and the
        // candidate bar is refreshed to match.
        composingText.setLength(0);
        updateCandidates();
        if (!restarting) {
            lastCommitTime = 0;
        }
        composingEnabled = false;
        completionMode = false;
        completions2 = null;
        // Only the input class bits are switched on. For example, TYPE_CLASS_TEXT with
        // TYPE_TEXT_VARIATION_PASSWORD enters the text case, enables composing, then turns it off
        // again on the variation check.
        switch (info.inputType & EditorInfo.TYPE_MASK_CLASS) {
            case EditorInfo.TYPE_CLASS_TEXT: {
                composingEnabled = true;
                int variation = info.inputType & EditorInfo.TYPE_MASK_VARIATION;
                if (variation == EditorInfo.TYPE_TEXT_VARIATION_PASSWORD || variation == EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    composingEnabled = false;
                }
                if (variation == EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS || variation == EditorInfo.TYPE_TEXT_VARIATION_URI
                        || variation == EditorInfo.TYPE_TEXT_VARIATION_FILTER) {
                    composingEnabled = false;
                }
                if ((info.inputType & EditorInfo.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
                    composingEnabled = false;
                    // Auto-complete fields never compose. Completion mode is on only if the
                    // service is currently fullscreen.
                    completionMode = isFullscreenMode();
                }
                updateShiftState(info);
                break;
            }
            case EditorInfo.TYPE_CLASS_NUMBER:
            case EditorInfo.TYPE_CLASS_DATETIME:
            case EditorInfo.TYPE_CLASS_PHONE:
                // Number, date-time and phone fields always get the transaction volume layout,
                // built here if needed. keyboardType itself is not changed by this swap.
                if (this.transactionVolumeKeyboard == null) {
                    this.transactionVolumeKeyboard = new CustomKeyboard(context, R.xml.hexin_transaction_volume);
                }
                this.currentKeyboard = this.transactionVolumeKeyboard;
                break;
            default:
                updateShiftState(info);
        }
        // currentKeyboard must be non-null here. The layout takes its action key setup from the
        // bound EditorInfo.
        this.currentKeyboard.applyEditorAction(context.getResources(), info);
    }

    @Override
    public void finishComposing() {
        super.finishComposing();
        // The local composing buffer is emptied without a commitText call, the input area is
        // hidden, and an open key popup on the view is closed.
        composingText.setLength(0);
        updateCandidates();
        setInputVisible(false);
        if (keyboardView != null) {
            keyboardView.closing();
        }
    }

    private void updateActionKey() {
        // The action button label is set only when editor info, the button and a visible right
        // input area all exist. IME_ACTION_DONE uses the field's action label, or label_ok_key
        // when that is null or empty. Any other action id shows keyboard_key_next.
        if (getEditorInfo() != null && imeActionButton != null && this.inputAreaRight.getVisibility() == View.VISIBLE) {
            if (getEditorInfo().actionId == EditorInfo.IME_ACTION_DONE) {
                CharSequence label = getEditorInfo().actionLabel;
                if (label == null || "".equals(label)) {
                    label = context.getResources().getString(R.string.label_ok_key);
                }
                imeActionButton.setText(label);
            } else {
                imeActionButton.setText(context.getResources()
                        .getString(R.string.keyboard_key_next));
            }
        } else {
            // Without a visible right action button, the editor action is handed to the keyboard
            // layout instead. getEditorInfo may be null at this point.
            if (this.currentKeyboard != null) {
                this.currentKeyboard.applyEditorAction(this.context.getResources(), getEditorInfo());
            }
        }
    }

    public void refreshKeyboardTheme(int themeEventType) {
        // Event 800 lazily builds the top frame and then re-themes and installs it as the right
        // area view. Event 801 does the same for the header view made by createRightView. Other
        // values are ignored.
        switch (themeEventType) {
            case 800:
                if (this.topAreaView == null) {
                    this.topAreaView = createTopView(keyboardType);
                }

                if (this.topAreaView != null) {
                    applyThemeToGroup((ViewGroup) topAreaView);
                    setRightAreaView(topAreaView);
                    updateActionKey();
                }
                break;
            case 801:
                if (this.inputView == null) {
                    this.inputView = createRightView(keyboardType);
                }
                if (this.inputView != null) {
                    themeHeaderArea((ViewGroup) inputView);
                    this.setHeadView(inputView);
                }
                break;
        }
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        // onInputBound may have swapped currentKeyboard, so it is reattached to the view here.
        // closing() dismisses any open popup.
        super.onStartInput(attribute, restarting);
        // The action label is refreshed for the newly started field before the layout chosen in
        // onInputBound is reattached.
        updateActionKey();
        if (keyboardView != null) {
            keyboardView.setKeyboard(this.currentKeyboard);
            keyboardView.closing();
        }
    }

    private void commitComposing(InputConnection ic) {
        if (ic == null) {
            return;
        }
        // An empty buffer commits nothing and leaves the candidates as they are. A non-empty one
        // is committed whole and then cleared.
        if (composingText.length() > 0) {
            ic.commitText(composingText, composingText.length());
            composingText.setLength(0);
            updateCandidates();
        }
    }

    private void updateShiftState(EditorInfo attr) {
        // Runs only when the view is showing currentKeyboard, so a layout shown through any other
        // path is never shifted from here. The attr argument must also be non-null.
        if (attr == null || keyboardView == null
                || this.currentKeyboard != keyboardView.getKeyboard()) {
            return;
        }
        EditorInfo ei = getEditorInfo();
        int caps = 0;
        if (ei != null && ei.inputType != EditorInfo.TYPE_NULL
                && getInputConnection() != null) {
            caps = getInputConnection().getCursorCapsMode(attr.inputType);
        }
        // The view is shifted when the sticky flag is set or the editor reports a caps mode. For
        // example, with shifted false and a non-zero caps mode at the cursor, the keys show upper
        // case.
        keyboardView.setShifted(shifted || caps != 0);
    }


    private boolean isLetterCode(int code) {
        // Character.isLetter takes the int as a code point, so negative special key codes are
        // never letters.
        if (Character.isLetter(code)) {
            return true;
        }
        return false;
    }
    // Implementation of KeyboardViewListener

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // Separators are checked before the switch, so a code whose char form is in the separator
        // string never reaches the special cases. Any composing word is committed before the
        // separator character itself.
        if (isWordSeparator(primaryCode)) {
            // Handle separator
            if (composingText.length() > 0) {
                commitComposing(getInputConnection());
            }
            handleCharacter(primaryCode, keyCodes);
            updateShiftState(getEditorInfo());
        } else {
            switch (primaryCode) {
                // These two codes commit the fixed strings "300" and "600" in place of a
                // character.
                case -30000:
                    commitString(primaryCode, "300", keyCodes);
                    break;
                case -10000:
                    commitString(primaryCode, "600", keyCodes);
                    break;
                case Keyboard.KEYCODE_DELETE:
                    deleteChar();
                    break;
                // The field loses focus before the KeyPressListener runs, so the listener receives
                // a view that is no longer focused.
                case Keyboard.KEYCODE_CANCEL:
                    closeKeyboard();
                    getCurrentView().clearFocus();
                    if (keyPressListener != null) {
                        keyPressListener.onKeyPressed(primaryCode, getCurrentView(), keyCodes);
                    }
                    break;
                // Mode change toggles only between types 0 and 1. Every other type ignores it.
                case Keyboard.KEYCODE_MODE_CHANGE:
                    if (this.keyboardType == 1) {
                        switchKeyboardType(0);
                    } else if (this.keyboardType == 0) {
                        switchKeyboardType(1);
                    }
                    break;
                case Keyboard.KEYCODE_SHIFT:
                    handleShift();
                    break;
                // These three codes jump straight to the layouts of types 7, 5 and 6.
                case -104:
                    this.switchKeyboardType(7);
                    break;
                case -103:
                    this.switchKeyboardType(5);
                    break;
                case -102:
                    this.switchKeyboardType(6);
                    break;
                // Behaves like a tap on the right frame's action button.
                case -101:
                    if (this.currentKeyboard != null) {
                        /*点击action按钮时，通知外部参与者*/
                        notifyViewListener(-101, currentView);
                    }
                    break;
                case -100:
                    hide();
                    break;
                case -50001:
                    commitString(primaryCode, "000", keyCodes);
                    break;
                case -50000:
                    commitString(primaryCode, "00", keyCodes);
                    break;
                // This clear key works only with a KeyPressListener set. The listener runs first,
                // then an EditText target is emptied and its cursor is set to 0.
                case -60015:
                    if (keyPressListener != null) {
                        keyPressListener.onKeyPressed(primaryCode, getCurrentView(), keyCodes);
                        if (currentView instanceof EditText) {
                            EditText t = (EditText) currentView;
                            t.setText("");
                            t.setSelection(t.getText().toString().length());
                        }
                    }
                    break;
                // Every key in this group is handled entirely by the KeyPressListener. Afterwards
                // an EditText target has its cursor moved to the end of whatever text the listener
                // left. Without a listener these keys do nothing.
                case -60019:
                case -60018:
                case -60017:
                case -60016:
                case -60014:
                case -60013:
                case -60012:
                case -60011:
                case -60010:
                case -60009:
                case -60008:
                case -60007:
                case -60006:
                case -60005:
                case -60004:
                case -60003:
                case -60002:
                case -60001:
                case -60000:
                    // 功能键交给外部监听处理，并把光标移到末尾
                    if (keyPressListener != null) {
                        keyPressListener.onKeyPressed(primaryCode, getCurrentView(), keyCodes);
                        if (currentView instanceof EditText) {
                            EditText t = (EditText) currentView;
                            String text = t.getText().toString();
                            int len = 0;
                            if (text != null) {
                                len = text.length();
                            }

                            t.setSelection(len);
                        }
                    }
                    break;
                // Any other code is handled as a plain character, composed or committed.
                default:
                    handleCharacter(primaryCode, keyCodes);
            }
        }
        // Every key, separators included, is offered to the tracker, which logs only the codes it
        // knows.
        trackKeyEvent(primaryCode);
    }

    private void trackKeyEvent(int key) {
        // The log key is "jianpan." plus a suffix, with the current target's label in front when
        // it is non-empty. For example, key 53 with no label logs "jianpan.5", and with label X it
        // logs "X.jianpan.5".
        String actionCode = "jianpan.";
        if(currentTarget!= null && (!TextUtils.isEmpty(currentTarget.getLabel()))){
            actionCode = currentTarget.getLabel() + ".jianpan.";
        }
        String log = null;
        if(key == -60006){
            log = actionCode + "paiduijia";
        }
        if(key == -60007){
            log = actionCode + "zuixinjia";
        }
        if(key == -60005){
            log = actionCode + "duishoujia";
        }
        if(key == -60013){
            log = actionCode + "shijia";
        }
        if(key == -60012){
            log = actionCode + "chaojia";
        }
        if(key == -60008){
            log = actionCode + "chufajia";
        }
        if(key == -60016){
            log = actionCode + "up";
        }
        if(key == -60017){
            log = actionCode + "down";
        }
        if(key == -60009){
            log = actionCode + "jia";
        }
        if(key == -60010){
            log = actionCode + "jian";
        }
        if(key == -104){
            log = actionCode + "changeTo123";
        }
        if(key == -102){
            log = actionCode + "changeToabc";
        }
        // Codes 48 to 57 are the ASCII digits, and the suffix is the digit itself, so 48 gives
        // "0".
        if(key >= 48 && key <= 57){
            log = actionCode + (key - 48);
        }
        if(key == 46){
            log = actionCode + "dian";
        }
        if(key == -10000){
            log = actionCode + "600";
        }
        if(key == -30000){
            log = actionCode + "300";
        }
        if(key == -50001){
            log = actionCode + "000";
        }
        if(key == -60015){
            log = actionCode + "qingkong";
        }
        if(key == -60011 || key == -60014 || key == -60019 || key == -60018){
            log = actionCode + "shoushu";
        }
        if(key == Keyboard.KEYCODE_DELETE){
            log = actionCode + "xiaochu";
        }
        
        // Any code without a matching branch, letters included, produces no log entry.
        if(log == null){
            return;
        }
        
        BehaviorTracker.logPageToggle(log, true);
        
    }

    public void clearInput() {
        // Only an EditText is cleared. Its text is emptied directly, and an empty commit is then
        // sent through the input connection when one exists.
        if (currentView instanceof EditText) {
            ((EditText) currentView).setText("");
            InputConnection inputConnection = getInputConnection();
            if (inputConnection != null) {
                inputConnection.commitText("", 1);
            }
        }
    }


    /**
     * 从其他类型键盘跳转到各键盘上
     *
     * @param keyboardType 目标键盘类型
     */
    public void switchKeyboardType(int keyboardType) {
        // Views are guaranteed to exist before visibility is set. Type 2 hides the headline and
        // gradient, and every other type shows them.
        ensureCreated();
        if (keyboardType == 2) {
            if (inputHeadline != null) {
                inputHeadline.setVisibility(View.GONE);
            }
            if (inputGradient != null) {
                inputGradient.setVisibility(View.GONE);
            }
        } else {
            if (inputHeadline != null) {
                inputHeadline.setVisibility(View.VISIBLE);
            }
            if (inputGradient != null) {
                inputGradient.setVisibility(View.VISIBLE);
            }
        }

        this.loadViews(keyboardType);

        // ensureCreated, the headline and gradient visibility, and loadViews all run
        // before this check. They are reapplied even when the type is unchanged; only the layout
        // swap, height update and listener call are skipped.
        if (this.keyboardType == keyboardType) {
            return;
        }
        // The old type is kept so the switch listener can report both ends of the change.
        int currentType = this.keyboardType;
        switch (keyboardType) {
            case 0:
                if (numberToAbcKeyboard == null) {
                    numberToAbcKeyboard = new CustomKeyboard(context, R.xml.numbertoabckeyboard);
                }
                // The four flags set the head, right, left and bottom areas in that order. Type 2
                // shows only the head, types 7 to 9, 12 and 13 only the right area, types 10 and
                // 11 the right and bottom areas, and types 14 and above the head and right areas.
                applyKeyboard(false, false, false, false, keyboardType, numberToAbcKeyboard);
                break;
            case 1:
                if (abcToNumberKeyboard == null) {
                    abcToNumberKeyboard = new CustomKeyboard(context, R.xml.abctonumberkeyboard);
                }
                applyKeyboard(false, false, false, false, keyboardType, abcToNumberKeyboard);
                break;
            case 2:
                if (transactionPriceKeyboard == null) {
                    transactionPriceKeyboard = new CustomKeyboard(getContext(), R.xml.hexin_transaction_price);
                }
                applyKeyboard(true, false, false, false, keyboardType, transactionPriceKeyboard);
                break;
            case 3:
                if (transactionVolumeKeyboard == null) {
                    transactionVolumeKeyboard = new CustomKeyboard(getContext(), R.xml.hexin_transaction_volume);
                }
                applyKeyboard(false, false, false, false, keyboardType, transactionVolumeKeyboard);
                break;
            case 4:
                if (buyOrSaleKeyboard == null) {
                    buyOrSaleKeyboard = new CustomKeyboard(getContext(), R.xml.buy_or_sale_keyboard);
                }
                applyKeyboard(false, false, false, false, keyboardType, buyOrSaleKeyboard);
                break;
            case 5:
                if (weituoCharacterKeyboard == null) {
                    weituoCharacterKeyboard = new CustomKeyboard(context, R.xml.weituologin_charactor_keyboard);
                }
                applyKeyboard(false, false, false, false, keyboardType,
                        weituoCharacterKeyboard);
                break;
            case 6:
                if (weituoAbcKeyboard == null) {
                    weituoAbcKeyboard = new CustomKeyboard(context, R.xml.weituologin_abc_keyboard);
                }
                applyKeyboard(false, false, false, false, keyboardType,
                        weituoAbcKeyboard);
                break;
            case 7:
                if (weituoNumberKeyboard == null) {
                    weituoNumberKeyboard = new CustomKeyboard(context, R.xml.weituologin_number_keyboard);
                }
                applyKeyboard(false, true, false, false, keyboardType,
                        weituoNumberKeyboard);
                break;
            case 8:
                if (hkusTradeKeyboard == null) {
                    hkusTradeKeyboard = new CustomKeyboard(getContext(), R.xml.hkustrade_transaction_keyboard);
                }
                applyKeyboard(false, true, false, false, keyboardType,
                        hkusTradeKeyboard);
                break;
            case 9:
                if (transactionPasswordKeyboard == null) {
                    transactionPasswordKeyboard = new CustomKeyboard(context, R.xml.hexin_transaction_password);
                }
                applyKeyboard(false, false, false, false, keyboardType,
                        transactionPasswordKeyboard);
                break;
            case 10:
                if (flashOrderVolumeKeyboard == null) {
                    flashOrderVolumeKeyboard = new CustomKeyboard(context, R.xml.hexin_flash_order_volume_keyboard);
                }
                applyKeyboard(false, true, false, true, keyboardType,
                        flashOrderVolumeKeyboard);
                break;
            case 11:
                if (flashOrderPriceKeyboard == null) {
                    flashOrderPriceKeyboard = new CustomKeyboard(context, R.xml.hexin_flash_order_price_keyboard);
                }
                applyKeyboard(false, true, false, true, keyboardType,
                        flashOrderPriceKeyboard);
                break;
            case 12:
                if (weituoTransactionKeyboard == null) {
                    weituoTransactionKeyboard = new CustomKeyboard(context, R.xml.hexin_weituo_transaction_keyboard);
                }
                applyKeyboard(false, true, false, false, keyboardType,
                        weituoTransactionKeyboard);
                break;
            case 13:
                if (weituoTransactionPriceKeyboard == null) {
                    weituoTransactionPriceKeyboard = new CustomKeyboard(context, R.xml.hexin_weituo_transaction_price_keyboard);
                }
                applyKeyboard(false, true, false, false, keyboardType,
                        weituoTransactionPriceKeyboard);
                break;
            case 14:
                if (metalPriceKeyboard == null) {
                    metalPriceKeyboard = new CustomKeyboard(context, R.xml.hexin_weituo_metal_transaction_price_keyboard);
                }
                applyKeyboard(true, true, false, false, keyboardType,
                        metalPriceKeyboard);
                break;
            case 15:
            case 23:
            case 24:
                if (metalVolumeKeyboard == null) {
                    metalVolumeKeyboard = new CustomKeyboard(context, R.xml.hexin_weituo_metal_transaction_volume_keyboard);
                }

                // Only types 15, 23 and 24 ask the view for a new layout pass before their layout
                // is swapped in.
                if (this.keyboardView != null) {
                    this.keyboardView.requestLayout();
                }
                applyKeyboard(true, true, false, false, keyboardType,
                        metalVolumeKeyboard);
                break;
            case 20:/*条件单*/
                if (conditionVolumeKeyboard == null) {
                    conditionVolumeKeyboard = new CustomKeyboard(context, R.xml.hexin_condition_volume_keyboard);
                }
                applyKeyboard(true, true, false, false, keyboardType,
                        conditionVolumeKeyboard);
                break;
            case 21:/*价*/
            case 25:
            case 27:
                if (conditionPriceKeyboard == null) {
                    conditionPriceKeyboard = new CustomKeyboard(context, R.xml.hexin_condition_price_trade_keyboard);
                }
                applyKeyboard(true, true, false, false, keyboardType,
                        conditionPriceKeyboard);
                break;
            case 22:
            case 26:
                if(conditionVolumeAltKeyboard == null){
                    conditionVolumeAltKeyboard = new CustomKeyboard(context, R.xml.hexin_condition_volume_keyboard);
                }
                applyKeyboard(true, true, false, false, keyboardType,
                        conditionVolumeAltKeyboard);
                break;


            // An unlisted type swaps nothing and keeps the old keyboardType. The height check and
            // the switch listener still run, and the listener receives the requested type.
            default:
                break;
        }
        // Reads the height of whatever layout is now current. topAreaHeight and the layout are
        // updated only when it differs: 240 against a stored 200 triggers applyInputHeight, while
        // 240 against 240 does not.
        int h = currentKeyboard.getHeight();
        if (h != topAreaHeight) {
            topAreaHeight = h;
            applyInputHeight();
        }
        // The listener learns the old type, the requested type and the view currently being
        // edited.
        if (keyboardSwitchListener != null) {
            keyboardSwitchListener.onKeyboardSwitched(currentType, keyboardType, currentView);
        }
    }

    private void applyKeyboard(boolean head, boolean right, boolean left, boolean bottom, int type, CustomKeyboard k) {
        // The type is stored before the areas change, so the area updates and updateActionKey see
        // the new type. The action key is refreshed last, after the right area's visibility has
        // been set.
        this.keyboardType = type;
        if (this.keyboardView != null) {
            this.keyboardView.setKeyboard(k);
        }
        this.currentKeyboard = k;
        updateHeadArea(head);
        updateRightArea(right);
        updateLeftArea(left);
        updateBottomArea(bottom);
        updateActionKey();
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
        // The batch edit makes committing the composing word and inserting the text a single
        // change in the editor. A newCursorPosition of 0 leaves the cursor at the start of the
        // inserted text.
        InputConnection ic = getInputConnection();
        if (ic == null)
            return;
        ic.beginBatchEdit();
        if (composingText.length() > 0) {
            commitComposing(ic);
        }
        ic.commitText(text, 0);
        ic.endBatchEdit();
        updateShiftState(getEditorInfo());
    }

    /**
     * 根据当前正在输入的文字刷新候选词栏
     */
    private void updateCandidates() {
        // The composing word is shown as the only suggestion, or the bar is emptied when nothing
        // is composing. In completion mode this method leaves the candidates untouched.
        if (!completionMode) {
            if (composingText.length() > 0) {
                ArrayList<String> list = new ArrayList<String>();
                list.add(composingText.toString());
                setCandidates(list, true, true);
            } else {
                setCandidates(null, false, false);
            }
        }
    }

    public void setCandidates(List<String> suggestions, boolean completions, boolean typedWordValid) {
        // The input area is made visible for a non-empty list, or for an empty one while the
        // extract view is shown. An empty list never hides it here.
        if (suggestions != null && suggestions.size() > 0) {
            setInputVisible(true);
        } else if (isExtractShown()) {
            setInputVisible(true);
        }
        if (candidateView != null) {
            candidateView.setSuggestions(suggestions, completions, typedWordValid);
        }
    }

    private void deleteChar() {
        // Three cases. Composing "abc" becomes "ab" and stays composing. Composing "a" is cleared
        // and replaced by an empty commit. With nothing composing, one character before the cursor
        // is deleted.
        int cnt = composingText.length();
        InputConnection ic = getInputConnection();
        // Without an input connection, nothing is deleted and the DeleteListener is not told.
        if (ic == null) return;
        if (cnt > 1) {
            composingText.delete(cnt - 1, cnt);
            ic.setComposingText(composingText, 1);
            updateCandidates();
        } else if (cnt > 0) {
            composingText.setLength(0);
            ic.commitText("", 0);
            updateCandidates();
        } else {
            ic.deleteSurroundingText(1, 0);
        }
        updateShiftState(getEditorInfo());
        // The listener runs after the edit, with the delete key code, the current view and the
        // active keyboard type.
        if(deleteListener != null){
            deleteListener.onDeleteKey(Keyboard.KEYCODE_DELETE,currentView,keyboardType);
        }
    }

    private void handleShift() {
        if (keyboardView == null) {
            return;
        }
        Keyboard currentKeyboard = keyboardView.getKeyboard();
        // Shift acts only when the view is showing currentKeyboard.
        if (this.currentKeyboard == currentKeyboard) {
            toggleShift();
            // After the flag flips, a true flag forces the view shifted, and a false flag inverts
            // the view's current state. For example, a view shifted true with the flag now false
            // becomes unshifted.
            keyboardView.setShifted(shifted || !keyboardView.isShifted());
            updateKeyLabels();
        }
    }

    /**
     * Sets the sticky flag directly rather than toggling it, then updates the view and key labels.
     * Does nothing before the view exists.
     */
    public void setShiftedState(boolean shiftState) {
        if (keyboardView == null) {
            return;
        }
        this.shifted = shiftState;
        keyboardView.setShifted(this.shifted);
        updateKeyLabels();
    }

    private void updateKeyLabels() {
        if (keyboardView == null) {
            AppLog.logInfo(TAG, "currentKeyboard is null when handleKeyLabel");
            return;
        }
        Keyboard currentKeyboard = keyboardView.getKeyboard();
        if (currentKeyboard == null) {
            AppLog.logInfo(TAG, "currentKeyboard is null when handleKeyLabel");
            return;
        }
        // Each key is read through codes[0], so every key needs at least one code. The shift key's
        // on state mirrors the view. A letter key's label follows the case, so code 97 shows "A"
        // while shifted.
        List<Keyboard.Key> keys = currentKeyboard.getKeys();
        for (Keyboard.Key key : keys) {
            int code = key.codes[0];
            if (code == Keyboard.KEYCODE_SHIFT) {
                key.on = keyboardView.isShifted();
            }
            if (isLetterCode(code)) {
                key.label = String.valueOf((char) (keyboardView.isShifted() ? Character.toUpperCase(code) : Character.toLowerCase(code)));
            }
        }
    }

    private void handleCharacter(int primaryCode, int[] keyCodes) {
        // Letters become upper case only while the input area is shown and the view is shifted.
        if (isInputAreaShown()) {
            if (keyboardView.isShifted()) {
                primaryCode = Character.toUpperCase(primaryCode);
            }
        }
        InputConnection ic = getInputConnection();
        if (ic == null) return;
        // Letters compose only while composing is enabled. Anything else is committed at once as a
        // single char, so code 53 inserts "5".
        if (isLetterCode(primaryCode) && composingEnabled) {
            composingText.append((char) primaryCode);
            ic.setComposingText(composingText, 1);
            updateShiftState(getEditorInfo());
            updateCandidates();
        } else {
            ic.commitText(String.valueOf((char) primaryCode), 1);
        }
    }

    private void commitString(int primaryCode, String content, int[] keyCodes) {
        // The fixed string is committed with the cursor placed after it. Any composing word is not
        // committed first.
        InputConnection ic = getInputConnection();
        if (ic != null) {
            ic
                    .commitText(String.valueOf(content), 1);
        }
    }

    private void closeKeyboard() {
        // The composing word is committed before hiding, so typed letters are kept.
        commitComposing(getInputConnection());
        this.onImeHidden(2);
        if (keyboardView != null) {
            keyboardView.closing();
        }
    }

    private void notifyViewListener(int keyCode, View view) {
        if (viewListener != null) {
            viewListener.onViewAction(keyCode, view);
        }
    }

    private void toggleShift() {
        shifted = !shifted;
    }

    /**
     * Receives code -101 and currentView, from either the right frame's action button or the -101
     * key.
     */
    public interface ViewListener {
        public void onViewAction(int viewId, View view);
    }

    /**
     * Called for the cancel key and for codes -60000 to -60019. For the clear key and the function
     * keys, the cursor adjustment in onKey runs after the listener returns.
     */
    public interface KeyPressListener {
        public void onKeyPressed(int keyCode, View view, int[] keyCodes);
    }

    /**
     * Called at the end of switchKeyboardType whenever the requested type differs from the current
     * one.
     */
    public interface KeyboardSwitchListener {
        public void onKeyboardSwitched(int fromType, int toType, View contextView);
    }

    /**
     * Called after each delete that had an input connection, whether it came from the delete key
     * or the delete button.
     */
    public interface DeleteListener {
        public void onDeleteKey(int keyCode, View view, int keyboardType);
    }

    public interface HexinKeyListener{
        public boolean onHexinKey(int key, String label, String text);
    }

    public interface KeyboardVisibilityListener{
        public void onKeyBoardShow(int keyboardType, View currentView);

        public void onKeyBoardDismiss(int keyboardType, View currentView);
    }

    private String getWordSeparators() {
        return wordSeparators;
    }

    /**
     * The code is cast to char before lookup, so 32 matches only if the separator string contains
     * a space. This method needs setupDialog to have loaded the separators.
     */
    public boolean isWordSeparator(int code) {
        String separators = getWordSeparators();
        return separators.contains(String.valueOf((char) code));
    }

    public void acceptCandidate() {
        pickCandidate(0);
    }

    public void pickCandidate(int index) {
        // A completion is committed only in completion mode, with completions2 set and the index
        // in range. In every other case a non-empty composing word is committed whatever the
        // index, so pickCandidate(3) with "ab" composing commits "ab".
        if (completionMode && completions2 != null && index >= 0
                && index < completions2.length) {
            CompletionInfo ci = completions2[index];
            InputConnection ic = getInputConnection();
            if (ic != null) {
                ic.commitCompletion(ci);
            }
            if (candidateView != null) {
                candidateView.clear();
            }
            updateShiftState(getEditorInfo());
        } else if (composingText.length() > 0) {
            commitComposing(getInputConnection());
        }
    }

    public int getKeyboardHeight() {
        // Returns the view's laid-out height, which is 0 before layout and also 0 when no view has
        // been created.
        if (keyboardView != null) {
            return keyboardView.getHeight();
        }
        return 0;
    }

    @Override
    public void swipeRight() {
        // Accepts the first completion only in completion mode. Otherwise the swipe does nothing.
        if (completionMode) {
            acceptCandidate();
        }
    }

    public void setLongPressEnabled(boolean enabled) {
        this.longPressEnabled = enabled;
    }

    public boolean isLongPressEnabled() {
        return longPressEnabled;
    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeDown() {
        // Swiping down behaves like the cancel path without the focus change or the listener call:
        // it commits composing text and hides.
        closeKeyboard();
    }

    @Override
    public void swipeUp() {

    }

    public void setViewListener(ViewListener listener) {
        this.viewListener = listener;
    }

    public void setKeyPressListener(KeyPressListener listener) {
        this.keyPressListener = listener;
    }

    public void bindTarget(KeyboardSwitchListener listener) {
        this.keyboardSwitchListener = listener;
    }

    public void setDeleteListener(DeleteListener deleteListener){
        this.deleteListener = deleteListener;
    }

    /**
     * The provider is read only when theming runs, so a change takes effect at the next
     * applyThemeToGroup or applyOrderTheme.
     */
    public void setThemeProvider(KeyboardInputHelper.KeyStyleProvider themeProvider) {
        this.themeProvider = themeProvider;
    }

    public void setHeaderThemeListener(KeyboardInputHelper.ThemeListener listener) {
        this.headerThemeListener = listener;
    }

    public void setAreaThemeListener(KeyboardInputHelper.ThemeListener listener) {
        this.areaThemeListener = listener;
    }

    /**
     * The keyboard view made by createInputView, or null before it.
     */
    public KeyboardView getKeyboardView() {
        return keyboardView;
    }
}
