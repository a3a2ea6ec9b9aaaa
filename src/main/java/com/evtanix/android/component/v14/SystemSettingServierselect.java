/*
 * Lets the user pick one of five server rows and commits the choice through a confirmation dialog.
 * Each row has a layout, an icon and a label; clicking a row calls changeImageState, which moves
 * the checked icon and records selectedPosition. initSelectedServer turns the stored server type
 * into a row index kept in lastPosition. selectConnectServerType opens a dialog with this view as
 * content, pre-checked at lastPosition. On confirm the row is mapped back to a server type, and
 * depending on login and VIP state the code connects and records the type, opens the VIP page or
 * opens login.
 */
package com.evtanix.android.component.v14;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import unnamed.AlertDialog2;
import unnamed.UserInfoManager2;
import unnamed.StartActivityAction;
import unnamed.StockAction;
import unnamed.AppLog;

public class SystemSettingServierselect extends LinearLayout implements View.OnClickListener {

    // 当前选择项目
    private int selectedPosition;
    /**
     * Row index of the last committed choice, set only by initSelectedServer and by a confirmed
     * connect. selectedPosition, by contrast, follows row clicks while the dialog is open, so a
     * cancelled pick does not change this value.
     */
    private int lastPosition;
    /**
     * Server type mapped from the confirmed row. It is written on every confirm, even when the
     * code goes to login or VIP instead of connecting.
     */
    private int connectServerType;

    // 布局
    private RelativeLayout ydServerLayout;// 移动服务器
    private RelativeLayout ltServerLayout;// 联通服务器
    private RelativeLayout dxServerLayout;// 电信服务器
    private RelativeLayout vipServerLayout;// VIP服务器
    private RelativeLayout qtServerLayout;// 其他服务器

    // 图片
    private ImageView ydServerImage;
    private ImageView ltServerImage;
    private ImageView dxServerImage;
    private ImageView vipServerImage;
    private ImageView qtServerImage;

    // 文本
    private TextView ydServerText;
    private TextView ltServerText;
    private TextView dxServerText;
    private TextView vipServerText;
    private TextView qtServerText;

    public SystemSettingServierselect(Context context) {
        super(context);
    }

    public SystemSettingServierselect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Fields are bound here, so the picker methods must not run before inflation finishes.
        bindViews();

    }

    private void bindViews() {
        ydServerLayout = (RelativeLayout) findViewById(R.id.ydserver);
        ltServerLayout = (RelativeLayout) findViewById(R.id.ltserver);
        dxServerLayout = (RelativeLayout) findViewById(R.id.dxserver);
        vipServerLayout = (RelativeLayout) findViewById(R.id.vipserver);
        qtServerLayout = (RelativeLayout) findViewById(R.id.qtserver);

        ydServerText = (TextView) findViewById(R.id.ydserver_tv);
        ltServerText = (TextView) findViewById(R.id.ltserver_tv);
        dxServerText = (TextView) findViewById(R.id.dxserver_tv);
        vipServerText = (TextView) findViewById(R.id.vipserver_tv);
        qtServerText = (TextView) findViewById(R.id.qtserver_tv);

        ydServerImage = (ImageView) findViewById(R.id.ydserver_iv);
        ltServerImage = (ImageView) findViewById(R.id.ltserver_iv);
        dxServerImage = (ImageView) findViewById(R.id.dxserver_iv);
        vipServerImage = (ImageView) findViewById(R.id.vipserver_iv);
        qtServerImage = (ImageView) findViewById(R.id.qtserver_iv);

        ydServerLayout.setOnClickListener(this);
        ltServerLayout.setOnClickListener(this);
        dxServerLayout.setOnClickListener(this);
        vipServerLayout.setOnClickListener(this);
        qtServerLayout.setOnClickListener(this);

        // Starts with every row unchecked; no row is checked until changeImageState runs.
        resetViews();
    }

    @Override
    public void onClick(View v) {

        // Rows are matched by identity against the bound layouts. Clicking the row that is already
        // checked changes nothing; any other row becomes the checked one.
        if (v == ydServerLayout) {
            if (selectedPosition != 0) {
                // 当前不是移动服务器时，修改选项
                changeImageState(0);
            }
        } else if (v == ltServerLayout) {
            if (selectedPosition != 1) {
                // 当前不是联通服务器时，修改选项
                changeImageState(1);
            }

        } else if (v == dxServerLayout) {
            if (selectedPosition != 2) {
                // 当前不是电信服务器时，修改选项
                changeImageState(2);
            }

        } else if (v == vipServerLayout) {
            if (selectedPosition != 3) {
                // 当前不是VIP服务器时，修改选项
                changeImageState(3);
            }

        } else if (v == qtServerLayout) {
            if (selectedPosition != 4) {
                // 当前不是其他服务器时，修改选项
                changeImageState(4);
            }

        }

    }

    /**
     * 改变选项，并把当前position存储起来
     */
    public void changeImageState(int position) {
        // Clears all rows first, so at most one icon is checked afterwards. A position outside 0
        // to 4 is still stored but leaves every row unchecked.
        selectedPosition = position;
        resetViews();
        switch (position) {
            case 0:
                ydServerImage.setImageResource(R.drawable.self_delete_checked);
                break;
            case 1:
                ltServerImage.setImageResource(R.drawable.self_delete_checked);
                break;
            case 2:
                dxServerImage.setImageResource(R.drawable.self_delete_checked);
                break;
            case 3:
                vipServerImage.setImageResource(R.drawable.self_delete_checked);
                break;
            case 4:
                qtServerImage.setImageResource(R.drawable.self_delete_checked);
                break;
        }
    }

    /**
     * 重置状态。让所有的选项都变为未选择状态
     */
    private void resetViews() {
        // Every icon gets the unchecked drawable and every label the same default color.
        ydServerImage.setImageResource(R.drawable.theme_self_delete_stock);
        ltServerImage.setImageResource(R.drawable.theme_self_delete_stock);
        dxServerImage.setImageResource(R.drawable.theme_self_delete_stock);
        vipServerImage.setImageResource(R.drawable.theme_self_delete_stock);
        qtServerImage.setImageResource(R.drawable.theme_self_delete_stock);
        ydServerText.setTextColor(getResources().getColor(R.color.new_color_222222));
        ltServerText.setTextColor(getResources().getColor(R.color.new_color_222222));
        dxServerText.setTextColor(getResources().getColor(R.color.new_color_222222));
        vipServerText.setTextColor(getResources().getColor(R.color.new_color_222222));
        qtServerText.setTextColor(getResources().getColor(R.color.new_color_222222));
    }
    /**
     * 获取服务器选择了哪个
     */
    public int getCurrentPisiont() {
        return selectedPosition;
    }
    /**
     * 修改连接服务器类型
     */
    public void selectConnectServerType(final TextView tv) {
        // The label array is indexed by row position, so it needs at least five entries.
        final String[] ss = getContext().getResources().getStringArray(R.array.select_server);
        // Checks the committed row before showing, so a row picked in an earlier cancelled dialog
        // does not carry over.
        changeImageState(lastPosition);
        // The same view instance is the content of every dialog opened here. The cancel button has
        // no listener, so cancelling leaves lastPosition and the connection unchanged.
        AlertDialog2.newBuilder(getContext()).setTitle("选择服务器").setView(this).setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int i = getCurrentPisiont();
                // Row to type: 0→1, 1→2, 2→3, 3→6, and 4 or anything else→100.
                connectServerType = mapPositionToServerType(1, i);
                int index = 1;
                // Only row 3 is gated. No user info, or a visitor, leads to login (index 3). A
                // logged-in user whose local sid is not VIP goes to the VIP page (index 2). A VIP
                // sid keeps index 1 and connects. Rows 0, 1, 2 and 4 always connect.
                if (i == 3) {
                    UserInfoManager2 userInfo = MiddlewareProxy.getUserInfo();
                    // 说明尚有VIP服务器可用，试图连VIP服务器
                    if (userInfo == null || userInfo.isVisitor()) {// 若为游客，去登陆
                        index = 3;
                    } else {
                        // 若用户非VIP用户，去开通
                        String connectid = MiddlewareProxy.getSidFromLocal();

                        if (!HexinUtils.isUserVIP(connectid)) {
                            index = 2;
                        }
                    }
                }
                switch (index) {
                    case 1:
                        // 指定的服务器index与界面显示的选择index有点不统一，所以这里弄了个转换
                        lastPosition = i;
                        AppLog.logVerbose("sendlog", "SystemConfig 4.0 lastPosition=" + lastPosition);
                        // Connecting and recording both use the mapped server type, not the row
                        // index; for example, row 3 connects and records type 6.
                        MiddlewareProxy.connectIndicatedServer(connectServerType);
                        // 记录用户选择的连接服务器
                        MiddlewareProxy.recordUserSelectedServerType(connectServerType);
                        if (tv != null) {
                            // The label is updated only when a TextView is passed; the settings
                            // screen passes null.
                            tv.setText(ss[lastPosition]);
                        }
                        break;
                    case 2:// 跳转到开通VIP
                        MiddlewareProxy.executorAction(new StockAction(0, 2800));
                        break;
                    case 3:// 跳转到登陆界面
                        MiddlewareProxy.executorAction(new StartActivityAction(1, 0, false));
                        break;
                    default:
                        break;
                }
            }

        }).show();
    }
    /**
     * 初始化当前选择的服务器，返回其名称
     */
    public String initSelectedServer() {
        String[] ss = getContext().getResources().getStringArray(R.array.select_server);
        // 记录主连接服务器
        int type = MiddlewareProxy.getUserSelectedServerType();
        // -1 means no stored choice, and the default then comes from the local sid: a VIP sid
        // gives type 6, any other gives type 100. Example: with no stored choice and a non-VIP
        // sid, the type is 100, which maps to row 4.
        if (type == -1) {
            String connectid = MiddlewareProxy.getSidFromLocal();// 连接sid
            // 根据connectid判断是否为VIP用户
            if (HexinUtils.isUserVIP(connectid)) {
                type = 6;
            } else {
                type = 100;
            }
        }

        // Type to row: 1→0, 2→1, 3→2, 6 or 7→3, anything else→4, so the returned index is always 0
        // to 4.
        lastPosition = mapPositionToServerType(2, type);
        return ss[lastPosition];
    }
    /**
     * 映射列表中position和服务器类型
     * type==1是指position->type type==2是指type->position
     */
    private int mapPositionToServerType(int type, int position) {
        // The first argument picks the direction and the second is the value to map; any direction
        // other than 1 or 2 returns 0. The two maps are not exact inverses: type 7 maps to row 3,
        // but row 3 maps back to 6, and every unknown type lands on row 4, which maps back to 100.
        if (type == 1) {
            switch (position) {
                case 0:
                    return 1;
                case 1:
                    return 2;
                case 2:
                    return 3;
                case 3:
                    return 6;
                default:
                    return 100;
            }
        } else if (type == 2) {
            switch (position) {
                case 1:
                    return 0;
                case 2:
                    return 1;
                case 3:
                    return 2;
                case 6:
                case 7:
                    return 3;
                default:
                    return 4;
            }
        } else {
            return 0;
        }
    }
}
