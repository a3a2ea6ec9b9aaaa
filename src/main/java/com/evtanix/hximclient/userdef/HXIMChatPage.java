/*
 * A chat page view that logs a user into the IM client, asks for an assigned counterpart, and then
 * shows and sends messages in a pull-to-refresh list. Control starts in parseRuntimeParam, which
 * calls initHXIMLogin and then the presenter's login. onLoginHXIMSuccess requests the allocation
 * and arms a two-minute timeout. onLoadInfoSuccess builds mConversation and a ClientMessageLogic,
 * whose pages of history come back through onMessageList. Outgoing text and images are added as
 * items with status 0, and the send callbacks later set 1 or -1 on the item whose mid matches.
 * Timeouts, scrolls, retry resets and info-strip updates all go through the shared mHandler, and
 * the listeners added in parseRuntimeParam are removed in onComponentContainerRemove.
 */
package com.evtanix.hximclient.userdef;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evtanix.android.futures.R;
import com.evtanix.android.view.PullToRefreshExpandableListView;
import com.evtanix.hximclient.common.SimpleCommonUtils;
import com.evtanix.hximclient.common.adapter.SuperItemView;
import com.evtanix.hximclient.common.adapter.SuperListAdapter;
import com.evtanix.hximclient.common.adapter.view.BindingSuperItemView;
import com.evtanix.hximclient.common.data.AppBean;
import com.evtanix.hximclient.common.data.ImMsgBean;
import com.evtanix.hximclient.common.data.SystemMessage;
import com.evtanix.hximclient.common.utils.MessageUtil;
import com.evtanix.hximclient.common.widget.ReFreshCompleteInfoLayout;
import com.evtanix.hximclient.common.widget.TitleBarView;
import com.evtanix.hximclient.common.widget.chat.ChatRightImgView;
import com.evtanix.hximclient.common.widget.chat.ChatRightTextView;
import com.evtanix.hximclient.constant.HXIMConstants;
import com.evtanix.hximclient.manager.HXIMManager;
import com.evtanix.hximclient.photo.Photo;
import com.evtanix.hximclient.photo.PhotoResult;
import com.evtanix.hximclient.presenter.ClientMessageLogic;
import com.evtanix.hximclient.presenter.LoinHXIMPresenter;
import com.evtanix.hximclient.presenter.model.AlocationInfo;
import com.evtanix.imsdk.HXIMClient;
import com.evtanix.imsdk.SendMsgCallBackData;
import com.evtanix.imsdk.ipc.exception.IpcExcption;
import com.evtanix.imsdk.ipc.listener.OnIpcActionListener2;
import com.evtanix.imsdk.logic.MessageLogic;
import com.evtanix.imsdk.msg.handler.MessageHandler;
import com.evtanix.imsdk.msg.listener.OnStatusListener;
import com.evtanix.imsdk.msg.listener.OnSystemMessageListener;
import com.evtanix.imsdk.msg.listener.OnUpdateMessageListener;
import com.evtanix.imsdk.msg.model.Conversation;
import com.evtanix.imsdk.msg.model.Message;
import com.evtanix.imsdk.msg.model.Status;
import com.evtanix.imsdk.msg.persistence.dao.MessageDAO;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.util.HexinUtils;
import com.sj.emoji.EmojiBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import sj.keyboard.data.EmoticonEntity;
import sj.keyboard.interfaces.EmoticonClickListener;
import sj.keyboard.widget.EmoticonsEditText;
import sj.keyboard.widget.FuncLayout;

import unnamed.BitmapUtil;
import unnamed.ComponentContainer;
import unnamed.ComponentLifecycle;
import unnamed.FingerprintSupport;
import unnamed.NetworkStateListener;
import unnamed.PageHeaderConfig;
import unnamed.PermissionRequestManager;
import unnamed.ToastUtils;
import unnamed.RuntimeDataManager;
import unnamed.UserInfo;
import unnamed.ActionArgs;
import unnamed.LogUtil;
import unnamed.NetworkUtils;

/**
 * A single view acts as the page container and as the callback target for the login presenter, the
 * message logic, connection status, system messages, message updates and the keyboard's function
 * panel.
 */
public class HXIMChatPage extends RelativeLayout implements ComponentLifecycle, NetworkStateListener, ComponentContainer,
        PullToRefreshExpandableListView.OnRefreshListener, PhotoResult.Listener,
        LoinHXIMPresenter.IView, MessageLogic.ChatView, OnStatusListener, OnSystemMessageListener, OnUpdateMessageListener,
        FuncLayout.OnFuncKeyBoardListener {
    /**
     * Its refreshable ListView shows mSuperListAdapter. Pulling down calls onRefresh, which loads
     * older pages.
     */
    private ChatPullListView mChatListView;
    private TitleBarView mTitleBarView;
    private LoinHXIMPresenter mLoinHXIMPresenter;

    /**
     * The top info strip that showInfoMessage drives. For the two error types it is made clickable
     * so the user can retry.
     */
    private ReFreshCompleteInfoLayout mMessageToolBar;
    /**
     * The input bar, holding the edit box, the send button, the emoticon pages and the function
     * grid. reset() collapses it, and touch, scroll, back and background events call that.
     */
    private SimpleUserdefEmoticonsKeyBoard mEkBar;

    //最多重连3次，超过后2分钟清零重连次数
    private static final long CLEAR_RETRY_CONNEXT_TIMES_TIME = 120 * 1000;
    /**
     * onStatusChange compares with a strict less-than, so the counter values 0, 1 and 2 each start
     * a login. The fourth disconnect only schedules the reset that HANDLE_CLEAR_RETRY performs.
     */
    private static final long MAX_RETRY_CONNECT_TIMES = 3;
    /**
     * Used for scrolls that follow a layout change, such as the function panel opening or the edit
     * box resizing, so setSelection runs 150 ms after the change.
     */
    private static final long DELAY_TIME_150 = 150;
    //登入IM没有任何消息提示
    private static final int MSG_TYPE_DEFAULT = 0;
    //登入IM成功
    private static final int MSG_TYPE_LOGIN_HXIM_SUCCESS = 1;
    //登入IM中
    private static final int MSG_TYPE_LOGIN_HXIM_ING = 2;
    //登入IM失败
    private static final int MSG_TYPE_LOGIN_HXIM_ERROR = 3;
    //请求分配人成功
    private static final int MSG_TYPE_ALOCATION_USER_SUCCESS = 4;

    //请求分配人中
    private static final int MSG_TYPE_ALOCATION_USER_ING = 5;
    //请求分配人失败
    private static final int MSG_TYPE_ALOCATION_USER_FAIL = 6;

    /**
     * The show time for login, allocation and kick-off notices, while INFO_SHOW_TIME_NOMAL (500)
     * is used for the brief success and no-more-history notices. How -1 is treated is up to
     * ReFreshCompleteInfoLayout.show.
     */
    private static final int INFO_SHOW_TIME_ALWAYS = -1;
    private static final int INFO_SHOW_TIME_NOMAL = 500;

    /**
     * A handler `what` code, separate from the MSG_TYPE values. When it fires,
     * onLoadInfoFail(null, null) runs.
     */
    private static final int HANDLE_REQUET_ALOCATION_USER = 1;
    /**
     * 1000 * 60 * 2 = 120000 ms. onLoginHXIMSuccess arms it, and both onLoadInfoSuccess and
     * onLoadInfoFail cancel it.
     */
    private static final int HANDLE_REQUET_ALOCATION_USER_TIMEOUT = 1000 * 60 * 2;
    /**
     * The handler codes 10 and 11 are kept distinct from 1 so that removeMessages on one code
     * leaves the others pending.
     */
    private static final int HANDLE_SCROLLTOBOTTOM = 10;
    private static final int HANDLE_CLEAR_RETRY = 11;

    /**
     * Counts the logins that onStatusChange started after disconnects. It goes back to 0 on
     * allocation success, in onForeground and through the delayed HANDLE_CLEAR_RETRY.
     */
    private int mRetryConnectTimes = 0;

    /**
     * Stays null until onLoadInfoSuccess runs on the handler. While it is null,
     * isLoadAlocationSucess blocks sending and paging, and onComponentContainerRemove sets it back
     * to null.
     */
    private Conversation mConversation = null;
    /**
     * Replaced on each allocation success, with the previous instance detached first. Paging
     * through nextPage only happens while it is non-null.
     */
    private MessageLogic mMessageLogic = null;
    private SuperListAdapter mSuperListAdapter = null;

    /**
     * Set false when a page yields fewer than 10 kept messages. onLoadInfoSuccess sets it true
     * again for the new conversation.
     */
    private boolean isHasMore = true;

    /**
     * Set in initHXIMLogin and used for login, the conversation uid, the message DAO and the
     * greeting message. It stays null if no user info exists.
     */
    private String mUserId = null;

    /**
     * Makes the greeting message get appended once, after the first page of each newly allocated
     * conversation.
     */
    private boolean mIsFirst = true;

    /**
     * Written only by onSystemMessage and cleared on allocation success and onForeground. While it
     * is true, sends are refused and disconnects show the kick-off notice instead of retrying.
     */
    private boolean mIsKickOffline = false;

    /**
     * Holds the paths of compressed copies that differ from the picked files. The set deduplicates
     * repeated paths, and onRemove deletes these files.
     */
    private Set<String> mCompressedImagePath = new HashSet<>();

    /**
     * Bound to the looper of the thread that constructs the view. Returning false lets
     * Handler.handleMessage also run, and posted Runnables share this queue with the coded
     * messages.
     */
    private Handler mHandler = new Handler(Looper.myLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case HANDLE_REQUET_ALOCATION_USER:
                    // A timeout is handled exactly like a reported allocation failure: the stored
                    // info is cleared and the retry notice is shown.
                    onLoadInfoFail(null, null);
                    break;
                case HANDLE_SCROLLTOBOTTOM:
                    // The delay has already been applied by sendEmptyMessageDelayed, so the scroll
                    // runs immediately here.
                    scrollToBottom(0);
                    break;
                case HANDLE_CLEAR_RETRY:
                    // Lets the next three disconnects start a login again.
                    mRetryConnectTimes = 0;
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    public HXIMChatPage(Context context) {
        super(context);
    }

    /**
     * The constructor used by layout inflation. Child lookup waits for onFinishInflate, because
     * the children are not attached yet.
     */
    public HXIMChatPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // findViewById can only find the children once inflation has finished, which is why setup
        // happens here.
        initView();
    }

    /**
     * The fields must be looked up before the keyboard and list setup, because both of them use
     * the fields.
     */
    private void initView() {
        mTitleBarView = (TitleBarView) findViewById(R.id.titlebarview);
        // Starts with no title text. onLoadInfoSuccess replaces it with the counterpart's show
        // name and name.
        mTitleBarView.setTitle(null, "3");
        mMessageToolBar = (ReFreshCompleteInfoLayout) findViewById(R.id.show_info_layout);
        mChatListView = (ChatPullListView) findViewById(R.id.lv_chat);
        mEkBar = (SimpleUserdefEmoticonsKeyBoard) findViewById(R.id.ek_bar);
        initEmoticonsKeyBoardBar();
        initListView();
    }

    /**
     * Connects the emoticon pages, the function grid with its photo and camera actions, the edit
     * box resize handling and the send button.
     */
    private void initEmoticonsKeyBoardBar() {
        SimpleCommonUtils.initEmoticonsEditText(mEkBar.getEtChat());
        mEkBar.setAdapter(SimpleCommonUtils.getCommonAdapter(getContext(), emoticonClickListener));
        mEkBar.addOnFuncKeyBoardListener(this);
        SimpleUserDefAppsGridView gridView = new SimpleUserDefAppsGridView(getContext());
        ChattingAppsAdapter adapter = (ChattingAppsAdapter) gridView.getGridView().getAdapter();
        // If the grid has no adapter, the grid is still added, but its icons get no click
        // handling.
        if (adapter != null){
            adapter.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped cell carries its AppBean as a tag, and the icon resource id picks
                    // the action. Any other icon does nothing.
                    if (v.getTag(ChattingAppsAdapter.TAG_APP_BEAN) instanceof AppBean){
                        AppBean appBean = (AppBean) v.getTag(ChattingAppsAdapter.TAG_APP_BEAN);
                        if (appBean.getIcon() == R.mipmap.chating_photo){
                            selectImgWithPermissionRequest();
                        }else if (appBean.getIcon() == R.mipmap.chating_camera){
                            takePhotoWithPermissionRequest();
                        }
                    }
                }
            });
        }
        mEkBar.addFuncView(gridView);
        // When the edit box grows or shrinks, for example while wrapping onto a new line, the list
        // scrolls to its end 150 ms later.
        mEkBar.getEtChat().setOnSizeChangedListener(new EmoticonsEditText.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                LogUtil.error("HXIMManager", "mEkBar.getEtChat:onSizeChanged:w:" + w + " h:" + h + " oldw:" + oldw + " oldh:" + oldh);
                scrollToBottom(DELAY_TIME_150);
            }
        });
        mEkBar.getBtnSend().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no conversation, the text still goes through OnSendBtnClick so that
                // sendTextMsg can show the allocation-failure notice. The box is not cleared, so
                // the typed text survives.
                if (mConversation == null) {
                    OnSendBtnClick(mEkBar.getEtChat().getText().toString());
                    return;
                }
                // When there is a conversation but no network, a toast is shown, the text is kept
                // and nothing is sent.
                if (!NetworkUtils.isNetworkAvailable()) {
                    String message = getResources().getString(R.string.network_not_avaliable);
                    ToastUtils.show(getContext(), message, 2000, 1);
                    return;
                }
                OnSendBtnClick(mEkBar.getEtChat().getText().toString());
                // The box is cleared only after the text has been handed to the send path.
                mEkBar.getEtChat().setText("");
            }
        });
    }

    /**
     * Handles emoticon-page clicks. The delete key removes a character, big-image emoticons are
     * sent as images, and emoji or text emoticons are inserted into the edit box.
     */
    EmoticonClickListener emoticonClickListener = new EmoticonClickListener() {
        @Override
        public void onEmoticonClick(Object o, int actionType, boolean isDelBtn) {
            if (isDelBtn) {
                SimpleCommonUtils.delClick(mEkBar.getEtChat());
            } else {
                if (o == null) {
                    return;
                }
                // The big-image emoticon's icon uri is passed as a file path to OnSendImage. It is
                // then compressed and sent like a photo.
                if (actionType == HXIMConstants.EMOTICON_CLICK_BIGIMAGE) {
                    if (o instanceof EmoticonEntity) {
                        OnSendImage(((EmoticonEntity) o).getIconUri());
                        scrollToBottom(DELAY_TIME_150);
                    }
                } else {
                    String content = null;
                    if (o instanceof EmojiBean) {
                        content = ((EmojiBean) o).emoji;
                    } else if (o instanceof EmoticonEntity) {
                        content = ((EmoticonEntity) o).getContent();
                    }

                    // A null item, an unknown type, or an emoji with empty content inserts
                    // nothing.
                    if (TextUtils.isEmpty(content)) {
                        return;
                    }
                    // The text is inserted at the selection start. For "abc|def" with the cursor
                    // at 3, an emoji lands between c and d.
                    int index = mEkBar.getEtChat().getSelectionStart();
                    Editable editable = mEkBar.getEtChat().getText();
                    editable.insert(index, content);
                }
            }
        }
    };

    private void initListView() {
        // The presenter is created and attached during inflation, so it exists before
        // parseRuntimeParam calls login.
        mLoinHXIMPresenter = new LoinHXIMPresenter();
        mLoinHXIMPresenter.onAttach(this);
        mSuperListAdapter = new SuperListAdapter();
        mChatListView.getRefreshableView().setAdapter(mSuperListAdapter);
        mChatListView.setOnRefreshListener(this);
        mChatListView.setOnRefreshListener(this);
        // When the user starts dragging the list, the keyboard and panels collapse. Other scroll
        // states are ignored.
        mChatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                switch (i){
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        mEkBar.reset();
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
    }

    /**
     * 点击发送按钮响应事件
     */
    private void OnSendBtnClick(String msgText) {
        // Empty text is dropped silently. Otherwise sendTextMsg decides whether anything is
        // actually sent, and the scroll follows 150 ms later.
        if (TextUtils.isEmpty(msgText)) {
            return;
        }
        ImMsgBean bean = new ImMsgBean();
        bean.setContent(msgText);
        sendTextMsg(msgText);
        LogUtil.error("HXIMManager", "scrollToBottom OnSendBtnClick");
        scrollToBottom(DELAY_TIME_150);
    }

    /**
     * 滑动到底部
     */
    private void scrollToBottom(long delayTime) {
        // notifyDataSetChanged runs before setSelection so the count includes new items. The
        // target position is getCount(), one past the last index, whereas updateListAdapter uses
        // getCount() - 1.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ListView listView = mChatListView.getRefreshableView();
                mSuperListAdapter.notifyDataSetChanged();
                listView.setSelection(mSuperListAdapter.getCount());
            }
        }, delayTime);
    }

    @Override
    public void OnFuncPop(int height) {
        // Pending scroll messages are removed first, so several quick pops collapse into one
        // scroll 150 ms after the last pop.
        mHandler.removeMessages(HANDLE_SCROLLTOBOTTOM);
        mHandler.sendEmptyMessageDelayed(HANDLE_SCROLLTOBOTTOM,DELAY_TIME_150);
    }

    @Override
    public void OnFuncClose() {

    }

    /**
     * Needs both storage permissions. If they are granted, the picker opens. If they are denied
     * and the system dialog can no longer be shown, a settings dialog offers a second chance. If
     * they are denied while the system dialog can still appear, nothing happens.
     */
    private void selectImgWithPermissionRequest(){
        final String[] permission = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (FingerprintSupport.hasPermissions(permission)){
            selectImg();
        }else {
            PermissionRequestManager.getInstance().requestPermissions(permission, new PermissionRequestManager.PermissionResultListener() {
                @Override
                public void onPermissionRequestResult(boolean isGranted, boolean couldShowSystemDialog) {
                    LogUtil.debug("PermissionRequestManager", "onPermissionRequestResult(), isGranted=" + isGranted
                            + " ,couldShowSystemDialog=" + couldShowSystemDialog);
                    if (isGranted){
                        selectImg();
                    }else {
                        if (!couldShowSystemDialog) {
                            String des = getResources().getString(R.string.permission_tosettingpage_request_storage);
                            FingerprintSupport.showPermissionSettingDialog(getResources().getString(R.string.notice), des, permission, new PermissionRequestManager.PermissionResultListener() {
                                @Override
                                public void onPermissionRequestResult(boolean isGranted, boolean couldShowSystemDialog) {
                                    if (isGranted) {
                                        selectImg();
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * 选择图片
     */
    private void selectImg() {
        // Only a live, non-finishing activity is used. The page registers itself with the runtime
        // data manager and then starts the picker with request code 1102, where taking a photo
        // uses 1103.
        Activity activity = MiddlewareProxy.getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
            RuntimeDataManager mWDataManager = MiddlewareProxy.getmRuntimeDataManager();
            if (mWDataManager != null) {
                mWDataManager.registerListener(this);
            }
            Photo.getInstance().startSelect(activity, 1102, false);
        }
    }

    private void takePhotoWithPermissionRequest(){
        final String[] permission = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // The else-if chain picks the first case that matches: both kinds missing, then camera
        // only, then storage only. For example, with the camera granted but storage missing, only
        // READ and WRITE are requested, together with the storage text.
        String[] needRequestPermissions = null;
        String content = null;
        if (FingerprintSupport.hasPermissions(permission)){
            selectPhoto();
        }else {
            boolean cameraIsGrant = FingerprintSupport.hasPermission(Manifest.permission.CAMERA);
            boolean storageIsGrant = FingerprintSupport.hasPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE});
            if (!cameraIsGrant && !storageIsGrant) {
                needRequestPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                content = getResources().getString(R.string.permission_tosettingpage_request_camera_storage);
            }else if (!FingerprintSupport.hasPermission(Manifest.permission.CAMERA)){
                needRequestPermissions = new String[]{Manifest.permission.CAMERA};
                content = getResources().getString(R.string.permission_tosettingpage_request_camera);
            }else if (!FingerprintSupport.hasPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE})){
                needRequestPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                content = getResources().getString(R.string.permission_tosettingpage_request_storage);
            }
            // Final copies let the anonymous listeners below capture the chosen permissions and
            // text.
            final String finalContent = content;
            final String[] finalNeedRequestPermissions = needRequestPermissions;
            PermissionRequestManager.getInstance().requestPermissions(needRequestPermissions, new PermissionRequestManager.PermissionResultListener() {
                @Override
                public void onPermissionRequestResult(boolean isGranted, boolean couldShowSystemDialog) {
                    LogUtil.debug("PermissionRequestManager", "onPermissionRequestResult(), isGranted=" + isGranted
                            + " ,couldShowSystemDialog=" + couldShowSystemDialog);
                    if (isGranted){
                        selectPhoto();
                    }else {
                        if (!couldShowSystemDialog) {
                            FingerprintSupport.showPermissionSettingDialog(getResources().getString(R.string.notice), finalContent, finalNeedRequestPermissions, new PermissionRequestManager.PermissionResultListener() {
                                @Override
                                public void onPermissionRequestResult(boolean isGranted, boolean couldShowSystemDialog) {
                                    if (isGranted) {
                                        selectPhoto();
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * 启动拍照
     */
    private void selectPhoto() {
        // Same guard and registration as selectImg, but this starts the camera with request code
        // 1103.
        Activity activity = MiddlewareProxy.getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
            RuntimeDataManager mWDataManager = MiddlewareProxy.getmRuntimeDataManager();
            if (mWDataManager != null) {
                mWDataManager.registerListener(this);
            }
            Photo.getInstance().startTake(activity, 1103, false);
        }
    }

    /**
     * onRefresh reads this to decide between loading another page and showing the no-more-history
     * notice.
     */
    public boolean isHasMore() {
        return isHasMore;
    }

    /**
     * 发送消息
     *
     * @param msgStr
     */
    private void sendTextMsg(final String msgStr) {
        // When the conversation is missing or the user has been kicked offline, the check also
        // shows the matching notice, and nothing is added or sent.
        if (!isLoadAlocationSucess()) {
            return;
        }

        final Message msg = MessageUtil.generateMessage("txt", msgStr);

        if (msg == null) {
            return;
        }

        msg.setStatus(0);
        LogUtil.info("HXIMManager", "sendTextMsg(), msg=" + msg);
        // One callback serves both the first send and every resend, so status updates keep
        // matching the same item by mid.
        OnIpcActionListener2 sendMessageCallback = new OnIpcActionListener2() {
            @Override
            public void commitMsgBackImmediately(String msgId, SendMsgCallBackData sendMsgCallBackData) {
                LogUtil.info("HXIMManager", "commitMsgBackImmediately(), s=" + msgId);
                msg.setMid(msgId);
            }

            @Override
            public void onSuccess(String o, Bundle bundle) {
                LogUtil.info("HXIMManager", "sendTextMsg() -> onSuccess(), s=" + o);
                updateMessageItemView(o, 1);
            }

            @Override
            public void onFailure(String messageId, IpcExcption ipcExcption) {
                LogUtil.info("HXIMManager", "sendTextMsg() -> onFailure() s=" + messageId);
                updateMessageItemView(messageId, -1);
            }

            @Override
            public void onSuccess(Bundle result) {

            }

            @Override
            public void onFailure(IpcExcption ipcExcption) {
            }
        };

        // Tapping resend resets the status to 0, refreshes the list and sends the original text
        // again. mConversation is read at click time, so the resend goes to whichever conversation
        // is current then.
        ChatRightTextView chatRightTextView = new ChatRightTextView(msg, new View.OnClickListener() {
            @Override
            public void onClick(View view) {//失败后点击重发按钮
                msg.setStatus(0);
                updateListAdapter();
                HXIMClient.get().sendTextMessage(getContext(), mConversation.getRtype(), mConversation.getRid(),
                        msgStr, false, sendMessageCallback);
            }
        });

        if (chatRightTextView == null || mSuperListAdapter == null) {
            return;
        }

        // The time-separator check runs before the add, so any separator lands above the new
        // message.
        filterAddTimeItemView();
        mSuperListAdapter.add(chatRightTextView);
        updateListAdapter();

        // The send happens after the item is in the adapter, so a fast callback can already find
        // it by mid.
        HXIMClient.get().sendTextMessage(getContext(), mConversation.getRtype(), mConversation.getRid(),
                msgStr, false, sendMessageCallback);
    }

    /**
     * 判断加载分配人信息是否成功
     * 1.是否返回为Null，=null  加载失败
     * 2.是否为踢出状态
     *
     * @return 准备就绪
     */
    private boolean isLoadAlocationSucess() {
        // Returns true only when a conversation exists and no kick-off is flagged. The
        // conversation check comes first, so without a conversation the allocation-failure notice
        // is shown even if the user was also kicked.
        boolean resultFlag = true;
        if (mConversation == null) {
            LogUtil.error("HXIMManager", "isLoadAlocationSucess false");
            resultFlag = false;
            String message = getResources().getString(R.string.load_alocation_fail);
            showInfoMessage(message, INFO_SHOW_TIME_ALWAYS, MSG_TYPE_ALOCATION_USER_FAIL);
        } else if (mIsKickOffline) {
            resultFlag = false;
            String message = getResources().getString(R.string.login_kick_offline);
            showInfoMessage(message, INFO_SHOW_TIME_ALWAYS, MSG_TYPE_LOGIN_HXIM_ERROR);
        }
        return resultFlag;
    }

    /**
     * 显示顶部提示消息
     *
     * @param msg
     * @param time
     */
    private void showInfoMessage(final String msg, final int time, final int type) {
        // Every strip update is posted through mHandler, so it runs on the handler's looper
        // whatever thread calls this method.
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (type == MSG_TYPE_LOGIN_HXIM_ERROR || type == MSG_TYPE_ALOCATION_USER_FAIL) {
                        // The type is saved as a string tag because the click handler reads it
                        // back from the view, not from this closure.
                        mMessageToolBar.getMessageView().setTag(String.valueOf(type));
                        mMessageToolBar.click(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (v.getTag() != null) {
                                    String tag = (String) v.getTag();
                                    // isNumber protects Integer.valueOf from a tag that is not
                                    // numeric. A login error retries login, and an allocation
                                    // failure re-requests the allocation, each first showing its
                                    // in-progress notice.
                                    if (isNumber(tag)) {
                                        int type = Integer.valueOf(tag);
                                        if (type == MSG_TYPE_LOGIN_HXIM_ERROR) {
                                            String loginingMessage = getResources().getString(R.string.login_hxim_ing);
                                            showInfoMessage(loginingMessage, INFO_SHOW_TIME_ALWAYS, MSG_TYPE_LOGIN_HXIM_ING);
                                            mLoinHXIMPresenter.login(mUserId);
                                        } else if (type == MSG_TYPE_ALOCATION_USER_FAIL) {
                                            String loadingLocation = getResources().getString(R.string.load_alocation_ing);
                                            showInfoMessage(loadingLocation, INFO_SHOW_TIME_ALWAYS, MSG_TYPE_ALOCATION_USER_ING);
                                            mLoinHXIMPresenter.requestAllocationUser(getContext());
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        // All other types remove the click handler and the tag, so tapping an
                        // informational notice does nothing.
                        mMessageToolBar.click(null);
                        mMessageToolBar.getMessageView().setTag(null);
                    }
                    mMessageToolBar.show(msg, time);
                }
            });
        }
    }

    @Override
    public void onLoadInfoSuccess(final AlocationInfo alocationInfo) {
        // Resets the retry counter and the kick flag, stores the info and cancels the two-minute
        // timeout before the UI work is posted.
        mRetryConnectTimes = 0;
        mIsKickOffline = false;
        HXIMManager.get().setAlocationInfo(alocationInfo);
        LogUtil.error("HXIMManager", "onLoadInfoSuccess(final AlocationInfo alocationInfo)");
        if (mHandler != null) {
            mHandler.removeMessages(HANDLE_REQUET_ALOCATION_USER);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The text shows the counterpart's position followed by the name, and a null
                    // name becomes "".
                    String message = String.format(getResources().getString(R.string.alocation_user), alocationInfo.getWorkZhiWei() +
                            (alocationInfo.getName() == null ? "" : alocationInfo.getName()));
                    mMessageToolBar.show(message, INFO_SHOW_TIME_NOMAL);

                    mConversation = new Conversation();
                    mConversation.setRname(alocationInfo.getName());
                    mConversation.setRtype("private");
                    mConversation.setRid(alocationInfo.getUserId());
                    mConversation.setUid(mUserId);
                    // The conversation id joins the type and the counterpart id. For example, rid
                    // "123" gives "private_123".
                    mConversation.setCid(mConversation.getRtype() + "_" + mConversation.getRid());
                    // The title is the show name plus " " and the name only when the name is
                    // non-empty.
                    String titleName = alocationInfo.getShowName() + (TextUtils.isEmpty(alocationInfo.getName()) ? "" : " " + alocationInfo.getName());
                    mTitleBarView.setTitle(titleName, alocationInfo.getType());
                    isHasMore = true;
                    setUserNikeName(alocationInfo);
                    // The adapter is emptied so that items from a previous allocation do not mix
                    // with the new conversation's history.
                    mSuperListAdapter.removeAll();
                    mSuperListAdapter.notifyDataSetChanged();
                    // The old logic is detached before the new one attaches, which stops it from
                    // delivering pages for the previous conversation.
                    if (mMessageLogic != null){
                        mMessageLogic.onDettach();
                    }
                    mMessageLogic = new ClientMessageLogic(mConversation);
                    mMessageLogic.onAttach(HXIMChatPage.this);
                    mIsFirst = true;
                    // The page size of 10 matches the check in onMessageList, where fewer than 10
                    // kept messages ends paging.
                    mMessageLogic.nextPage(getContext(), 10);
                }
            });
        }
    }

    /**
     * 设置昵称
     * @param alocationInfo
     */
    private void setUserNikeName(AlocationInfo alocationInfo) {
        // With type "1" and a non-empty customer nickname, that nickname is used. Otherwise the
        // user id is used, or "" when there is no user info.
        UserInfo userinfo = MiddlewareProxy.getUserInfo();
        String userId = userinfo != null ? userinfo.getUserId() : "";
        String nikeName = "1".equals(alocationInfo.getType()) &&
                !TextUtils.isEmpty(alocationInfo.getCustomerNikeName()) ? alocationInfo.getCustomerNikeName() : userId;
        HXIMClient.get().setUserNickname(nikeName);
    }

    @Override
    public void onLoadInfoFail(String errorCode, String errorMsg) {
        HXIMManager.get().setAlocationInfo(null);
        mHandler.removeMessages(HANDLE_REQUET_ALOCATION_USER);
        String message = getResources().getString(R.string.load_alocation_fail);
        showInfoMessage(message, INFO_SHOW_TIME_ALWAYS, MSG_TYPE_LOGIN_HXIM_ERROR);
    }

    @Override
    public void onLoginHXIMSuccess(Bundle bundle) {
        LogUtil.error("HXIMManager", "onLoginHXIMSuccess");
        String message = getResources().getString(R.string.load_alocation_ing);
        showInfoMessage(message, INFO_SHOW_TIME_ALWAYS, MSG_TYPE_ALOCATION_USER_ING);
        mLoinHXIMPresenter.requestAllocationUser(getContext());
        mHandler.removeMessages(HANDLE_REQUET_ALOCATION_USER);
        mHandler.sendEmptyMessageDelayed(HANDLE_REQUET_ALOCATION_USER, HANDLE_REQUET_ALOCATION_USER_TIMEOUT);
    }

    @Override
    public void onLoginHXIMFail(String code, String msg) {
        LogUtil.error("HXIMManager", "onLoginHXIMFail");
        String message = getResources().getString(R.string.login_hxim_fail);
        showInfoMessage(message, INFO_SHOW_TIME_ALWAYS, MSG_TYPE_LOGIN_HXIM_ERROR);
    }

    @Override
    public void onMessageList(List<Message> messageList) {
        LogUtil.error("HXIMManager", "onMessageList:" + messageList.size() + " ,list=" + messageList);
        // Only status-1 messages are kept. Because the size check below counts kept messages, a
        // page of 10 with one failed message yields 9 and sets isHasMore to false.
        List<Message> receiveMsg = filterSendFailedMessage(messageList);
        if (receiveMsg == null) {
            return;
        }

        if (receiveMsg.size() < 10) {
            isHasMore = false;
        }

        int beforeCount = mSuperListAdapter.getCount();

        List<SuperItemView<?>> chatMessageItemList = new ArrayList<>();
        int messageSize = receiveMsg.size();
        // The page is walked from its last element to its first, so the item list is in reverse of
        // the received order before it is placed above the existing items.
        for (int i = messageSize - 1; i >= 0; i--) {
            Message message = receiveMsg.get(i);
            BindingSuperItemView<Message> chatMessageItem = MessageUtil.generateItemViewByMessage(message,
                    mConversation);
            if (chatMessageItem != null) {
                chatMessageItemList.add(chatMessageItem);
            }
        }
        List historyMessageItems = MessageUtil.getHistoryMessageItems(chatMessageItemList,mConversation);
        // The history items go in at index 0, above everything already shown.
        mSuperListAdapter.addAll(0, historyMessageItems);

        // The greeting goes at the bottom once per conversation. It passes through
        // addNewMessageViewItemToAdapter, so a time separator may come before it.
        if (mIsFirst) {
            mIsFirst = false;
            Message greetingMessage = MessageUtil.generateGreetingMessage(mUserId);
            if (greetingMessage != null) {
                addNewMessageViewItemToAdapter(greetingMessage);
            }
        }

        // When a page comes back empty but the list has items, a time item built from the top item
        // is inserted above it.
        if (receiveMsg.size() == 0 && mSuperListAdapter.getCount() > 0) {
            BindingSuperItemView<Message> assignMessage = (BindingSuperItemView<Message>) mSuperListAdapter.getItem(0);
            if (assignMessage != null){
                Message msg = assignMessage.getData();
                if (msg != null && msg.getMtype() != "time" && mConversation != null){
                    BindingSuperItemView<Message> greetingMessage = MessageUtil.generateTimeMessageItemView(assignMessage, mConversation);
                    if (greetingMessage != null){
                        mSuperListAdapter.add(0, greetingMessage);
                    }
                }
            }
        }
        // afterCount - beforeCount is how many items were added. For example, 5 items before and
        // 10 prepended gives 15, and selecting position 10 keeps the old top item in view.
        int afterCount = mSuperListAdapter.getCount();

        mSuperListAdapter.notifyDataSetChanged();
        mChatListView.getRefreshableView().setSelection(afterCount - beforeCount);
        // Every path that gets past the null check ends the pull-to-refresh here.
        completePullToRefresh();
    }

    @Override
    public void onStatusChange(Status status) {
        LogUtil.warn("HXIMManager", "onStatusListener:message:" + status.toString()
                + "code:" + status.getCode() + "status.isDisconnected()):" + status.isDisconnected() + " mIsKickOffline:" + mIsKickOffline);
        if (status.isDisconnected()) {
            if (mIsKickOffline) {
                String message2 = getResources().getString(R.string.login_kick_offline);
                showInfoMessage(message2, INFO_SHOW_TIME_ALWAYS, MSG_TYPE_LOGIN_HXIM_ERROR);
                return;
            }
            // The pending reset is removed on every disconnect. When disconnects keep coming after
            // the limit, the reset therefore happens two minutes after the last of them.
            mHandler.removeMessages(HANDLE_CLEAR_RETRY);
            if (mRetryConnectTimes < MAX_RETRY_CONNECT_TIMES) {
                mLoinHXIMPresenter.login(mUserId);
                mRetryConnectTimes++;
            } else {
                LogUtil.warn("HXIMManager", "retryConnect times is more than " + MAX_RETRY_CONNECT_TIMES + " times");
                mHandler.sendEmptyMessageDelayed(HANDLE_CLEAR_RETRY, CLEAR_RETRY_CONNEXT_TIMES_TIME);
            }
        }
    }

    @Override
    public void onNewMessage(Message message) {
        LogUtil.debug("HXIMManager", "onNewMessage(), message=" + message);
        if (message != null && "cmd".equals(message.getMtype())) {
            int cmdMsgType = MessageUtil.getCmdMsgType(message.getBody().getExt());
            if (cmdMsgType == 2) {
                MessageDAO.get(mUserId).delateMessage(HXIMManager.get().getApplication(), message);
                return;
            } else if (cmdMsgType < 0) {
                MessageDAO.get(mUserId).delateMessage(HXIMManager.get().getApplication(), message);
                return;
            }
        }
        Message messageExist = getMessageInChatList(message);
        if (messageExist == null) {
            addNewMessageViewItemToAdapter(message);
            updateListAdapter();
        }
    }

    @Override
    public void onUpdateMessage(Message message) {
        // Only the status is copied onto the listed item with the same mid. Unknown messages are
        // ignored.
        LogUtil.warn("HXIMManager", "OnUpdateMessageListener:message:" + message.toString());
        updateMessageItemViewAfterUpdateMsg(message);
    }

    /**
     * 得到发送成功的消息集合
     *
     * @param originList
     * @return 发送成功的消息
     */
    private List<Message> filterSendFailedMessage(List<Message> originList) {
        // A null input gives null, and an empty input gives an empty list. Only status 1, the
        // value the send callbacks write on success, is kept.
        if (originList == null) {
            return null;
        }

        List<Message> messageList = new ArrayList<>();

        int size = originList.size();
        for (int i = 0; i < size; i++) {
            Message message = originList.get(i);
            if (message.getStatus() == 1) {
                messageList.add(message);
            }
        }

        return messageList;
    }

    /**
     * @param newMessage
     * @return 聊天List中已经存在的消息
     */
    private Message getMessageInChatList(Message newMessage) {
        if (newMessage == null) {
            return null;
        }

        if (mSuperListAdapter == null) {
            return null;
        }

        List<? extends SuperItemView> itemViews = mSuperListAdapter.getItems();
        if (itemViews == null) {
            return null;
        }

        for (int i = itemViews.size() - 1; i >= 0; i--) {
            SuperItemView itemView = (SuperItemView) itemViews.get(i);
            Message messageItem = (Message) itemView.getData();
            if (TextUtils.equals(newMessage.getMid(), messageItem.getMid())) {
                return messageItem;
            }
        }

        return null;
    }

    /**
     * 更新消息列表中的某条消息Item的状态
     *
     * @param message
     */
    private void updateMessageItemViewAfterUpdateMsg(Message message) {
        // The first match from the end gets the new status and the list refreshes. If nothing
        // matches, nothing changes.
        if (mSuperListAdapter == null || message == null) {
            return;
        }

        List<? extends SuperItemView> itemViews = mSuperListAdapter.getItems();
        if (itemViews == null || itemViews.size() <= 0) {
            return;
        }
        for (int i = itemViews.size() - 1; i >= 0; i--) {
            SuperItemView itemView = (SuperItemView) itemViews.get(i);
            Message messageItem = (Message) itemView.getData();
            if (TextUtils.equals(messageItem.getMid(), message.getMid())) {
                messageItem.setStatus(message.getStatus());
                updateListAdapter();
                return;
            }
        }
    }

    /**
     * 更新消息列表中的某条消息Item的状态
     *
     * @param messageId
     * @param status
     */
    private void updateMessageItemView(String messageId, int status) {
        // Called by the send callbacks with 1 on success and -1 on failure, and it matches by the
        // mid that commitMsgBackImmediately set.
        if (mSuperListAdapter == null) {
            return;
        }

        List<? extends SuperItemView> itemViews = mSuperListAdapter.getItems();
        if (itemViews == null) {
            return;
        }
        for (int i = itemViews.size() - 1; i >= 0; i--) {
            SuperItemView itemView = (SuperItemView) itemViews.get(i);
            Message messageItem = (Message) itemView.getData();
            if (TextUtils.equals(messageItem.getMid(), messageId)) {
                messageItem.setStatus(status);
                updateListAdapter();
                return;
            }
        }
    }

    /**
     * 生成新的itemview添加入到adapter
     */
    private void addNewMessageViewItemToAdapter(Message message) {
        // A message that yields no item view is skipped. This method does not notify the adapter;
        // onNewMessage and onMessageList refresh afterwards.
        BindingSuperItemView<Message> chatMessageItemView = MessageUtil.
                generateItemViewByMessage(message, mConversation);
        if (chatMessageItemView == null || mSuperListAdapter == null) {
            return;
        }
        filterAddTimeItemView();
        mSuperListAdapter.add(chatMessageItemView);
    }

    /**
     * 从adapter中移除一条消息Item
     *
     * @param messageItem
     */
    private void removeOneMessageViewItem(BindingSuperItemView<Message> messageItem) {
        if (mSuperListAdapter == null) {
            return;
        }
        mSuperListAdapter.remove(messageItem);
    }

    /**
     * 判断是否新增时间戳
     */
    private void filterAddTimeItemView() {
        // A time item is appended when the last item is a message older than ten minutes and is
        // not itself a time item. An empty list, or a last item whose data is not a Message, adds
        // nothing.
        int itemCount = mSuperListAdapter.getCount();
        if (itemCount > 0) {
            SuperItemView<?> itemView = mSuperListAdapter.getItem(itemCount - 1);
            if (itemView.getData() instanceof Message) {
                if (((Message) itemView.getData()).getMtype().equals("time")) {
                    return;
                }
                // 600000 ms. For example, a last stime of now minus 660000 gives 660000 > 600000,
                // so a separator is added.
                long timeMillis = 1000 * 60 * 10;
                long currentTimeMillis = System.currentTimeMillis();
                long lastMessageTime = ((Message) itemView.getData()).getStime();
                if (currentTimeMillis - lastMessageTime > timeMillis) {
                    Message message = new Message();
                    message.setMtype("time");
                    // The separator is stamped with the current time, not with the last message's
                    // time.
                    message.setStime(System.currentTimeMillis());
                    BindingSuperItemView<Message> chatMessageItemView = MessageUtil.
                            generateItemViewByMessage(message, mConversation);
                    if (chatMessageItemView != null) {
                        mSuperListAdapter.add(chatMessageItemView);
                    }
                }
            }
        }
    }

    /**
     * 通知adapter notifyDataSetChanged
     */
    private void updateListAdapter() {
        // Notifies the adapter and then selects the last index, count - 1, so the newest item is
        // visible.
        if (mSuperListAdapter == null || mChatListView == null) {
            return;
        }

        mSuperListAdapter.notifyDataSetChanged();
        mChatListView.getRefreshableView().setSelection(mSuperListAdapter.getCount() - 1);
    }

    private void completePullToRefresh(){
        // Posted to mHandler, so the refresh completes on the handler's looper after the current
        // work.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mChatListView.onRefreshComplete();
            }
        });
    }

    /**
     * Succeeds only when Integer.valueOf parses the text. "6" gives true, while "", "abc" and
     * "99999999999" (too large for an int) give false.
     */
    private boolean isNumber(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        boolean isNumber = false;
        try {
            Integer.valueOf(str);
            isNumber = true;
        } catch (NumberFormatException e) {
            isNumber = false;
        }
        return isNumber;
    }

    @Override
    public void onPageFinishInflate() {

    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        PageHeaderConfig titleStruct = new PageHeaderConfig();
        titleStruct.setShowTitle(false);
        return titleStruct;
    }

    @Override
    public void onComponentContainerForeground() {
        HexinUtils.setInputMethod(true);
        CommunicationService service = CommunicationService.getInstance();
        if (service != null) {
            service.addNetworkListener(this);
        }
    }

    @Override
    public void onComponentContainerBackground() {
        // The keyboard collapses before the page goes to the background.
        mEkBar.reset();
        HexinUtils.setInputMethod(false);
        CommunicationService service = CommunicationService.getInstance();
        if (service != null) {
            service.removeNetworkListener(this);
        }
    }

    @Override
    public void onComponentContainerRemove() {
        mLoinHXIMPresenter.onDettach();
        if (mMessageLogic != null){
            mMessageLogic.onDettach();
            mMessageLogic = null;
            mConversation = null;
        }
        MessageHandler.get().removeSystemMessageListener(this);
        HXIMClient.get().getPersistence().removeStatusListener(this);
        HXIMClient.get().getPersistence().removeUpdateMessageListener(this);

        HXIMManager.destory();
    }

    @Override
    public void onBackground() {
        if (mTitleBarView != null) {
            mTitleBarView.onBackground();
        }
    }

    @Override
    public void onForeground() {
        // A page returning to the foreground gets three fresh reconnect attempts and is no longer
        // treated as kicked.
        mRetryConnectTimes = 0;
        mIsKickOffline = false;
    }

    @Override
    public void onRemove() {
        // Passing null removes every pending message and Runnable on mHandler, including the
        // timeout and the delayed scrolls, before the temporary files are deleted.
        mHandler.removeCallbacksAndMessages(null);

        deleteTempCompressedImage();
    }

    @Override
    public void parseRuntimeParam(ActionArgs param) {
        setEditContentByParam(param);
        initHXIMLogin();
        HXIMClient.get().getPersistence().addStatusListener(this);
        HXIMClient.get().getPersistence().addUpdateMessageListener(this);
        MessageHandler.get().addSystemMessageListener(this);
    }

    private void setEditContentByParam(ActionArgs param) {
        if (param == null) {
            return;
        }
        // Only type 0 is handled, and its value is used as prefill text for the edit box. Other
        // types are ignored.
        if (param.getType() == 0) {
            String msg = (String) param.getValue();
            mEkBar.getEtChat().setText(msg);
        }
    }

    private void initHXIMLogin() {
        // Without user info no login starts, and mUserId stays null.
        UserInfo userInfo = MiddlewareProxy.getUserInfo();
        if (userInfo != null) {
            // the passport's numeric user id, on which the IM and its message store key
            mUserId = MiddlewareProxy.getUserId();
            mLoinHXIMPresenter.login(mUserId);
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem1) {
        return false;
    }

    @Override
    public void onActivity() {

    }

    @Override
    public void onResult(PhotoResult result) {
        OnSendImage(result.getPath());
        scrollToBottom(DELAY_TIME_150);
    }

    /**
     *发送图片
     *
     * @param imagePath
     */
    private void OnSendImage(String imagePath) {
        LogUtil.error("HXIMManager", "OnSendImage(String imagePath) imagePath:" + imagePath);
        // The same readiness check as for text, so an image is refused without a conversation or
        // after a kick-off.
        if (!isLoadAlocationSucess()) {
            return;
        }
        if (!TextUtils.isEmpty(imagePath)) {
            String compressedImagePath = BitmapUtil.compressImageToCache(imagePath, "jpg");
            // Only a copy whose path differs is recorded, so the original picked file is never put
            // in the set that onRemove deletes.
            if (!TextUtils.equals(imagePath, compressedImagePath)) {
                mCompressedImagePath.add(compressedImagePath);
            }
            final BitmapFactory.Options options = new BitmapFactory.Options();
            //options只用于条件信息，而不用于像素信息
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(compressedImagePath, options);
            LogUtil.error("HXIMManager", "sendImgMessage before:realpath:" + compressedImagePath
                    + " realheight:" + options.outHeight
                    + " realwidth:" + options.outWidth);
            // The message body is the compressed path, and the width and height read above travel
            // with each send.
            final Message msg = MessageUtil.generateMessage("img", compressedImagePath);

            if (msg == null) {
                return;
            }

            msg.setStatus(0);
            LogUtil.info("HXIMManager", "OnSendImage(), msg=" + msg);
            OnIpcActionListener2 sendMessageCallback = new OnIpcActionListener2() {

                @Override
                public void commitMsgBackImmediately(String msgId, SendMsgCallBackData sendMsgCallBackData) {
                    LogUtil.debug("HXIMManager", "commitMsgBackImmediately(), s=" + msgId);
                    msg.setMid(msgId);
                }

                @Override
                public void onSuccess(String msgId, Bundle bundle) {
                    LogUtil.debug("HXIMManager", "onSuccess(), s=" + msgId + " ,bundle=" + bundle);
                    updateMessageItemView(msgId, 1);
                }

                @Override
                public void onFailure(String msgId, IpcExcption ipcExcption) {
                    LogUtil.debug("HXIMManager", "onFailure() s=" + msgId);
                    // Unlike the text path, a failure here also shows a toast when the network is
                    // down.
                    updateMessageItemView(msgId, -1);
                    if (!NetworkUtils.isNetworkAvailable()){
                        String message = getResources().getString(R.string.network_not_avaliable);
                        ToastUtils.show(getContext(),message, 2000, 1);
                    }
                }

                @Override
                public void onSuccess(Bundle result) {
                    LogUtil.debug("HXIMManager", "onSuccess()");
                }

                @Override
                public void onFailure(IpcExcption ipcExcption) {
                    LogUtil.debug("HXIMManager", "onFailure()");
                }
            };
            // Resend reuses the same compressed path and dimensions. The file is still there,
            // because the copies are deleted only in onRemove.
            ChatRightImgView rightImgView = new ChatRightImgView(msg, null, new OnClickListener() {
                @Override
                public void onClick(View v) {//重发
                    msg.setStatus(0);
                    updateListAdapter();
                    HXIMClient.get().sendImgMessage(getContext(), mConversation.getRtype(), mConversation.getRid(), compressedImagePath,
                            options.outWidth, options.outHeight, sendMessageCallback);
                }
            });

            if (rightImgView == null || mSuperListAdapter == null) {
                return;
            }

            filterAddTimeItemView();

            mSuperListAdapter.add(rightImgView);
            updateListAdapter();

            // Sent after the item is added and the list refreshed, so the callbacks can find the
            // item by mid.
            HXIMClient.get().sendImgMessage(getContext(), mConversation.getRtype(), mConversation.getRid(), compressedImagePath,
                    options.outWidth, options.outHeight, sendMessageCallback);
        }
    }

    private void deleteTempCompressedImage(){
        // Each recorded path is deleted if the file exists, and missing files are skipped.
        Iterator iterator = mCompressedImagePath.iterator();
        while (iterator.hasNext()){
            String path = (String) iterator.next();
            File file = new File(path);
            if (file != null && file.exists()){
                file.delete();
            }
        }
    }

    @Override
    public void onRefresh(int pageNo) {
        // A pull-to-refresh asks for the next page of 10 when more history may exist and the page
        // is ready, and onMessageList completes the refresh. Otherwise the refresh ends here, and
        // the readiness check may show its notice.
        LogUtil.error("HXIMManager", "onRefresh isHasMore:" + isHasMore());
        if (isHasMore()) {
            if (mMessageLogic != null && isLoadAlocationSucess()){
                mMessageLogic.nextPage(getContext(), 10);
            }else {
                completePullToRefresh();
            }
        } else {
            // With no more history, a time item is placed above the top item, and the short
            // no-more notice uses MSG_TYPE_DEFAULT, so it is not clickable.
            if (mSuperListAdapter.getCount() > 0){
                BindingSuperItemView<Message> assignMessage = (BindingSuperItemView<Message>) mSuperListAdapter.getItem(0);
                if (assignMessage != null){
                    Message msg = assignMessage.getData();
                    if (msg != null && msg.getMtype() != "time" && mConversation != null){
                        BindingSuperItemView<Message> greetingMessage = MessageUtil.generateTimeMessageItemView(assignMessage, mConversation);
                        if (greetingMessage != null){
                            mSuperListAdapter.add(0, greetingMessage);
                            mSuperListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            String message = getResources().getString(R.string.message_has_no_mores);
            showInfoMessage(message, INFO_SHOW_TIME_NOMAL, MSG_TYPE_DEFAULT);
            completePullToRefresh();
        }
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mEkBar.isEtChatIsShown()){
            View originView = HexinUtils.obtainEventView(this, ev);
            if (originView != null && originView.getId() == R.id.titlebarview){
                mEkBar.reset();
                return true;
            }
            if (originView instanceof SimpleUserdefEmoticonsKeyBoard){
                View view = HexinUtils.obtainEventView(originView, ev);
                if (view != null && view.getId() == R.id.list_parent) {
                    mEkBar.reset();
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first collapses an open input bar and consumes the key. Only with the bar closed
        // does it reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mEkBar.isEtChatIsShown()){
            mEkBar.reset();
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onMessageIntercept(Message message) {
        return false;
    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }

    public int OnNotifyProcess(String message) {
        return 0;
    }

    @Override
    public void onNetworkConnected(int networkType) {
        LogUtil.error("HXIMManager", "onNetworkConnected:networkType:" + networkType);
    }

    @Override
    public void onNetWorkDisConnedted(int disConnNetWorkType) {
        LogUtil.error("HXIMManager", "onNetWorkDisConnedted:networkType:" + disConnNetWorkType);
    }

    @Override
    public void onSystemMessage(String s, byte[] bytes) {
        LogUtil.error("HXIMManager", "onSystemMessage:" + new String(bytes));
        SystemMessage systemMessage = MessageUtil.parseSystemPayloadToSystemMessage(bytes);
        if (systemMessage != null) {
            if (systemMessage.isOffLine()) {
                mIsKickOffline = true;
            } else {
                mIsKickOffline = false;
            }
        } else {
            mIsKickOffline = false;
        }
    }

}
