/*
 * Renders the comment rows under one post of a list, pages through them 20 at a time and fetches
 * more pages over the network. A worker thread requests the JSON and posts a result message (what
 * 3) and a 10-second timeout message to the handler. handleMessage updates the PostItem found in
 * the shared PostList, then tells the load-finish listener so the owner can redraw and call
 * showComments again. Collapse (what 4) and local expand (what 5) only change the item's show
 * count and pageIndex. setDataModel and setPosition must be called before any button, retry or
 * click can find its item.
 */
package com.evtanix.android.lgt;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.util.List;

import unnamed.ResourceUrlManager;
import unnamed.PostItem;
import unnamed.PostList;
import unnamed.PostResponseParser;
import unnamed.ToastUtils;

public class CommentView extends LinearLayout implements Handler.Callback, View.OnClickListener {
    /**
     * Cache path ending in an lgt folder; every instance reassigns it when it is built.
     */
    public static String BASE_FOLDER = null;
    public static final int COMMENT_REQUEST_COUNT = 20;
    public static final String TAG = "CommentView";
    private CommentClickListener commentClickListener;
    private CommentLoadFinishListener loadFinishListener;
    private PostList dataModel = null;
    private Handler handler = null;
    private TextView reloadView = null;
    private View loadingView = null;
    private ButtonLayout buttonLayout = null;
    /**
     * Rows shown when collapsed; also subtracted from the total in the first "look more" label.
     */
    private int defaultShowNum = 4;
    /**
     * Index of the owning post in the data model; the buttons, the retry text and the row clicks
     * use it to find their item.
     */
    private int position = 0;
    private int textColor = 0;
    /**
     * Number of 20-row pages currently expanded; 0 means collapsed, and it returns to 0 when the
     * last page is shown or the list is collapsed.
     */
    private int pageIndex = 0;

    public interface CommentClickListener {
        void onCommentClick(int position, PostItem.CommentItem commentItem, View view);
    }

    public interface CommentLoadFinishListener {
        void notifyCommentLoadFinish(int position);
    }

    public CommentView(Context context) {
        super(context);
        initView();
    }

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setDefaultShowNum(int defaultShowNum) {
        this.defaultShowNum = defaultShowNum;
    }

    /**
     * Re-reads the themed background and text color; rows already shown keep their old color until
     * showComments runs again.
     */
    public void initTheme() {
        setBackgroundResource(R.drawable.lgt_comment_background);
        this.textColor = getResources().getColor(R.color.lgt_comment_color);
        if (this.reloadView != null) {
            this.reloadView.setTextColor(this.textColor);
        }
    }

    /**
     * Builds the helper views once; showLookMoreCommentButton and showLoadingView later add them
     * as children and remove them.
     */
    private void initView() {
        this.handler = new Handler(this);
        this.textColor = getResources().getColor(R.color.lgt_comment_color);
        BASE_FOLDER = getContext().getCacheDir().getAbsolutePath() + File.separator + "lgt" + File.separator;
        this.loadingView = LayoutInflater.from(getContext()).inflate(R.layout.view_lgt_loading, null);
        this.buttonLayout = createButtonLayout();
        this.reloadView = new TextView(getContext());
        this.reloadView.setText(getResources().getString(R.string.lgt_load_fail_click_to_reload));
        this.reloadView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.dimen_15dp));
        // The text size is in pixels, matching getDimension.
        this.reloadView.setGravity(Gravity.CENTER);
        this.reloadView.setTextColor(this.textColor);
        // Retrying after a failed load asks again for 20 comments of the post at the current
        // position.
        this.reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostItem item = CommentView.this.getItemAt(CommentView.this.position);
                if (item != null) {
                    CommentView.this.requestMoreComments(item.getPostId(), item.getCommentId(), 20);
                }
            }
        });
    }

    private PostItem getItemAt(int position) {
        if (this.dataModel != null) {
            return this.dataModel.getPostAt(position);
        }
        return null;
    }

    private PostItem findItem(int id) {
        if (this.dataModel != null) {
            return this.dataModel.findPostById(id);
        }
        return null;
    }

    private void notifyLoadFinish(int position) {
        if (this.loadFinishListener != null) {
            this.loadFinishListener.notifyCommentLoadFinish(position);
        }
    }

    /**
     * Runs on the thread that created the handler. The result (what 3) and the timeout (default
     * branch) both name the post by arg1, which holds the post id, not the list position.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg != null) {
            switch (msg.what) {
                case 3:
                    removeView(this.loadingView);
                    // The result carries the timeout message's what value in arg2, so removing it
                    // here keeps a late timeout from marking a finished load as failed.
                    removePendingMessage(msg);
                    int commentId = msg.arg1;
                    String str = (String) msg.obj;
                    PostItem item = findItem(commentId);
                    if (item != null) {
                        if (str != null && !"".equals(str)) {
                            // The item is marked loaded before parsing, so a parse code other than
                            // 0, 2 or -8 leaves it loaded and does not notify the listener.
                            item.setCommentState(7);
                            int errorCode = PostResponseParser.parseComments(this.dataModel, commentId, str);
                            if (errorCode == 0) {
                                // The server holds more than has been parsed, so another page is
                                // counted. Example: 45 comments, 20 loaded and pageIndex 0 give
                                // pageIndex 1 and a show count of 20, and "look more" will request
                                // again.
                                if (item.getCommentCount() > item.getLoadedCommentCount()) {
                                    this.pageIndex++;
                                    item.setNeedRequest(true);
                                    item.setShowCount(this.pageIndex * 20);
                                    notifyLoadFinish(-1);
                                    break;
                                } else {
                                    // Everything is loaded, so all of it is shown and paging
                                    // starts again from 0.
                                    item.setNeedRequest(false);
                                    item.setShowCount(item.getLoadedCommentCount());
                                    notifyLoadFinish(-1);
                                    this.pageIndex = 0;
                                    break;
                                }
                            } else if (errorCode == 2) {
                                item.setCommentState(6);
                                notifyLoadFinish(-1);
                                break;
                            } else if (errorCode == -8) {
                                // Code -8 keeps the item loaded and falls back to its cached
                                // comments.
                                item.setCommentState(7);
                                item.setComments(item.getCachedComments());
                                notifyLoadFinish(-1);
                                break;
                            }
                        } else {
                            // A null or empty body counts as a load failure.
                            item.setCommentState(6);
                            notifyLoadFinish(-1);
                            break;
                        }
                    }
                    break;
                case 4:
                    // Collapse goes back to defaultShowNum rows without a request, and the
                    // listener gets the real position instead of -1.
                    removeView(this.loadingView);
                    this.pageIndex = 0;
                    PostItem item2 = getItemAt(this.position);
                    if (item2 != null) {
                        item2.setNeedRequest(false);
                        item2.setShowCount(this.defaultShowNum);
                        notifyLoadFinish(this.position);
                        break;
                    }
                    break;
                case 5:
                    removeView(this.loadingView);
                    PostItem item3 = getItemAt(this.position);
                    if (item3 != null) {
                        // Pages through comments already loaded. Example with 45 comments:
                        // pageIndex 0 gives 45 > 20, so pageIndex 1 and 20 shown; then 25 > 20
                        // gives 40 shown; then 5 remain, so all 45 are shown and pageIndex returns
                        // to 0.
                        if (item3.getCommentCount() - (this.pageIndex * 20) > 20) {
                            item3.setNeedRequest(false);
                            this.pageIndex++;
                            item3.setShowCount(this.pageIndex * 20);
                            notifyLoadFinish(this.position);
                            break;
                        } else {
                            item3.setNeedRequest(false);
                            item3.setShowCount(item3.getCommentCount());
                            notifyLoadFinish(this.position);
                            this.pageIndex = 0;
                            break;
                        }
                    }
                    break;
                default:
                    // the delayed timeout message of a comment request
                    if (this.dataModel != null) {
                        // This arrives 10 seconds after the request started unless the result
                        // message removed it first, and it marks the item failed. A result that
                        // comes in later is still parsed in case 3.
                        PostItem timeoutItem = this.dataModel.findPostById(msg.arg1);
                        if (timeoutItem != null) {
                            timeoutItem.setCommentState(6);
                            notifyLoadFinish(-1);
                            break;
                        }
                    }
                    break;
            }
            return false;
        }
        return false;
    }

    /**
     * Counts only the comment rows by subtracting each helper view that is currently a child;
     * showComments relies on those rows being the first children.
     */
    private int getViewCount() {
        int count = getChildCount();
        if (-1 != indexOfChild(this.buttonLayout)) {
            count--;
        }
        if (-1 != indexOfChild(this.loadingView)) {
            count--;
        }
        if (-1 != indexOfChild(this.reloadView)) {
            return count - 1;
        }
        return count;
    }

    /**
     * Binds each span to a comment row and tags that row with the matching CommentItem. Null lists
     * or a false flag hide the whole view; more spans than items return without changing anything.
     */
    public void showComments(List<SpannableString> _commentContentList, int status, boolean displayLookMoreCommentButton, List<PostItem.CommentItem> commentItemList, int commentCount) {
        if (_commentContentList != null && displayLookMoreCommentButton && commentItemList != null) {
            int viewCount = getViewCount();
            int maxCommentDisplayCount = _commentContentList.size();
            if (maxCommentDisplayCount <= commentItemList.size()) {
                // There are no more rows than spans, so every existing row is refilled and new
                // rows are appended for the rest. Example: 4 rows and 20 spans rebind rows 0 to 3
                // and create 16.
                if (viewCount <= maxCommentDisplayCount) {
                    int lineSpacingExtra = getResources().getDimensionPixelOffset(R.dimen.dimen_5dp);
                    float commentFontSizePX = getResources().getDimension(R.dimen.dimen_15dp);
                    int i = 0;
                    // Surplus rows are kept GONE for reuse,
                    // not removed.
                    for (int i2 = 0; i2 < viewCount; i2++) {
                        TextView commentView = (TextView) getChildAt(i2);
                        commentView.setClickable(true);
                        commentView.setText(_commentContentList.get(i2));
                        commentView.setTextColor(this.textColor);
                        commentView.setTag(commentItemList.get(i2));
                        commentView.setOnClickListener(this);
                        commentView.setVisibility(View.VISIBLE);
                        i++;
                    }
                    int nextIndex = i;
                    while (true) {
                        int commentIndex = nextIndex;
                        if (commentIndex >= maxCommentDisplayCount) {
                            break;
                        }
                        TextView newCommentView = new TextView(getContext());
                        newCommentView.setClickable(true);
                        newCommentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, commentFontSizePX);
                        newCommentView.setIncludeFontPadding(false);
                        // This pads the CommentView itself, not the new row, and runs again for
                        // each row created.
                        setPadding(getResources().getDimensionPixelOffset(R.dimen.dimen_13dp), getResources().getDimensionPixelOffset(R.dimen.dimen_2dp), getResources().getDimensionPixelOffset(R.dimen.dimen_13dp), getResources().getDimensionPixelOffset(R.dimen.dimen_2dp));
                        newCommentView.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.dimen_5dp), 0, getResources().getDimensionPixelOffset(R.dimen.dimen_5dp));
                        newCommentView.setLineSpacing(lineSpacingExtra, 1.0f);
                        newCommentView.setTextColor(this.textColor);
                        newCommentView.setText(_commentContentList.get(commentIndex));
                        newCommentView.setTag(commentItemList.get(commentIndex));
                        newCommentView.setOnClickListener(this);
                        newCommentView.setVisibility(View.VISIBLE);
                        // Lets clickable spans inside the comment text respond to touches.
                        newCommentView.setMovementMethod(LinkMovementMethod.getInstance());
                        addView(newCommentView);
                        nextIndex = commentIndex + 1;
                    }
                } else {
                    // There are more rows than spans, so the first rows are rebound and the
                    // surplus is hidden rather than removed.
                    int shownCount = 0;
                    for (int i4 = 0; i4 < maxCommentDisplayCount; i4++) {
                        TextView commentView = (TextView) getChildAt(i4);
                        commentView.setClickable(true);
                        commentView.setText(_commentContentList.get(i4));
                        commentView.setTextColor(this.textColor);
                        commentView.setVisibility(View.VISIBLE);
                        commentView.setTag(commentItemList.get(i4));
                        commentView.setOnClickListener(this);
                        shownCount++;
                    }
                    for (int i5 = shownCount; i5 < viewCount; i5++) {
                        TextView commentView = (TextView) getChildAt(i5);
                        commentView.setVisibility(View.GONE);
                    }
                }
                // The helper views are removed and added back after the rows, which keeps them at
                // the end of the children.
                showLookMoreCommentButton(status, commentCount);
                setVisibility(View.VISIBLE);
                return;
            }
            return;
        }
        setVisibility(View.GONE);
    }

    /**
     * Builds the close and look-more bar; both buttons post a message to the handler or start a
     * request, so their real work happens in handleMessage.
     */
    private ButtonLayout createButtonLayout() {
        ButtonLayout buttonLayout = new ButtonLayout(getContext());
        TextView closeTextView = new TextView(getContext());
        TextView lookMoreTextView = new TextView(getContext());
        closeTextView.setClickable(true);
        lookMoreTextView.setClickable(true);
        buttonLayout.addView(closeTextView);
        buttonLayout.addView(lookMoreTextView);
        buttonLayout.closeView = closeTextView;
        buttonLayout.lookMoreView = lookMoreTextView;
        closeTextView.setText(getResources().getString(R.string.lgt_post_content_close));
        closeTextView.setIncludeFontPadding(false);
        closeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.dimen_15dp));
        closeTextView.setTextColor(getResources().getColor(R.color.lgt_blue_4692ee));
        closeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LgtRelativeLayout.sendCbasInfo(".shouqi");
                CommentView.this.handler.sendEmptyMessage(4);
            }
        });
        lookMoreTextView.setText(getResources().getString(R.string.lgt_look_more));
        lookMoreTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.dimen_15dp));
        lookMoreTextView.setIncludeFontPadding(false);
        lookMoreTextView.setTextColor(getResources().getColor(R.color.lgt_blue_4692ee));
        lookMoreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LgtRelativeLayout.sendCbasInfo(".gengduo");
                PostItem item = CommentView.this.getItemAt(CommentView.this.position);
                if (item != null) {
                    // Comments already loaded are paged locally; otherwise the next page is
                    // fetched from the server.
                    if (!item.isNeedRequest()) {
                        CommentView.this.handler.sendEmptyMessage(5);
                    } else {
                        CommentView.this.requestMoreComments(item.getPostId(), item.getCommentId(), 20);
                    }
                }
            }
        });
        return buttonLayout;
    }

    /**
     * Removes all three helper views, then adds back the one the status calls for: 0 nothing, 1
     * both buttons, 2 close only, 3 look more with a count, 4 or 5 the loading view, 6 the reload
     * text; any other value leaves none.
     */
    public void showLookMoreCommentButton(int status, int commentCount) {
        removeView(this.buttonLayout);
        removeView(this.loadingView);
        removeView(this.reloadView);
        int closeMarginTop = getResources().getDimensionPixelOffset(R.dimen.dimen_7dp);
        int lookMoreMarginTop = getResources().getDimensionPixelOffset(R.dimen.dimen_7dp);
        switch (status) {
            case 0:
                return;
            case 1:
                addView(this.buttonLayout);
                this.buttonLayout.closeView.setPadding(0, closeMarginTop, 0, lookMoreMarginTop);
                this.buttonLayout.setViewVisibility(this.buttonLayout.closeView, View.VISIBLE);
                this.buttonLayout.lookMoreView.setPadding(0, closeMarginTop, 0, 0);
                this.buttonLayout.setViewVisibility(this.buttonLayout.lookMoreView, View.VISIBLE);
                return;
            case 2:
                addView(this.buttonLayout);
                this.buttonLayout.closeView.setPadding(0, closeMarginTop, 0, lookMoreMarginTop);
                this.buttonLayout.setViewVisibility(this.buttonLayout.closeView, View.VISIBLE);
                this.buttonLayout.setViewVisibility(this.buttonLayout.lookMoreView, View.GONE);
                return;
            case 3:
                addView(this.buttonLayout);
                this.buttonLayout.setViewVisibility(this.buttonLayout.closeView, View.GONE);
                this.buttonLayout.lookMoreView.setPadding(0, closeMarginTop, 0, lookMoreMarginTop);
                // The number in the label is how many stay hidden. Example: 30 comments, pageIndex
                // 0 and defaultShowNum 4 give 26; pageIndex 1 gives 10.
                if (this.pageIndex == 0) {
                    this.buttonLayout.lookMoreView.setText(getResources().getString(R.string.lgt_look_more) + (commentCount - this.defaultShowNum) + getResources().getString(R.string.lgt_comment_unit));
                } else {
                    this.buttonLayout.lookMoreView.setText(getResources().getString(R.string.lgt_look_more) + (commentCount - (this.pageIndex * 20)) + getResources().getString(R.string.lgt_comment_unit));
                }
                this.buttonLayout.setViewVisibility(this.buttonLayout.lookMoreView, View.VISIBLE);
                return;
            case 4:
                addView(this.loadingView);
                return;
            case 5:
                addView(this.loadingView);
                return;
            case 6:
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                this.reloadView.setLayoutParams(params);
                addView(this.reloadView);
                return;
            default:
                return;
        }
    }

    /**
     * Adds the loading view only when it is absent, because adding a view that already has a
     * parent throws.
     */
    public void showLoadingView() {
        if (-1 != indexOfChild(this.buttonLayout)) {
            removeView(this.buttonLayout);
        }
        if (-1 != indexOfChild(this.reloadView)) {
            removeView(this.reloadView);
        }
        if (-1 == indexOfChild(this.loadingView)) {
            addView(this.loadingView);
        }
    }

    /**
     * Cancels the timeout by its what value, which the sender stored in arg2.
     */
    private void removePendingMessage(Message msg) {
        if (msg != null) {
            int messageIndex = msg.arg2;
            if (this.handler != null) {
                this.handler.removeMessages(messageIndex);
            }
        }
    }

    /**
     * Returns false when the service or an active network is missing; a network that is still
     * connecting counts as available.
     */
    public boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                return info.isConnectedOrConnecting();
            }
            return false;
        }
        return false;
    }

    /**
     * Any negative argument yields null. Example: pid 7, cid 3 and count 20 append
     * &pid=7&cid=3&limit=20 to the configured base URL.
     */
    private String buildCommentUrl(int pid, int cid, int count) {
        if (pid >= 0 && cid >= 0 && count >= 0) {
            StringBuilder urlBuilder = new StringBuilder(ResourceUrlManager.getInstance().getStringById(R.string.lgt_request_comment_base_url));
            urlBuilder.append("&pid=").append(pid).append("&cid=").append(cid).append("&limit=").append(count);
            return urlBuilder.toString();
        }
        return null;
    }

    /**
     * The post must be in the data model under this id. With no network it only shows a toast, and
     * with no matching post it does nothing.
     */
    public void requestMoreComments(final int pid, final int cid, final int count) {
        boolean isNetAvaliable = isConnected(getContext());
        if (isNetAvaliable) {
            PostItem item = findItem(pid);
            if (item != null) {
                // The loading view and state 4 are set on the calling thread before the worker
                // starts.
                showLoadingView();
                item.setCommentState(4);
                final String commentUrl = buildCommentUrl(pid, cid, count);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = Message.obtain();
                        // Timeout id for this post: pid 42 gives 10042, so the string 11410042 and
                        // that number. Posts whose ids are equal modulo 10000 get the same id.
                        int firingId = Integer.parseInt("114" + (10000 + (pid % 10000)));
                        msg.what = firingId;
                        msg.arg1 = pid;
                        msg.arg2 = firingId;
                        // The timeout is queued before the blocking request, so it fires if the
                        // request takes longer than 10 seconds.
                        CommentView.this.handler.sendMessageDelayed(msg, 10000L);
                        String result = HexinUtils.requestJsonString(commentUrl);
                        Message resultMsg = Message.obtain();
                        resultMsg.what = 3;
                        resultMsg.obj = result;
                        resultMsg.arg1 = pid;
                        resultMsg.arg2 = firingId;
                        CommentView.this.handler.sendMessage(resultMsg);
                    }
                }, "requestMoreComments").start();
                return;
            }
            return;
        }
        ToastUtils.showWithContextDurationGravity(getContext(), getResources().getString(R.string.network_not_avaliable), 2000, 1);
    }

    /**
     * Only comment rows carry a CommentItem tag, so clicks on the helper views never reach the
     * listener.
     */
    @Override
    public void onClick(View v) {
        if (v != null && (v instanceof TextView) && v.getTag() != null && (v.getTag() instanceof PostItem.CommentItem)) {
            PostItem.CommentItem item = (PostItem.CommentItem) v.getTag();
            if (this.commentClickListener != null) {
                this.commentClickListener.onCommentClick(this.position, item, v);
            }
        }
    }

    public void setCommentLoadFinishedListener(CommentLoadFinishListener _listener) {
        this.loadFinishListener = _listener;
    }

    public PostList getDataModel() {
        return this.dataModel;
    }

    public void setDataModel(PostList dataModel) {
        this.dataModel = dataModel;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void onCommentClickListener(CommentClickListener listener) {
        this.commentClickListener = listener;
    }

    /**
     * Keeps the two buttons created in createButtonLayout so their visibility and padding can be
     * set for each status.
     */
    static class ButtonLayout extends LinearLayout {
        TextView closeView = null;
        TextView lookMoreView = null;

        public ButtonLayout(Context context) {
            super(context);
        }

        public void setViewVisibility(View view, int visibility) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }
}
