/*
 * Fetches a company's notices for the last logged-in account and pages through them in a
 * non-cancelable dialog. loadNotices keys the work on company id and account number and downloads
 * and parses the list on a pool thread. It keeps the list only when the newest notice's datatype
 * matches the account's company, then hands it to the UI thread. showLatestNotice opens at the
 * newest notice only on one page and only when its id is above the id stored for the key.
 * noticeKey is the shared guard: reset() clears it, and results fetched under an older key are
 * dropped.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.common.library.SuperTextView;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 期货三日内公司通知
 *
 */
public class FuturesNoticeDialog extends BaseDialog {

    /**
     * One parsed notice; dateText stays null when ctime is missing or not a number.
     */
    static class NoticeItem {
        // id,title,content,datatype,ctime
        private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy年MM月dd日");
        int id;
        String title;
        String dataType;
        String content;
        String dateText;

        private NoticeItem() {

        }

        /**
         * Returns null for a missing or non-positive id, and the loader drops such items. ctime is
         * read as seconds: "86400" becomes 86400000 ms and is formatted in the default time zone.
         */
        public static NoticeItem parse(JSONObject jsonObject) {
            int id = jsonObject.optInt("id", 0);
            if (id <= 0) {
                return null;
            }
            NoticeItem item = new NoticeItem();
            item.id = id;
            item.title = jsonObject.optString("title");
            item.dataType = jsonObject.optString("datatype");
            item.content = jsonObject.optString("content");

            String ctime = jsonObject.optString("ctime");
            try {
                long time = Long.parseLong(ctime);
                Date date = new Date(time * 1000);
                // SimpleDateFormat is not thread-safe, and this shared instance is used from pool
                // threads, hence the lock.
                synchronized (DATE_FORMAT) {
                    item.dateText = DATE_FORMAT.format(date);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return item;
        }

    }

    private TextView companyText;
    private TextView titleText;
    private TextView contentText;
    private TextView timeText;
    private SuperTextView nextButton;
    private SuperTextView previousButton;
    /**
     * Sorted by ascending id, so the newest notice is last. It is filled only from the UI-thread
     * callback in loadNotices.
     */
    private List<NoticeItem> noticeList = new ArrayList<>();
    private int currentIndex = 0;
    private ScrollView scrollView;

    /**
     * Identifies which account the list belongs to. The empty start value matches no built key, so
     * the first loadNotices always fetches.
     */
    private String noticeKey = "";

    /**
     * BaseDialog's constructor calls initWindow before this class's field initializers run. The
     * view fields keep the values set there because they have no initializers, while noticeList,
     * currentIndex and noticeKey are set afterwards. Giving a view field an initializer would
     * erase its value.
     */
    public FuturesNoticeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void initWindow(Context context) {
        super.initWindow(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_content_view_notice, null);
        companyText = contentView.findViewById(R.id.company);
        titleText = contentView.findViewById(com.evtanix.android.futures.R.id.title);
        timeText = contentView.findViewById(com.evtanix.android.futures.R.id.time);
        contentText = contentView.findViewById(com.evtanix.android.futures.R.id.content);
        scrollView = contentView.findViewById(R.id.scroll_view);
        // Next and previous move currentIndex by one; showNotice locks the button at either end of
        // the list.
        nextButton = contentView.findViewById(R.id.xiayitiao);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("tongzhi.next");
                showNotice(currentIndex + 1);
            }
        });
        previousButton = contentView.findViewById(R.id.shangyitiao);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("tongzhi.last");
                showNotice(currentIndex - 1);
            }
        });
        contentView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("tongzhi.close");
                dismiss();
            }
        });
        int dialog_width = (int) context.getResources().getDimension(R.dimen.dimen_280dp);
        setContentView(contentView, new ViewGroup.LayoutParams(dialog_width, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Only the close button dismisses; back and touches outside are ignored.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void trackEvent(String event) {
        BehaviorTracker.logStockAction(1, event, null, true);
    }

    public void loadNotices() {
        WeituoAccount account = WeituoAccountManager.getInstance().getLastLoginAccount();
        if (account == null || TextUtils.isEmpty(account.getAccountNo()) || account.getAccountInfo() == null) {
            return;
        }
        // For example, company 7 and account 123 give sp_key_futures_notcie_7_123. The same key
        // stores the last shown id in SharedPrefs.
        final String noticeKey = String.format("sp_key_futures_notcie_%1$s_%2$s", account.getAccountInfo().getCompanyId(), account.getAccountNo());
        // Same account as the last load: there is no new request, only another attempt to show the
        // newest notice, which is skipped if it was already shown.
        if (this.noticeKey.equals(noticeKey)) {
            if (!isShowing()) {
                showLatestNotice();
            }
            return;
        }
        this.noticeKey = noticeKey;
        // Cleared before the request, so notices from the previous account cannot be shown while
        // the new ones load.
        noticeList.clear();
        final String url = String.format(ResourceUrlManager.getStringByIdStatic(R.string.futures_notice_three_days),
                account.getAccountInfo().getCompanyId(),account.getAccountInfo().getBrokerId());
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String json = HexinUtils.requestJsonString(url);
                // The key is checked again because reset() or another account may have changed it
                // while the request was running. Without this, stale results would be added.
                if (!TextUtils.isEmpty(json) && noticeKey.equals(FuturesNoticeDialog.this.noticeKey)) {
                    try {
                        JSONArray jsonArray = new JSONArray(json);
                        int length = jsonArray.length();
                        final List<NoticeItem> noticeItems = new ArrayList<>();
                        for (int index = 0; index < length; index++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(index);
                            if (jsonObject != null) {
                                NoticeItem item = NoticeItem.parse(jsonObject);
                                if (item != null) {
                                    noticeItems.add(item);
                                }
                            }
                        }
                        // 按id排序，比较大的在后面
                        Collections.sort(noticeItems, new Comparator<NoticeItem>() {
                            @Override
                            public int compare(NoticeItem o1, NoticeItem o2) {
                                return compareById(o1, o2);
                            }

                            public int compareById(NoticeItem o1, NoticeItem o2) {
                                return Integer.compare(o1.id, o2.id);
                            }
                        });
                        // An empty or all-invalid response leaves noticeList empty, and nothing is
                        // shown.
                        if (noticeItems.isEmpty()) {
                            return;
                        }
                        // Only the newest notice's datatype is compared with the account's company
                        // id. When it differs, the whole batch is dropped; when it matches, every
                        // item is kept.
                        NoticeItem lastItem = noticeItems.get(noticeItems.size() - 1);
                        WeituoAccount account = WeituoAccountManager.getInstance().getLastLoginAccount();
                        if (account == null || TextUtils.isEmpty(account.getAccountNo()) || account.getAccountInfo() == null) {
                            return;
                        }
                        // 只保留当前账户所属公司的通知
                        if (!lastItem.dataType.equals(account.getAccountInfo().getCompanyId())) {
                            return;
                        }
                        // noticeList is changed here only on the UI thread. The key is checked
                        // once more because reset() or a new account may run between the post and
                        // its execution.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!noticeKey.equals(FuturesNoticeDialog.this.noticeKey)) {
                                    return;
                                }
                                noticeList.addAll(noticeItems);
                                showLatestNotice();
                            }
                        });
                    }  catch (Exception e) {
                        AppLog.logError("FuturesCompanyNoticeDialog", e.getMessage());
                    }
                }
            }
        });
    }

    public void showLatestNotice() {
        // Notices pop up only while MiddlewareProxy reports page 12006. On other pages the list
        // stays loaded, and a later loadNotices with the same key tries again.
        if (MiddlewareProxy.getCurrentPageId() != 12006) {
            return;
        }
        if (noticeList.isEmpty()) {
            return;
        }
        currentIndex = noticeList.size() - 1;
        NoticeItem lastItem = noticeList.get(currentIndex);
        // The last id shown for this key, or 0 when none. Example: with 41 stored and a newest id
        // of 42, the code stores 42 and shows; the next call finds 42 >= 42 and returns.
        int lastId = SharedPrefs.getInt("sp_name_futures_notice", noticeKey, 0);
        if (lastId >= lastItem.id) {
            return;
        }
        // Stored before show(), so the notice counts as seen even if BaseDialog later drops the
        // show.
        SharedPrefs.putInt("sp_name_futures_notice",noticeKey, lastItem.id);
        trackEvent("tongzhi");
        showNotice(currentIndex);
        show();
    }

    /**
     * Both buttons are unlocked and then locked at the ends. With three notices, index 2 locks
     * next and index 0 locks previous. An index outside 0..2 only updates the locks and keeps the
     * current notice on screen.
     */
    private void showNotice(int index) {
        nextButton.unlock();
        previousButton.unlock();

        int listSize = noticeList.size();
        if (listSize == 0) {
            // With no notices there is nothing to page through, so the dialog is closed.
            dismiss();
            return;
        }
        if (index + 1 > listSize - 1) {
            nextButton.lock();
        }
        if (index - 1 < 0) {
            previousButton.lock();
        }
        if (index < 0 || index > listSize - 1) {
            return;
        }
        currentIndex = index;
        NoticeItem notice = noticeList.get(index);
        titleText.setText(notice.title);
        contentText.setText(notice.content);
        timeText.setText(notice.dateText);
        WeituoAccount account = WeituoAccountManager.getInstance().getLastLoginAccount();
        companyText.setText(getContext().getResources().getString(R.string.futures_notice_tip, account.getAccountInfo().getName()));
        // Each notice starts scrolled to the top.
        scrollView.scrollTo(0, 0);
    }

    /**
     * Clears the key and list so the next loadNotices fetches again. A request still running under
     * the old key finds the key changed and discards its result.
     */
    public static void reset(FuturesNoticeDialog instance) {
        if (instance != null) {
            instance.dismiss();
            instance.noticeKey = "";
            instance.noticeList.clear();
        }
    }

}
