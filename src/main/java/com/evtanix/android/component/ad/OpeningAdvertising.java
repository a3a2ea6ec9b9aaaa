/*
 * Picks an opening ad to show and keeps the ad images cached in a folder under the app cache
 * directory. Both public paths first read the "kaiping" ad list through HxAdManager and parse it
 * into mOpenAdListModel. getOpeningPic keeps the ads whose time window holds now and whose image
 * loads from that folder, then picks one, steering away from the id it saved in shared preferences
 * on the previous pick. requestAdListPic starts downloads for images not yet on disk and counts
 * them in mDownCount. When that count drops to zero, or at once when nothing is downloaded, every
 * registered listener is told; after downloads, stale files are also pruned at most once a day.
 */
package com.evtanix.android.component.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.evtanix.android.service.update.EQSiteInfoBean;
import com.evtanix.middleware.cache.BitmapCacheManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.DownloadListener2;
import unnamed.DownloadManager;
import unnamed.HardwareConfigManager;
import unnamed.SharedPrefs;

public class OpeningAdvertising {

    private static final String TAG = "OpeningAdvertising";
    /**
     * Static, so each new instance replaces the context that all instances use.
     */
    private static Context mContext;
    private static final String START_TIME = "starttime";
    private static final String FOLDER = "adimages";
    private static final String TITLE = "jumptitle";
    private static final String END_TIEM = "endtime";
    private static final String IMG_URL = "imgurl";
    private static final String SHOW_AD_TIME = "showtime";
    private static final String JUMP_URL = "jumpurl";

    private static final int REQUEST_ERROR = 1;
    private static final int REQUEST_SUCCESS = 0;
    public static final String AD_REFRESH_TIME = "ad_refresh_time";
    public static final String AD_FLAG = "ad_flag";
    private static final int MAX_TIME = 8;
    private static final int MIN_TIME = 3;

    /**
     * Appended to the statistics URL with the ad id in both %s id slots, then the app version and
     * the Android release; the no-prefix form is used when the URL already ends with '?'.
     */
    private static final String KPTJ_STR = "?id=adm_kaiping_%s&ld=mobile&fid=adm_%s,adm_all&client_userid=&platform=gphone&app_ver=%s&operator=android%s&adsize=";
    private static final String KPTJ_STR_WITHOUT_PREFIX = "id=adm_kaiping_%s&ld=mobile&fid=adm_%s,adm_all&client_userid=&platform=gphone&app_ver=%s&operator=android%s&adsize=";

    private OpenAdListModel mOpenAdListModel = new OpenAdListModel();
    private Bitmap mBitMap;
    private List<AdLoadFinishLister> adLoadFinishLister = new ArrayList<>();
    private MyOnNotifyDownloadListener notifyDownloadListener;
    /**
     * Downloads still pending in the current batch; buildEQSiteInfoBean resets it to zero and adds
     * one per download, and each listener callback takes one off.
     */
    private int mDownCount = 0;
    private String filePath;

    public static final int OPEND_AD = 1;

    public OpeningAdvertising(Context context) {
        mContext = context;
        // Ends with a separator, so file names can be appended by plain string concatenation.
        filePath = mContext.getCacheDir() + File.separator + FOLDER + File.separator;
        File fileDir = new File(filePath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
    }


    public ShowOpenAdDataModel getOpeningPic() {
        AppLog.logInfo("AM_ADS", TAG + " getOpeningPic");
        ShowOpenAdDataModel retModel = new ShowOpenAdDataModel();
        // A null list leaves the model as the last parse left it, because parseOpenAdListData only
        // resets it for non-null data.
        JSONObject openAdListData = getOpenAdListData();
        parseOpenAdListData(openAdListData);

        if (mOpenAdListModel != null && mOpenAdListModel.adItems != null) {
            ArrayList<ShowOpenAdDataModel> adList = getValidOpenAdList();
            if (adList != null && adList.size() >= 1) {
                if (adList.size() == 1) {
                    retModel = adList.get(0);
                    saveLastShowOpenAdId(retModel.adId);
                } else {
                    // Two-item lists keep HashMap iteration order, and the loop below still takes
                    // the one not shown last.
                    if (adList.size() > 2) {
                        adList = breakArrayListOrder(adList);
                    }
                    // Prefer an ad other than the one shown last time
                    int last = getLastShowOpenAdId();
                    // Ad ids come from distinct map keys, so with two or more ads at most one
                    // matches the last id and another is always picked; with no valid ad the empty
                    // model, with a null picture and showAdTime -1, is returned.
                    for (ShowOpenAdDataModel openAdDataModel : adList) {
                        if (openAdDataModel.adId != last) {
                            retModel = openAdDataModel;
                            saveLastShowOpenAdId(retModel.adId);
                            break;
                        }
                    }
                }
            }
        }
        return retModel;
    }

    /**
     * Returns the list in random order; lists of two or fewer items are returned unchanged.
     */
    private ArrayList<ShowOpenAdDataModel> breakArrayListOrder(ArrayList<ShowOpenAdDataModel> oldList) {
        // Empties the list it is given, so callers must use the returned list instead.
        if (oldList == null || oldList.size() <= 2) {
            return oldList;
        } else {
            int count = oldList.size();
            ArrayList<ShowOpenAdDataModel> newList = new ArrayList<>();
            Random random = new Random();
            while (!oldList.isEmpty()) {
                // Draws from the items still left; for example, with 4 items the first draw is in
                // 0..3, the next in 0..2, and so on until none are left.
                int loc = random.nextInt(count);
                newList.add(oldList.get(loc));
                oldList.remove(loc);
                count--;
            }
            return newList;
        }
    }

    private int getLastShowOpenAdId() {
        return SharedPrefs.getInt(mContext, "_sp_bannerad", "sp_openad_lastshow_id", -1);
    }

    private void saveLastShowOpenAdId(int id) {
        SharedPrefs.putInt(mContext, "_sp_bannerad", "sp_openad_lastshow_id", id);
    }

    private ArrayList<ShowOpenAdDataModel> getValidOpenAdList() {
        AppLog.logInfo("AM_ADS", TAG + " getValidOpenAdList");
        ArrayList<ShowOpenAdDataModel> list = new ArrayList<>();
        if (mOpenAdListModel != null && mOpenAdListModel.adItems != null) {
            Long currentTime = System.currentTimeMillis();
            // Keys are ad ids as strings, and HashMap gives them in no fixed order.
            Set set = mOpenAdListModel.adItems.keySet();
            for (Object key : set) {
                OpenAdItem openAdItem = mOpenAdListModel.adItems.get(key);
                if (openAdItem != null) {
                    ShowOpenAdDataModel openAdDataModel = new ShowOpenAdDataModel();
                    if (isInTimeRange(currentTime, openAdItem)) {
                        // Ads whose image is not yet in the cache folder are left out, even while
                        // inside their time window.
                        mBitMap = getOpenAdBitmap(openAdItem.picFileName);
                        if (mBitMap != null) {
                            final File file = new File(filePath + openAdItem.picFileName);
                            if (file.exists()) {
                                // Refreshing the file time keeps a shown image from being pruned,
                                // since deleteInvalidPic deletes by age of last modification.
                                file.setLastModified(System.currentTimeMillis());
                            }
                            openAdDataModel.showAdPic = mBitMap;
                            mBitMap = null;
                            openAdDataModel.showAdTime = getAdShowTime(openAdItem.showTime);
                            openAdDataModel.statisticUrl = getAdStatisticsUrl(openAdItem.adId);
                            openAdDataModel.adId = openAdItem.adId;
                            openAdDataModel.jumpUrl = openAdItem.jumpUrl;
                            openAdDataModel.title = openAdItem.title;
                            list.add(openAdDataModel);
                        }
                    }
                }
            }
        }
        return list;
    }

    private boolean isInTimeRange(long currentTime, OpenAdItem item) {
        try {
            // Start and end are seconds and now is milliseconds, so both are scaled by 1000; for
            // example, start "1700000000" becomes 1700000000000 ms. Both ends are inclusive. A
            // missing value (optString gives "") or other non-numeric text makes the ad count as
            // out of range.
            return currentTime >= Long.valueOf(item.startTime) * 1000 && currentTime <= Long.valueOf(item.endTime) * 1000;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private String getAdStatisticsUrl(int adId) {
        if (mOpenAdListModel != null && mOpenAdListModel.statisticUrl != null) {
            String statisticUrl = mOpenAdListModel.statisticUrl;
            int start = statisticUrl.lastIndexOf("?");
            int len = statisticUrl.length();
            if (start != len - 1) {
                statisticUrl += String.format(KPTJ_STR, adId, adId, HardwareConfigManager.appletVersion, Build.VERSION.RELEASE);
            } else {
                statisticUrl += String.format(KPTJ_STR_WITHOUT_PREFIX, adId, adId, HardwareConfigManager.appletVersion, Build.VERSION.RELEASE);
            }
            return statisticUrl;
        }
        // No statistics URL was set by the last parse.
        return null;
    }

    private Bitmap getOpenAdBitmap(String picName) {
        String imgUrl = filePath + picName;
        return BitmapCacheManager.getInstance().getBitmap(imgUrl);
    }

    private JSONObject getOpenAdListData() {
        // The list is a JSON object keyed by ad id, each value holding the fields named by the key
        // constants.
        return HxAdManager.parseAdListData(mContext, "kaiping");
    }

    private void parseOpenAdListData(JSONObject openAdListData) {
        AppLog.logInfo("AM_ADS", TAG + " parseOpenAdListData openAdListData=" + openAdListData);
        if (openAdListData != null) {
            // Clearing first means ads that are no longer in the list are dropped instead of
            // lingering from an earlier parse.
            mOpenAdListModel.reset();
            mOpenAdListModel.statisticUrl = HxAdManager.getAdShowUrl(mContext);
            Iterator iterator = openAdListData.keys();
            while (iterator.hasNext()) {
                OpenAdItem openAdItem = new OpenAdItem();
                String adId = (String) iterator.next();
                try {
                    JSONObject jsonObject = (JSONObject) openAdListData.get(adId);
                    openAdItem.adId = Integer.valueOf(adId);
                    openAdItem.endTime = jsonObject.optString(END_TIEM);
                    openAdItem.imgUrl = jsonObject.optString(IMG_URL);
                    // optInt gives 0 when showtime is missing, which getAdShowTime later raises to
                    // MIN_TIME.
                    openAdItem.showTime = jsonObject.optInt(SHOW_AD_TIME);
                    openAdItem.startTime = jsonObject.optString(START_TIME);
                    openAdItem.jumpUrl = jsonObject.optString(JUMP_URL);
                    openAdItem.title = jsonObject.optString(TITLE);
                    // The image is stored and looked up by this file name alone, so two ads whose
                    // URLs end in the same name share one file.
                    openAdItem.picFileName = analysisUrl(openAdItem.imgUrl);
                    mOpenAdListModel.addItem(adId, openAdItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String analysisUrl(String imgUrl) {
        String[] urlStrings = imgUrl.split("/");
        String picFileName = null;
        for (int i = urlStrings.length - 1; i >= 0; i--) {
            if (!"".equals(urlStrings[i])) {
                picFileName = urlStrings[i];
                break;
            }
        }
        return picFileName;
    }


    /**
     * Parses the opening ad list and downloads the images that are not cached yet.
     */
    public void requestAdListPic() {
        // Listeners get REQUEST_ERROR here only when there is nothing to download; otherwise they
        // are notified later from the download callbacks.
        AppLog.logInfo("AM_ADS", TAG + " request adList pic");
        JSONObject openAdListData = getOpenAdListData();
        parseOpenAdListData(openAdListData);
        if (!mOpenAdListModel.adItems.isEmpty()) {
            HashMap<String, String> needRequestImgs = getNeedRequestImgs(mOpenAdListModel.adItems);
            if (!needRequestImgs.isEmpty()) {
                buildEQSiteInfoBean(needRequestImgs);
                // Returning early leaves notification to MyOnNotifyDownloadListener once every
                // started download has ended.
                return;
            }
        }
        notifyAdPicLoadFinish(REQUEST_ERROR);
    }

    private void deleteInvalidPic(File imgFileFolder, final long deleteTime) {
        if (imgFileFolder.exists()) {
            File[] files = imgFileFolder.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    long fileLastModify = file.lastModified();
                    // deleteTime is an age in milliseconds, compared with each file's
                    // last-modified time.
                    if (System.currentTimeMillis() - fileLastModify > deleteTime) {
                        file.delete();
                    }
                }
            }
            // Records the prune time that notifyAdPicLoadFinish checks, but only when the folder
            // exists.
            SharedPrefs.putLong(mContext, "_sp_openingad_data", "sp_delete_ad_img_time", System.currentTimeMillis());
        }
    }

    private void buildEQSiteInfoBean(HashMap<String, String> imgUrls) {
        AppLog.logInfo("AM_ADS", TAG + " start to load adPic");
        if (imgUrls != null && !imgUrls.isEmpty()) {
            Set<String> keys = imgUrls.keySet();
            // Reset per batch so counts from an earlier request do not carry over.
            mDownCount = 0;
            for (String key : keys) {
                String url = imgUrls.get(key);
                EQSiteInfoBean data = new EQSiteInfoBean();
                data.setFilePath(filePath);
                data.setSiteUrl(url);
                // Saved under the key, which is the file name from getNeedRequestImgs, so
                // getNeedRequestImgs and getOpenAdBitmap find it on later calls.
                data.setFileName(key);
                mDownCount++;
                downloadFiles(data);
            }
        }
    }

    protected void downloadFiles(EQSiteInfoBean data) {
        // One listener is built on first use and shared by every download from this instance.
        if (notifyDownloadListener == null) {
            notifyDownloadListener = new MyOnNotifyDownloadListener();
        }
        DownloadManager.getInstance().startDownload(data, notifyDownloadListener);
    }


    /**
     * Finish and error both count one download off and both report REQUEST_SUCCESS, so a batch
     * with failed downloads still prunes old files and notifies listeners.
     */
    public class MyOnNotifyDownloadListener implements DownloadListener2 {

        @Override
        public void onNotifyProgress(String formatCurrentLong, boolean stoped,
                                     long currentLong, long totalLong) {
        }

        @Override
        public void onNotifyStoped(boolean stoped) {
        }

        @Override
        public void onNotifyfinish(EQSiteInfoBean SiteBean) {
            mDownCount--;
            // Fires once the last pending download of the batch ends, whether by finishing or by
            // error.
            if (mDownCount <= 0) {
                notifyAdPicLoadFinish(REQUEST_SUCCESS);
            }
        }

        @Override
        public void onNotifyDownLoadError(int pID, EQSiteInfoBean siteInfoBean) {
            mDownCount--;
            if (mDownCount <= 0) {
                notifyAdPicLoadFinish(REQUEST_SUCCESS);
            }
        }
    }

    /**
     * Maps file name to image URL for each ad whose file is not on disk; items with a null file
     * name are skipped.
     */
    private HashMap<String, String> getNeedRequestImgs(HashMap<String, OpenAdItem> openAdItems) {
        HashMap<String, String> needRequestImgs = new HashMap<String, String>();
        if (openAdItems != null && !openAdItems.isEmpty()) {
            Set<String> keys = openAdItems.keySet();
            for (String key : keys) {
                OpenAdItem item = openAdItems.get(key);
                if (item != null && item.picFileName != null) {
                    final File file = new File(filePath, item.picFileName);
                    if (!file.exists()) {
                        // Keyed by file name, so ads sharing an image name lead to a single
                        // download.
                        needRequestImgs.put(openAdItems.get(key).picFileName, openAdItems.get(key).imgUrl);
                    }
                }
            }
        }
        return needRequestImgs;
    }

    /**
     * Null is ignored, and the same listener added twice is called twice.
     */
    public void addListener(AdLoadFinishLister lister) {
        if (lister != null) {
            adLoadFinishLister.add(lister);
        }
    }

    public void clearListener() {
        AppLog.logInfo("AM_ADS", TAG + " clearListener");
        if (adLoadFinishLister != null) {
            adLoadFinishLister.clear();
        }
    }

    public interface AdLoadFinishLister {
        void loadFinish();
    }

    /**
     * The code decides only whether old files are pruned; every listener is called on both paths.
     */
    private void notifyAdPicLoadFinish(int code) {
        if (code == REQUEST_SUCCESS && !mOpenAdListModel.adItems.isEmpty()) {
            // Clean up old cached images at most once a day
            long deleteTime = SharedPrefs.getLong(mContext, "_sp_openingad_data", "sp_delete_ad_img_time");
            // 86400000 ms is 24 hours, so the folder is swept at most once a day.
            if (System.currentTimeMillis() - deleteTime > 86400000L) {
                File fileFolder = new File(filePath);
                // Files untouched for longer than KEEP_IMG_PERIOD ms are removed, which spares
                // images refreshed by getValidOpenAdList.
                deleteInvalidPic(fileFolder, HxAdManager.KEEP_IMG_PERIOD);
            }
        }

        if (!adLoadFinishLister.isEmpty()) {
            for (AdLoadFinishLister lister : adLoadFinishLister) {
                lister.loadFinish();
            }
        }

    }

    /**
     * Clamps the show time to [MIN_TIME, MAX_TIME]; -1 is passed through unchanged.
     */
    private int getAdShowTime(int showTime) {
        // Clamps between 3 and 8, so 0 becomes 3, 5 stays 5 and 12 becomes 8.
        if (showTime != -1) {
            return showTime < MIN_TIME ? MIN_TIME : showTime > MAX_TIME ? MAX_TIME : showTime;
        }
        return showTime;
    }

    /**
     * startTime and endTime hold epoch seconds as text, parsed only in isInTimeRange.
     */
    class OpenAdItem {
        int adId;
        String startTime;
        String endTime;
        String imgUrl;
        int showTime;
        String jumpUrl;
        String title;
        String picFileName;
    }

    /**
     * Holds the result of the latest parse: ads keyed by id string, and the base statistics URL
     * from HxAdManager.
     */
    class OpenAdListModel {
        HashMap<String, OpenAdItem> adItems = new HashMap<String, OpenAdItem>();
        String statisticUrl;

        public void addItem(String addId, OpenAdItem item) {
            adItems.put(addId, item);
        }

        public void reset() {
            statisticUrl = null;
            adItems.clear();
        }
    }

    /**
     * What getOpeningPic returns; the default -1 show time and null picture mark that no ad was
     * chosen.
     */
    public class ShowOpenAdDataModel {

        public Bitmap showAdPic;
        public int showAdTime = -1;
        public String statisticUrl;
        public String jumpUrl;
        public String title;
        public int adId;

        @Override
        public String toString() {
            return "ShowOpenAdDataModel{" +
                    "showAdPic=" + showAdPic +
                    ", showAdTime=" + showAdTime +
                    ", statisticUrl='" + statisticUrl + '\'' +
                    ", jumpUrl='" + jumpUrl + '\'' +
                    ", title='" + title + '\'' +
                    ", adId=" + adId +
                    '}';
        }
    }
}
