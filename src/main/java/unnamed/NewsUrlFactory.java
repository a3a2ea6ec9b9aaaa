/*
 * Chooses how news list URLs are built for a quote. create maps a source id, and sometimes the
 * quote's code, to a builder subclass and a market prefix. Each builder formats a string resource
 * template with the prefix, a transformed code and a page number. Callers go through getUrl, which
 * can use a no-trade template instead of the builder's own buildUrl. The builders share public
 * fields, and several buildUrl overrides reload urlTemplate on every call.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;

import java.net.URLEncoder;

public class NewsUrlFactory {
    
    /**
     * 获取新闻地址builder
     * @return builder
     */
    public NewsUrlBuilder create(Context context, String sourceId, EQBasicStockInfo stockInfo) {
        // A null id becomes empty so the switch does not throw; it then falls to the default
        // branch with prefix "hs".
        if(sourceId==null) sourceId="";
        String marketPrefix="hs";
        // Ids that pick a dedicated builder return at once with prefix "vl", so only the
        // prefix-only ids reach the special symbol check below; for example, id "16" with code
        // "@GC0Y" yields an OverseasNewsUrlBuilder.
        switch(sourceId){
        case "97":
        case "98":
        case "100":
            marketPrefix="wh";
            break;
        case "65":
        case "66":
        case "67":
            return new ZhongtaiNewsUrlBuilder(context, stockInfo, "vl");
        case "41":
            return new TjNewsUrlBuilder(context, stockInfo, "vl");
        case "217":
        case "92":
        case "219":
            return new OverseasNewsUrlBuilder(context, stockInfo, "vl");
        case "81":
            return new MetalNewsUrlBuilder(context, stockInfo, "vl");
        case "176":
        case "88":
        case "216":
            marketPrefix="qqzs";
            break;
        case "16":
        case "32":
        default:
            break;
        }
        if(stockInfo!=null&&isSpecialSymbol(stockInfo.getCode())){
            return new OverseasNewsUrlBuilder(context, stockInfo, "vl");
        }
        return new DefaultNewsUrlBuilder(context, stockInfo, marketPrefix);
    }

    /**
     * Exact, case-sensitive match of the trimmed code against eleven fixed codes; a null or empty
     * code gives false.
     */
    public boolean isSpecialSymbol(String code) {
        if (!TextUtils.isEmpty(code)) {
            code = code.trim();
            if (code.equals("@CL0Y")) {
                return true;
            }
            else if (code.equals("@GC0Y")) {
                return true;
            }
            else if (code.equals("@HG0Y")) {
                return true;
            }
            else if (code.equals("@SI0Y")) {
                return true;
            }
            else if (code.equals("BO0Y")) {
                return true;
            }
            else if (code.equals("C0Y")) {
                return true;
            }
            else if (code.equals("S0Y")) {
                return true;
            }
            else if (code.equals("SM0Y")) {
                return true;
            }
            else if (code.equals("TT0Y")) {
                return true;
            }
            else if (code.equals("W0Y")) {
                return true;
            }
            else if (code.equals("YO0Y")) {
                return true;
            }
        }
        return false;
    }
    /**
     * Returns the input unchanged when either argument is null; otherwise it removes every ASCII
     * digit, so "RB2110" becomes "RB". initch matters only for the null check.
     */
    private String stripDigits(String string, String initch){
        if(string == null || initch == null)
            return string;
        String digitReg = "[0-9]";
        return string.replaceAll(digitReg, "");
    }

    public class DefaultNewsUrlBuilder extends NewsUrlBuilder {
        public DefaultNewsUrlBuilder(Context context, EQBasicStockInfo stockInfo,String marketPrefix) {
            // The template is fixed here from the market, and the subclasses inherit it through
            // this constructor; the isFundC template takes one argument and the other template
            // takes three.
            if(stockInfo!=null&&MarketTypeUtils.isFundC(stockInfo.getMarket())) urlTemplate=ResourceUrlManager.getStringByIdStatic(R.string.zhongtai_qihuo_news_url);
            else urlTemplate=ResourceUrlManager.getStringByIdStatic(R.string.gz_qihuo_news_url);
            this.stockInfo=stockInfo;
            fileExtension = ".json";
            this.marketPrefix=marketPrefix;
            dataProvider=new JsonNewsProcessor();
        }
        @Override
        public String buildUrl(String page) {
            if (stockInfo != null) {
                // For markets passing isFundC, the code and page are joined with ^ and
                // URL-encoded, so code IF2106 with page 1 gives code%3DIF2106%5Epage%3D1;
                // otherwise the prefix, the raw code and the page fill the template.
                if(MarketTypeUtils.isFundC(stockInfo.getMarket()))
                    return String.format(urlTemplate, URLEncoder.encode("code=" + stockInfo.getCode() + "^page=" + page));
                else return String.format(urlTemplate, marketPrefix, stockInfo.getCode(), page);
            }
            // A missing quote yields null instead of a URL.
            return null;
        }
    }
    
    public class ZhongtaiNewsUrlBuilder extends DefaultNewsUrlBuilder{

        public ZhongtaiNewsUrlBuilder(Context context, EQBasicStockInfo stockInfo,
                String marketPrefix) {
            super(context, stockInfo, marketPrefix);
        }
        @Override
        public String buildUrl(String page) {
            // The template is reloaded on each call, so a template set by buildNoTradeUrl does not
            // carry over here.
            if(stockInfo!=null&&MarketTypeUtils.isFundC(stockInfo.getMarket())) {
                urlTemplate=ResourceUrlManager.getStringByIdStatic(R.string.zhongtai_qihuo_news_url);
                return String.format(urlTemplate, URLEncoder.encode("code=" + stockInfo.getCode() + "^page=" + page));
            }
            urlTemplate=ResourceUrlManager.getStringByIdStatic(R.string.gz_qihuo_news_url);
            if (stockInfo != null && stockInfo.getCode() != null) {
                // For example, "rb2110" is upper-cased to "RB2110", stripped to "RB" and sent as
                // "VIRB".
                String code = stockInfo.getCode().toUpperCase();
                code =  "VI" + stripDigits(code, "");
                return String.format(urlTemplate, marketPrefix, code, page);
            }
            return null;
        }
        
    }
    public class TjNewsUrlBuilder extends DefaultNewsUrlBuilder {
        public TjNewsUrlBuilder(Context context, EQBasicStockInfo stockInfo,
                                String marketPrefix) {
            super(context, stockInfo, marketPrefix);
        }
        @Override
        public String buildUrl(String page) {
            if (stockInfo != null && stockInfo.getCode() != null) {
                // Every "TJ" is removed before the digits are stripped, so "TJAG2106" becomes
                // "VIAG"; the template used is the one set in the constructor.
                String code = stockInfo.getCode().toUpperCase();
                // 天津代码处理
                code = code.replace("TJ","");
                code = "VI" + stripDigits(code, "");
                return String.format(urlTemplate, marketPrefix, code, page);
            }
            return null;
        }
    }
    public class OverseasNewsUrlBuilder extends DefaultNewsUrlBuilder{
        public OverseasNewsUrlBuilder(Context context, EQBasicStockInfo stockInfo,String marketPrefix) {
            super(context, stockInfo, marketPrefix);
        }
        @Override
        public String buildUrl(String page) {
            if (stockInfo != null && stockInfo.getCode() != null) {
                // This template takes only the code and the page; marketPrefix is unused, and the
                // code is passed as stored, without upper-casing.
                urlTemplate=ResourceUrlManager.getStringByIdStatic(R.string.waipan_gwqihuo_news_url);
                return String.format(urlTemplate, stockInfo.getCode(), page);
            }
            return null;
        }
    }
    public class MetalNewsUrlBuilder extends DefaultNewsUrlBuilder{
        public MetalNewsUrlBuilder(Context context, EQBasicStockInfo stockInfo, String marketPrefix){
            super(context, stockInfo, marketPrefix);
        }
        @Override
        public String buildUrl(String page) {
            if (stockInfo != null && stockInfo.getCode() != null) {
                String symbol = stockInfo.getCode().toUpperCase();
                String code = "AG";
                boolean isTD = false;
                // The checks run in the order AG, AU, PD, PT, and the first substring found wins;
                // if none is found the code stays "AG". Only AG in a market passing isCode81
                // becomes "AGTD", without the VI prefix.
                if(symbol.contains("AG")){
                    if(MarketTypeUtils.isCode81(stockInfo.getMarket())){
                        code="AGTD";
                        isTD = true;
                    }
                }
                else if(symbol.contains("AU")) code="AU";
                else if(symbol.contains("PD")) code="PD";
                else if(symbol.contains("PT")) code = "PT";
                
                // 非TD品种加上"VI"前缀
                String query = "VI" + code;
                if(!isTD)
                    code = query;
                
                // For markets passing isCode81, runtime modes 28 and 29 switch to templates that
                // take only the page, so the code computed above is dropped.
                if(MarketTypeUtils.isCode81(stockInfo.getMarket())){
                    if(RuntimeModeUtil.getMode()==28){
                        return String.format(ResourceUrlManager.getStringByIdStatic(R.string.hs_gg_jiepan_url), page);
                    }else if(RuntimeModeUtil.getMode()==29){
                        return String.format(ResourceUrlManager.getStringByIdStatic(R.string.hs_gg_jingping_url), page);
                    }
                }
                    
                return String.format(urlTemplate, marketPrefix, code, page);
            }
            return null;
        }

    }
    abstract public class NewsUrlBuilder {
        /**
         * These public fields are set by the DefaultNewsUrlBuilder constructor and read by the
         * buildUrl overrides.
         */
        public String urlTemplate;
        public String fileExtension;
        public NewsStruct dataProvider;
        public EQBasicStockInfo stockInfo;
        public String marketPrefix;
        public abstract String buildUrl(String page);
        // 无交易模式下的资讯url
        public String buildNoTradeUrl(String page){
            // This overwrites the shared urlTemplate and fileExtension; DefaultNewsUrlBuilder and
            // TjNewsUrlBuilder read urlTemplate in buildUrl without reloading it.
            urlTemplate=ResourceUrlManager.getStringByIdStatic(R.string.zixun_fenshi_url_no_trade);
            fileExtension = ".json";
            return String.format(urlTemplate, page);
        }
        
        public String getUrl(String page){
            // The no-trade URL is used only when the version check passes, a quote exists and its
            // market does not pass isFundA; otherwise the subclass builds the URL.
            if(VersionControl.isSourceIdAllowed()&&stockInfo!=null && !MarketTypeUtils.isFundA(stockInfo.getMarket())){
                return buildNoTradeUrl(page);
            }
            return buildUrl(page);
        }
    }
}
