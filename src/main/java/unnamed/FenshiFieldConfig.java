/*
 * Holds the quote fields shown for a stock, together with parallel per-field arrays of texts and
 * colors. The constructor picks the id list by market type and fills every slot with "--" and -1.
 * updateFromSnapshot then overwrites each slot from the line with the same id in a
 * CurveLineCollection, using "--" entries for lines that are missing. The getters return the
 * internal arrays themselves, so callers see later updates.
 */
package unnamed;

import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

public class FenshiFieldConfig {

    /**
     * The lists hold 7 to 9 ids, and every per-field array is sized to match the list that is
     * chosen.
     */
    private static final int[] FIELDS_INDEX = new int[]{11, 36944, 36908, 8, 9, 7, 11, 13, 65};
    private static final int[] FIELDS_DEFAULT = new int[]{11, 36944, 36908, 8, 9, 7, 11};
    private static final int[] FIELDS_SPECIAL = new int[]{11, 36944, 36908, 8, 9, 7, 19, 13};
    private static final int[] FIELDS_HK = new int[]{11, 36944, 36908, 8, 9, 66, 65, 13, 34355};
    private static final int[] FIELDS_FUND = new int[]{11, 36944, 36908, 8, 9, 66, 65, 13, 34355};
    private static final int[] FIELDS_OPTION = new int[]{11, 36944, 36908, 8, 9, 37800, 65, 13, 34355};

    private int[]    fieldIds;
    private String[] fieldNames;
    private String[] fieldValues;
    private int[]    fieldColors;
    private int[]    fieldFlags;
    private EQBasicStockInfo stockInfo;


    public FenshiFieldConfig(EQBasicStockInfo stockInfo){
        this.stockInfo = stockInfo;
        // The ids have to be picked before initDefaults, because it sizes the arrays from them.
        resolveFieldIds();
        initDefaults();
    }

    private void initDefaults() {
        if(this.fieldIds == null){
            return;
        }
        String[] names = new String[this.fieldIds.length];
        int[] flags = new int[this.fieldIds.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = "--";
            flags[i] = -1;
        }
        this.setValues(names,flags);
    }

    /**
     * names and colors are kept as given, while fieldValues and fieldFlags get copies. Values
     * therefore start equal to names and flags equal to colors, but the arrays change
     * independently.
     */
    private void setValues(String[] names, int[] colors){
        this.fieldColors = colors;
        this.fieldNames = names;
        this.fieldValues = new String[names.length];
        System.arraycopy( this.fieldNames, 0,  this.fieldValues, 0, this.fieldNames.length);
        this.fieldFlags = new int[colors.length];
        System.arraycopy( colors, 0,  this.fieldFlags, 0, colors.length);
    }

    private void resolveFieldIds(){
        if(stockInfo!= null){
            // The checks run in order and the first match wins, so a market passing several tests
            // gets the earliest list. A null stock, or a market matching none, gets
            // FIELDS_DEFAULT.
            if (MarketTypeUtils.isCode81(stockInfo.getMarket()) || MarketTypeUtils.isOptionOrSpread(stockInfo.getMarket())) {
                this.fieldIds = FIELDS_INDEX;
            } else if(MarketTypeUtils.isFuturesA(stockInfo.getMarket())){
                this.fieldIds = FIELDS_SPECIAL;
            }else if(MarketTypeUtils.isOneOf(stockInfo.getMarket(), new String[] { "64" })){
                this.fieldIds = FIELDS_FUND;
            }else if(MarketTypeUtils.isOneOf(stockInfo.getMarket(), new String[] { "106" })){
                this.fieldIds = FIELDS_OPTION;
            }else if(MarketTypeUtils.isFundA(stockInfo.getMarket())){
                this.fieldIds = FIELDS_HK;
            }else if(MarketTypeUtils.isSpecial176(stockInfo.getMarket())){
                this.fieldIds = FIELDS_SPECIAL;
            }else{
                this.fieldIds = FIELDS_DEFAULT;
            }
        }else {
            this.fieldIds = FIELDS_DEFAULT;
        }
    }

    public int[] getFieldIds(){
        return fieldIds;
    }

    public String[] getValues(){
        return fieldValues;
    }

    public String[] getNames(){
        return fieldNames;
    }

    public int[] getColors(){
        return fieldColors;
    }

    public void updateFromSnapshot(CurveLineCollection data){
        if(data != null){
            // Every branch of resolveFieldIds sets fieldIds, so it is set here. A null snapshot
            // leaves all the arrays as they were.
            for(int i=0;i<fieldIds.length;i++){
                ColorTextItem item = fetchField(data,fieldIds[i]);
                fieldColors[i] = item.getValueColor();
                fieldValues[i] = orDash( item.getLabel());
                fieldFlags[i] = item.getLabelColor();
                fieldNames[i] = orDash( item.getValue());
            }
        }

    }

    private ColorTextItem fetchField(CurveLineCollection data, int fieldId) {
        ColorTextItem item = data.getLine(fieldId);
        if(item == null){
            // A missing line becomes an item with "--" for both texts and the transformed color of
            // -1 for both colors.
            int color = HexinUtils.getTransformedColor(-1,HexinApplication.getHxApplication());
            item = new ColorTextItem("--",color,"--",color);
        }
        return item;
    }

    private String orDash(String value){
        // A null text shows as "--", the same placeholder initDefaults uses.
        return value == null ? "--" : value;
    }
}
