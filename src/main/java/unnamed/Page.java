/*
 * Drives the view components of a tab page: inflateContentView rebuilds the component list and
 * container, then sends state code 7, so components get onPageFinishInflate and PageRuntime views
 * join the default EventBus; code 3 removes them and passes them to watchForLeak. onHide records a
 * BehaviorTracker visit, stops real-time data, refreshes the title and tab bars and sends code 6,
 * making each DataRequester component request. trySetPendingAction sets the stock for action ids 1
 * and 21 and gives the args to every component. The cbas id comes from a CbasIdProvider container
 * or component, else from quote or trade rules.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.evtanix.android.component.curve.view.CurveSurfaceView;
import com.evtanix.android.component.curve.view.landscape.LandScapeCurvePageContainer;
import com.evtanix.android.futures.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.performancemonitor.leakmonitor.LeakMonitor;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import org.greenrobot.eventbus.EventBus;

/**
 * Tracks the ComponentLifecycle components and the ComponentContainer found in its content view, and
 * forwards lifecycle state codes to them through onStateChanged.
 */
public class Page extends BaseTabPage {
    /**
     * Replaced from the args payload when trySetPendingAction gets action id 1 or 21; null until
     * then, so every getter and stat path checks it first.
     */
    protected EQBasicStockInfo stockInfo;
    /**
     * Set by findContainer; null when the content view holds no ComponentContainer. Its
     * onComponentContainer callbacks run before the components on code 2 and after them on codes 1
     * and 3.
     */
    private ComponentContainer container;
    /**
     * Built only when the page node has a nonzero node id; otherwise getNodeIterator and
     * getNodeInfo return null.
     */
    private ActionGroupGeneric nodeTree;
    /**
     * Cleared and refilled by resetComponents on each inflation, so inflating again does not
     * duplicate entries.
     */
    private Vector<ComponentLifecycle> components = new Vector();
    /**
     * False after creation, onDestroy and onRecycle; onHide sets it to true once it has passed the
     * old value to requestFlush.
     */
    private boolean foregroundShown = false;
    /**
     * Set to null by onDestroy after the helpers are released; addListener creates a new list when
     * needed.
     */
    private List<KeyboardInputHelper> listeners = new ArrayList(5);
    /**
     * Refreshed on each recordPageStat through findCurveView. When non-null, recordPageStat only
     * marks it for reporting, and buildCbasId passes it the segment bounds and the finished
     * builder.
     */
    private TechCurveUnit curveView = null;
    private boolean active = false;

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Page(ActivityContext activityContext) {
        super(activityContext);
    }

    /**
     * Components and the container must be found before state 7 is sent, or they would miss
     * onPageFinishInflate and EventBus registration.
     */
    @Override
    public void inflateContentView() {
        super.inflateContentView();
        resetComponents();
        findContainer();
        onStateChanged(7);
        this.mPageState.index = 1;
        createNodeTree();
    }

    @Override
    public void onHide() {
        int pageId = getPageId();
        AppLog.logSpeed(pageId, -1, -1, 4, "PAGE_FOREGROUND");
        // Read before setLastPageNode below replaces the last page with this one, so the remote
        // log names the previous page, or -1 when there was none.
        ActivityContext lastPageNode = MiddlewareProxy.getLastPageNode();
        int fromPageId = lastPageNode != null ? lastPageNode.getId() : -1;
        recordPageStat();
        if (AppLog.isRemoteOrLogEnabled()) {
            AppLog.logRemote("info", pageId, -1, -1, "Page_onForeground:fromPage=" + fromPageId + ",toPage=" + pageId);
        }
        MiddlewareProxy.requestStopRealTimeData(this.pageNode);
        updateTitleBar();
        super.onHide();
        MiddlewareProxy.setLastPageNode(this.pageNode);
        // Sent after super.onHide and after this page became the last page node; components that
        // are DataRequesters issue their requests at this point.
        onStateChanged(6);
        // Gets the flag before the assignment below, so only the first onHide after creation or
        // recycle flushes with false.
        MiddlewareProxy.requestFlush(this.foregroundShown);
        MiddlewareProxy.notifyPageJump(pageId);
        this.foregroundShown = true;
        MiddlewareProxy.notifyJumpFromOtherApp();
    }

    /**
     * Skipped for a landscape curve container. Otherwise fills the tracker's current record, or a
     * new one, with frame id, stock code and a "tfug_"-prefixed id when no object is set yet,
     * stores it with updateRecord and clears the current record, so a later call starts from a new
     * one unless another is set.
     */
    private void recordPageStat() {
        if (HexinUtils.isLandscape() && (this.mContentView instanceof LandScapeCurvePageContainer)) {
            return;
        }
        String cbasId = this.pageNode != null ? this.pageNode.getCbasId() : null;
        this.curveView = findCurveView();
        String resolveCbasIdFrom = resolveCbasIdFrom(cbasId);
        // TextUtils.equals treats two nulls as equal, so a page with no node id and no derived id
        // counts as unchanged.
        boolean equals = TextUtils.equals(cbasId, resolveCbasIdFrom);
        CbasJumpPageModel currentRecord = BehaviorTracker.getCurrentRecord();
        if (currentRecord == null) {
            currentRecord = new CbasJumpPageModel();
        }
        currentRecord.setFrameId(String.valueOf(getPageId()));
        if (currentRecord.getCbasObj() == null && !TextUtils.isEmpty(resolveCbasIdFrom)) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("tfug_");
            stringBuilder.append(resolveCbasIdFrom);
            currentRecord.setCbasObj(stringBuilder.toString());
        }
        EQBasicStockInfo eQBasicStockInfo = this.stockInfo;
        currentRecord.setStockCode(eQBasicStockInfo != null ? eQBasicStockInfo.getCode() : null);
        BehaviorTracker.updateRecord(currentRecord);
        BehaviorTracker.setCurrentRecord((CbasJumpPageModel) null);
        // The runtime map is dropped only for records from web that do not land on an order page.
        if (currentRecord.isFromWeb() && !BehaviorTracker.isOrderPage(getPageId())) {
            BehaviorTracker.setRuntimeMap((HashMap) null);
        }
        // A nonzero backType marks the hop as client to web when the previous record's frame is
        // not special and this page is an order page.
        if (currentRecord.backType != 0) {
            CbasJumpPageModel lastRecord = BehaviorTracker.getLastRecord();
            if (lastRecord != null && !BehaviorTracker.isSpecialPageId(lastRecord.getFrameId()) && BehaviorTracker.isOrderPage(getPageId())) {
                currentRecord.fromClient2Web = true;
            }
        }
        // Exactly one report path runs: a curve view is only flagged; otherwise backType zero or
        // nonzero picks the logging call, and when the derived id equals the node id, null is
        // passed instead of the name.
        if (this.curveView != null) {
            this.curveView.setNeedReport(true);
        } else if (currentRecord.backType == 0) {
            if (equals) {
                BehaviorTracker.logStockInfo(null, this.stockInfo);
            } else {
                BehaviorTracker.logStockPageName(resolveCbasIdFrom, this.stockInfo, false);
            }
        } else if (equals) {
            BehaviorTracker.logStockPage(currentRecord.backType, null, this.stockInfo);
        } else {
            BehaviorTracker.logStockPageFlag(currentRecord.backType, resolveCbasIdFrom, this.stockInfo, false);
        }
    }

    /**
     * The landscape curve container's prefix wins, then a provider id from resolveCbasId, then the
     * base class name.
     */
    @Override
    public String getPageName() {
        if (!(this.mContentView == null || !(this.mContentView instanceof LandScapeCurvePageContainer))) {
            return ((LandScapeCurvePageContainer) this.mContentView).getCbasPrefix();
        }
        String resolveCbasId = resolveCbasId();
        return resolveCbasId != null ? resolveCbasId : super.getPageName();
    }

    /**
     * The container's provider is asked first, a component provider only when the container gives
     * null; both get null as input.
     */
    private String resolveCbasId() {
        String componentCbasId = componentCbasId(null);
        return componentCbasId != null ? componentCbasId : collectCbasId(null);
    }

    private String componentCbasId(String str) {
        ComponentContainer componentContainer = this.container;
        return componentContainer instanceof CbasIdProvider ? ((CbasIdProvider) componentContainer).onComponentCreateCbasId(str) : null;
    }

    /**
     * Only the first CbasIdProvider component is asked, and its result is returned even when null;
     * str comes back unchanged when there is no provider.
     */
    private String collectCbasId(String str) {
        Vector vector = this.components;
        if (vector == null) {
            return str;
        }
        int size = vector.size();
        for (int i = 0; i < size; i++) {
            ComponentLifecycle curveHostView = this.components.elementAt(i);
            if (curveHostView instanceof CbasIdProvider) {
                return ((CbasIdProvider) curveHostView).onComponentCreateCbasId(str);
            }
        }
        return str;
    }

    /**
     * Unlike resolveCbasId, a component's result, or str when none, goes through applyCbasRule; a
     * non-null container result skips it.
     */
    private String resolveCbasIdFrom(String str) {
        String componentCbasId = componentCbasId(str);
        return componentCbasId != null ? componentCbasId : applyCbasRule(collectCbasId(str));
    }

    /**
     * Quote pages use the FenshiLayoutHelper key and trade pages use buildCbasId, each unless it returns
     * null. Other pages keep str.
     */
    private String applyCbasRule(String str) {
        int pageId = getPageId();
        if (BehaviorTracker.isQuotePage(pageId)) {
            String statKey = str;
            // Without a page node or component list no key is built and str is kept.
            if (this.pageNode != null && this.components != null) {
                statKey = FenshiLayoutHelper.buildStatKey(this.pageNode.getCbasId(), this.components, this.stockInfo);
            }
            return statKey != null ? statKey : str;
        }
        // Reached only for non-quote pages, so a page that is both uses the quote rule.
        if (BehaviorTracker.isTradePage(pageId)) {
            String cbasId = buildCbasId();
            if (cbasId != null) {
                str = cbasId;
            }
        }
        return str;
    }

    /**
     * Only for trade pages whose stock is not a valid code-41 stock. Returns the middle child of
     * the first CurveSurfaceView root that has exactly three children, if that child is a
     * TechCurveUnit.
     */
    public TechCurveUnit findCurveView() {
        int pageId = getPageId();
        if (this.components == null) {
            return null;
        }
        if (!BehaviorTracker.isTradePage(pageId)) {
            return null;
        }
        if (this.stockInfo != null && this.stockInfo.isValid() && MarketTypeUtils.isCode41(this.stockInfo.getMarket())) {
            return null;
        }
        for (int i = 0; i < this.components.size(); i++) {
            ComponentLifecycle curveHostView = this.components.elementAt(i);
            if (curveHostView instanceof CurveSurfaceView) {
                CurveLayout curveRootView = ((CurveSurfaceView) curveHostView).getCurveRootView();
                int childCount = curveRootView.getChildCount();
                List children = curveRootView.getChildren();
                if (childCount == 3) {
                    CurveView curveElement = (CurveView) children.get(1);
                    if (!(curveElement == null || !(curveElement instanceof TechCurveUnit))) {
                        return (TechCurveUnit) curveElement;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds "<node id>.<average>-<volume>-<indicator>-<period>-<mark>", writing "null" for each
     * missing part. With the average off, a small screen, no runtime data manager and
     * isChicangLineOn false, node id "X" gives "X.null-null-null-null-null".
     */
    public String buildCbasId() {
        if (this.components == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        if (this.pageNode == null) {
            return null;
        }
        stringBuilder.append(this.pageNode.getCbasId());
        stringBuilder.append(".");
        TechDataManager frameManager = TechDataManager.getInstance();
        if (BehaviorTracker.isKlineAverageEnabled()) {
            // Adds "junxian" plus the K-line count, for example "junxian5-" for a count of 5.
            stringBuilder.append(String.format("junxian%s", new Object[]{Integer.valueOf(frameManager.getKlineCount())}));
            stringBuilder.append("-");
        } else {
            stringBuilder.append("null");
            stringBuilder.append("-");
        }
        // length and length2 bracket the second segment. For node id "X" with the average off,
        // length is 7; appending "VOL-" makes length2 11, so the curve view gets setSelection(7,
        // 11).
        int length = stringBuilder.length();
        // "VOL" appears only on a big screen not in landscape when the stock is not a valid
        // code-41 stock; every other case writes "null".
        if (!HexinUtils.isBigScreen() || HexinUtils.isLandscape()) {
            stringBuilder.append("null");
            stringBuilder.append("-");
        } else if (this.stockInfo == null || !this.stockInfo.isValid() || !MarketTypeUtils.isCode41(this.stockInfo.getMarket())) {
            stringBuilder.append("VOL");
            stringBuilder.append("-");
        } else {
            stringBuilder.append("null");
            stringBuilder.append("-");
        }
        int length2 = stringBuilder.length();
        RuntimeDataManager runtimeDataManager;
        // Both branches append the same text; the curve branch also hands the segment bounds and
        // the finished builder itself to the curve view.
        if (this.curveView != null) {
            this.curveView.setSelection(length, length2);
            runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
            if (runtimeDataManager != null) {
                stringBuilder.append(BehaviorTracker.getIndicatorName(runtimeDataManager.getSettings().getIndicatorId()));
                stringBuilder.append("-");
                stringBuilder.append(BehaviorTracker.getKlinePeriodName(runtimeDataManager.getSettings().getKlinePeriod()));
            } else {
                stringBuilder.append("null");
                stringBuilder.append("-");
                stringBuilder.append("null");
            }
            // A null mark is appended as the text "null" by StringBuilder.append(Object).
            Object obj = FenshiLayoutHelper.isChicangLineOn(this.stockInfo) ? "ccx" : null;
            stringBuilder.append("-");
            stringBuilder.append(obj);
            this.curveView.setTextBuilder(stringBuilder);
        } else {
            runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
            if (runtimeDataManager != null) {
                stringBuilder.append(BehaviorTracker.getIndicatorName(runtimeDataManager.getSettings().getIndicatorId()));
                stringBuilder.append("-");
                stringBuilder.append(BehaviorTracker.getKlinePeriodName(runtimeDataManager.getSettings().getKlinePeriod()));
            } else {
                stringBuilder.append("null");
                stringBuilder.append("-");
                stringBuilder.append("null");
            }
            Object chicangLineMark = FenshiLayoutHelper.isChicangLineOn(this.stockInfo) ? "ccx" : null;
            stringBuilder.append("-");
            stringBuilder.append(chicangLineMark);
        }
        return stringBuilder.toString();
    }

    /**
     * Clears the request page list and closes every keyboard helper through notifyListeners code
     * 1.
     */
    @Override
    public void onShow() {
        AppLog.logSpeed(getPageId(), -1, -1, 3, "PAGE_BACKGROUND");
        super.onShow();
        MiddlewareProxy.clearRequestPageList();
        notifyListeners(1);
    }

    /**
     * Helpers get release through code 3 before the list is dropped; addListener can start a new
     * one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MiddlewareProxy.clearRequestPageList();
        this.foregroundShown = false;
        notifyListeners(3);
        if (this.listeners != null) {
            this.listeners.clear();
            this.listeners = null;
        }
    }

    @Override
    public void onRecycle() {
        super.onRecycle();
        MiddlewareProxy.clearRequestPageList();
        this.foregroundShown = false;
    }

    /**
     * Does nothing when the next page id is 8 or there is no UI manager. The title is the page
     * node's trimmed title, empty without one; the tab bar height becomes tabbar_height only when
     * the container reports the bottom visible, otherwise 0.
     */
    private void updateTitleBar() {
        if (getNextPageId() != 8) {
            UiManager uiManager = MiddlewareProxy.getUiManager();
            if (uiManager == null) {
                return;
            }
            if (uiManager.getTitleBar() != null) {
                String str = "";
                if (!(this.pageNode == null || this.pageNode.getTitle() == null)) {
                    str = this.pageNode.getTitle().trim();
                }
                if (this.container != null) {
                    uiManager.getTitleBar().setTitleBarStruct(this.container.getTitleStruct(), str);
                } else {
                    uiManager.getTitleBar().setTitleBarStruct(null, str);
                }
            }
            if (!(uiManager.getTabBar() == null || MiddlewareProxy.getUiManager() == null || MiddlewareProxy.getUiManager().getActivity() == null)) {
                int dimensionPixelSize;
                if (this.container == null || !this.container.getBottomVisiable()) {
                    dimensionPixelSize = 0;
                } else {
                    dimensionPixelSize = MiddlewareProxy.getUiManager().getActivity().getResources().getDimensionPixelSize(R.dimen.tabbar_height);
                }
                uiManager.getTabBar().getLayoutParams().height = dimensionPixelSize;
            }
        }
    }

    /**
     * Needs a non-null page node. A page node id of 2790 leaves the list empty, so no component
     * receives state codes.
     */
    public void resetComponents() {
        this.components.clear();
        if (this.pageNode.getId() != 2790) {
            collectComponents(this.mContentView);
        }
    }

    /**
     * Reset first so a content view without a container leaves null instead of a container from an
     * earlier inflation.
     */
    protected void findContainer() {
        this.container = null;
        findContainerIn(this.mContentView);
    }

    /**
     * Does not descend into a container but keeps scanning its siblings, so a later container in
     * pre-order overwrites an earlier one.
     */
    private void findContainerIn(ViewGroup viewGroup) {
        if (viewGroup != null) {
            if (viewGroup instanceof ComponentContainer) {
                this.container = (ComponentContainer) viewGroup;
                return;
            }
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = viewGroup.getChildAt(i);
                if (childAt instanceof ViewGroup) {
                    findContainerIn((ViewGroup) childAt);
                }
            }
        }
    }

    /**
     * Collects in pre-order and does not descend into a ComponentLifecycle, so views nested inside one
     * are never collected.
     */
    private void collectComponents(ViewGroup viewGroup) {
        if (viewGroup != null) {
            // The root itself counts when it is a ComponentLifecycle, and then nothing below it is
            // collected.
            if (viewGroup instanceof ComponentLifecycle) {
                this.components.add((ComponentLifecycle) viewGroup);
                return;
            }
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = viewGroup.getChildAt(i);
                if (childAt instanceof ComponentLifecycle) {
                    this.components.add((ComponentLifecycle) childAt);
                } else if (childAt instanceof ViewGroup) {
                    collectComponents((ViewGroup) childAt);
                }
            }
        }
    }

    /**
     * Codes 1 to 5, 7 and 9 map to one component callback each; code 6 only triggers
     * DataRequester.request, and other codes do nothing to components.
     */
    @Override
    public void onStateChanged(int i) {
        int size;
        int index;
        ComponentLifecycle curveHostView;
        if (!(this.container == null || i != 2)) {
            this.container.onComponentContainerForeground();
        }
        if (this.components != null) {
            size = this.components.size();
            for (index = 0; index < size; index++) {
                curveHostView = this.components.elementAt(index);
                switch (i) {
                    case 1:
                        curveHostView.onBackground();
                        break;
                    case 2:
                        curveHostView.onForeground();
                        break;
                    case 3:
                        // Unregistered from EventBus before onRemove, then handed to watchForLeak.
                        if (curveHostView instanceof PageRuntime) {
                            EventBus.getDefault().unregister(curveHostView);
                        }
                        curveHostView.onRemove();
                        watchForLeak(curveHostView);
                        break;
                    case 4:
                        curveHostView.lock();
                        break;
                    case 5:
                        curveHostView.unlock();
                        break;
                    case 7:
                        curveHostView.onPageFinishInflate();
                        // Checked first because the default EventBus throws when a subscriber
                        // registers twice.
                        if (curveHostView instanceof PageRuntime) {
                            if (!EventBus.getDefault().isRegistered(curveHostView)) {
                                EventBus.getDefault().register(curveHostView);
                                break;
                            }
                        }
                        break;
                    case 9:
                        curveHostView.onActivity();
                        break;
                    default:
                        break;
                }
                // Checked after the switch, where code 6 falls to the default branch.
                if (i == 6 && (curveHostView instanceof DataRequester)) {
                    ((DataRequester) curveHostView).request();
                }
            }
        }
        if (!(this.container == null || i != 1)) {
            this.container.onComponentContainerBackground();
        }
        if (this.container != null && i == 3) {
            this.container.onComponentContainerRemove();
            watchForLeak(this.container);
        }
        // The container follows the same EventBus rule as components: registered on 7 if absent,
        // unregistered on 3 after its removal callback.
        if (this.container instanceof PageRuntime) {
            if (i == 7) {
                if (!EventBus.getDefault().isRegistered(this.container)) {
                    EventBus.getDefault().register(this.container);
                }
            } else if (i == 3) {
                EventBus.getDefault().unregister(this.container);
            }
        }
    }

    /**
     * Returns false without changing anything when the base class rejects the args. Every
     * component parses the args whatever the action id.
     */
    @Override
    public boolean trySetPendingAction(ActionArgs requestParams) {
        if (!super.trySetPendingAction(requestParams)) {
            return false;
        }
        AppLog.logSpeed(getPageId(), -1, -1, 2, "PAGE_DISPATCH_PARAM");
        int actionId = requestParams.getActionId();
        if (actionId == 1 || actionId == 21) {
            this.stockInfo = (EQBasicStockInfo) requestParams.getPayload();
        }
        for (ComponentLifecycle component : this.components) {
            component.parseRuntimeParam(requestParams);
        }
        return true;
    }

    public String getStockCode() {
        return this.stockInfo != null ? this.stockInfo.getCode() : null;
    }

    public EQBasicStockInfo getStockInfo() {
        return this.stockInfo;
    }

    public String getStockId() {
        return this.stockInfo != null ? this.stockInfo.getMarket() : null;
    }

    /**
     * release runs every time; the leak watcher sees the object only while leak monitoring is on
     * and this page is not held by ControllerManager.
     */
    private void watchForLeak(Object obj) {
        ReferenceReleaser.release(obj);
        if (LeakMonitor.getLeakStatus() && !isMonitored()) {
            LeakMonitor.getRefWatcher().watch(obj);
        }
    }

    public boolean isMonitored() {
        return ControllerManager.getInstance().containsView(this);
    }

    public ComponentContainer getContainer() {
        return this.container;
    }

    public String getStockName() {
        return this.stockInfo != null ? this.stockInfo.getName() : null;
    }

    /**
     * With no page node or node id 0, nodeTree keeps its earlier value, which is null on first
     * inflation.
     */
    private void createNodeTree() {
        int nodeId = this.pageNode != null ? this.pageNode.getNodeId() : 0;
        if (nodeId != 0) {
            MenuNode node = MiddlewareProxy.getNode(nodeId);
            this.nodeTree = new ActionGroupGeneric();
            this.nodeTree.setNode(node);
        }
    }

    public Iterator<NamedAddress> getNodeIterator() {
        return this.nodeTree != null ? this.nodeTree.iterator() : null;
    }

    public ComponentItem getNodeInfo(int i) {
        if (this.nodeTree != null) {
            return this.nodeTree.getItem(i);
        }
        return null;
    }

    /**
     * Only components implementing PageStateSaver save state; others are skipped.
     */
    public void saveAllPageStates() {
        int size = this.components.size();
        for (int i = 0; i < size; i++) {
            ComponentLifecycle curveHostView = this.components.elementAt(i);
            if (curveHostView instanceof PageStateSaver) {
                ((PageStateSaver) curveHostView).savePageState();
            }
        }
    }

    /**
     * A null helper is rejected with false, though the list is still created. A helper added twice
     * moves to the end rather than appearing twice.
     */
    public boolean addListener(KeyboardInputHelper keyboardInputHelper) {
        if (this.listeners == null) {
            this.listeners = new ArrayList(5);
        }
        if (keyboardInputHelper == null) {
            return false;
        }
        if (this.listeners.contains(keyboardInputHelper)) {
            this.listeners.remove(keyboardInputHelper);
        }
        this.listeners.add(keyboardInputHelper);
        return true;
    }

    /**
     * Codes 1, 2 and 3 map to close, dismissKeyboard and release; null entries and other codes are
     * skipped.
     */
    private void notifyListeners(int i) {
        if (this.listeners != null) {
            int size = this.listeners.size();
            for (int index = 0; index < size; index++) {
                KeyboardInputHelper keyboardInputHelper = this.listeners.get(index);
                if (keyboardInputHelper != null) {
                    switch (i) {
                        case 1:
                            keyboardInputHelper.close();
                            break;
                        case 2:
                            keyboardInputHelper.dismissKeyboard();
                            break;
                        case 3:
                            keyboardInputHelper.release();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /** The title bar settings of the page's container; null without a container. */
    public PageHeaderConfig getPageStruct() {
        ComponentContainer pageContainer = getContainer();
        return pageContainer == null ? null : pageContainer.getTitleStruct();
    }
}
