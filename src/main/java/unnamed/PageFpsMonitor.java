/*
 * Records frame-rate levels per page for a set of pages during four daily clock windows, keeps
 * them in a JSON file in the app's files directory and uploads them. start hooks page jumps and
 * app exit. When the config allows, registerMonitor adds a minute-tick receiver, subscribes to the
 * shared FrameRateTracer and starts a worker thread for file work. Jumping to or resuming a
 * monitored page within a window starts tracing on the worker. Each rate update is stored as a
 * level for the current page, page stops and app exit save to the file, and the tick receiver ends
 * a window (uploading) or begins one.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * 定量统计页面的帧率，保存记录到文件
 */
public class PageFpsMonitor implements FpsListener2, OnAppExitListener, PageJumpManager.PageJumpListener {

    private static final String TAG = "PageFpsMonitor";
    /**
     * Computed when the class loads, so the application object must already exist by then; every
     * read, write and delete uses this one file.
     */
    private static final String RECORD_FILE_PATH = HexinApplication.getHxApplication().getApplicationContext().getFilesDir().getAbsolutePath()
            + File.separator + "page_frame_record.txt";


    /**
     * Holds five fixed ids plus the scene's frame-id group ids; filled once in the constructor.
     */
    private Set<Integer> monitoredPageIds = new HashSet<>();
    private int currentPageId = -1;
    /**
     * Holds index 0-3 of the window being recorded, or -1 when none. It is written by the tick
     * receiver on its thread and by the worker, hence volatile.
     */
    private volatile int currentTimeSegment = -1;
    private volatile boolean listenerRemoved = false;
    /**
     * True from a page jump or resume until the next page stop; rate updates are ignored while
     * false.
     */
    private volatile boolean pageActive = false;
    private boolean monitoring = false;
    private FrameRateTracer fpsState;
    private FpsDataProcessor recordStore;
    private HandlerThread fpsThread;
    private Handler fpsHandler;
    private String lastDate;
    private BroadcastReceiver timeTickReceiver;

    private static class Holder {
        private static final PageFpsMonitor INSTANCE = new PageFpsMonitor();
    }

    private PageFpsMonitor() {
        fpsState = ServiceLocator.getInstance().getPlugin(FrameRateTracer.class);
        initMonitoredPages();
        recordStore = new FpsDataProcessor();
    }

    public static PageFpsMonitor getInstance() {
        return Holder.INSTANCE;
    }

    public void start() {
        PerfLog.log(TAG, "");
        MiddlewareProxy.registerPageJumpListener(this);
        MiddlewareProxy.addAppExitListener(this);
        if (ConfigUtils.isMonitorEnabled()) {
            registerMonitor();
        }
    }

    @Override
    public void onPageJump(int pageId) {
        PerfLog.log(TAG, "pageId=" + pageId);
        pageActive = true;
        currentPageId = pageId;
        if (shouldMonitor(pageId)) {
            startTimeSegment();
        } else {
            // Leaving for an unmonitored page, or jumping outside a window, stops the tracer only
            // when monitoring and when no other listener is subscribed.
            if (monitoring && fpsState.isOnlyListener(this)) {
                fpsState.stop();
            }
            onSegmentStop();
        }
    }

    @Override
    public void onFrameRateChanged(AbstractTracer state, Object value) {
        // Updates are kept only for an active, monitored page inside a window. The cast needs an
        // Integer value, which getLevel converts before the store files it under the page.
        if (pageActive) {
            if (shouldMonitor(currentPageId)) {
                int fps = (int) value;
                int level = fpsState.getLevel(fps);
                recordStore.addFpsRecord(currentPageId, level);
            }
        }
    }

    @Override
    public void onStateAttached(AbstractTracer state) {
    }

    @Override
    public void onStateDetached(AbstractTracer state) {
    }

    @Override
    public void onStateRemoved(AbstractTracer state) {

    }

    @Override
    public void onPageResumed(AbstractTracer state) {
        PerfLog.log(TAG, "");
        pageActive = true;
        if (shouldMonitor(currentPageId)) {
            startTimeSegment();
        }
    }

    @Override
    public void onPageStopped(AbstractTracer state) {
        PerfLog.log(TAG, "");
        pageActive = false;
        // The save is scheduled first so this page's records reach the file; scheduleSave does
        // nothing when the store is empty.
        scheduleSave();
        if (fpsState.isOnlyListener(this)) {
            fpsState.stop();
        }
        onSegmentStop();
    }

    @Override
    public void onAppExit() {
        PerfLog.log(TAG, "");
        MiddlewareProxy.removePageJumpListener(this);
        // The save is posted before unregisterMonitor calls quitSafely, which still runs messages
        // already due, so the final write completes.
        scheduleSave();
        unregisterMonitor();
    }

    public void registerMonitor() {
        if (!monitoring) {
            PerfLog.log(TAG, "");
            // ACTION_TIME_TICK arrives once a minute and only at receivers registered at runtime;
            // it is how window boundaries are noticed.
            timeTickReceiver = new TimeTickReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            HexinApplication.getHxApplication().getApplicationContext().registerReceiver(timeTickReceiver, intentFilter);
            fpsState.addListener(this);
            listenerRemoved = false;
            PerfLog.log(TAG, "addStateListener");
            fpsThread = new HandlerThread("PageFrameMonitorThread");
            fpsThread.start();
            fpsHandler = new Handler(fpsThread.getLooper());
            monitoring = true;
            checkSegmentAndStart();
        }
    }

    public void unregisterMonitor() {
        if (monitoring) {
            PerfLog.log(TAG, "");
            HexinApplication.getHxApplication().getApplicationContext().unregisterReceiver(timeTickReceiver);
            // Stopping before removal means the only-listener check still counts this monitor.
            if (fpsState.isOnlyListener(this)) {
                fpsState.stop();
            }
            fpsState.removeListener(this);
            PerfLog.log(TAG, "removeStateListener");
            fpsThread.quitSafely();
            monitoring = false;
            onSegmentStop();
        }
    }

    private void initMonitoredPages() {
        monitoredPageIds.add(2790);
        //添加一些其它页面
        monitoredPageIds.add(1571);
        monitoredPageIds.add(1570);
        monitoredPageIds.add(2201);
        monitoredPageIds.add(2203);
        // Taking every frame id from the scene's FrameIdGroupManager makes the set final once
        // construction ends.
        FrameIdGroupManager scenefromFile = ManagerRegistry.getScene().getFrameIdGroupManager();
        monitoredPageIds.addAll(scenefromFile.getAllFrameIds());
        PerfLog.log(TAG, "mMonitorPageSet=" + monitoredPageIds);
    }

    private boolean isMonitoredPage(int currentPageId) {
        return monitoredPageIds.contains(currentPageId);
    }

    private boolean shouldMonitor(int pageId) {
        // All three must hold; for example, a monitored page at 12:00 gives false because no
        // window is open.
        if (monitoring && isMonitoredPage(pageId) && TimeSegment.isInSegment()) {
            return true;
        } else {
            return false;
        }
    }

    private void startTimeSegment() {
        fpsHandler.post(() -> {
            startTracing();
        });
    }

    /**
     * 开始时间段的统计
     */
    private void startTracing() {
        //如果有上报就上报
        File recordFile = new File(RECORD_FILE_PATH);
        String lastRecordString = FileUtils3.readFileText(recordFile);
        if (!TextUtils.isEmpty(lastRecordString)) {
            PerfLog.log(TAG, "lastRecordString=" + lastRecordString);
            // A report left from an earlier run or window goes with its file to checkCachedFile
            // before new tracing begins.
            FpsReport old = GsonUtil.fromJson(lastRecordString, FpsReport.class);
            if (old != null) {
                //有历史数据需要上报的
                recordStore.checkCachedFile(recordFile, old);
            }
        }
        PerfLog.log(TAG, "startTracer");
        if (listenerRemoved) {
            fpsState.addListener(this);
            listenerRemoved = false;
        }
        // The window index and date stored here are what clearStaleRecord later compares against
        // the saved report.
        currentTimeSegment = TimeSegment.currentSegmentIndex();
        lastDate = DateUtils2.getTodayDate();
        if (fpsState.isStarted()) {
            onSegmentStart();
        } else {
            fpsState.start();
            onSegmentStart();
        }
    }

    /**
     * 不在统计时间段时上报遗留的记录，否则开始统计
     */
    private void checkSegmentAndStart() {
        // Both -1 means nothing is being recorded and the clock is outside every window, so a
        // saved report is uploaded at once. Otherwise tracing starts even before any page jump.
        if (-1 == currentTimeSegment && -1 == TimeSegment.currentSegmentIndex()) {
            //注册之后立刻上报
            fpsHandler.post(() -> {
                uploadLastRecord();
            });
        } else {
            //是时间段，默认还是开始收集
            startTimeSegment();
        }
    }

    private void uploadLastRecord() {
        File recordFile = new File(RECORD_FILE_PATH);
        String lastRecordString = FileUtils3.readFileText(recordFile);
        if (!TextUtils.isEmpty(lastRecordString)) {
            PerfLog.log(TAG, "upload2");
            FpsReport old = GsonUtil.fromJson(lastRecordString, FpsReport.class);
            //不判断是否有效直接上报
            recordStore.uploadReport(old);
            // Deleting after the upload keeps the same report from being sent again.
            FileUtils3.deleteRecursively(recordFile);
        }
    }

    private void scheduleSave() {
        // The monitoring check guards the post, since fpsHandler is null until registerMonitor
        // runs.
        if (!recordStore.isEmpty() && monitoring) {
            fpsHandler.post(() -> {
                saveStatistics();
            });
        }
    }

    /**
     * 将记录的数据保存到文件
     */
    private void saveStatistics() {
        // Built for currentTimeSegment; nothing is written when the result is null or empty.
        String pageFpsStatisticJsonString = recordStore.buildReport(currentTimeSegment);
        PerfLog.log(TAG, "pageFpsStatisticJsonString=" + pageFpsStatisticJsonString);
        if (!TextUtils.isEmpty(pageFpsStatisticJsonString)) {
            FileUtils3.writeText(new File(RECORD_FILE_PATH), pageFpsStatisticJsonString);
        }
    }

    private void onSegmentStart() {

    }

    private void onSegmentStop() {

    }

    /**
     * 时间段结束时上报
     */
    private void endSegment() {
        recordStore.uploadData(currentTimeSegment);
        // Queued ahead of the receiver's post that resets currentTimeSegment to -1, so
        // clearStaleRecord still compares with the ending window.
        fpsHandler.post(() -> {
            //时间段上报完成将缓存的记录文件删掉
            clearStaleRecord();
        });
    }

    /**
     * 删除当前时间段已上报的记录文件
     */
    private void clearStaleRecord() {
        File recordFile = new File(RECORD_FILE_PATH);
        String lastRecordString = FileUtils3.readFileText(recordFile);
        if (!TextUtils.isEmpty(lastRecordString)) {
            PerfLog.log(TAG, "lastRecordString=" + lastRecordString);
            FpsReport old = GsonUtil.fromJson(lastRecordString, FpsReport.class);
            if (old != null) {
                String lastReport = old.getDate();
                int lastTimeSegment= old.getTimeSegment();
                // Only a report for the same date and window as the one just uploaded is deleted;
                // older ones stay for startTracing or uploadLastRecord to handle.
                if(lastReport.equals(lastDate)&&lastTimeSegment==currentTimeSegment){
                    //避免重复的补传
                    FileUtils3.deleteRecursively(recordFile);
                }
            }
        }
    }

    class TimeTickReceiver extends BroadcastReceiver {
        private TimeTickReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            int tempTimeSegment = TimeSegment.currentSegmentIndex();
            PerfLog.log(TAG, "mCurTimeSegment=" + currentTimeSegment + ";tempTimeSegment=" + tempTimeSegment);
            // Acts only on a change of index, for example 0 to -1 at the first tick after 10:15.
            if (currentTimeSegment != tempTimeSegment) {
                if (-1 == tempTimeSegment) {
                    if (fpsState.isOnlyListener(PageFpsMonitor.this)) {
                        fpsState.stop();
                    }
                    // Between windows no rate updates arrive; listenerRemoved tells startTracing
                    // to subscribe again.
                    fpsState.removeListener(PageFpsMonitor.this);
                    listenerRemoved = true;
                    PerfLog.log(TAG, "removeStateListener");
                    if (!recordStore.isEmpty()) {
                        endSegment();
                    }
                    fpsHandler.post(() -> {
                        currentTimeSegment = -1;
                    });
                    onSegmentStop();
                } else {
                    //非时间段切换到时间段
                    if (pageActive && isMonitoredPage(currentPageId)) {
                        fpsState.addListener(PageFpsMonitor.this);
                        listenerRemoved = false;
                        PerfLog.log(TAG, "addStateListener");
                        currentTimeSegment = tempTimeSegment;
                        lastDate = DateUtils2.getTodayDate();
                        // Drops records from before, so the new window starts empty.
                        recordStore.clear();
                        fpsState.start();
                        onSegmentStart();
                    }
                }
            }
        }
    }
}
