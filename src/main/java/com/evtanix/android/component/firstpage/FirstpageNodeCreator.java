/*
 * Builds the home page as a pull-to-refresh scrolling list of nodes described by
 * FirstpageNodeManager configs. Configs are filtered by app version and content, sorted by
 * position and mapped by tid to a layout. Each layout is inflated and stacked in a vertical
 * LinearLayout inside the FirstpageVerticalScroller, with margins and dividers adjusted to the
 * type of the node before it. The built nodes, kept in mNodes, fetch their content on ThreadPool
 * threads and receive lifecycle events through dispatchEvent. When the config changes,
 * notifyNodeConfigDataArrive rebuilds the list on a UI handler and scrolls back to the top.
 */
package com.evtanix.android.component.firstpage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import unnamed.BehaviorTracker;
import unnamed.BrowserEntity;
import unnamed.CbasJumpPageModel;
import unnamed.ComponentContainer;
import unnamed.FirstpageNodeEntity;
import unnamed.FirstpageNodeManager;
import unnamed.HelpUrls;
import unnamed.NodeConfigListener;
import unnamed.PageHeaderConfig;
import unnamed.PendingAction;
import unnamed.StockAction;
import unnamed.ThreadPool;
import unnamed.UiManager;
import unnamed.VersionControl;

public class FirstpageNodeCreator extends PullToRefreshScrollView implements
        NodeConfigListener, ComponentContainer {

    /**
     * Node type ids matched against each config's tid; only tids listed in keyToLayoutMap are ever
     * built.
     */
    public static final int KEY_BANNER = 0;

    public static final int KEY_HANGQING_TABLE = 1;

    public static final int KEY_ENTRY_LIST = 2;

    public static final int KEY_TZCK = 3;

    public static final int KEY_LIVE = 4;

    public static final int KEY_LINE = 5;

    public static final int KEY_TWO_LINE = 6;

    public static final int KEY_SILIAN = 7;

    public static final int KEY_COUNTDOWN = 8;

    public static final int KEY_HUODONG = 9;

    public static final int KEY_RDZX = 10;

    public static final int KEY_CARD_LIST = 11;

    public static final int KEY_CARD2 = 12;
    /**
     * A HashSet, so the nodes have no order here, and lifecycle and theme events reach them in
     * hash order rather than screen order. createAllNodes fills it and clearNodes empties it.
     */
    private Collection<AbsFirstpageNode> mNodes;

    /**
     * 只需要通过tid和layout的对应关系就可以方便的控制样式。
     */
    private static final HashMap<Integer, Integer> keyToLayoutMap = new HashMap<Integer, Integer>();
    /**
     * The single ad node, kept across rebuilds so the same view and its FirstPageLayout listener
     * are reused.
     */
    private AdsYunYing mAdsYunYing;

    protected boolean mForeground = false;

    static {
        // KEY_TZCK and KEY_RDZX both map to firstpage_node_news, so two tids share one layout.
        keyToLayoutMap.put(KEY_BANNER, R.layout.firstpage_node_adsyunying);
        keyToLayoutMap.put(KEY_HANGQING_TABLE,
                R.layout.firstpage_node_hangqing_table);
        keyToLayoutMap.put(KEY_ENTRY_LIST, R.layout.firstpage_node_entrylist);
        keyToLayoutMap.put(KEY_TZCK, R.layout.firstpage_node_news);
        keyToLayoutMap.put(KEY_LIVE, R.layout.firstpage_node_live);
        keyToLayoutMap.put(KEY_LINE, R.layout.firstpage_node_line);
        keyToLayoutMap.put(KEY_TWO_LINE, R.layout.firstpage_node_twoline);
        keyToLayoutMap.put(KEY_SILIAN, R.layout.firstpage_node_silian);
        keyToLayoutMap.put(KEY_COUNTDOWN, R.layout.firstpage_node_countdown_view);
        keyToLayoutMap.put(KEY_HUODONG,R.layout.first_node_huodong_view);
        keyToLayoutMap.put(KEY_RDZX, R.layout.firstpage_node_news);
        keyToLayoutMap.put(KEY_CARD_LIST, R.layout.firstpage_node_cards);
        keyToLayoutMap.put(KEY_CARD2, R.layout.firstpage_node_cards_2);
    }

    // 节点view布局数据管理器
    private FirstpageNodeManager mNodeConfigManager;

    /**
     * Makes sure the ad node is registered with the FirstPageLayout at most once; it stays true
     * after the first registration.
     */
    protected boolean mAdsListenerAdded;

    public FirstpageNodeCreator(Context context) {
        super(context);
    }

    public FirstpageNodeCreator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * super.onFinishInflate加载完成同时调用这个方法，添加各展示节点
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private LayoutInflater mInflater = null;
    private int mInternalVersion = 0;
    private LinearLayout mContainer = null;

    private void initViews() {
        // filterNodeConfigs compares this version against each config's startVersion and
        // endVersion.
        mInternalVersion = HexinUtils.getCurrentInternalVersion();
        mContainer = new LinearLayout(getContext());
        mContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        ((FirstpageVerticalScroller) getRefreshableView()).addView(mContainer,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ((FirstpageVerticalScroller) getRefreshableView()).setTag("1");
        mNodes = new HashSet<AbsFirstpageNode>();
        mInflater = LayoutInflater.from(getContext());
        mNodeConfigManager = FirstpageNodeManager.getInstance();
        // The order matters: mNodes must exist before clearNodes and createAllNodes, and the nodes
        // must be built before requestNodeContent asks them for data. Foreground is not dispatched
        // here because createAllNodes gets false.
        clearNodes();
        createAllNodes(false);
        requestNodeContent(true);
    }

    /*
     * 先清空所有掉之前的节点。
     */
    private void clearNodes() {
        if (mNodes == null) {
            return;
        }
        // Removing all views also detaches the reused ad node and help view, so createAllNodes can
        // add them again.
        mContainer.removeAllViews();
        for (AbsFirstpageNode node : mNodes) {
            // Each node is sent to the background and then removed before the set drops its
            // reference to it.
            node.onBackground();
            node.onRemove();
        }
        if (mNodes != null) {
            mNodes.clear();
        }
    }

    /*
     * 通过节点数据创建所有的节点 responseForeground为true，则所有的节点将收到onForeground通知
     */
    private void createAllNodes(boolean responseForeground) {

        // The filtered list is a new ArrayList, so sorting it does not reorder the manager's
        // configs.
        ArrayList<FirstpageNodeEntity> nodeconfigs = filterNodeConfigs(mNodeConfigManager.copyNodes());
        // With no usable configs the container stays empty and the help view is not added either.
        if (nodeconfigs == null || nodeconfigs.size() == 0) {
            Log.e("View",
                    "nodeconfigs is null or size == 0 when createAllNode()");
            return;
        }

        // Collections.sort is stable, so configs with equal positions keep the order
        // filterNodeConfigs produced.
        Collections.sort(nodeconfigs, mNodeComparator);
        for (FirstpageNodeEntity config : nodeconfigs) {
            // filterNodeConfigs keeps only tids present in keyToLayoutMap, so this lookup finds a
            // layout id and the unboxing never sees null.
            int layout = keyToLayoutMap.get(config.tid);

            if (layout > 0) {
                View view = null;
                if (layout == R.layout.firstpage_node_adsyunying) {// 广告
                    // Inflated once; later rebuilds reuse it and only update whether it sits at
                    // position 0.
                    if (mAdsYunYing == null) {
                        mAdsYunYing = (AdsYunYing) mInflater.inflate(layout,
                                null);
                        mAdsYunYing.setId(R.id.ads_yunying);
                    }
                    mAdsYunYing.setIsFirstPosition(config.position == 0);
                    view = mAdsYunYing;
                    // The grandparent may not be a FirstPageLayout when this first runs, so
                    // notifyNodeConfigDataArrive tries the registration again later.
                    if (!mAdsListenerAdded && getParent() != null && getParent().getParent() instanceof  FirstPageLayout) {
                        ((FirstPageLayout) getParent().getParent()).addAdsYunYingListener(mAdsYunYing);
                        mAdsListenerAdded = true;
                    }
                }
                else {
                    view = mInflater.inflate(layout, null);
                }
                if (view instanceof AbsFirstpageNode) {
                    // When VersionControl.isSourceIdAllowed is true, BaseOperationFirstPageNode
                    // and Huodong views are dropped after inflation and never enter mNodes or the
                    // container.
                    if(VersionControl.isSourceIdAllowed() && (view instanceof BaseOperationFirstPageNode || view instanceof  Huodong)){
                        continue;
                    }
                    AbsFirstpageNode node = (AbsFirstpageNode) view;
                    node.setEntity(config);
                    mNodes.add(node);
                    if (view != mAdsYunYing) {
                        int count = mContainer.getChildCount();
                        // On an empty container the index is -1 and ViewGroup.getChildAt returns
                        // null, so none of the instanceof checks below match for the first node.
                        View lastView = mContainer.getChildAt(count - 1);
                        View mRlMarginTop = node.findViewById(R.id.rl_marginTop);
                        boolean isCurrentViewLine = node instanceof Line;
                        // When two Line nodes come in a row, the second drops its top-margin view
                        // and shows its own divider, so the pair reads as one block with a
                        // separator.
                        if(isCurrentViewLine && lastView instanceof Line){
                            if(mRlMarginTop!=null){
                                mRlMarginTop.setVisibility(View.GONE);
                            }
                            node.findViewById(R.id.line_divider).setVisibility(View.VISIBLE);
                        }
                        // These node types lose their top margin when they follow a countdown,
                        // Huodong or ad node.
                        if(node instanceof Live
                                || node instanceof SiLian
                                || node instanceof HotNews
                                || isCurrentViewLine
                                || node instanceof EntryList){
                            if(lastView instanceof CountdownView
                                    || lastView instanceof Huodong
                                    ||lastView instanceof AdsYunYing){
                                if(mRlMarginTop!=null){
                                    mRlMarginTop.setVisibility(View.GONE);
                                }
                            }
                        }
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT);
                        mContainer.addView(view, lp);
                    } else if (mContainer.findViewById(R.id.ads_yunying) == null) {// 广告节点只添加一次
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT);
                        mContainer.addView(view, lp);
                    }

                }
            }
        }

        // Foreground is dispatched only on rebuilds that pass responseForeground, and only while
        // the container is in the foreground; the first build from initViews passes false.
        if (responseForeground && mForeground) {
            dispatchEvent(2);
        }

        // The help view is appended after all the nodes, so it is the container's last child.
        initHelpAndFeedback();

    }

    private View mHelpView;

    public void initHelpAndFeedback(){
        // Created once and reused on later builds; each build sets it GONE before appending it.
        if(null == mHelpView){
            mHelpView = LayoutInflater.from(getContext()).inflate(R.layout.firstpage_node_help,null);
            mHelpView.setOnClickListener(v -> openHelpAndFeedback(v));
        }
        mHelpView.setVisibility(View.GONE);
        mContainer.addView(mHelpView);
    }

    private void openHelpAndFeedback(View v){
        // Logs the tap, then passes MiddlewareProxy a hidden StockAction carrying a PendingAction
        // with a BrowserEntity for the help URL.
        BehaviorTracker.logRecord("kefu",new CbasJumpPageModel(String.valueOf(2804)));
        StockAction action = new StockAction(1, 2804);
        String title = getContext().getResources().getString(R.string.help_and_feedback);
        String url = HelpUrls.getHelpUrl();
        BrowserEntity browserEntity = BrowserEntity.create(title,url,"no");
        PendingAction mPendingAction = new PendingAction(19, browserEntity);
        action.setPendingAction(mPendingAction);
        action.setHidden(true);
        MiddlewareProxy.executorAction(action);
    }

    private ArrayList<FirstpageNodeEntity> filterNodeConfigs(
            Collection<FirstpageNodeEntity> configs) {
        if (configs == null || configs.size() == 0) {
            return null;
        }

        ArrayList<FirstpageNodeEntity> filteredNodeConfigs = new ArrayList<FirstpageNodeEntity>();

        // Locks the collection returned by copyNodes while iterating, so writers holding the same
        // lock cannot change it mid-loop.
        synchronized (configs) {
            boolean findEntry = false;
            for (FirstpageNodeEntity config : configs) {
                if (config != null) {
                    if (keyToLayoutMap.containsKey(config.tid)) {
                        // Example: with mInternalVersion 50, a config with startVersion 40 and
                        // endVersion 0 is kept if it has content, because endVersion 0 means no
                        // upper limit. With endVersion 45 it is dropped because 50 > 45, and
                        // startVersion 60 drops it in either case.
                        boolean versionLtStart = (mInternalVersion < config.startVersion);
                        boolean versionGtEnd = (mInternalVersion > config.endVersion);

                        // A config counts as empty only when both data and url are null.
                        boolean dataEmpty = (config.data == null);
                        boolean urlEmpty = (config.url == null);
                        boolean contentEmpty = (dataEmpty && urlEmpty);

                        if (config.endVersion == 0) {
                            if (!versionLtStart && !contentEmpty) {
                                // Only the first entry-list config met in iteration order is kept,
                                // so at most one entry list is built.
                                if (config.tid == KEY_ENTRY_LIST) {
                                    if (findEntry) {
                                        continue;
                                    }
                                    findEntry = true;
                                }
                                filteredNodeConfigs.add(config);
                            }

                        } else {
                            if (!versionLtStart && !versionGtEnd
                                    && !contentEmpty) {

                                if (config.tid == KEY_ENTRY_LIST) {
                                    if (findEntry) {
                                        continue;
                                    }

                                    findEntry = true;
                                }

                                filteredNodeConfigs.add(config);
                            }
                        }
                    }
                }
            }
        }
        return filteredNodeConfigs;
    }

    private void requestNodeContent(final boolean forceRefresh) {
        // getAbsFirstpageNode creates an empty set if needed, so this loop never sees null.
        Collection<AbsFirstpageNode> nodes = getAbsFirstpageNode();
        for (final AbsFirstpageNode node : nodes) {
            // Each node fetches its content on a ThreadPool thread with the same forceRefresh
            // flag.
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    node.requestContent(forceRefresh);

                }
            });
        }
        // Ends the pull-to-refresh state right after queueing the requests, without waiting for
        // any of them to finish.
        onRefreshComplete();
        invalidate();
    }

    public Collection<AbsFirstpageNode> getAbsFirstpageNode() {
        if (mNodes == null) {
            mNodes = new HashSet<AbsFirstpageNode>();
        }
        return mNodes;
    }

    public Iterator<AbsFirstpageNode> getIteratorAbsFirstpageNode() {
        if (mNodes == null) {
            mNodes = new HashSet<AbsFirstpageNode>();
        }
        return mNodes.iterator();
    }

    /**
     * Replaces only the tracked nodes; no views are added to or removed from the container here.
     */
    public void setAbsFirstpageNode(Collection<AbsFirstpageNode> modles) {
        if (mNodes != null) {
            removeAllAbsFirstpageNode();
        }
        for (AbsFirstpageNode model : modles) {
            addAbsFirstpageNode(model);
        }
    }

    public void addAbsFirstpageNode(AbsFirstpageNode model) {
        if (model == null) {
            return;
        }
        if (mNodes == null) {
            mNodes = new HashSet<AbsFirstpageNode>();
        }
        // Duplicates are ignored, just as HashSet.add would ignore them.
        if (!mNodes.contains(model)) {
            mNodes.add(model);
        }
    }

    public void removeAbsFirstpageNode(AbsFirstpageNode model) {
        if (model == null) {
            return;
        }
        if (mNodes != null && mNodes.contains(model)) {
            mNodes.remove(model);
        }
    }

    public void removeAllAbsFirstpageNode() {
        if (mNodes != null) {
            mNodes.clear();
        }
    }

    /**
     * 通知菜单列表数据更新
     *
     * @param refresh
     *            是否主动刷新
     */
    @Override
    public void notifyNodeConfigDataArrive(final boolean refresh) {
        // Without a UiManager the notification is dropped and nothing is rebuilt.
        UiManager ui = MiddlewareProxy.getUiManager();
        if (ui == null) {
            return;
        }
        Handler hander = ui.getHandler();
        if (hander == null) {
            // Falls back to a main-looper handler, so in that case the rebuild runs on the UI
            // thread whichever thread delivered the config.
            hander = new Handler(Looper.getMainLooper());
        }

        hander.post(new Runnable() {
            @Override
            public void run() {
                // With refresh false, content is only requested again, without forcing, and the
                // existing nodes are kept.
                if (refresh) {
                    clearNodes();
                    createAllNodes(true);
                }
                // 更新数据是，主动请求数据
                requestNodeContent(refresh);
                // Retries the ad-listener registration, since the view may now be attached under a
                // FirstPageLayout.
                if (!mAdsListenerAdded && mAdsYunYing != null && getParent() != null && getParent().getParent() instanceof  FirstPageLayout) {
                    ((FirstPageLayout) getParent().getParent()).addAdsYunYingListener(mAdsYunYing);
                    mAdsListenerAdded = true;
                }
            }
        });
        if (refresh) {
            // Posted on the same handler 500 ms later, so the scroll to the top runs after the
            // rebuild posted above.
            hander.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((FirstpageVerticalScroller) getRefreshableView()).smoothScrollTo(0, 0);
                }
            }, 500);

        }
    }

    public AdsYunYing getmAdsYunYing() {
        return mAdsYunYing;
    }

    public void changeTheme() {
        // Relies on mNodes being set, which initViews does when the view is inflated.
        for (AbsFirstpageNode node : mNodes) {
            node.notifyThemeChanged();
        }
    }

    /**
     * 子节点事件分发
     *
     * @param event 1 后台，2 前台，3 移除
     */
    public void dispatchEvent(int event) {
        if (mNodes == null) {
            return;
        }
        // Every tracked node receives the same event; an unknown event code leaves the nodes
        // untouched.
        for (AbsFirstpageNode node : mNodes) {
            switch (event) {
                case 2:
                    node.onForeground();
                    break;
                case 1:
                    node.onBackground();
                    break;
                case 3:
                    node.onRemove();
                    break;
                default:
                    break;
            }
        }
    }

    private Comparator<FirstpageNodeEntity> mNodeComparator = new Comparator<FirstpageNodeEntity>() {
        @Override
        public int compare(FirstpageNodeEntity entity1, FirstpageNodeEntity entity2) {
            return compareEntities(entity1, entity2);
        }

        public int compareEntities(FirstpageNodeEntity entity1, FirstpageNodeEntity entity2) {
            // Sorts configs by ascending position, so position 0 comes first; equal positions
            // compare as 0.
            if (entity1.position < entity2.position) {
                return -1;
            } else if (entity1.position == entity2.position) {
                return 0;
            } else {
                return 1;
            }
        }
    };

    public void changeBackground() {

    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        return null;
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public void onComponentContainerForeground() {
        // createAllNodes reads this flag to decide whether rebuilt nodes get onForeground.
        mForeground = true;
    }

    @Override
    public void onComponentContainerBackground() {
        mForeground = false;
    }

    @Override
    public void onComponentContainerRemove() {

    }

    @Override
    public boolean onMenuItemSelected(MenuItem paramMenuItem) {
        return false;
    }

}
