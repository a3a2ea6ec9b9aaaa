/*
 * Builds a pull-to-refresh scrolling page out of node configs held by FirstpageNodeManager. After
 * XML inflation, initViews puts a vertical LinearLayout inside the refreshable view.
 * createAllNodes then filters the configs by type and version, sorts them by position, inflates
 * one AbsFirstpageNode view per config and records it in the nodes set. requestAllContent then
 * asks each node for its content on the thread pool. When new config data arrives,
 * notifyNodeConfigDataArrive posts the same clear, build and request cycle onto the UI thread. The
 * nodes set is the shared state that theme changes, lifecycle events and content requests all
 * iterate over.
 */
package com.evtanix.android.component.servepage;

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
import com.evtanix.android.component.firstpage.AbsFirstpageNode;
import com.evtanix.android.component.firstpage.AdsYunYing;
import com.evtanix.android.component.firstpage.FirstpageVerticalScroller;
import com.evtanix.android.component.firstpage.Line;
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

import unnamed.ComponentContainer;
import unnamed.FirstpageNodeEntity;
import unnamed.FirstpageNodeManager;
import unnamed.NodeConfigListener;
import unnamed.PageHeaderConfig;
import unnamed.UiManager;
import unnamed.ThreadPool;

/**
 * Scrolling page whose children are built from FirstpageNodeManager configs, one view per usable
 * config, stacked in ascending `order` inside a single vertical LinearLayout.
 */
public class ServePageNodeCreator extends PullToRefreshScrollView implements NodeConfigListener, ComponentContainer {
    /**
     * Maps a config type id (config.tid) to the layout inflated for it; filterNodeConfigs drops
     * any config whose tid is not a key here, which keeps the unboxing lookup in createAllNodes
     * from meeting a missing key.
     */
    private static final HashMap<Integer, Integer> layoutIds;
    public static final int KEY_BANNER = 0;
    public static final int KEY_HANGQING_TABLE = 1;
    public static final int KEY_ENTRY_LIST = 2;
    public static final int KEY_NEWS = 3;
    public static final int KEY_LINE = 5;
    public static final int KEY_LIVE = 4;
    public static final int KEY_TWO_LINE = 6;
    private LayoutInflater inflater;
    private FirstpageNodeManager configSource;
    /**
     * Views currently built for this page; being a HashSet, its iteration order is not display
     * order and adding the same node twice has no effect.
     */
    private Collection<AbsFirstpageNode> nodes;
    /**
     * Internal app version, read in initViews, that every config's version bounds are checked
     * against.
     */
    private int currentVersion;
    private LinearLayout container;
    /**
     * Ad node kept across rebuilds: it is inflated once and reattached each time the container is
     * rebuilt.
     */
    private AdsYunYing adsNode;
    /**
     * Set by the ComponentContainer callbacks; createAllNodes sends a foreground event to freshly
     * built nodes only while this is true.
     */
    protected boolean foreground;
    private Comparator<FirstpageNodeEntity> orderComparator;

    static {
        layoutIds = new HashMap<Integer, Integer>();
        layoutIds.put(KEY_BANNER, Integer.valueOf(R.layout.servepage_node_adsyunying));
        layoutIds.put(KEY_HANGQING_TABLE, Integer.valueOf(R.layout.firstpage_node_hangqing_table));
        layoutIds.put(KEY_ENTRY_LIST, Integer.valueOf(R.layout.firstpage_node_entrylist));
        layoutIds.put(KEY_NEWS, Integer.valueOf(R.layout.firstpage_node_news));
        layoutIds.put(Integer.valueOf(KEY_LINE), Integer.valueOf(R.layout.firstpage_node_line));
        layoutIds.put(Integer.valueOf(KEY_LIVE), Integer.valueOf(R.layout.firstpage_node_live));
        layoutIds.put(Integer.valueOf(KEY_TWO_LINE), Integer.valueOf(R.layout.firstpage_node_twoline));
    }


    /**
     * Fields get their defaults here; the views themselves are built in onFinishInflate, which
     * Android calls only after inflating this view from XML.
     */
    public ServePageNodeCreator(Context context) {
        super(context);
        this.inflater = null;
        this.currentVersion = 0;
        this.container = null;
        this.foreground = false;
        // Sorts configs by ascending position; equal positions compare as 0, and because
        // Collections.sort is stable, ties keep the order they had after filtering.
        this.orderComparator = new Comparator<FirstpageNodeEntity>() {
            @Override
            public int compare(FirstpageNodeEntity lhs, FirstpageNodeEntity rhs) {
                return compareConfigs(lhs, rhs);
            }

            public int compareConfigs(FirstpageNodeEntity first, FirstpageNodeEntity second) {
                if (first.position < second.position) {
                    return -1;
                } else if (first.position == second.position) {
                    return 0;
                } else if (first.position > second.position) {
                    return 1;
                }
                return 0;
            }
        };
    }

    /**
     * Same defaults and comparator as the one-argument constructor; this is the constructor that
     * XML inflation uses.
     */
    public ServePageNodeCreator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.inflater = null;
        this.currentVersion = 0;
        this.container = null;
        this.foreground = false;
        this.orderComparator = new Comparator<FirstpageNodeEntity>() {
            @Override
            public int compare(FirstpageNodeEntity lhs, FirstpageNodeEntity rhs) {
                return compareConfigs(lhs, rhs);
            }

            public int compareConfigs(FirstpageNodeEntity first, FirstpageNodeEntity second) {
                if (first.position < second.position) {
                    return -1;
                } else if (first.position == second.position) {
                    return 0;
                } else if (first.position > second.position) {
                    return 1;
                }
                return 0;
            }
        };
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Needs getRefreshableView to return a FirstpageVerticalScroller, and creates the container
     * and nodes set that every other method relies on; the first build requests content with
     * refresh true.
     */
    private void initViews() {
        this.currentVersion = HexinUtils.getCurrentInternalVersion();
        container = new LinearLayout(getContext());
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        container.setOrientation(LinearLayout.VERTICAL);
        ((FirstpageVerticalScroller) getRefreshableView()).addView(container, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ((FirstpageVerticalScroller) getRefreshableView()).setTag("1");
        this.nodes = new HashSet<AbsFirstpageNode>();
        this.inflater = LayoutInflater.from(getContext());
        this.configSource = FirstpageNodeManager.getInstance();
        clearNodes();
        createAllNodes(false);
        requestAllContent(true);
    }

    /**
     * Detaches every node view, sends each node onBackground then onRemove, and empties the set,
     * so a following createAllNodes starts from nothing. Does nothing before initViews has created
     * the set.
     */
    private void clearNodes() {
        if (nodes == null) {
            return;
        }
        container.removeAllViews();
        for (AbsFirstpageNode v : nodes) {
            v.onBackground();
            v.onRemove();
        }
        if (nodes != null) {
            nodes.clear();
        }
    }

    /**
     * Rebuilds the container from a copy of the manager's configs. A null or empty filtered list
     * only logs an error and leaves the container as it is.
     */
    private void createAllNodes(boolean isNotifyFromNetwork) {
        ArrayList<FirstpageNodeEntity> nodeConfigs = filterNodeConfigs(this.configSource.copyNodes());
        if (nodeConfigs == null || nodeConfigs.size() == 0) {
            Log.e("View", "nodeconfigs is null or size == 0 when createAllNode()");
            return;
        }
        Collections.sort(nodeConfigs, orderComparator);
        for (FirstpageNodeEntity config : nodeConfigs) {
            // Cannot be a missing key, because filterNodeConfigs only passes configs whose tid is
            // a key of layoutIds.
            int id = layoutIds.get(config.tid);
            if (id <= 0) {
                continue;
            }
            View nodeView = null;
            // The ad layout reuses adsNode instead of inflating a new view, and gets a fixed id so
            // the container lookup below can find it.
            if (id == R.layout.servepage_node_adsyunying) {
                if (adsNode == null) {
                    adsNode = (AdsYunYing) inflater.inflate(id, null);
                    adsNode.setId(R.id.ads_yunying_sever);
                }
                nodeView = adsNode;
            } else {
                nodeView = inflater.inflate(id, null);
            }
            // Views whose layout root is not an AbsFirstpageNode are inflated but neither tracked
            // nor added to the container.
            if (nodeView instanceof AbsFirstpageNode) {
                final AbsFirstpageNode node = (AbsFirstpageNode) nodeView;
                node.setEntity(config);
                nodes.add(node);
                if (nodeView == adsNode) {
                    // Adds the ad view only if the container does not already hold it, so several
                    // ad configs still yield one ad view, whose entity ends up being the last ad
                    // config in sorted order.
                    if (container.findViewById(R.id.ads_yunying_sever) == null) {  //广告位有一处
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        container.addView(node, lp);
                    }
                } else {
                    // When two Line nodes are adjacent, the later one hides its top-margin view;
                    // for the first child getChildAt(-1) returns null, so nothing is hidden.
                    if (node instanceof Line) {
                        int mCount = container.getChildCount();
                        View temp = container.getChildAt(mCount - 1);
                        if (temp instanceof Line) {
                            node.findViewById(R.id.rl_marginTop).setVisibility(View.GONE);
                        }
                    }
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    container.addView(node, lp);
                }
            }
        }
        // Only network-driven rebuilds made while the page is in front send the foreground event;
        // the first build from initViews passes false.
        if (isNotifyFromNetwork && foreground) {
            // 2: foreground event
            dispatchEvent(2);
        }
    }

    /**
     * Returns null for null or empty input, otherwise a new list of usable configs in the input's
     * iteration order. Holds the collection's lock while iterating.
     */
    private ArrayList<FirstpageNodeEntity> filterNodeConfigs(Collection<FirstpageNodeEntity> configs) {
        if (configs == null || configs.size() == 0) {
            return null;
        }
        ArrayList<FirstpageNodeEntity> filteredConfigs = new ArrayList<FirstpageNodeEntity>();
        synchronized (configs) {
            boolean containsEntrylist = false;
            for (FirstpageNodeEntity configEntity : configs) {
                if (configEntity == null) {
                    continue;
                }
                boolean containsId = layoutIds.containsKey(configEntity.tid);
                // A config is usable when its tid has a layout, its version and startVersion are
                // not above currentVersion, its endVersion is 0 (no upper bound) or not below
                // currentVersion, and it has data or a url. With currentVersion 500, startVersion
                // 400 and endVersion 450 the config is dropped; with endVersion 0 it is kept.
                boolean highVersionRequested = configEntity.version > currentVersion ? true : false;
                boolean highVersionStartup = configEntity.startVersion > currentVersion ? true : false;
                boolean lowVersionStartup = configEntity.endVersion < currentVersion ? true : false;
                boolean noLightstr = configEntity.url == null ? true : false;
                boolean noTextureid = configEntity.data == null ? true : false;
                boolean canUse = false;
                if (configEntity.endVersion == 0) {
                    canUse = containsId && !highVersionRequested && !highVersionStartup && (!noTextureid || !noLightstr);
                } else {
                    canUse = containsId && !highVersionRequested && !highVersionStartup && !lowVersionStartup && (!noTextureid || !noLightstr);
                }
                // keep only the first entry list
                if (canUse) {
                    // The first usable entry list in iteration order wins, before sorting, so it
                    // is not necessarily the one with the lowest position.
                    if (configEntity.tid == KEY_ENTRY_LIST && containsEntrylist) {
                        continue;
                    }
                    if (configEntity.tid == KEY_ENTRY_LIST) {
                        containsEntrylist = true;
                    }
                    filteredConfigs.add(configEntity);
                }
            }
        }
        return filteredConfigs;
    }

    /**
     * Each node's requestContent runs on the shared thread pool, off the UI thread. The
     * pull-to-refresh indicator is closed as soon as the tasks are queued, without waiting for
     * them to finish.
     */
    private void requestAllContent(final boolean refresh) {
        for (final AbsFirstpageNode node : getAbsFirstpageNode()) {
            ThreadPool.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    node.requestContent(refresh);
                }
            });
        }

        onRefreshComplete();
        invalidate();
    }

    /**
     * Lazily creates the set so callers never get null; the set returned is the live one that the
     * other methods iterate.
     */
    public Collection<AbsFirstpageNode> getAbsFirstpageNode() {
        if (nodes == null) {
            nodes = new HashSet<AbsFirstpageNode>();
        }
        return nodes;
    }

    public Iterator<AbsFirstpageNode> getIteratorAbsFirstpageNode() {
        if (nodes == null) {
            nodes = new HashSet<AbsFirstpageNode>();
        }
        return nodes.iterator();
    }

    /**
     * Replaces only the tracked set; views already in the container stay where they are.
     */
    public void setAbsFirstpageNode(Collection<AbsFirstpageNode> nodes) {
        removeAllAbsFirstpageNode();
        Iterator<AbsFirstpageNode> it = nodes.iterator();
        while (it.hasNext()) {
            addAbsFirstpageNode(it.next());
        }
    }

    public void addAbsFirstpageNode(AbsFirstpageNode node) {
        if (node == null) {
            return;
        }
        if (this.nodes == null) {
            this.nodes = new HashSet<AbsFirstpageNode>();
        }
        if (!nodes.contains(node)) {
            nodes.add(node);
        }
    }

    public void removeAbsFirstpageNode(AbsFirstpageNode node) {
        if (node == null) {
            return;
        }
        if (this.nodes != null && nodes.contains(node)) {
            nodes.remove(node);
        }
    }

    public void removeAllAbsFirstpageNode() {
        if (this.nodes != null) {
            nodes.clear();
        }
    }

    /**
     * May be called off the UI thread, so all view work is posted to the UI handler, or to a
     * main-looper handler if UiManager has none; without a UiManager the notification is dropped.
     * With refresh false the layout is kept and nodes only request content again. With refresh
     * true the page is rebuilt, then scrolled to the top 500 ms later, after the posted rebuild
     * has run.
     */
    @Override
    public void notifyNodeConfigDataArrive(final boolean refresh) {
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (uiManager == null) {
            return;
        }
        Handler handler = uiManager.getHandler();
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (refresh) {
                    clearNodes();
                    createAllNodes(true);
                }
                requestAllContent(refresh);
            }
        });
        if (refresh) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((FirstpageVerticalScroller) getRefreshableView()).smoothScrollTo(0, 0);
                }
            }, 500);
        }
    }


    public void changeBackground() {

    }

    /**
     * Forwards a theme change to every tracked node; it needs initViews to have created the set
     * first.
     */
    public void changeTheme() {

        for (AbsFirstpageNode absFirstpageNode : nodes) {
            absFirstpageNode.notifyThemeChanged();
        }
    }


    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        return null;
    }

    /**
     * Event codes: 1 sends onBackground, 2 sends onForeground and 3 sends onRemove to every
     * tracked node; any other value does nothing.
     */
    public void dispatchEvent(int EVENT) {
        if (nodes == null) {
            return;
        }
        for (AbsFirstpageNode v : nodes) {
            switch (EVENT) {
                case 1: // background
                    v.onBackground();
                    break;
                case 2: // foreground
                    v.onForeground();
                    break;
                case 3: // remove
                    v.onRemove();
                    break;
            }
        }
    }

    /**
     * Only records the state; the nodes are not notified here.
     */
    @Override
    public void onComponentContainerForeground() {
        foreground = true;
    }

    @Override
    public void onComponentContainerBackground() {
        foreground = false;
    }

    @Override
    public void onComponentContainerRemove() {
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

}
