/*
 * Keeps, per stock code, the in-memory list of chart drawing lines and a deque of undo snapshots,
 * all in one lazily built shared instance. Lines come in through addLine, setLines or
 * loadLinesFromCache, and go to the cache through persistLines. getLines recolors each line to the
 * current theme and then hands back the stored list itself, and most other per-code methods go
 * through it. findLineAt picks a touched line first by line type and then by newest creation time.
 * Editing starts with startEditing, which seeds the deque with a deep copy made through Kryo, and
 * ends with finishEditing, which drops it.
 */
package com.evtanix.android.component.curve.patternline;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.serializers.CollectionSerializer;
import com.esotericsoftware.kryo.serializers.JavaSerializer;
import android.content.res.Resources;
import android.text.TextUtils;

import com.evtanix.android.component.curve.patternline.line.BaseLine;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.plat.android.HexinApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import unnamed.AppLog;
import unnamed.DrawLineCache;

/**
 * 图表上画线数据管理
 */
public class LineDataManager {

    /**
     * Created by the first getInstance call; it is static, so the maps below are shared by every
     * caller.
     */
    private static LineDataManager instance;

    /**
     * Maps each stock code to its lines in the order added; sortLines reorders them by creation
     * time. Lists are stored and handed out by reference, so a caller that changes a returned list
     * changes this map's content.
     */
    private HashMap<String, List<BaseLine>> lineMap = new HashMap<>();

    // 每个key对应的画线快照队列
    private HashMap<String, Deque<Snapshot>> snapshotMap = new HashMap<>();

    /**
     * Only setDirty writes this flag, and notifyLineChanged calls it with true.
     */
    private boolean dirty = false;

    // 是否处于画线模式
    private boolean drawLineMode = false;

    // 按创建时间升序比较
    private Comparator<BaseLine> lineComparator = new Comparator<BaseLine>() {
        @Override
        public int compare(BaseLine o1, BaseLine o2)
        {
            // Comparing instead of subtracting keeps the result correct even for createTime values
            // whose difference would not fit in an int.
            if (o1.getCreateTime() < o2.getCreateTime())
            {
                return -1;
            }
            if (o1.getCreateTime() == o2.getCreateTime())
            {
                return 0;
            }
            return 1;
        }
    };

    /**
     * Synchronized so two threads cannot both see null and build two instances. The instance is
     * assigned before the cache load, so a call back into getInstance from loadCachedLines returns
     * this object instead of recursing.
     */
    public static synchronized LineDataManager getInstance()
    {
        if (instance == null)
        {
            instance = new LineDataManager();
            DrawLineCache.getInstance().loadCachedLines();  // 创建时加载缓存的画线
        }

        return instance;
    }


    /**
     * Appends to the code's list and creates the list on first use. A null line is ignored.
     * Duplicates are not checked, so adding the same line twice stores it twice.
     */
    public void addLine(String stockCode, BaseLine line)
    {
        if (line == null)
        {
            return;
        }

        List<BaseLine> lines = lineMap.get(stockCode);
        if (lines == null)
        {
            lines = new ArrayList<>();
            lines.add(line);
            lineMap.put(stockCode, lines);
        }else
        {
            lines.add(line);
        }

    }


    /**
     * Removes the first element equal to line. It returns false when line is null, when the code
     * has no list, or when the line is not in it. It neither marks dirty nor persists, so a caller
     * such as ChannelLine.draw persists itself.
     */
    public boolean removeLine(String stockCode, BaseLine line) {

        if (line == null)
        {
            return false;
        }

        List<BaseLine> lines = lineMap.get(stockCode);

        Boolean succ = lines != null && lines.remove(line);

        return succ;
    }


    /**
     * Stores the given list object itself and replaces any earlier one. Passing null leaves a null
     * entry, which getLines then returns.
     */
    public void setLines(String stockCode, List<BaseLine> lines) {

        lineMap.put(stockCode, lines);
    }


    /**
     * Drops only the lines; the code's snapshots live in a separate map and stay.
     */
    public void removeLines(String stockCode)
    {
        lineMap.remove(stockCode);
    }




    public boolean contains(String stockCode, BaseLine line) {
        List<BaseLine> lines = lineMap.get(stockCode);
        return lines != null && lines.contains(line);
    }

    /**
     * Returns the stored list itself, not a copy, or null. First, each line whose color equals the
     * day or night color of one of the six palette pairs is reset to the theme color for that
     * pair's day id; other colors are left alone. Example: a line saved with
     * huaxian_green_color_night matches row 1 and gets ThemeManager.getColor(huaxian_green_color)
     * through both setColor and applyColor.
     */
    public List<BaseLine> getLines(String stockCode) {

        // 按当前皮肤刷新线条颜色
        Resources res = HexinApplication.getHxApplication().getResources();

        // Each row is {day id, night id} for one palette color. The first matching row wins, so
        // row order only matters if two entries resolve to the same color value.
        int[][] colorIds = {{R.color.huaxian_yellow_color, R.color.huaxian_yellow_color_night},
                            {R.color.huaxian_green_color, R.color.huaxian_green_color_night},
                            {R.color.huaxian_white_color, R.color.huaxian_white_color_night},
                            {R.color.huaxian_pink_color, R.color.huaxian_pink_color_night},
                            {R.color.huaxian_light_blue_color, R.color.huaxian_light_blue_color_night},
                            {R.color.huaxian_blue_color, R.color.huaxian_blue_color_night}};
        List<BaseLine> baseLines = lineMap.get(stockCode);

        if (baseLines != null && baseLines.size() > 0)
        {

            for (int baseLineIndex = 0; baseLineIndex < baseLines.size(); ++ baseLineIndex)
            {
                BaseLine curLine = baseLines.get(baseLineIndex);
                int curLineColor = curLine.getColor();

                int colorIdIndex;
                for (colorIdIndex = 0; colorIdIndex < colorIds.length; ++ colorIdIndex)
                {
                    if (curLineColor == res.getColor(colorIds[colorIdIndex][0]) || curLineColor == res.getColor(colorIds[colorIdIndex][1]))
                    {
                        curLine.setColor(ThemeManager.getColor(colorIds[colorIdIndex][0]));
                        curLine.applyColor(ThemeManager.getColor(colorIds[colorIdIndex][0]));

                        break;
                    }
                }
            }
        }

        return baseLines;
    }


    /**
     * Tries line types from lowest to highest. The first type with at least one visible line under
     * (x, y) wins, and within that type the newest line is returned. Example: a hit on a type-3
     * line and on an older type-1 line returns the type-1 line. No visible hit gives null.
     */
    public BaseLine findLineAt(String stockCode, float x, float y) {

        List<BaseLine> lines = getLines(stockCode);     // 先获取一下最新的颜色，保证线条颜色和当前皮肤一致

        if (lines == null || lines.isEmpty())
        {
            return null;
        }

        // 构造一个正序线型列表
        List<Integer> keySet = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            BaseLine line = lines.get(i);
            if (!keySet.contains(line.getLineType())) {
                keySet.add(line.getLineType());
            }
        }
        Collections.sort(keySet);

        // 按照正序线型去寻找命中的目标画线，相同线型中时间最新的线条被命中，才被认为是目标画线
        List<BaseLine> hitLines = new ArrayList<>();
        for (int i = 0; i < keySet.size(); i++) {
            int key = keySet.get(i);

            hitLines.clear();

            // 将命中的线收集
            for (int k = 0; k < lines.size(); ++ k)
            {
                BaseLine line = lines.get(k);
                if (line.isVisible() && line.isHit(x, y) && line.getLineType() == key)    // 隐藏的画线不允许点击
                {
                    hitLines.add(line);
                }
            }

            if (hitLines.size() > 0)
            {
                return findLatestLine(hitLines);
            }

        }

        return null;
    }

    /**
     * Returns the first selected line in list order. A null or empty list, or a list with nothing
     * selected, gives null.
     */
    public BaseLine findSelectedLine(List<BaseLine> lineList)
    {
        if (lineList == null || lineList.isEmpty())
        {
            return null;
        }
        for (int i = 0; i < lineList.size(); i++)
        {
            BaseLine line = lineList.get(i);
            if (line.isSelected())
            {
                return line;
            }
        }
        return null;
    }

    /**
     * Goes through getLines, so it refreshes line colors as a side effect.
     */
    public BaseLine getSelectedLine(String stockCode)
    {
        return findSelectedLine(getLines(stockCode));
    }

    /**
     * Linear scan for the largest createTime. The comparison is strict, so among equal times the
     * earliest in list order wins. A null or empty list gives null.
     */
    public BaseLine findLatestLine(List<BaseLine> lineList) {

        if (lineList == null || lineList.isEmpty())
        {
            return null;
        }

        BaseLine latest = lineList.get(0);

        long latestTime = latest.getCreateTime();

        for (int i = 0, size = lineList.size(); i < size; i++)
        {
            BaseLine line = lineList.get(i);
            if (line.getCreateTime() > latestTime)
            {
                latest = line;
                latestTime = line.getCreateTime();
            }
        }

        return latest;
    }








    /**
     * 设置多条线显示或者隐藏，有线的状态发生变化时返回true
     */
    public boolean setLinesVisible(String stockCode, boolean visible) {

        // Returns true if at least one line changed. Example: hiding three lines of which one was
        // already hidden returns true.
        List<BaseLine> lines = getLines(stockCode);
        if (lines == null || lines.isEmpty())
        {
            return false;
        }

        boolean isChanged = false;
        for (int i = 0; i < lines.size(); ++ i)
        {

            BaseLine line = lines.get(i);
            if (removeAndAddLine(line, visible))
            {
                isChanged = true;
            }
        }

        return isChanged;

    }


    /**
     * 设置某条线的显示或者隐藏， 如果有变化返回true，否则false
     */
    public boolean removeAndAddLine(BaseLine line, boolean visible) {

        // The line stays in its list and only its visible flag changes. False means it already had
        // the requested value, or line was null.
        if (line == null)
        {
            return false;
        }

        if (visible)
        {

            if (!line.isVisible())
            {
                line.setVisible(true);

            }else
            {
                return false;
            }

        }else
        {
            if (line.isVisible())
            {
                line.setVisible(false);

            }else
            {
                return false;
            }
        }

        return true;
    }



    /**
     * Clears only the line-level selected flag; key-point selection inside each line is untouched.
     */
    public void clearSelection(String stockCode)
    {

        List<BaseLine> lines = getLines(stockCode);
        if (lines == null || lines.isEmpty())
        {
            return;
        }

        for (int i = 0; i < lines.size(); ++i) {
            BaseLine line = lines.get(i);
            if (line.isSelected()) {
                line.setSelected(false);
            }
        }
    }


    /**
     * Sorts the stored list in place, because getLines returns the map's own list.
     * Collections.sort is stable, so lines with the same creation time keep their relative order.
     */
    public void sortLines(String stockCode)
    {
        // 按创建时间升序排列
        List<BaseLine> lines = getLines(stockCode);
        if (lines != null && !lines.isEmpty())
        {
            Collections.sort(lines, lineComparator);
        }
    }


    /**
     * Unlike setLinesVisible, it does not report whether anything changed.
     */
    public void showAllLines(String stockCode)
    {
        List<BaseLine> lines = getLines(stockCode);
        if (lines == null || lines.isEmpty())
        {
            return;
        }

        for (int i = 0; i < lines.size(); i++) {
            BaseLine line = lines.get(i);
            if (!line.isVisible()) {
                line.setVisible(true);
            }
        }
    }

    /**
     * 画线状态快照
     */
    public static class Snapshot implements Serializable, Cloneable {

        /**
         * Two integers stored as given and exposed through getters; startEditing passes 0 for
         * both.
         */
        int firstValue;
        int secondValue;


        /**
         * The constructor replaces this with its argument, kept by reference. A null argument
         * leaves this null, and later edits to that list show up in the snapshot.
         */
        List<BaseLine> lines = new ArrayList<BaseLine>();

        public Snapshot(int firstValue, int secondValue, List<BaseLine> lines)
        {
            this.firstValue = firstValue;
            this.secondValue = secondValue;

            this.lines = lines;
        }

        public int getFirstValue() {
            return firstValue;
        }

        public int getSecondValue() {
            return secondValue;
        }

        public List<BaseLine> getLines() {
            return lines;
        }


    }

    /**
     * Appends to the tail of the code's deque and creates the deque on first use.
     * removeLastSnapshot and getLastSnapshot read the same tail, so the deque works as an undo
     * stack. The lines argument is stored as is, so a caller that needs it frozen must pass a
     * copy, as startEditing does with deepCopy.
     */
    public void addSnapshot(String stockCode, int firstValue, int secondValue, List<BaseLine> lines)
    {
        Deque<Snapshot> snapshots = snapshotMap.get(stockCode);
        AppLog.logInfo("drawline", "addOneSnapshot(), key="+stockCode + " ,之前,snapshots="+snapshots);

        if (snapshots == null)
        {
            snapshots = new LinkedList<>();
            snapshots.add(new Snapshot(firstValue, secondValue, lines));

            snapshotMap.put(stockCode, snapshots);
        }else
        {
            snapshots.add(new Snapshot(firstValue, secondValue, lines));

        }
        AppLog.logInfo("drawline", "addOneSnapshot(), key="+stockCode + " ,之后,snapshots="+snapshots);

    }

    /**
     * Pops the newest snapshot, or returns null when there is none. Popping the last one leaves an
     * empty deque under the code; the map entry is not removed.
     */
    public Snapshot removeLastSnapshot(String stockCode)
    {
        Deque<Snapshot> snapshots = snapshotMap.get(stockCode);
        AppLog.logInfo("drawline", "removeLastSnapshot()之前, snapshots="+snapshots);
        if (snapshots != null && !snapshots.isEmpty())
        {
            Snapshot lastSnapshot = snapshots.pollLast();
            AppLog.logInfo("drawline", "removeLaseSnapshot()之后, snapshots="+snapshots);

            return lastSnapshot;
        }
        return null;
    }

    /**
     * Peeks at the newest snapshot without removing it.
     */
    public Snapshot getLastSnapshot(String stockCode)
    {
        Deque<Snapshot> snapshots = snapshotMap.get(stockCode);
        AppLog.logInfo("drawline", "getLastSnapshot(), snapshots="+snapshots);
        if (snapshots != null && !snapshots.isEmpty())
        {
            return snapshots.peekLast();
        }
        return null;
    }

    /**
     * Removes the whole deque, so the count drops to 0 and the get and remove calls return null
     * until addSnapshot runs again.
     */
    public void clearSnapshots(String stockCode)
    {
        snapshotMap.remove(stockCode);
    }

    /**
     * Gives 0 both when the code has no deque and when its deque is empty.
     */
    public int getSnapshotCount(String stockCode)
    {
        Deque<Snapshot> snapshots = snapshotMap.get(stockCode);
        if (snapshots != null && !snapshots.isEmpty())
        {
            AppLog.logInfoWithCaller("drawline", "snapshots.size()="+snapshots.size());
            return snapshots.size();
        }
        return 0;
    }



    // 把选中状态同步到最近一次快照中创建时间相同的线
    public void updateLineSelection(String stockCode, BaseLine selectedLine)
    {
        // Snapshot lines can be separate objects from the live ones, since startEditing stores a
        // deep copy, so creation time is the matching key and every snapshot line with that time
        // is updated. Does nothing for an empty code, a null line, or a missing snapshot.
        if (TextUtils.isEmpty(stockCode) || selectedLine == null)
        {
            return;
        }

        Snapshot lastSnapshot = getLastSnapshot(stockCode);
        List<BaseLine> lastLines = null;
        if (lastSnapshot != null)
        {
            lastLines = lastSnapshot.getLines();
        }
        if (lastLines == null)
        {
            return;
        }

        for (int i = 0, size = lastLines.size(); i < size; i++)
        {
            if (lastLines.get(i).getCreateTime() == selectedLine.getCreateTime())
            {
                lastLines.get(i).setSelected(selectedLine.isSelected());
            }
        }
    }



    /**
     * The cache result replaces the in-memory list unconditionally; a null result would make
     * getLines return null.
     */
    public List<BaseLine> loadLinesFromCache(String stockCode)
    {
        ArrayList<BaseLine> baseLineList = DrawLineCache.getInstance().loadLines(stockCode);

        setLines(stockCode, baseLineList);                  // 同步到内存中的画线

        return baseLineList;
    }



    /**
     * getLines runs first, so colors match the current theme before saving. A missing list is
     * passed to the cache as an empty list. The dirty flag is not reset here.
     */
    public void persistLines(String stockCode) {

        List<BaseLine> lineList = getLines(stockCode);
        if (lineList == null)
        {
            lineList = new ArrayList<>();
        }

        DrawLineCache.getInstance().saveLinesToCache(stockCode, lineList);
    }


    // 通过序列化再反序列化实现深拷贝
    public static List<BaseLine> deepCopy(List<BaseLine> src) {
        // Null input gives null. The result is also null if an IOException is caught.
        if (src == null) return null;

        List<BaseLine> dest = null;

        try {

            Kryo serializer = new Kryo();

            // Unregistered classes are allowed, and shared references are tracked: an object
            // reachable twice in src is copied once and stays shared in the copy.
            serializer.setRegistrationRequired(false);
            serializer.setReferences(true);


            CollectionSerializer collectionTypeAdapter = new CollectionSerializer();
            // Each element goes through Java serialization, which records the element's concrete
            // class, so subclasses such as ChannelLine come back with their own type and nested
            // lines. Elements must be non-null.
            collectionTypeAdapter.setElementClass(BaseLine.class, new JavaSerializer());
            collectionTypeAdapter.setElementsCanBeNull(false);
            serializer.register(BaseLine.class, new JavaSerializer());
            serializer.register(ArrayList.class, collectionTypeAdapter);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            Output writer = new Output(baos);
            {
				// writeObject does not write the class, so the read below must name ArrayList and
				// go through the serializer registered for it.
				serializer.writeObject(writer, src);
            }
            // Flushing moves Output's internal buffer into baos; otherwise toByteArray could miss
            // the end of the data.
            writer.flush();
            writer.close();

            byte[] data = baos.toByteArray();

            Input reader = new Input(data);
            {
                dest = serializer.readObject(reader, ArrayList.class);
				AppLog.logInfo("drawline", "deepCopy(), newLines="+dest);
            }

            baos.flush();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return dest;

    }


    /**
     * A change notice for the code's lines (made or moved): they differ from the cache until the
     * code saves them (persistLines).
     */
    public void notifyLineChanged(String stockCode) {
        // Only raises the dirty flag; nothing is saved here.
        setDirty(true);
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDrawLineMode() {
        return drawLineMode;
    }

    public void setDrawLineMode(boolean drawLineMode) {
        this.drawLineMode = drawLineMode;
    }

    /**
     * 开始编辑: 当前画线的副本作为第一个快照, 撤销最多回到这里.
     */
    public void startEditing(String stockCode) {
        // Clearing first makes the copy the oldest entry, so undoing with removeLastSnapshot can
        // return to this state and no earlier one. If the code has no lines, deepCopy(null) gives
        // a snapshot whose lines are null.
        clearSnapshots(stockCode);
        addSnapshot(stockCode, 0, 0, deepCopy(getLines(stockCode)));
    }

    /**
     * 结束编辑: 丢弃该代码的快照.
     */
    public void finishEditing(String stockCode) {
        clearSnapshots(stockCode);
    }
}
