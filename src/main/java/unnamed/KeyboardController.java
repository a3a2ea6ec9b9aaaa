/*
 * Drives a custom soft keyboard that lives in a bottom-anchored dialog and follows the lifecycle
 * of an input method service. setupDialog inflates the input_method layout into the dialog and
 * caches its areas. bindTarget builds an EditorInfo from the target view and passes it to
 * startInput, which records the connection and fires the input hooks. show leads through
 * showWithListener to doShow, which marks the keyboard shown, lays out the fullscreen/extract area
 * through updateFullscreenMode and the head, side and bottom areas through
 * updateInputAreaVisibility, then shows the dialog; hide finishes composing and dismisses it.
 * Subclasses supply content through the create*View factories (all but createExtractView return
 * null here) and the on* hooks, while flags such as keyboardShown, inputStarted and
 * inputStartedFull/Normal are the shared state that gates each of these steps.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.inputmethodservice.ExtractEditText;
import android.os.Build;
import android.os.PowerManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.inputmethod.KeyboardBottomAreaComponentContainer;
import com.evtanix.android.view.inputmethod.KeyboardHeaderAreaComponentContainer;
import com.evtanix.android.view.inputmethod.KeyboardLeftAreaComponentContainer;
import com.evtanix.android.view.inputmethod.KeyboardRightAreaComponentContainer;

public class KeyboardController {

    /**
     * Passed to every create*View call and to both listener callbacks, and matched against the
     * fixed value lists in updateRightArea, updateHeadArea, updateLeftArea and updateBottomArea to
     * decide which side areas appear.
     */
    protected int keyboardType;

    // context and root view
    Context context;
    LayoutInflater layoutInflater;
    /**
     * Styled attributes from R.styleable.InputMethodService, obtained in createViews and read by
     * index in updateFullscreenMode and updateExtractVisibility; it must exist before either runs.
     */
    TypedArray typedArray;
    /**
     * Content view of the dialog; every area field below is looked up from it in createViews.
     */
    View rootView;


    // dialog
    BottomDialog dialog;

    // flags indicating system state
    boolean created;
    /**
     * shown and visible are both set by doShow the first time it runs after createViews and are
     * not cleared by hide, so the candidates view is built only once per createViews; release
     * dismisses only when visible is set.
     */
    boolean shown;
    boolean visible;
    /**
     * True from doShow until hide; it decides whether the dialog is shown or dismissed, whether
     * listeners are told, and whether startInput fires the start hooks at once or leaves them for
     * doShow.
     */
    boolean keyboardShown;
    /**
     * Allows the fullscreen-area animation in updateExtractVisibility; showWithListener sets it to
     * keyboardShown for the length of doShow, so a first show does not animate, and hide clears
     * it.
     */
    boolean transitionsEnabled;

    // set while a show is in progress
    boolean screenOnTransition;

    // areas
    ViewGroup fullscreenArea;
    FrameLayout extractArea;
    FrameLayout candidatesArea;
    /**
     * Container whose height applyInputHeight sets from topAreaHeight.
     */
    LinearLayout inputAreaLayout;
    /**
     * Hosts the view from createInputView; shown or hidden together with inputAreaVisible.
     */
    LinearLayout inputArea;
    /**
     * Hosts topAreaView; updateRightArea toggles it together with inputRightLine.
     */
    LinearLayout inputAreaRight;
    /**
     * Hosts candidatesView; updateLeftArea toggles it together with inputLeftLine.
     */
    LinearLayout inputAreaLeft;

    /**
     * Hosts inputView; updateHeadArea toggles it together with headerHeadline.
     */
    LinearLayout headView;

    /**
     * Hosts bottomAreaView at a fixed height; updateBottomArea toggles it.
     */
    LinearLayout bottomLayout;

    /**
     * The four separator views below are coloured by applyThemeColors; inputLeftLine and
     * inputRightLine follow the visibility of the left and right areas.
     */
    View inputHeadline;
    View inputGradient;
    View inputLeftLine;
    View inputRightLine;

    /**
     * Separator shown and hidden together with headView.
     */
    View headerHeadline;
    // flags indicating current input state
    boolean fullscreenRequested;
    /**
     * The fullscreenRequested value at the last window resize; updateFullscreenMode compares
     * against it so a changed request re-lays out the window even when fullscreenMode itself stays
     * the same.
     */
    boolean lastFullscreen;
    /**
     * Cached visibility of candidatesArea, so updateCandidatesVisibility touches the view only
     * when the value changes; startInput fires onNormalInput only while it is VISIBLE.
     */
    int candidatesVisibility;
    /**
     * Cleared by resetInput at the end of each input session.
     */
    CompletionInfo[] completions;
    boolean suggestionsEnabled;

    // fullscreen mode
    boolean fullscreenLayoutDirty;
    /**
     * fullscreenMode is the effective mode, fullscreenRequested and landscape together;
     * fullscreenLayoutDirty starts false after createViews and is set once the fullscreen layout
     * has been applied, so the first updateFullscreenMode call always lays out.
     */
    boolean fullscreenMode;

    // extract state
    // ui
    View extractView;
    ExtractEditText extractEditText;
    ViewGroup extractAccessories;
    Button extractAction;
    /**
     * When set in fullscreen mode, fullscreenArea turns INVISIBLE; outside fullscreen it has no
     * effect.
     */
    boolean extractHidden;

    // update state
    ExtractedText extractedText;
    /**
     * Incremented before each extracted-text request, so every ExtractedTextRequest carries a
     * fresh token.
     */
    int extractToken;

    // views
    View candidatesView;
    /**
     * By the wiring in updateInputAreaVisibility and loadViews, topAreaView is placed in the right
     * area, candidatesView in the left area, inputView in the head area and bottomAreaView in the
     * bottom layout.
     */
    View inputView;
    View topAreaView;
    View bottomAreaView;
    /**
     * The view inside inputArea; while it is null, updateInputAreaVisibility still has to build
     * and wire the areas.
     */
    View currentInputView;

    // connection to text field
    View currentView;
    /**
     * The item last passed to bindTarget; its edit text becomes currentView.
     */
    KeyboardInputHelper.InputItem currentTarget;
    /**
     * Set by startInput and cleared by resetInput; updateExtractText does nothing while it is
     * false.
     */
    boolean inputStarted;
    /**
     * inputStartedFull and inputStartedNormal record which start hook has already fired for the
     * current show, so doShow does not fire it twice; hide and resetInput clear both.
     */
    boolean inputStartedFull;
    boolean inputStartedNormal;
    /**
     * Cached connection; while null, getInputConnection builds a new TextViewInputConnection on
     * every call.
     */
    InputConnection inputConnection;
    EditorInfo editorInfo;
    /**
     * Last visibility applied to inputArea by updateInputAreaVisibility.
     */
    boolean inputAreaVisible;
    /**
     * Height applied by applyInputHeight; zero or negative leaves the layout untouched.
     */
    protected int topAreaHeight;//动态键盘区域高度

    /**
     * Runs the editor action for the current field: an explicit actionId wins, otherwise the
     * action bits of imeOptions are used. Example: actionId 0 and imeOptions IME_ACTION_SEARCH
     * combined with IME_FLAG_NO_EXTRACT_UI gives performEditorAction(IME_ACTION_SEARCH); with no
     * action at all nothing is sent.
     */
    final View.OnClickListener editorActionListener = new View.OnClickListener() {
        public void onClick(View v) {
            EditorInfo ei = getEditorInfo();
            InputConnection ic = getInputConnection();
            if (ei != null && ic != null) {
                if (ei.actionId != 0) {
                    ic.performEditorAction(ei.actionId);
                } else if ((ei.imeOptions & EditorInfo.IME_MASK_ACTION) != EditorInfo.IME_ACTION_NONE) {
                    ic.performEditorAction(ei.imeOptions & EditorInfo.IME_MASK_ACTION);
                }
            }
        }
    };

    /**
     * Applied both to the context in setupDialog and to the dialog itself.
     */
    private static int defaultTheme = android.R.style.Theme_DeviceDefault_InputMethod;

    /**
     * Builds the dialog and all views at once, so the context must already be able to inflate
     * layouts and hand out system services.
     */
    public KeyboardController(Context context, int keyboardType) {
        this.context = context;
        this.keyboardType = keyboardType;
        initialize();
    }

    /**
     * setupDialog has to run first: it calls createViews, which resets created to false, and only
     * then can ensureCreated fire its hook.
     */
    public void initialize() {
        setupDialog();
        ensureCreated();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Builds an EditorInfo from the target's package and id, plus IME options, action id and label
     * when the view is a TextView; inputType is never set here, so it keeps Java's default 0, the
     * value of InputType.TYPE_NULL, and updateExtractText and updateActionButton test that value.
     */
    public void bindTarget(KeyboardInputHelper.InputItem inputItem) {
        this.currentTarget = inputItem;
        View editText = inputItem.getEditText();
        currentView = editText;

        final EditorInfo info = new EditorInfo();
        info.packageName = editText.getContext().getPackageName();
        info.fieldId = editText.getId();

        if (editText instanceof TextView) {
            TextView textView = (TextView) editText;
            int imeOptions = textView.getImeOptions();
            info.imeOptions = imeOptions;
            info.actionId = textView.getImeActionId();
            info.actionLabel = textView.getImeActionLabel();
        }
        // Clearing the cache first makes getInputConnection create a connection for the new view
        // rather than return the previous target's.
        inputConnection = null;
        // restarting is true, so startInput skips resetInput and does not finish composing on the
        // previous target.
        startInput(getInputConnection(), info, true);
        if (editText instanceof EditText && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ((EditText) editText).setRawInputType(InputType.TYPE_NULL);
        }
    }

    public void setupDialog() {
        // The theme goes on the context before the inflater is fetched, so views inflated through
        // it pick up the theme attributes.
        context.setTheme(defaultTheme);
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The dialog must exist before createViews, which sets its content view.
        dialog = new BottomDialog(context, defaultTheme);
        createViews();
        // Full width with wrapped height, the same non-fullscreen layout that adjustWindowLayout
        // restores.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    /**
     * Fires onDestroyHook at most once per createViews cycle, since only createViews resets
     * created to false.
     */
    void ensureCreated() {
        if (!created) {
            created = true;
            onDestroyHook();
        }
    }

    /**
     * Resets the show and input flags, inflates the root layout, caches every area and hides them
     * all, so nothing is visible until doShow and the update*Area methods reveal parts.
     */
    void createViews() {
        created = false;
        shown = false;
        fullscreenRequested = false;
        suggestionsEnabled = false;
        // Fetch the text editor fullscreen style so we can use it later.
        typedArray = context.obtainStyledAttributes(
                R.styleable.InputMethodService);

        // Inflated with no parent; setContentView supplies one, so layout params from the XML root
        // apply only as the dialog allows.
        rootView = layoutInflater.inflate(
                R.layout.input_method, null);
        dialog.setContentView(rootView);
        fullscreenArea = (ViewGroup) rootView.findViewById(R.id.fullscreenArea);

        extractHidden = false;
        extractArea = (FrameLayout) rootView.findViewById(android.R.id.extractArea);
        extractView = null;
        extractEditText = null;
        extractAccessories = null;
        extractAction = null;
        fullscreenLayoutDirty = false;


        candidatesArea =
                (FrameLayout) rootView.findViewById(android.R.id.candidatesArea);
        inputAreaLayout = (LinearLayout) rootView.findViewById(R.id.inputAreaLayout);

        inputArea = (LinearLayout) rootView.findViewById(android.R.id.inputArea);
        inputAreaRight = (LinearLayout) rootView.findViewById(R.id.inputAreaRight);
        inputAreaLeft = (LinearLayout) rootView.findViewById(R.id.inputAreaLeft);
        headView = (LinearLayout) rootView.findViewById(R.id.headview);

        bottomLayout = (LinearLayout) rootView.findViewById(R.id.bottomLayout);


        inputHeadline = rootView.findViewById(R.id.input_headline);
        inputGradient = rootView.findViewById(R.id.input_gradient);
        inputLeftLine = rootView.findViewById(R.id.input_leftline);
        inputRightLine = rootView.findViewById(R.id.input_rightline);

        headerHeadline = rootView.findViewById(R.id.header_headline);

        currentInputView = null;
        inputAreaVisible = false;

        // Initialize the visibility of all areas
        extractArea.setVisibility(View.GONE);
        // getHiddenVisibility gives GONE, so the candidates area starts collapsed and
        // updateCandidatesVisibility only writes again on a change.
        candidatesVisibility = getHiddenVisibility();
        candidatesArea.setVisibility(candidatesVisibility);
        inputArea.setVisibility(View.GONE);
        inputAreaRight.setVisibility(View.GONE);
        inputRightLine.setVisibility(View.GONE);
        inputAreaLeft.setVisibility(View.GONE);
        inputLeftLine.setVisibility(View.GONE);
        headView.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Dismisses only when visible was ever set, swallowing any exception, then drops the context;
     * afterwards isLandscape and hasHardKeyboard return false, and a later show needs
     * showWithContext to supply a context again.
     */
    public void release() {
        if (visible) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        context = null;

    }


    public LayoutInflater getLayoutInflater() {

        return layoutInflater;
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Reads the default display's metrics in pixels; needs a non-null context.
     */
    public int getScreenWidth() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }


    /**
     * Returns the cached connection when there is one; otherwise wraps currentView in a new
     * TextViewInputConnection on each call without caching it, or returns null when currentView is
     * null or not a TextView.
     */
    public InputConnection getInputConnection() {
        if (inputConnection != null) {
            return inputConnection;
        }

        InputConnection currentInputConnection = null;
        if (currentView instanceof TextView) {
            TextView tv = (TextView) currentView;
            currentInputConnection = new TextViewInputConnection(tv);
        }
        return currentInputConnection;
    }

    public boolean isKeyboardVisible() {
        return keyboardShown;
    }

    public boolean isInputStarted() {
        return inputStarted;
    }

    public EditorInfo getEditorInfo() {
        return editorInfo;
    }

    public View getCurrentView() {

        return currentView;
    }

    public int getKeyboardType() {
        return keyboardType;
    }

    //------------------------------------------
//
//     EXTRACT MODE
//
//------------------------------------------
    public void updateFullscreenMode() {
        // Fullscreen only when requested and in landscape; for example a request in portrait gives
        // false, yet the window is still re-laid out below if the request changed since the last
        // call.
        boolean isFullscreen = fullscreenRequested && isLandscape();
        boolean changed = false;
        if (lastFullscreen != fullscreenRequested) {
            changed = true;
        }
        // Layout work runs when the effective mode flips or on the first call after createViews,
        // when fullscreenLayoutDirty is still false.
        if (fullscreenMode != isFullscreen || !fullscreenLayoutDirty) {
            changed = true;
            // Show the "fullscreen" version of the extract input,
            // or the regular new version, with extract area.
            fullscreenMode = isFullscreen;
            InputConnection ic = getInputConnection();
            if (ic != null) {
                // Tells the editor side which mode is in use, through whichever connection
                // getInputConnection gives.
                ic.reportFullscreenMode(isFullscreen);
            }
            fullscreenLayoutDirty = true;
            ensureCreated();
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) fullscreenArea.getLayoutParams();
            if (isFullscreen) {
                fullscreenArea.setBackgroundDrawable(
                        typedArray.getDrawable(2));
                // Height 0 with weight 1 makes the area take all remaining space in its
                // LinearLayout parent; the non-fullscreen branch wraps the content instead.
                lp.height = 0;
                lp.weight = 1;
            } else {
                fullscreenArea.setBackgroundDrawable(null);
                lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                lp.weight = 0;
            }
            ((ViewGroup) fullscreenArea.getParent()).updateViewLayout(
                    fullscreenArea, lp);
            // The extract view is built lazily on the first entry to fullscreen, then filled with
            // the current text.
            if (isFullscreen) {
                if (extractView == null) {
                    View v = createExtractView();
                    if (v != null) {
                        setExtractView(v);
                    }
                }
                updateExtractText(false);
            }
            updateExtractVisibility();
        }

        if (changed) {
            // Runs after the area layout so the dialog window follows the new mode.
            adjustWindowLayout(dialog.getWindow(), isFullscreen, !fullscreenRequested);
            lastFullscreen = fullscreenRequested;
        }
    }

    /**
     * 调整window的layout
     *
     * @param isFullscreen 是否全屏
     */
    public void adjustWindowLayout(Window window, boolean isFullscreen, boolean shouldRemoveFuture) {
        // Works on the dialog's own window: both dimensions fill the screen in fullscreen,
        // otherwise height wraps content as in setupDialog.
        if (isFullscreen) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * @return Whether the UI is in fullscreen mode.
     */
    public boolean isFullscreenMode() {
        return fullscreenMode;
    }

    /**
     * The soft input area is considered fullscreen only when the device is
     * in landscape mode.
     */
    public boolean isLandscape() {

        //判断横竖屏
        return context != null && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

    }

    /**
     * Updates the hidden state of the extracted text area: afterwards it is
     * the opposite of the given value, and the area is refreshed when it changed.
     */
    public void setExtractHidden(boolean hidden) {
        // Example: extractHidden false and hidden false gives extractHidden true and a refresh;
        // extractHidden false and hidden true changes nothing, because the state already is the
        // opposite.
        if (extractHidden == hidden) {
            extractHidden = !hidden;
            updateExtractVisibility();
        }
    }

    public boolean isExtractShown() {
        // True only in fullscreen mode with the extract area not hidden; updateActionButton
        // returns early otherwise.
        return fullscreenMode && !extractHidden;
    }

    /**
     * In fullscreen the extract area is shown and fullscreenArea is VISIBLE or INVISIBLE depending
     * on extractHidden; otherwise the extract area is GONE and fullscreenArea always VISIBLE.
     */
    void updateExtractVisibility() {
        final int vis;
        if (isFullscreenMode()) {
            vis = extractHidden ? View.INVISIBLE : View.VISIBLE;
            extractArea.setVisibility(View.VISIBLE);
        } else {
            vis = View.VISIBLE;
            extractArea.setVisibility(View.GONE);
        }
        // Re-applies the current candidates state; it writes to the view only when the value
        // differs.
        updateCandidatesVisibility(candidatesVisibility == View.VISIBLE);
        // Animates only when transitions are allowed and visibility really changes; the animation
        // resource comes from typedArray by index, and an id of 0 skips the animation.
        if (transitionsEnabled && fullscreenArea.getVisibility() != vis) {
            int animRes = typedArray.getResourceId(
                    vis == View.VISIBLE
                            ? 0
                            : 1, 0);
            if (animRes != 0) {
                fullscreenArea.startAnimation(AnimationUtils.loadAnimation(
                        context, animRes));
            }
        }
        fullscreenArea.setVisibility(vis);
    }

    /**
     * 更新输入页面的显示和隐藏
     **/
    public void updateInputAreaVisibility() {

        /**判断是否有硬键盘**/
        boolean isShowInputArea = fullscreenRequested && hasHardKeyboard();
        // Does nothing while the keyboard is hidden or the state is unchanged; for example
        // requested fullscreen with a hardware keyboard shows inputArea, and the next call with
        // the same inputs returns here.
        if (inputAreaVisible == isShowInputArea || !keyboardShown) {
            return;
        }
        inputAreaVisible = isShowInputArea;
        inputArea.setVisibility(isShowInputArea ? View.VISIBLE : View.GONE);
        // The areas are built once, while no input view exists; createInputView returns null in
        // this class, so the wiring below runs only when a subclass supplies a view.
        if (currentInputView == null) {
            ensureCreated();
            View v = createInputView();
            if (v != null) {
                setInputView(v);
                //设置布局高度
                applyInputHeight();
                // Each area follows the same steps: create its view if missing, theme it, insert
                // it into its container, then set the container's visibility from keyboardType.
                if (topAreaView == null) {
                    topAreaView = createTopView(keyboardType);
                }
                if (topAreaView != null) {
                    applyThemeToGroup((ViewGroup) topAreaView);
                    setRightAreaView(topAreaView);
                    updateRightArea(isShowInputArea);
                }
                if (candidatesView == null) {
                    candidatesView = createLeftView(keyboardType);
                }
                if (candidatesView != null) {
                    themeLeftArea((ViewGroup) candidatesView);
                    setLeftAreaView(candidatesView);
                    updateLeftArea(isShowInputArea);
                }
                if (inputView == null) {
                    inputView = createRightView(keyboardType);
                }
                if (inputView != null) {
                    themeHeaderArea((ViewGroup) inputView);
                    setHeadView(inputView);
                    updateHeadArea(isShowInputArea);
                }
                if (bottomAreaView == null) {
                    bottomAreaView = createBottomView(keyboardType);
                }
                if (bottomAreaView != null) {
                    themeBottomArea((ViewGroup) bottomAreaView);
                    setBottomAreaView(bottomAreaView);
                    updateBottomArea(isShowInputArea);
                }
            }
        }
    }


    /**
     * Recreates each area view when it is missing or when the argument differs from the
     * keyboardType field, otherwise re-themes and re-inserts the existing view; it changes no
     * visibility and leaves the field as is, so the update*Area rules still use the field.
     */
    public void loadViews(int keyboardType) {

        if (topAreaView == null || this.keyboardType != keyboardType) {
            topAreaView = createTopView(keyboardType);
        }
        if (topAreaView != null) {
            applyThemeToGroup((ViewGroup) topAreaView);
            setRightAreaView(topAreaView);
        }
        if (candidatesView == null || this.keyboardType != keyboardType) {
            candidatesView = createLeftView(keyboardType);
        }
        if (candidatesView != null) {
            themeLeftArea((ViewGroup) candidatesView);
            setLeftAreaView(candidatesView);
        }
        if (inputView == null || this.keyboardType != keyboardType) {
            inputView = createRightView(keyboardType);
        }
        if (inputView != null) {
            themeHeaderArea((ViewGroup) inputView);
            setHeadView(inputView);
        }
        if (bottomAreaView == null || this.keyboardType != keyboardType) {
            bottomAreaView = createBottomView(keyboardType);
        }
        if (bottomAreaView != null) {
            themeBottomArea((ViewGroup) bottomAreaView);
            setBottomAreaView(bottomAreaView);
        }

    }

    /**
     * 动态键盘的布局高度
     */
    public void applyInputHeight() {
        // Only a positive height is applied, and a new MATCH_PARENT-wide LayoutParams is used for
        // any container that has none yet.
        if (topAreaHeight > 0) {
            ViewGroup.LayoutParams topAreaParams = inputAreaLayout.getLayoutParams();
            if (topAreaParams == null) {
                topAreaParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, topAreaHeight);
            } else {
                topAreaParams.height = topAreaHeight;
            }

            inputAreaLayout.setLayoutParams(topAreaParams);


            ViewGroup.LayoutParams leftParams = inputAreaLeft.getLayoutParams();
            if (leftParams == null) {
                leftParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, topAreaHeight);
            } else {
                leftParams.height = topAreaHeight;
            }
            inputAreaLeft.setLayoutParams(leftParams);


            ViewGroup.LayoutParams rightParams = inputAreaRight.getLayoutParams();
            if (rightParams == null) {
                rightParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, topAreaHeight);
            } else {
                rightParams.height = topAreaHeight;
            }
            inputAreaRight.setLayoutParams(rightParams);
        }
    }

    public void updateRightArea(boolean isShowInputArea) {
        if (inputAreaRight != null)//右区域
        {
            // The right area and its separator appear only while the input area is shown and
            // keyboardType is one of the listed values; for any other value, or when hidden, both
            // are GONE.
            if (isShowInputArea
                    && (keyboardType == 7
                    || keyboardType == 8
                    || keyboardType == 10
                    || keyboardType == 11
                    || keyboardType == 12
                    || keyboardType == 13
                    || keyboardType == 15
                    || keyboardType == 23
                    || keyboardType == 24
                    || keyboardType == 25
                    || keyboardType == 20
                    || keyboardType == 26
                    || keyboardType == 22
                    || keyboardType == 21
                    || keyboardType == 27
                    || keyboardType == 14)) {
                inputAreaRight.setVisibility(View.VISIBLE);
                inputRightLine.setVisibility(View.VISIBLE);

            } else {
                inputAreaRight.setVisibility(View.GONE);
                inputRightLine.setVisibility(View.GONE);
            }
        }
    }

    public void updateHeadArea(boolean isShowInputArea) {
        if (headView != null) {
            // Same rule for the head area with its own value list; headerHeadline always follows
            // headView.
            if (isShowInputArea && (keyboardType == 15
                    || keyboardType == 14
                    || keyboardType == 23
                    || keyboardType == 24
                    || keyboardType == 25
                    || keyboardType == 21
                    || keyboardType == 27
                    || keyboardType == 20
                    || keyboardType == 26
                    || keyboardType == 22
                    || keyboardType == 2)) {
                headerHeadline.setVisibility(View.VISIBLE);
                headView.setVisibility(View.VISIBLE);
            } else {
                headerHeadline.setVisibility(View.GONE);
                headView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 动态内容设置动态颜色
     **/
    public void applyThemeColors() {
        // All four separators get the same themed colour resource through ThemeManager; any that
        // were not found in the layout are skipped.
        if (inputHeadline != null) {
            inputHeadline.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.theme_line_eeeeee_1b1b1e));

        }
        if (inputLeftLine != null) {
            inputLeftLine.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.theme_line_eeeeee_1b1b1e));

        }
        if (inputRightLine != null) {
            inputRightLine.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.theme_line_eeeeee_1b1b1e));

        }
        if (headerHeadline != null) {
            headerHeadline.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.theme_line_eeeeee_1b1b1e));
        }
    }


    /**
     * Sets the themed background, themes the delete key image and the IME-action key text when the
     * group contains them, then lets a KeyboardRightAreaComponentContainer apply its own theme;
     * any other group just gets the background again.
     */
    protected void applyThemeToGroup(ViewGroup group) {
        if (group == null) {
            return;
        }
        group.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.theme_fg_ffffff_27272c));
        ImageButton deleteButton = (ImageButton) group.findViewById(R.id.keyboard_key_del);

        Button enterButton = (Button) group.findViewById(R.id.keyboard_key_imeaction);
        int oritetxtcolor = ThemeManager.getColor(getContext(), R.color.theme_text_222222_dddddd);

        if (deleteButton != null) {
            int drawable = ThemeManager
                    .getDrawableRes(getContext(), R.drawable.theme_latinkey_delete);
            deleteButton.setImageResource(drawable);
        }
        if (enterButton != null) {
            enterButton.setTextColor(oritetxtcolor);
        }
        if (group instanceof KeyboardRightAreaComponentContainer) {
            ((KeyboardRightAreaComponentContainer) group).onInitTheme();
        } else {
            group.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.theme_fg_ffffff_27272c));
        }
    }

    /**
     * 左区域显示隐藏
     *
     * @param isShowInputArea
     */
    public void updateLeftArea(boolean isShowInputArea) {
        if (inputAreaLeft != null)//左区域
        {
            // The left area appears only for keyboardType 10 or 12 while the input area is shown.
            if (isShowInputArea && (keyboardType == 10
                    || keyboardType == 12)) {
                inputAreaLeft.setVisibility(View.VISIBLE);
                inputLeftLine.setVisibility(View.VISIBLE);


            } else {
                inputAreaLeft.setVisibility(View.GONE);
                inputLeftLine.setVisibility(View.GONE);
            }
        }
    }

    public void updateBottomArea(boolean isShowInputArea) {
        if (bottomLayout != null)//底部区域
        {
            // The bottom area appears only for keyboardType 10 or 11 while the input area is
            // shown.
            if (isShowInputArea && (keyboardType == 10
                    || keyboardType == 11)) {
                bottomLayout.setVisibility(View.VISIBLE);

            } else {
                bottomLayout.setVisibility(View.GONE);

            }
        }
    }

    /**
     * 给左区做皮肤初始化，
     *
     * @param view
     */
    protected void themeLeftArea(ViewGroup view) {
        // Containers of the left-area component type theme themselves; any other view only
        // receives the themed background colour.
        if (view == null) {
            return;
        }
        if (view instanceof KeyboardLeftAreaComponentContainer) {
            ((KeyboardLeftAreaComponentContainer) view).onInitTheme();
        } else {
            view.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.theme_line_ffffff_212125));
        }
    }

    /**
     * 给底部区做皮肤初始化，
     *
     * @param view
     */
    protected void themeBottomArea(ViewGroup view) {
        // Same rule for the bottom area and its component container type.
        if (view == null) {
            return;
        }
        if (view instanceof KeyboardBottomAreaComponentContainer) {
            ((KeyboardBottomAreaComponentContainer) view).onInitTheme();
        } else {
            view.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.theme_line_ffffff_212125));
        }
    }

    /**
     * 给头部区做皮肤初始化，
     *
     * @param view
     */
    protected void themeHeaderArea(ViewGroup view) {
        // Same rule for the head area and its component container type.
        if (view == null) {
            return;
        }
        if (view instanceof KeyboardHeaderAreaComponentContainer) {
            ((KeyboardHeaderAreaComponentContainer) view).onInitTheme();
        } else {
            view.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.theme_line_ffffff_212125));
        }
    }

    public boolean isInputAreaShown() {
        // Both must hold: the input area was last set visible and the keyboard is currently shown.
        return inputAreaVisible && keyboardShown;
    }

    public boolean hasHardKeyboard() {
        boolean hashKey = false;
        if (context != null) {
            Configuration config = context.getResources().getConfiguration();
            // True when the configuration reports a QWERTY or 12-key keyboard, or when
            // hardKeyboardHidden equals 2; without a context the answer is false.
            if (config.keyboard == Configuration.KEYBOARD_QWERTY || config.keyboard == Configuration.KEYBOARD_12KEY || config.hardKeyboardHidden == 2) {
                hashKey = true;
            }
        }

        return hashKey;

    }

    //------------------------------------------
//
//	CANDIDATES
//
//------------------------------------------

    /**
     * 传入是否显示输入法的标识符，如果输入法不显示，就只占一条横线的空间
     *
     * @param inputVisible
     */
    public void setInputVisible(boolean inputVisible) {

        // The candidates area is updated first; the keyboard is then shown or hidden only when
        // fullscreen is not requested and the shown state actually differs.
        updateCandidatesVisibility(inputVisible);
        if (!fullscreenRequested && keyboardShown != inputVisible) {

            if (inputVisible) {
                // show(false) so this path never turns on a fullscreen request.
                show(false);
            } else {
                hide();
            }
        }
    }

    void updateCandidatesVisibility(boolean shown) {
        int vis = shown ? View.VISIBLE : getHiddenVisibility();
        if (candidatesVisibility != vis) {
            // Writes to the view only on a change, keeping candidatesVisibility in step with the
            // real visibility.
            candidatesArea.setVisibility(vis);
            candidatesVisibility = vis;
        }
    }

    /**
     * Called when input starts in fullscreen mode.
     */
    public void onStartInput(EditorInfo attribute, boolean restarting) {

    }


    /**
     * The create*View methods are factory hooks for subclasses; returning null here makes every
     * caller skip that area.
     */
    public View createCandidatesView() {
        return null;
    }

    public View createInputView() {
        return null;
    }

    public View createTopView(int keyboardType) {
        return null;
    }

    public View createLeftView(int keyboardType) {
        return null;
    }

    public View createRightView(int keyboardType) {
        return null;
    }

    /**
     * 加载底部控件到layout
     */
    public View createBottomView(int keyboardType) {
        return null;
    }

    public int getHiddenVisibility() {
        // The result is always GONE, whatever isExtractShown returns.
        isExtractShown();
        return View.GONE;
    }

    /**
     * Replaces the extract area's content and looks up its editor, action button and accessories;
     * accessories are only looked up when the action button exists, so without it
     * updateActionButton returns early.
     */
    public void setExtractView(View view) {
        extractArea.removeAllViews();
        extractArea.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        extractView = view;
        if (view != null) {
            extractEditText = (ExtractEditText) view.findViewById(R.id.inputExtractEditText);
            extractAction = (Button) view.findViewById(R.id.inputExtractAction);
            if (extractAction != null) {
                extractAccessories = (ViewGroup) view.findViewById(R.id.inputExtractAccessories);
            }
            // Fills the new editor at once with the current extracted text.
            updateExtractText(false);
        } else {
            extractEditText = null;
            extractAccessories = null;
            extractAction = null;
        }
    }

    public void setCandidatesView(View view) {
        candidatesArea.removeAllViews();
        candidatesArea.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Records the inserted view as currentInputView, which stops updateInputAreaVisibility from
     * building the areas again.
     */
    public void setInputView(View view) {
        inputArea.removeAllViews();
        inputArea.addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        currentInputView = view;
    }

    public void setRightAreaView(View view) {
        inputAreaRight.removeAllViews();
        inputAreaRight.addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setLeftAreaView(View view) {
        inputAreaLeft.removeAllViews();
        inputAreaLeft.addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setBottomAreaView(View view) {
        bottomLayout.removeAllViews();
        // The bottom area gets a fixed height from the dimen_50dp resource rather than wrapping
        // its content.
        bottomLayout.addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getContext().getResources().getDimensionPixelSize(R.dimen.dimen_50dp)));
    }

    public void setHeadView(View view) {
        headView.removeAllViews();
        headView.addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }


    /**
     * 创建填充到extractArea的view
     */
    public View createExtractView() {
        // Inflated with no parent; setExtractView adds it to the extract area with MATCH_PARENT on
        // both sides.
        return layoutInflater.inflate(R.layout.input_method_extract_view, null);
    }

    /**
     * 全屏输入结束时处理输入状态对输入框的影响
     *
     * @param finishingInput
     */
    public void finishComposingWhenHidden(boolean finishingInput) {

        // Finishes composing only when input is not ending; hide passes false, while resetInput
        // passes true and finishes composing through finishComposing instead.
        if (!finishingInput) {
            InputConnection ic = getInputConnection();
            if (ic != null) {
                ic.finishComposingText();
            }
        }
    }

    /**
     * 普通输入结束时处理输入状态对输入框的影响
     *
     * @param finishingInput
     */
    public void finishComposingWhenShown(boolean finishingInput) {

        if (!finishingInput) {
            InputConnection ic = getInputConnection();
            if (ic != null) {
                ic.finishComposingText();
            }
        }
    }

    /**
     * Replaced on every showWithListener call, and show passes null, so notifications go only to
     * the listener from the most recent show.
     */
    private SoftKeyboard.KeyboardVisibilityListener keyListener = null;

    /**
     * 显示键盘，当前没有context时使用传入的context
     *
     * @param context
     */
    public void showWithContext(boolean showSearch, Context context, SoftKeyboard.KeyboardVisibilityListener listener) {
        // A passed context is used only when none is held, for example after release.
        if (this.context == null) {
            this.context = context;
        }
        showWithListener(showSearch, listener);
    }

    /**
     * Needs a non-null context for the power service; a show is skipped while the screen is off or
     * while another show is still running.
     */
    public void showWithListener(boolean showSearch, SoftKeyboard.KeyboardVisibilityListener listener) {
        this.keyListener = listener;
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        // Only show while the screen is on and no show is in progress.
        if (!screenOnTransition && pm.isScreenOn()) {
            try {
                transitionsEnabled = keyboardShown;
                // screenOnTransition blocks re-entrant shows during doShow, and the finally block
                // resets both flags even if doShow throws.
                screenOnTransition = true;
                doShow(showSearch);
            } finally {
                transitionsEnabled = true;
                screenOnTransition = false;
            }
        }
    }

    public void show(boolean showSearch) {
        showWithListener(showSearch, null);
    }

    /**
     * Performs the actual work to show the input.
     */
    void doShow(boolean showSearch) {
        boolean changed = false;
        final boolean wasKeyboardShown = keyboardShown;
        // keyboardShown is set before the updates below because updateInputAreaVisibility returns
        // early while it is false.
        keyboardShown = true;
        // Fullscreen is requested only once input has started and the caller asks for search;
        // changed then triggers an extract text refresh at the end.
        if (!fullscreenRequested && inputStarted && showSearch) {
            changed = true;
            fullscreenRequested = true;
        }

        ensureCreated();
        updateFullscreenMode();
        updateInputAreaVisibility();

        // Runs on the first show after createViews and builds the candidates view.
        if (!visible || !shown) {
            shown = true;
            visible = true;
            ensureCreated();
            View v = createCandidatesView();
            if (v != null) {
                setCandidatesView(v);
            }
        }

        // Fires the start hook for the current mode once per show cycle; hide clears both flags so
        // the next show fires it again.
        if (fullscreenRequested) {
            if (!inputStartedFull) {
                inputStartedFull = true;
                onStartInput(editorInfo, false);
            }
        } else {
            if (!inputStartedNormal) {
                inputStartedNormal = true;
                onNormalInput(editorInfo, false);

            }
        }
        if (changed) {
            updateExtractText(false);
        }
        // Acts only on a hidden-to-shown change; the listener is told before the checks, and the
        // dialog is shown only for an Activity context that is not finishing or, on API 17 and
        // later, destroyed.
        if (!wasKeyboardShown) {
            notifyKeyboardShow();
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isFinishing()) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (activity.isDestroyed()) {
                        return;
                    }
                }
                dialog.show();
            }
        }
    }

    /**
     * Performs the actual work to hide the input.
     */
    public void hide() {
        // Composition is finished for whichever mode had started; both start flags are cleared
        // even when the keyboard is already hidden, while fullscreenRequested is kept.
        if (inputStartedFull) {
            finishComposingWhenHidden(false);
        } else if (inputStartedNormal) {
            finishComposingWhenShown(false);
        }
        inputStartedFull = false;
        inputStartedNormal = false;

        // The dialog is dismissed and listeners told only when the keyboard was shown, so repeated
        // hides notify once.
        if (keyboardShown) {

            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            keyboardShown = false;
            notifyKeyboardDismiss();
            transitionsEnabled = false;
        }
    }

    public void notifyKeyboardShow() {
        if (keyListener != null) {
            keyListener.onKeyBoardShow(keyboardType, currentView);
        }
    }

    public void notifyKeyboardDismiss() {
        if (keyListener != null) {
            keyListener.onKeyBoardDismiss(keyboardType, currentView);
        }
    }

    /**
     * This is called when the user is done editing a field.  We can use
     * this to reset our state.
     */
    void resetInput() {
        // Passing true makes the finishComposingWhen* calls do nothing; finishComposing below
        // covers a started session instead.
        if (inputStartedFull) {
            finishComposingWhenHidden(true);
        } else if (inputStartedNormal) {
            finishComposingWhenShown(true);
        }
        inputStartedFull = false;
        inputStartedNormal = false;
        if (inputStarted) {
            finishComposing();
        }
        inputStarted = false;
        // The cache is cleared after finishComposing, which still needs the old connection.
        inputConnection = null;
        completions = null;
    }

    void startInput(InputConnection ic, EditorInfo attribute, boolean restarting) {
        // A fresh start resets the previous session first; a restart keeps its state.
        if (!restarting) {
            resetInput();
        }
        inputStarted = true;
        inputConnection = ic;
        editorInfo = attribute;


        ensureCreated();
        onInputBound(attribute, restarting);
        // Hooks fire at once only while the keyboard is shown; otherwise doShow fires them on the
        // next show, and the normal hook also needs the candidates area to be visible.
        if (keyboardShown) {
            if (fullscreenRequested) {
                inputStartedFull = true;
                onStartInput(editorInfo, restarting);
                // onlyIfEmpty true makes updateExtractText pass the editor to onEmptyInput, which
                // hides the keyboard for a TYPE_NULL field.
                updateExtractText(true);
            } else if (candidatesVisibility == View.VISIBLE) {
                inputStartedNormal = true;
                onNormalInput(editorInfo, restarting);
            }

        }

    }

    /**
     * Does nothing when no connection is available.
     */
    public void finishComposing() {

        InputConnection ic = getInputConnection();
        if (ic != null) {
            ic.finishComposingText();
        }
    }

    /**
     * The client has asked for the input method not to be shown.
     *
     * @param flags Provides additional operating flags.
     */

    public void onImeHidden(int flags) {
        // The flags are ignored; this always hides.
        hide();
    }

    /**
     * Hook for subclasses, called once by ensureCreated().
     */
    public void onDestroyHook() {

    }

    public CharSequence getActionLabel(int action) {

        // Only the action bits count, so IME_ACTION_DONE combined with IME_FLAG_NO_EXTRACT_UI
        // still gives the done label; IME_ACTION_NONE gives null and any other value, including
        // unspecified, the default label.
        switch (action & android.view.inputmethod.EditorInfo.IME_MASK_ACTION) {
            case EditorInfo.IME_ACTION_GO:
                return context.getText(R.string.ime_action_go);
            case EditorInfo.IME_ACTION_NEXT:
                return context.getText(R.string.ime_action_next);
            case EditorInfo.IME_ACTION_SEARCH:
                return context.getText(R.string.ime_action_search);
            case EditorInfo.IME_ACTION_SEND:
                return context.getText(R.string.ime_action_send);
            case EditorInfo.IME_ACTION_DONE:
                return context.getText(R.string.ime_action_done);
            case EditorInfo.IME_ACTION_NONE:
                return null;
            default:
                return context.getText(R.string.ime_action_default);
        }
    }

    /**
     * Called when input starts in normal (non-fullscreen) mode.
     */
    public void onNormalInput(EditorInfo attribute, boolean restarting) {

    }

    /**
     * Updates the extract hide state based on the current input.
     */
    public void updateExtractHiddenFor(EditorInfo ei) {
        // An editable field that allows extract UI passes true, which setExtractHidden turns into
        // a shown extract area; a TYPE_NULL field or one with IME_FLAG_NO_EXTRACT_UI passes false
        // and hides it.
        if (ei.inputType != InputType.TYPE_NULL
                && ((ei.imeOptions & EditorInfo.IME_FLAG_NO_EXTRACT_UI) == 0)) {
            setExtractHidden(true);
            return;
        }
        setExtractHidden(false);
    }

    /**
     * Updates the state of the 'action' button if the full-screen extract
     * view is currently being shown.
     */

    public void updateActionButton(EditorInfo ei) {
        if (!isExtractShown()) {
            return;
        }
        if (extractAccessories == null) return;

        // An action is needed when there is an explicit label, or when imeOptions carry an action,
        // the no-accessory flag is clear and the field has an input type; for example no label,
        // IME_ACTION_DONE and TYPE_CLASS_TEXT shows the done label.
        boolean needAction = ei.actionLabel != null
                || ((ei.imeOptions & android.view.inputmethod.EditorInfo.IME_MASK_ACTION)
                != android.view.inputmethod.EditorInfo.IME_ACTION_NONE
                && (ei.imeOptions & EditorInfo.IME_FLAG_NO_ACCESSORY_ACTION) == 0
                && ei.inputType != InputType.TYPE_NULL);

        if (needAction) {
            extractAccessories.setVisibility(View.VISIBLE);
            if (ei.actionLabel != null) {

                extractAction.setText(ei.actionLabel);
            } else {
                extractAction.setText(getActionLabel(ei.imeOptions));
            }
            // The button runs editorActionListener; the else branch removes it so a hidden button
            // keeps no handler.
            extractAction.setOnClickListener(editorActionListener);
        } else {
            extractAccessories.setVisibility(View.GONE);
            extractAction.setOnClickListener(null);
        }
    }

    public void onEmptyInput(EditorInfo ei) {
        // Only a TYPE_NULL field hides the keyboard; the argument is ignored by onImeHidden.
        if (ei.inputType == InputType.TYPE_NULL) {
            onImeHidden(2);
        }

    }

    /**
     * Called whenever input is started on a target.
     */
    public void onInputBound(EditorInfo ei, boolean restarting) {

    }

    void updateExtractText(boolean onlyIfEmpty) {


        ExtractEditText eet = extractEditText;

        // Returns early unless an extract editor exists, input has started and the mode is
        // fullscreen.
        if (eet == null || !isInputStarted() || !isFullscreenMode()) {
            return;
        }

        extractToken++;
        ExtractedTextRequest req = new ExtractedTextRequest();
        req.token = extractToken;
        // The monitor flag asks the connection to keep reporting changes for this token; the hint
        // limits cap the request at 10 lines and 10000 characters.
        req.flags = InputConnection.GET_EXTRACTED_TEXT_MONITOR;
        req.hintMaxLines = 10;
        req.hintMaxChars = 10000;
        extractedText = null;
        if (getInputConnection() != null) {
            // extractedText stays null when there is no connection or the connection returns null,
            // which disables and clears the editor below.
            extractedText = getInputConnection().getExtractedText(req, InputConnection.GET_EXTRACTED_TEXT_MONITOR);
        }
        EditorInfo ei = getEditorInfo();
        try {
            // The internal-change bracket marks these edits as coming from the keyboard rather
            // than the user, and finally keeps it balanced if an update throws.
            eet.startInternalChanges();
            updateExtractHiddenFor(ei);
            updateActionButton(ei);
            int inputType = ei.inputType;
            // Example: TYPE_CLASS_TEXT with TYPE_TEXT_FLAG_IME_MULTI_LINE also gets
            // TYPE_TEXT_FLAG_MULTI_LINE, so the extract editor accepts several lines; other
            // classes keep their type unchanged.
            if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT &&
                    (inputType & InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE) != 0) {
                inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            }
            eet.setInputType(inputType);
            eet.setHint(ei.hintText);
            if (extractedText != null) {
                eet.setEnabled(true);
                eet.setExtractedText(extractedText);
            } else {
                eet.setEnabled(false);
                eet.setText("");
            }

        } finally {
            eet.finishInternalChanges();

        }
        // Only fresh starts from startInput pass true; other refreshes never hide the keyboard.
        if (onlyIfEmpty) {
            onEmptyInput(ei);
        }
    }

    /**
     * 使键盘回到系统自带状态
     */
    public void showSoftInput2() {
        // Hides this keyboard, then asks the system input method manager to show its keyboard for
        // the focused view; the context must be a non-null Activity.
        onImeHidden(0);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(((Activity) context).getCurrentFocus(), 0);
    }
}
