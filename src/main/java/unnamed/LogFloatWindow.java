/*
 * Floating overlay, added through WindowManager, that lists the LogEntry records delivered by
 * LogFloatManager. Each entry goes into allEntries and, by type, into one of four per-type lists.
 * onFilter and onClean point the LogInfoAdapter at one of these lists or at a filtered copy. The
 * window switches between a full-size expanded state and a small folded one, and drops
 * FLAG_NOT_FOCUSABLE only while the tag box has focus. show and hide also turn AppLog's handler
 * logging on and off, so entries flow only while the window is on screen.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.util.LogTool.LogInfoFloatView;

import java.util.ArrayList;

public class LogFloatWindow implements LogInfoFloatView.LogFloatViewController {

    private LogInfoFloatView floatView;
    public WindowManager windowManager;
    /**
     * fold, expand and the focus listener all change this single instance and reapply it with
     * updateViewLayout.
     */
    public WindowManager.LayoutParams layoutParams;
    private Context context;
    /**
     * Captured at construction and reordered by expand to match the current orientation.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Holds every entry in arrival order; the four lists below hold the same objects split by
     * type.
     */
    private ArrayList<LogEntry> allEntries;
    private ArrayList<LogEntry> debugEntries;
    private ArrayList<LogEntry> errorEntries;
    private ArrayList<LogEntry> infoEntries;
    private ArrayList<LogEntry> warnEntries;
    private LogInfoAdapter adapter;
    private ListView listView;
    private LinearLayout expandArea;
    private LinearLayout foldArea;

    public LogFloatWindow(Context ctx) {
        context=ctx;
        initLayoutParams();
        floatView=(LogInfoFloatView) LayoutInflater.from(ctx).inflate(R.layout.log_wacth_tool_layout, null);
        floatView.setWindowManagerParams(layoutParams);
        floatView.setLogFloatViewCtrler(this);
        expandArea= (LinearLayout) floatView.findViewById(R.id.log_expand_area);
        foldArea= (LinearLayout) floatView.findViewById(R.id.log_fold_area);
        floatView.findViewById(R.id.log_expand_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expand();
            }
        });
        final TextView tagInputView = floatView.getmTagInputEditview();
        tagInputView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Back pressed in the tag box only clears its focus and is consumed; losing focus
                // makes the focus listener set FLAG_NOT_FOCUSABLE again.
                if (view instanceof EditText && event != null &&
                        event.getAction() == KeyEvent.ACTION_DOWN &&
                        keyCode == KeyEvent.KEYCODE_BACK) {
                    tagInputView.clearFocus();
                    return true;
                }
                return false;
            }
        });
        tagInputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // While the tag box has focus the window must be focusable to receive key input.
                // FLAG_NOT_TOUCH_MODAL stays set either way, so touches outside the overlay still
                // reach the windows behind it.
                if (hasFocus){
                    layoutParams.flags= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                    windowManager.updateViewLayout(floatView,layoutParams);
                }else {
                    layoutParams.flags= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    windowManager.updateViewLayout(floatView,layoutParams);
                }
            }
        });
        allEntries=new ArrayList<LogEntry>();
        debugEntries=new ArrayList<LogEntry>();
        errorEntries=new ArrayList<LogEntry>();
        infoEntries=new ArrayList<LogEntry>();
        warnEntries=new ArrayList<LogEntry>();
        listView=(ListView) floatView.findViewById(R.id.log_info_list);
        // The adapter starts on allEntries, so entries of every type show until a filter or clean
        // swaps the list.
        adapter=new LogInfoAdapter(ctx, allEntries);
        listView.setAdapter(adapter);
    }

    private void initLayoutParams(){
        windowManager=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams=new WindowManager.LayoutParams();
        DisplayMetrics outMetrics=new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        this.screenWidth=outMetrics.widthPixels;
        this.screenHeight=outMetrics.heightPixels;

        // The overlay starts at the top-left corner sized 90% by 80% of the display, e.g. 972 by
        // 1536 on a 1080 by 1920 screen. It passes outside touches through and does not take
        // focus.
        layoutParams.format= PixelFormat.RGBA_8888;
        layoutParams.gravity= Gravity.LEFT| Gravity.TOP;
        layoutParams.flags= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.x=0;
        layoutParams.y=0;
        layoutParams.width=(int)(screenWidth*0.9f);
        layoutParams.height=(int)(screenHeight*0.8f);
        // Window type by API level: APPLICATION_OVERLAY from O, PHONE on N, TOAST from KITKAT up
        // to N, PHONE below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type= WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            layoutParams.type= WindowManager.LayoutParams.TYPE_PHONE;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layoutParams.type= WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            layoutParams.type= WindowManager.LayoutParams.TYPE_PHONE;
        }

    }

    public void addEntry(LogEntry entry){
        // Types other than the four listed go only into allEntries. The adapter holds a list
        // reference, so a new entry appears only if it is showing allEntries or that type's list;
        // a tag-filtered copy from onFilter does not grow.
        allEntries.add(entry);
        switch (entry.getType()) {
            case "info":
                infoEntries.add(entry);
                break;
            case "error":
                errorEntries.add(entry);
                break;
            case "debug":
                debugEntries.add(entry);
                break;
            case "warm":
                warnEntries.add(entry);
                break;
        }
        adapter.notifyDataSetChanged();
    }

    public void show(){
        // The flag goes on before the view is added, so AppLog starts posting entries from here.
        AppLog.setHandlerLogEnabled(true);
        windowManager.addView(floatView, layoutParams);
        foldArea.setVisibility(View.GONE);
    }

    public void hide(){
        AppLog.setHandlerLogEnabled(false);
        // The flag goes off first to stop further posts; then the lists are emptied and the view
        // is removed.
        onClean();
        windowManager.removeView(floatView);
    }

    public void fold(){
        floatView.setFold(true);
        expandArea.setVisibility(View.GONE);
        foldArea.setVisibility(View.VISIBLE);
        // Shrinks the window to the dimen_70dp by dimen_55dp size; x and y are kept.
        layoutParams.width=context.getResources().getDimensionPixelSize(R.dimen.dimen_70dp);
        layoutParams.height=context.getResources().getDimensionPixelSize(R.dimen.dimen_55dp);
        windowManager.updateViewLayout(floatView, layoutParams);
    }

    public void expand(){
        floatView.setFold(false);
        expandArea.setVisibility(View.VISIBLE);
        foldArea.setVisibility(View.GONE);
        Configuration configuration=context.getResources().getConfiguration();
        int width=this.screenWidth;
        int height=this.screenHeight;
        // Reorders the stored width and height by orientation: a pair stored as 1080 by 1920
        // becomes 1920 by 1080 in landscape, giving an expanded size of 1728 by 864.
        if(configuration.orientation== Configuration.ORIENTATION_LANDSCAPE){
            this.screenWidth=Math.max(width, height);
            this.screenHeight=Math.min(width, height);
        }else{
            this.screenWidth=Math.min(width, height);
            this.screenHeight=Math.max(width, height);
        }
        layoutParams.width=(int)(screenWidth*0.9f);
        layoutParams.height=(int)(screenHeight*0.8f);
        windowManager.updateViewLayout(floatView,layoutParams);
    }

    @Override
    public void onExit() {
        // Goes through LogFloatManager.stop so the manager's running flag and handler are reset
        // along with hiding the window.
        LogFloatManager.getInstance(context).stop();
    }

    @Override
    public void onFold() {
        fold();
    }

    @Override
    public void onClean() {
        allEntries.clear();
        debugEntries.clear();
        errorEntries.clear();
        infoEntries.clear();
        warnEntries.clear();
        floatView.getmTagInputEditview().setText("");
        // The spinner's selected item is used as a type string. After clearing, the adapter is
        // pointed at the now empty list for that type, with verbose meaning allEntries.
        String type = (String) floatView.getmLogTypeSpinner().getSelectedItem();
        switch (type){
            case "info":
                adapter.setEntries(infoEntries);
                break;
            case "error":
                adapter.setEntries(errorEntries);
                break;
            case "debug":
                adapter.setEntries(debugEntries);
                break;
            case "warm":
                adapter.setEntries(warnEntries);
                break;
            case "verbose":
                adapter.setEntries(allEntries);
                break;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFilter(String tag, String type) {
        // Example: type verbose with tag net keeps entries tagged NetWork and netio but not UI,
        // matching case-insensitively anywhere in the tag. An empty tag shows the live list
        // itself, and an unknown type leaves the list unchanged.
        ArrayList<LogEntry> tmpArrayList=new ArrayList<LogEntry>();
        ArrayList<LogEntry> source=null;
        switch (type){
            case "info":
                source=infoEntries;
                break;
            case "error":
                source=errorEntries;
                break;
            case "debug":
                source=debugEntries;
                break;
            case "warm":
                source=warnEntries;
                break;
            case "verbose":
                source=allEntries;
                break;
        }
        if(source==null){
            return;
        }
        if(!TextUtils.isEmpty(tag)){
            for (int i = 0; i < source.size(); i++) {
                LogEntry entry=source.get(i);
                if(entry.getTag().toLowerCase().contains(tag.toLowerCase())){
                    tmpArrayList.add(entry);
                }
            }
            source=tmpArrayList;
        }
        adapter.setEntries(source);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLayoutChanged(WindowManager.LayoutParams lp) {
        // Applies layout params handed over by the float view to this window.
        windowManager.updateViewLayout(floatView, lp);
    }
}
