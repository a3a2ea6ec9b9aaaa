/*
 * Holds one technical indicator's curve: its id, its line list and view settings, and the lines
 * grouped by role for drawing and labelling. buildLines, run by the first two constructors, walks
 * the lines and files each into any of auxLines, primaryLines, markerLines, secondaryLines,
 * mainLineSet, subLineSet and timeScale according to its description flags, adding a label with a
 * "--" placeholder value next to the line. Groups are created on first use, so a getter returns
 * null when no line matched. Data-side state (model, params, indexed lines, listener, stuff
 * struct) is set later through setters and dropped by reset, while the groups stay.
 */
package unnamed;

import com.evtanix.android.component.curve.CurveLineParser;
import com.evtanix.android.component.curve.CurveTech;
import com.evtanix.android.component.curve.TechLine;
import com.evtanix.middleware.data.mobile.StuffCurveStruct;
import com.evtanix.util.HexinUtils;

import java.util.Hashtable;
import java.util.List;

public class TechCurveData extends TechLineHolder 
{
    private StuffCurveStruct stuffStruct;
    /**
     * Derived from the full techId, before the id is cut to its low 16 bits.
     */
    private boolean chargeTech;
    private int techId;
    private CurveData model;
    private int techType;

    private CurveLineSet timeScale = null;
    private CurveColorTextModel mainLineSet = null;
    private CurveLineCollection subLineSet = null;
    private CurveColorTextModel secondaryLines = null;
    private CurveColorTextModel primaryLines = null;
    private CurveColorTextModel auxLines = null;
    private CurveColorTextModel markerLines = null;

    private int selectedPeriod = -1; // 当前选中指标
    private int offset;// 指标偏移，画指标线的依据
    private int startIndex;
    private int endIndex;
    /**
     * Only the third constructor creates this map, holding the one selected period mapped to its
     * offset; otherwise it stays null.
     */
    private Hashtable<Integer, Integer> periodMap = null;
    private CurveSettings techParams;
    private String title;
    private String remark;
    private String subtitle;
    private String unit;
    /**
     * Keyed by a caller-chosen index; cleared by reset.
     */
    private Hashtable<Integer, CurveDataSet> indexedLines = new Hashtable<Integer, CurveDataSet>();
    private boolean enabled = false;
    private CurveSettings.CurveKey listener = null;
    private int drawMode = 2; // 画法
    /**
     * Defaults to 1; only the CurveTech constructor changes it, since there is no setter.
     */
    private int zoomLevel = 1;
    private int cycleType = 1; 
    private int rangeStart = -1;
    private int currentIndex = -1;

    /**
     * Copies the view settings from techInfo and groups its lines; isJ is passed on to pick a
     * period name for lines of class 8231.
     */
    public TechCurveData(int techId, CurveTech techInfo, int isJ, boolean isLineName)
    {
        // Only the low 16 bits are kept as the id, e.g. 0x12345 becomes 0x2345, while isChargeTech
        // below sees the full value.
        this.techId = techId&0xFFFF;
        this.chargeTech = HexinUtils.isChargeTech(techId);
        this.lines = techInfo.getLines();
        this.drawMode = techInfo.getDrawMode();
        this.zoomLevel = techInfo.getZoomLevel();
        this.cycleType = techInfo.getCycleType();
        this.rangeStart = techInfo.getRangeStart();
        this.techType = techInfo.getTechType();
        buildLines(lines, isJ, isLineName);
    }

    /**
     * The checks for each group are independent, so one line may land in several groups, e.g. a
     * line with both main and time flags goes to mainLineSet and timeScale. Each group receives
     * the label and the TechLine in the same step, which keeps label and line positions matched.
     */
    public void buildLines(List<TechLine> lines, int isJ, boolean isLineName)
    {
        if(lines == null){
            return;
        }
        
        // Line roles are paramType bits: 0x2000 chart line (0x2001 aux chart line), 0x00F00000
        // label kind (1 marker, 3 index, 4 secondary), 0x10 main, 0x20 sub, 0x40000 selected by
        // default, 0x80000 time, 0x10000000 axis line; 0x40 hides the param name.
        TechLine line;
        int lineNum = lines.size();
        for(int i=0; i<lineNum; ++i)
        {
            line = lines.get(i);
            // Only lines whose isEnabled() is false are grouped; enabled lines are skipped
            // entirely.
            if(!line.isEnabled())
            {
                CurveLineParser.EQCurveLineDesc lineDesc = lines.get(i).getLineDesc();
                // Placeholder value until real values arrive; only the main/sub branch below may
                // replace it.
                String value = "--";
                if (lineDesc.hasFlag8192()) 
                {
                    if (lineDesc.hasFlag8193()) 
                    {
                        if(auxLines == null){
                            auxLines = new CurveColorTextModel();
                        }
                        
                        // The text color falls back to the line's first color when no target text
                        // color is set; every branch below uses the same rule.
                        String normalColor = lineDesc.getColorAt(0);
                        String title = !lineDesc.isNotFlag64() ? null : lineDesc.getParamName();
                        String dataColor = lineDesc.getTargetTextColor() != null ? lineDesc.getTargetTextColor() : normalColor;
                        auxLines.addItem(title, dataColor, value, normalColor);
                        auxLines.addLine(line);
                    }
                    else 
                    {
                        if(primaryLines == null){
                            primaryLines = new CurveColorTextModel();
                        }
                        
                        String normalColor = lineDesc.getColorAt(0);
                        String title = !lineDesc.isNotFlag64() ? null : lineDesc.getParamName();
                        String dataColor = lineDesc.getTargetTextColor() != null ? lineDesc.getTargetTextColor() : normalColor;
                        primaryLines.addItem(title, dataColor, value, normalColor);
                        primaryLines.addLine(line);
                    }
                }
                
                if (lineDesc.hasTypeBits00F00000()) 
                {
                    // The type-bit branches exclude each other: D is checked before E, and E
                    // before B.
                    if (lineDesc.hasMaskD())
                    {
                        if(markerLines == null){
                            markerLines = new CurveColorTextModel();
                        }
                        String normalColor = lineDesc.getColorAt(0);
                        String title = !lineDesc.isNotFlag64() ? null : lineDesc.getParamName();
                        String dataColor = lineDesc.getTargetTextColor() != null ? lineDesc.getTargetTextColor() : normalColor;
                        markerLines.addItem(title, dataColor, value, normalColor);
                        markerLines.addLine(line);
                    }
                    else if (lineDesc.hasMaskE())
                    {
                        if(secondaryLines == null){
                            secondaryLines = new CurveColorTextModel();
                        }
                        if(markerLines == null){
                            markerLines = new CurveColorTextModel();
                        }
                        String normalColor = lineDesc.getColorAt(0);
                        String title = !lineDesc.isNotFlag64() ? null : lineDesc.getParamName();
                        String dataColor = lineDesc.getTargetTextColor() != null ? lineDesc.getTargetTextColor() : normalColor;
                        // Lines of kind E are listed both as secondary and as marker lines.
                        secondaryLines.addItem(title, dataColor, value, normalColor);
                        secondaryLines.addLine(line);
                        markerLines.addItem(title, dataColor, value, normalColor);
                        markerLines.addLine(line);
                    }
                    else if (lineDesc.hasMaskB()) 
                    {
                        if(secondaryLines == null){
                            secondaryLines = new CurveColorTextModel();
                        }
                        String normalColor = lineDesc.getColorAt(0);
                        String title = !lineDesc.isNotFlag64() ? null : lineDesc.getParamName();
                        String dataColor = lineDesc.getTargetTextColor() != null ? lineDesc.getTargetTextColor() : normalColor;
                        secondaryLines.addItem(title, dataColor, value, normalColor);
                        secondaryLines.addLine(line);
                    }
                }
                if (lineDesc.hasFlag262144() || lineDesc.hasFlag16()
                        || lineDesc.hasFlag32()) 
                {
                    if( mainLineSet == null ){
                        mainLineSet = new CurveColorTextModel();
                    }
                    if( subLineSet == null ){
                        subLineSet = new CurveLineCollection();
                    }
                    
                    // With isLineName false every label shows the param name and uses the plain
                    // first color, ignoring the hide flag and the target text color.
                    String labelName = isLineName ? (!lineDesc.isNotFlag64() ? null : lineDesc.getParamName())
                            : lineDesc.getParamName();
                    String normalColor = lineDesc.getColorAt(0);
                    String dataColor = isLineName ? (lineDesc.getTargetTextColor() != null ? lineDesc.getTargetTextColor() : normalColor)
                            : normalColor;
                    // Lines of these two classes carry no value text.
                    if (lineDesc.getClassId() == 8258 || lineDesc.getClassId() == 8259) 
                    {
                        value = null;
                    }
                    
                    // Takes the period's name only for a known period isJ. The list constructor
                    // passes -1.
                    if (lineDesc.getClassId() == 8231 && hasIndexStyle(isJ)) 
                    {
                        value = TechDataManager.getInstance().getPeriodName(isJ);
                    }
                    
                    
                    if (lineDesc.hasFlag262144()) 
                    {
                        // The selected state is set on every build, so it always matches the
                        // description flag.
                        line.setSelected(true);
                    }
                    else
                    {
                        line.setSelected(false);
                    }
                    // Plain main lines go to mainLineSet. Sub lines and default-selected lines go
                    // to subLineSet under their first draw data id, so getDrawDataIds must return
                    // at least one element.
                    if (!lineDesc.hasFlag32() && !lineDesc.hasFlag262144()) 
                    {
                        mainLineSet.addItem(labelName, dataColor, value, normalColor);
                        mainLineSet.addLine(line);
                        
                    }
                    else 
                    {
                        int[] colorIds = lineDesc.getDrawDataIds();

                        if (i == 21) {
                            AppLog.logDebug("dd", "value:'" + value);
                        }

                        subLineSet.addLine(colorIds[0], labelName, dataColor,
                                value, normalColor);
                        subLineSet.addLine(line);
                    }
                }
                if (lineDesc.hasFlag524288() || lineDesc.hasFlag268435456()) 
                {
                    // Time and axis lines share one set; reset turns its auto refresh back on.
                    if(timeScale == null){
                        timeScale = new CurveLineSet();
                    }
                    timeScale.addLine(line);
                }
            }
        }
    }

    /**
     * Same lookup the caller then repeats; a non-null name here is what lets that name replace the
     * placeholder value.
     */
    private boolean hasIndexStyle(int style) 
    {
        return TechDataManager.getInstance().getPeriodName(style) != null;
    }

    public CurveLineSet getTimeScale()
    {
        return timeScale;
    }

    public int getTechId()
    {
        return techId;
    }
    
    public List<TechLine> getTechLines(){
        return lines;
    }
    
    /**
     * Replaces the list only; groups built from the earlier list are kept, since buildLines is not
     * rerun.
     */
    public void setTechLines(List<TechLine> lines){
        this.lines = lines;
    }

    public void setModel(CurveData model)
    {
        this.model = model;
    }

    public CurveData getModel()
    {
        return model;
    }

    public CurveColorTextModel getMainLineSet()
    {
        return mainLineSet;
    }

    public CurveLineCollection getSubLineSet()
    {
        return subLineSet;
    }

    public CurveColorTextModel getSecondaryLines() {
        return secondaryLines;
    }
    
    public CurveColorTextModel getAuxLines()
    {
        return auxLines;
    }

    public CurveColorTextModel getMarkerLines() {
        return markerLines;
    }

    public CurveColorTextModel getPrimaryLines()
    {
        return primaryLines;
    }

    public int getOffset()
    {
        return offset;
    }

    public void setOffset(int offset)
    {
        this.offset = offset;
    }

    public int getStartIndex()
    {
        return startIndex;
    }

    public void setStartIndex(int startIndex)
    {
        this.startIndex = startIndex;
    }

    public int getTechType()
    {
        return techType;
    }

    /**
     * Builds groups from a bare line list with no CurveTech, so drawMode, zoomLevel, cycleType,
     * rangeStart and techType keep their field defaults.
     */
    public TechCurveData(int techId, List<TechLine> lines, boolean isLineName)
    {
        super();
        this.techId = techId&0xFFFF;
        this.chargeTech = HexinUtils.isChargeTech(techId);
        this.lines = lines;
        buildLines(lines, -1, isLineName);
    }

    public void setEndIndex(int endIndex)
    {
        this.endIndex = endIndex;
    }

    public int getEndIndex()
    {
        return endIndex;
    }

    /**
     * Sets up a tech for one selected period and offset without grouping any lines, so every group
     * getter returns null.
     */
    public TechCurveData(int techId, boolean c, int selectedPeriod, int selectedOffset) 
    {
        super();
        this.techId = techId&0xFFFF;
        this.chargeTech = HexinUtils.isChargeTech(techId);
        this.selectedPeriod = selectedPeriod;
        periodMap = new Hashtable<Integer, Integer>();
        periodMap.put(this.selectedPeriod, selectedOffset);
    }

    public CurveSettings getTechParams()
    {
        return techParams;
    }

    public void setTechParams(CurveSettings techDataParams)
    {
        this.techParams = techDataParams;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    public StuffCurveStruct getStuffStruct() 
    {
        return stuffStruct;
    }

    public void setStuffStruct(StuffCurveStruct caiBao) 
    {
        this.stuffStruct = caiBao;
    }

    /**
     * Null when nothing was stored under idx.
     */
    public CurveDataSet getIndexedLine(int idx)
    {
        return indexedLines.get(idx);
    }

    public void setIndexedLine(int idx, CurveDataSet line)
    {
        indexedLines.put(idx, line);
    }

    public int getDrawMode()
    {
        return drawMode;
    }

    public void setDrawMode(int drawMode)
    {
        this.drawMode = drawMode;
    }

    public int getZoomLevel()
    {
        return zoomLevel;
    }

    public int getSelectedPeriod()
    {
        return selectedPeriod;
    }

    public Hashtable<Integer, Integer> getPeriodMap()
    {
        return periodMap;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public CurveSettings.CurveKey getListener()
    {
        return listener;
    }

    public void setListener(CurveSettings.CurveKey listener)
    {
        this.listener = listener;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    public void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }

    public String getUnit()
    {
        return unit;
    }

    public void setUnit(String unit)
    {
        this.unit = unit;
    }

    public int getCycleType()
    {
        return cycleType;
    }

    public int getRangeStart()
    {
        return rangeStart;
    }

    /**
     * -1 until a caller sets it.
     */
    public int getCurrentIndex() 
    {
        return currentIndex;
    }

    public void setCurrentIndex(int index) 
    {
        this.currentIndex = index;
    }

    /**
     * Drops the data bound to the current curve but keeps the line groups and ids, so the object
     * can be bound to new data through setModel and setTechParams. The time scale's auto refresh
     * is turned back on first.
     */
    public void reset()
    {
        if(timeScale != null){
            timeScale.setAutoRefresh(true);
        }

        indexedLines.clear();
        model = null;
        techParams = null;
        listener = null;
        stuffStruct = null;
    }

    private int curveId;
    private int curveType;
    private int precision = -1;
    private int fileDataId = -1;

    public int getCurveId() {
        return curveId;
    }

    public void setCurveId(int curveId) {
        this.curveId = curveId;
    }

    public int getCurveType() {
        return curveType;
    }

    public void setCurveType(int curveType) {
        this.curveType = curveType;
    }

    /**
     * Decimal places of the tech's values; -1 keeps the places of each line.
     */
    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    /**
     * The file data id of the last packet that was not real-time data; -1 before one arrives.
     */
    public int getFileDataId() {
        return fileDataId;
    }

    public void setFileDataId(int fileDataId) {
        this.fileDataId = fileDataId;
    }
}
