/*
 * Adds a long-press menu to a column-draggable stock table. A long press on a row with stock info
 * opens a popup above the row, placed at the last touch X. Off the self-selected page the popup
 * offers one add/remove toggle. On that page it offers delete, move to top and move to bottom,
 * which rebuild the pipe-separated code list and upload it. The popup is built once, lazily, with
 * its layout chosen by selfPage at that moment, so setOnSelfPage must be called before the first
 * long press.
 */
package com.evtanix.android.component.hangqing.qihuo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.futures.sp.SpSystemSeting;
import com.evtanix.android.view.table.ColumnDragableListView;
import com.evtanix.android.view.table.ColumnDragableTable;
import com.evtanix.android.view.table.DragableListViewItem;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.util.Vector;

import unnamed.ActionArgs;
import unnamed.BehaviorTracker;
import unnamed.SelfStockSyncManager;
import unnamed.SkinManager;

public abstract class SelfSelectionColumnDragableTable extends
        ColumnDragableTable implements ColumnDragableListView.OnHexinItemLongClickListener {

    /**
     * Set only by parseRuntimeParam for action 73.
     */
    private String cbsId;
    /**
     * Created on the first long press and reused afterwards; its content layout never changes
     * after creation.
     */
    private PopupWindow popupWindow;
    /**
     * X of the last touch from onTouch; -1 means no touch has been seen yet.
     */
    private float touchX = -1;
    /**
     * Chooses both the popup layout at creation and which buttons get listeners on each show.
     */
    private boolean selfPage = false;

    public SelfSelectionColumnDragableTable(Context context) {
        super(context);
    }

    public SelfSelectionColumnDragableTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static final String CBSID = "cbsid";

    @Override
    public void onFinishInflate() {
        // The calls go through super because this class's own setLongClickable and
        // setOnItemLongClickListener discard their arguments.
        super.onFinishInflate();
        super.setLongClickable(true);
        super.setOnItemLongClickListener(this);
    }

    @Override
    public boolean onHexinItemLongClick(View view, int position) {

        // Needs a model, a non-negative position and a row view that carries stock info. Returning
        // true consumes the long press; false lets it fall through.
        if (getModel() != null && position >= 0 && view instanceof DragableListViewItem) {
            DragableListViewItem item = (DragableListViewItem) view;
            EQBasicStockInfo info = item.getStockInfo();
            if (info != null) {
                showPopup(view, position, info);
                return true;
            }
        }
        return false;
    }

    @Override
    public void parseRuntimeParam(ActionArgs dataObj) {
        super.parseRuntimeParam(dataObj);
        int actionId = dataObj.getActionId();
        switch (actionId) {
            case 73:
                // Action 73 is the only one that reads the extra, and it must be a String or the
                // cast throws.
                cbsId = (String) dataObj.getExtra(CBSID);
                break;
            default:
                break;
        }
    }

    public String getCbsId() {
        return cbsId;
    }

    @Override
    public void onBackground() {
        super.onBackground();
        // The popup is closed so it does not stay up over a backgrounded page. Keep-screen-on is
        // cleared only when the setting is on, and onForeground restores it.
        dismissPopup(popupWindow);
        if (isScreenKeepOn()) {
            setKeepScreenOn(false);
        }
    }

    @Override
    public void onForeground() {
        super.onForeground();
        if (isScreenKeepOn()) {
            setKeepScreenOn(true);
        }
    }

    private boolean isScreenKeepOn() {
        return SpSystemSeting.INSTANCE.isScreenKeepOn();
    }


    public void setOnSelfPage(boolean isSelfPage) {
        this.selfPage = isSelfPage;
    }

    private void showPopup(final View view, int pos, final EQBasicStockInfo info) {
        if (popupWindow == null) {
            createPopup();
        }
        // Rows whose info has no code show nothing, although the popup is still created on first
        // use.
        if (info != null && info.hasCode()) {
            View contentView = popupWindow.getContentView();
            if (contentView == null)
                return;
            if (!selfPage) {
                final TextView selfCodeAdd = (TextView) contentView.findViewById(R.id.selfcode_edit_add);
                // A temporary user is always treated as not holding the stock, so the label reads
                // add, and a click then goes to login.
                final boolean alreadySelf = !MiddlewareProxy.isUserInfoTemp()
                        && MiddlewareProxy.isSelfStock(info.getCode());

                if (alreadySelf) {
                    selfCodeAdd.setText(R.string.ggbutton_sub);
                } else {
                    selfCodeAdd.setText(R.string.ggbutton_add);
                }

                // Listeners are replaced on each show, so each one captures this row's info and
                // its add/remove state.
                selfCodeAdd.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismissPopup(popupWindow);
                        if (redirectToLoginIfTemp())
                            return;

                        String behaviorType;
                        if (alreadySelf) {
                            MiddlewareProxy.deleteSelfcode(info.getCode());
                            behaviorType = "shanzixuan";
                        } else {
                            MiddlewareProxy.addSelfcode(info);
                            behaviorType = "jiazixuan";
                        }
                        BehaviorTracker.logStockAction(1, behaviorType, null, true);
                    }
                });


            } else {
                TextView delete = (TextView) contentView.findViewById(R.id.selfcode_edit_delete);
                TextView toTop = (TextView) contentView.findViewById(R.id.selfcode_edit_totop);
                TextView toBottom = (TextView) contentView.findViewById(R.id.selfcode_edit_tobottom);

                delete.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismissPopup(popupWindow);
                        if (redirectToLoginIfTemp())
                            return;
                        // The uploaded list is the current self-selected list with this code
                        // removed.
                        String newCodeList = buildCodeListWithout(info.getCode());
                        SelfStockSyncManager.getInstance().uploadStockCodes(newCodeList);
                        BehaviorTracker.logStockAction(1, "shanchu", null, true);
                    }
                });

                toTop.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismissPopup(popupWindow);
                        if (redirectToLoginIfTemp()) return;
                        // Null when the code is missing or is the only entry, and nothing is
                        // uploaded then.
                        String newCodeList = buildMovedCodeList(info.getCode(), MOVE_TO_TOP);
                        if (!TextUtils.isEmpty(newCodeList)) {
                            SelfStockSyncManager.getInstance().uploadStockCodes(newCodeList);
                            BehaviorTracker.logStockAction(1, "zhiding", null, true);
                        }
                    }
                });

                toBottom.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismissPopup(popupWindow);
                        if (redirectToLoginIfTemp()) return;
                        String newCodeList = buildMovedCodeList(info.getCode(), MOVE_TO_BOTTOM);
                        if (!TextUtils.isEmpty(newCodeList)) {
                            SelfStockSyncManager.getInstance().uploadStockCodes(newCodeList);
                            BehaviorTracker.logStockAction(1, "zhidi", null, true);
                        }
                    }
                });


            }
            // Centers the popup on the touch X and clamps it to [0, windowWidth - popupWidth].
            // With a window of 1080, a popup of 400 and a touch at 1000, x is 800, clamped to 680.
            // With no touch yet, x is 540, half the window width.
            int defaultX = HexinUtils.getWindowWidth() / 2;
            int maxX = HexinUtils.getWindowWidth() - popupWindow.getWidth();
            int x = touchX != -1 ? (int) touchX - popupWindow.getWidth() / 2 : defaultX;
            x = Math.min(x, maxX);
            x = Math.max(x, 0);
            int popupHeight = popupWindow.getHeight();
            int OFFSET = 10;
            // showAsDropDown gets -y, which lifts the popup from the row's bottom by the row
            // height plus the popup height, less a 10px overlap. When isViewNearBottom is false,
            // 10 more is removed. A row of 120 and a popup of 80 give y 190, or 180 in that case.
            int y = view.getHeight() + popupHeight - OFFSET;
            if (!isViewNearBottom(view)) {
                y -= OFFSET;
            }

            // Set on each show. On dismiss it clears the row highlight and the adapter's animating
            // position.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    view.setBackgroundResource(com.beldavia.picture.R.color.transparent);
                    if (getSimpleListAdapter() != null) {
                        getSimpleListAdapter().setAnimatingPosition(-1);
                    }
                }
            });
            // Highlights the row and marks its position as animating in the adapter while the
            // popup is up.
            view.setBackgroundResource(SkinManager.getSkinId(R.color.theme_line_dde3f6_374678));
            popupWindow.showAsDropDown(view, x, -y);
            if (getSimpleListAdapter() != null) {
                getSimpleListAdapter().setAnimatingPosition(pos);
            }

        }
    }

    /**
     * For a temporary user it opens login and returns true, so the caller stops before changing
     * any list.
     */
    private boolean redirectToLoginIfTemp() {
        if (MiddlewareProxy.isUserInfoTemp()) {
            MiddlewareProxy.gotoLoginActivity();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Values for buildMovedCodeList's type. Any value other than MOVE_TO_BOTTOM is handled as move
     * to top.
     */
    public static final int MOVE_TO_TOP = 1;
    public static final int MOVE_TO_BOTTOM = 2;

    /**
     * Rebuilds the self-selected list as codes joined by '|' with the given code moved to one end.
     * For A,B,C and code B, top gives "B|A|C" and bottom gives "A|C|B". Null entries are skipped.
     */
    private String buildMovedCodeList(String code, int type) {
        Vector<EQBasicStockInfo> list = MiddlewareProxy.getSelfStockInfoList();
        if (list != null && list.size() > 0) {
            int size = list.size();
            StringBuffer sb = new StringBuffer();
            boolean existCode = false;
            boolean existOtherCode = false;
            for (int i = 0; i < size; i++) {
                EQBasicStockInfo kcbStockinfo = list.get(i);
                if (kcbStockinfo == null) {
                    continue;
                }
                // An empty code never matches, so existCode stays false and the result is null.
                if (!TextUtils.isEmpty(code) && code.equals(kcbStockinfo.getCode())) {
                    existCode = true;
                } else {
                    sb.append(kcbStockinfo.getCode()).append('|');
                    existOtherCode = true;
                }
            }
            // Needs the code plus at least one other entry; if sb is non-empty, existOtherCode is
            // true, so the trailing '|' is always removed.
            if (sb.length() > 0 && existCode) {
                String newCodeList;
                if (type == MOVE_TO_BOTTOM) {
                    if (existOtherCode) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    newCodeList = sb.toString() + "|" + code;
                    return newCodeList;
                } else {
                    if (existOtherCode) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    newCodeList = code + "|" + sb.toString();
                    return newCodeList;
                }

            }
        }
        return null;
    }

    /**
     * Joins every code except the given one with '|'. For A,B,C without B the result is "A|C". An
     * empty code keeps every entry, and a list holding only the code gives null.
     */
    private String buildCodeListWithout(String code) {
        Vector<EQBasicStockInfo> list = MiddlewareProxy.getSelfStockInfoList();
        if (list != null && list.size() > 0) {
            int size = list.size();
            StringBuffer sb = new StringBuffer();
            boolean existOtherCode = false;
            for (int i = 0; i < size; i++) {
                EQBasicStockInfo kcbStockinfo = list.get(i);
                if (kcbStockinfo == null) {
                    continue;
                }
                if (TextUtils.isEmpty(code) || !code.equals(kcbStockinfo.getCode())) {
                    sb.append(kcbStockinfo.getCode()).append('|');
                    existOtherCode = true;
                }
            }
            if (sb.length() > 0) {
                String newCodeList;
                if (existOtherCode) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                newCodeList = sb.toString();
                return newCodeList;

            }
        }
        return null;
    }

    /**
     * Returns true when the row's top on screen plus a 10px margin is at least the popup height,
     * that is, when there is room above the row.
     */
    private boolean isViewNearBottom(View view) {
        int heightLineUnderMenu = 10;
        int[] location1 = new int[]{0, 0};
        view.getLocationOnScreen(location1);
        //判断视图上方的空间是否足够放下弹窗
        if (location1[1] + heightLineUnderMenu >= popupWindow.getHeight()) {
            return true;
        }
        return false;

    }

    private void dismissPopup(PopupWindow popupWindow2) {
        if (popupWindow2 != null && popupWindow2.isShowing()) {
            popupWindow2.dismiss();
        }
    }

    /**
     * Focusable and outside-touchable, so a tap elsewhere closes the popup. It gets a non-null,
     * empty background drawable.
     */
    private void createPopup() {
        popupWindow = new PopupWindow(getContext());
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.setOutsideTouchable(true);
        int height;
        int width;
        View view;

        // Both layouts are 40dp high. The add popup is 64dp wide and the three-button edit popup
        // is 190dp. The fixed width set below replaces the WRAP_CONTENT set here.
        if (!selfPage) { //非自选股页面显示 加自选
            view = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_selfcode_add_pop_layout, null);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            height = getResources().getDimensionPixelSize(R.dimen.dimen_40dp);
            width = getResources().getDimensionPixelSize(R.dimen.dimen_64dp);
        } else {//自选股页面显示  编辑自选
            view = LayoutInflater.from(getContext()).inflate(R.layout.view_selfcode_edit_pop_layout, null);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            height = getResources().getDimensionPixelSize(R.dimen.dimen_40dp);
            width = getResources().getDimensionPixelSize(R.dimen.dimen_190dp);
        }
        popupWindow.setHeight(height);
        popupWindow.setWidth(width);
        popupWindow.setContentView(view);
    }

    @Override
    public void onTouch(MotionEvent ev) {
        super.onTouch(ev);
        if (ev != null) {
            // Only the X coordinate is kept, and it positions the next popup.
            touchX = ev.getX();
        }
    }

    // 忽略外部设置，长按只在 onFinishInflate 中开启
    @Override
    public void setLongClickable(boolean longClickable) {
    }

    /**
     * Ignored, so the long-click listener set in onFinishInflate always stays this table.
     */
    @Override
    public void setOnItemLongClickListener(ColumnDragableListView.OnHexinItemLongClickListener listener) {
    }

    /**
     * Called when the table's data changed and it should be fetched again; subclasses that show
     * such data override it.
     */
    public void onDataRefresh() {
    }

    /**
     * Requests the table's rows again.
     */
    protected void refreshTable() {
        request();
    }
}
