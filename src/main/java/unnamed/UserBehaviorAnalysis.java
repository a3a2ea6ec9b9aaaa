package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.plat.android.HexinApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class UserBehaviorAnalysis implements DataReceiver {
    public static final int[] filteredActionIds = new int[]{2203, 2240, 2682, 2604, 2683, 2605, 2698};
    public boolean realtimeMode = false;
    private int period = 5;
    private static String separator;
    private final Runnable uploadRunnable = new Runnable() {
        @Override
        public void run() {
            UserBehaviorAnalysis.this.flushRecords(false);
        }
    };
    private ScheduledFuture<?> uploadTask;
    private final ConcurrentHashMap<String, CopyOnWriteArrayList<UserBehaviorAnalysis.BehaviorRecord>> netTimeoutRecords = new ConcurrentHashMap();
    private final ConcurrentHashMap<String, CopyOnWriteArrayList<UserBehaviorAnalysis.BehaviorRecord>> connectRecords = new ConcurrentHashMap();
    private Context context;

    public UserBehaviorAnalysis() {
        separator = generateSeparator();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public synchronized void reset(boolean flush) {
        this.cancelUpload();
        if (this.getPeriod() < 0) {
            this.realtimeMode = false;
        }

        if (flush) {
            synchronized (this.netTimeoutRecords) {
                this.netTimeoutRecords.clear();
            }
        }

    }

    private void sendBytes(byte[] bytes) {
        MiddlewareProxy.request(2200, 65280, 1179650, bytes, 0, bytes.length, true, true, false, 1);
    }

    private void sendData(String content, String userName) {
        AppLog.debug("UserBehaviorAnalysis", "发送埋点");
        if (!TextUtils.isEmpty(content)) {
            byte[] contents = content.getBytes(StandardCharsets.UTF_8);
            AppLog.print("UserBehaviorAnalysis", "send username=" + userName + ", data " + content + ", length=" + contents.length);
            this.sendBytes(contents);
        }
    }

    public int getPeriod() {
        return this.period;
    }

    public void setPeriod(int period) {
        AppLog.info("UserBehaviorAnalysis", "setPeriod: " + period);
        this.period = Math.min(period, 300);
    }

    public void setUserGid(int userGid) {
        UserInfo curUserInfo = MiddlewareProxy.getUserInfo();
        if (null != curUserInfo) {
            curUserInfo.setUserGid(userGid);
        }
    }

    public void setFirstLogin(int firstLogin) {
        UserInfo curUserInfo = MiddlewareProxy.getUserInfo();
        if (null != curUserInfo) {
            curUserInfo.setFirstLogin(firstLogin);
        }

    }

    public synchronized void startUpload() {
        if (this.period == 0) {
            this.realtimeMode = true;
            this.cancelUpload();
        } else if (this.period > 0) {
            this.realtimeMode = false;
            this.scheduleUpload();
        }

    }

    private void scheduleUpload() {
        this.cancelUpload();
        this.uploadTask = ThreadPool.getScheduler().scheduleAtFixedRate(this.uploadRunnable, 0L, (long) (this.period * 1000), TimeUnit.MILLISECONDS);
    }

    private void cancelUpload() {
        if (null != this.uploadTask) {
            ThreadPool.cancel(this.uploadTask, true);
        }

    }

    public void flushRecords(boolean forceSave) {
        boolean hasConnected = this.isConnected();
        this.saveNetTimeoutRecords(forceSave, hasConnected);
        this.saveConnectRecords(forceSave, hasConnected);
    }

    private boolean isConnected() {
        boolean hasConnected;
        if (this.hasConnectedServerAndCanReceivePush()) {
            hasConnected = true;
        } else {
            hasConnected = false;
        }

        return hasConnected;
    }

    private void saveConnectRecords(boolean forceSave, boolean hasConnected) {
        String userName;
        Iterator userIterator;
        Iterator recordIterator;
        CopyOnWriteArrayList behaviorRecords;
        if (hasConnected) {
            this.sendFilesInfoToCbas("saveConnectInfo.txt");
            synchronized (this.connectRecords) {
            if (this.connectRecords.size() > 0) {
                StringBuffer sb = null;
                userIterator = this.connectRecords.keySet().iterator();

                while (userIterator.hasNext()) {
                    userName = (String) userIterator.next();
                    sb = new StringBuffer();
                    behaviorRecords = this.connectRecords.get(userName);
                    if (behaviorRecords != null) {
                        for (int i = 0; i < behaviorRecords.size(); ++i) {
                            if (((UserBehaviorAnalysis.BehaviorRecord) behaviorRecords.get(i)).content != null) {
                                sb.append(((UserBehaviorAnalysis.BehaviorRecord) behaviorRecords.get(i)).content);
                            }
                        }

                        this.sendRecordsInChunks(sb.toString(), userName, true);
                    }
                }

                this.connectRecords.clear();
            }
            }
        }

        if (!hasConnected && forceSave) {
            synchronized (this.connectRecords) {
            if (this.connectRecords.size() > 0) {
                userIterator = this.connectRecords.keySet().iterator();

                while (userIterator.hasNext()) {
                    userName = (String) userIterator.next();
                    behaviorRecords = this.connectRecords.get(userName);
                    if (behaviorRecords != null) {
                        recordIterator = behaviorRecords.iterator();

                        while (recordIterator.hasNext()) {
                            UserBehaviorAnalysis.BehaviorRecord behaviorRecord = (UserBehaviorAnalysis.BehaviorRecord) recordIterator.next();
                            this.appendToFile(userName, "saveConnectInfo.txt", behaviorRecord.content);
                        }
                    }
                }

                this.connectRecords.clear();
            }
            }
        }

    }

    public void saveNetTimeoutRecords(boolean forceSave, boolean hasConnected) {
        String userName;
        Iterator userIterator;
        Iterator recordIterator;
        CopyOnWriteArrayList behaviorRecords;
        StringBuffer sb;
        if (hasConnected) {
            this.sendFilesInfoToCbas("saveNetTimeout.txt");
            synchronized (this.netTimeoutRecords) {
                if (this.netTimeoutRecords.size() > 0) {
                    userIterator = this.netTimeoutRecords.keySet().iterator();

                    while (userIterator.hasNext()) {
                        userName = (String) userIterator.next();
                        behaviorRecords = this.netTimeoutRecords.get(userName);
                        if (behaviorRecords != null) {
                            sb = new StringBuffer();

                            for (int i = 0; i < behaviorRecords.size(); ++i) {
                                if (((UserBehaviorAnalysis.BehaviorRecord) behaviorRecords.get(i)).content != null) {
                                    sb.append(((UserBehaviorAnalysis.BehaviorRecord) behaviorRecords.get(i)).content);
                                }
                            }

                            this.sendData(sb.toString(), userName);
                        }
                    }

                    this.netTimeoutRecords.clear();
                }
            }
        }

        if (!hasConnected && forceSave) {
            AppLog.debug("UserBehaviorAnalysis", "保存至本地文件");
            synchronized (this.netTimeoutRecords) {
                if (this.netTimeoutRecords.size() > 0) {
                    userIterator = this.netTimeoutRecords.keySet().iterator();

                    while (userIterator.hasNext()) {
                        userName = (String) userIterator.next();
                        behaviorRecords = this.netTimeoutRecords.get(userName);
                        if (behaviorRecords != null) {
                            recordIterator = behaviorRecords.iterator();

                            while (recordIterator.hasNext()) {
                                UserBehaviorAnalysis.BehaviorRecord behaviorRecord = (UserBehaviorAnalysis.BehaviorRecord) recordIterator.next();
                                this.appendToFile(userName, "saveNetTimeout.txt", behaviorRecord.content);
                            }
                        }
                    }

                    this.netTimeoutRecords.clear();
                }
            }
        }

    }

    public void sendFilesInfoToCbas(String filename) {
        AppLog.debug("UserBehaviorAnalysis", "sendFilesInfoToCbas: " + filename);
        if (filename != null && !"".equals(filename)) {
            String content = this.readFileContent(filename);
            if (content != null && content.length() > 0) {
                String[] strs = content.split("userName=");
                if (strs != null && strs.length > 0) {
                    boolean isConnectInfo = "saveConnectInfo.txt".equals(filename);

                    for (int i = 0; i < strs.length; ++i) {
                        String str = strs[i];
                        if (str != null && str.length() > 0) {
                            StringBuffer sb = new StringBuffer();
                            int index = str.indexOf("&netinfos=");
                            if (index >= 0 && index < str.length()) {
                                String userName = str.substring(0, index);
                                if (userName != null && MiddlewareProxy.getUserInfo() != null && str.length() > userName.length() + "&netinfos=".length()) {
                                    sb.append(str.substring(userName.length() + "&netinfos=".length()));
                                    String data = sb.toString();
                                    this.sendRecordsInChunks(data, userName, isConnectInfo);
                                }
                            }
                        }
                    }

                    this.clearFileContent(filename);
                }
            }
        }

    }

    private void sendRecordsInChunks(String data, String userName, boolean isConnectInfo) {
        if (!TextUtils.isEmpty(data)) {
            if (isConnectInfo && data.length() > 512) {
                String[] strs = data.split(separator);
                if (strs != null && strs.length > 0) {
                    StringBuffer stringBuffer = new StringBuffer();
                    int num = strs.length;

                    for (int i = 0; i < num; ++i) {
                        stringBuffer.append(strs[i]).append(separator);
                        if (stringBuffer.length() >= 512) {
                            this.sendData(stringBuffer.toString(), userName);
                            stringBuffer.setLength(0);
                        } else if (i + 1 < num && strs[i + 1] != null && stringBuffer.length() + strs[i + 1].length() > 512) {
                            this.sendData(stringBuffer.toString(), userName);
                            stringBuffer.setLength(0);
                        }
                    }

                    if (stringBuffer.length() > 0) {
                        this.sendData(stringBuffer.toString(), userName);
                    }
                }
            } else {
                this.sendData(data, userName);
            }
        }

    }

    public String readFileContent(String filename) {
        FileInputStream fis = null;
        byte[] buf = new byte[1024];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] get = null;

        String result;
        try {
            File file = new File(this.context.getFilesDir() + File.separator + filename);
            if (file.exists()) {
                fis = this.context.openFileInput(filename);//文件读取操作
                if (fis != null) {
                    int len;
                    while ((len = fis.read(buf)) != -1) {
                        bos.write(buf, 0, len);
                    }
                }

                get = bos.toByteArray();
            }
        } catch (FileNotFoundException fileNotFoundException) {
            fileNotFoundException.printStackTrace();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        } finally {
            try {
                bos.close();
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException closeException) {
                closeException.printStackTrace();
            }

        }
        if (get != null) {
            result = new String(get);
        } else {
            result = null;
        }
        return result;
    }


    public void appendToFile(String userName, String filename, String content) {
        AppLog.debug("UserBehaviorAnalysis", "saveExcInfoToFile: filename: " + filename + " content: " + content);
        if (filename != null && filename.length() > 0 && content != null && content.length() > 0) {
            boolean append = true;
            byte[] buf = new byte[1024];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            FileInputStream fis = null;
            FileOutputStream fos = null;

            try {
                File file = new File(this.context.getFilesDir() + File.separator + filename);
                if (!file.exists()) {
                    file.createNewFile();
                }

                if (file.exists()) {
                    fis = this.context.openFileInput(filename);
                    if (fis != null) {
                        int len;
                        while ((len = fis.read(buf)) != -1) {
                            bos.write(buf, 0, len);
                        }
                    }

                    byte[] fileData = bos.toByteArray();
                    StringBuffer sb = new StringBuffer();
                    if (fileData != null && fileData.length > 0) {
                        boolean exist = false;
                        String dataStr = new String(fileData);
                        String[] strs = dataStr.split("userName=");
                        if (strs != null && strs.length > 0) {
                            int count = strs.length;

                            for (int i = 0; i < count; ++i) {
                                String str = strs[i];
                                if (str != null) {
                                    StringBuffer stringBuffer = new StringBuffer();
                                    int index = str.indexOf("&netinfos=");
                                    if (index >= 0 && index < str.length()) {
                                        String savedUserName = str.substring(0, index);
                                        if (savedUserName != null) {
                                            stringBuffer.append(str.substring(savedUserName.length()));
                                            if (savedUserName.equals(userName) && MiddlewareProxy.getUserInfo() != null) {
                                                exist = true;
                                                stringBuffer.append(content);
                                            }

                                            sb.append("userName=");
                                            sb.append(savedUserName);
                                            sb.append(stringBuffer.toString());
                                        }
                                    }
                                }
                            }

                            if (exist) {
                                append = false;
                            }
                        }
                    }

                    if (append && MiddlewareProxy.getUserInfo() != null) {
                        sb.append("userName=");
                        sb.append(userName);
                        sb.append("&netinfos=");
                        sb.append(content);
                    }

                    if ("saveConnectInfo.txt".equals(filename) && sb.length() + content.length() > 2097152) {
                        sb = new StringBuffer();
                        sb.append("userName=");
                        sb.append(userName);
                        sb.append("&netinfos=");
                        sb.append(content);
                    }

                    fos = this.context.openFileOutput(filename, 0);
                    String empty = "";
                    fos.write(empty.getBytes());
                    fos.write(sb.toString().getBytes());
                }
            } catch (FileNotFoundException fileNotFoundException) {
                fileNotFoundException.printStackTrace();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            } finally {
                try {
                    bos.close();
                    if (fis != null) {
                        fis.close();
                    }

                    if (null != fos) {
                        fos.close();
                    }
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }

            }

        }
    }

    private void saveOperation(String content) {
        if (this.period != -1) {
            UserInfo curUserInfo = MiddlewareProxy.getUserInfo();
            if (null != curUserInfo) {
                String userName = curUserInfo.getUserName();
                if (!TextUtils.isEmpty(userName)) {
                    Calendar c = Calendar.getInstance();
                    UserBehaviorAnalysis.BehaviorRecord behaviorRecord = new UserBehaviorAnalysis.BehaviorRecord(content, String.valueOf(c.getTimeInMillis()), userName);
                    boolean isInTime = false;
                    synchronized (this.netTimeoutRecords) {
                        CopyOnWriteArrayList obj;
                        if (this.realtimeMode) {
                            this.netTimeoutRecords.clear();
                        }

                        if (this.netTimeoutRecords.get(userName) != null) {
                            obj = new CopyOnWriteArrayList(this.netTimeoutRecords.get(userName));
                        } else {
                            obj = new CopyOnWriteArrayList();
                        }

                        obj.add(behaviorRecord);
                        this.netTimeoutRecords.put(userName, obj);
                        AppLog.info("UserBehaviorAnalysis", "UserName " + userName);
                        AppLog.verbose("UserBehaviorAnalysis", "saveOperation " + content);
                        isInTime = this.hasEnoughRecords(this.netTimeoutRecords);
                    }
                    if (this.realtimeMode || isInTime) {
                        AppLog.info("UserBehaviorAnalysis", "saveOperation isInTime " + this.realtimeMode);
                        this.saveNetTimeoutRecords(isInTime, this.isConnected());
                    }
                }
            }
        }
    }

    private boolean hasEnoughRecords(ConcurrentHashMap<String, CopyOnWriteArrayList<UserBehaviorAnalysis.BehaviorRecord>> records) {
        int count = 0;
        boolean enough;
        if (records != null && records.size() > 0) {
            ConcurrentHashMap record = new ConcurrentHashMap(records);
            Iterator data = record.keySet().iterator();

            label38:
            while (true) {
                String key;
                do {
                    if (!data.hasNext()) {
                        break label38;
                    }

                    key = (String) data.next();
                } while (record.get(key) == null);

                count += ((CopyOnWriteArrayList) record.get(key)).size();
            }
        }

        AppLog.debug("UserBehaviorAnalysis", "发送的数据条数: " + count);
        if (count >= 20) {
            enough = true;
        } else {
            enough = false;
        }

        return enough;
    }

    private boolean hasConnectedServerAndCanReceivePush() {
        ConnectionManager cm = CommunicationService.getInstance().getConnectionManager();
        boolean ret = false;
        if (cm.isConnected()) {
            ret = true;
        } else {
            cm.startConnect();
            ret = false;
        }

        return ret;
    }

    public static String generateSeparator() {
        char[] c = new char[]{'\u0001'};
        return new String(c);
    }

    public static long getSecondsSince2011() {
        SimpleDateFormat date = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date epoch = null;

        try {
            epoch = date.parse("01/01/2011 00:00:00");
            long epochMillis = epoch.getTime();
            long nowMillis = System.currentTimeMillis();
            long elapsedMillis = nowMillis - epochMillis;
            return elapsedMillis / 1000L;
        } catch (ParseException parseException) {
            parseException.printStackTrace();
            return 0L;
        }
    }

    public void recordBehavior(String behaviorObj, int actionType, long actionTime) {
        AppLog.debug("UserBehaviorAnalysis", "actionType:" + actionType);
        AppLog.debug("UserBehaviorAnalysis", "behaviorObj:" + behaviorObj);
        AppLog.debug("UserBehaviorAnalysis", "actionTime:" + actionTime);

        StringBuilder builder = new StringBuilder();
        builder.append(actionTime);
        builder.append('\t');
        int begin = builder.length();
        builder.append("tfug_");
        builder.append(behaviorObj);
        builder.append('\t');
        builder.append(actionType).append('\t');
        builder.append(separator);
        this.saveOperation(builder.toString());
        HandlerProvider handlerProvider = HandlerProvider.getInstance(HexinApplication.getHxApplication());
        Handler mHandler = handlerProvider.getHandler();
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.arg1 = 0;
            msg.obj = builder.toString().substring(begin);
            mHandler.sendMessage(msg);
        }

        String sessionId = null;
        if (CommunicationService.getInstance() != null && CommunicationService.getInstance().getConnectionManager() != null) {
            sessionId = CommunicationService.getInstance().getConnectionManager().getSessionId();
        }

        BuryPointSwitchStore.getInstance(this.context).saveRecord(actionTime, sessionId, behaviorObj, actionType);
    }

    public void recordCbas(int actionType, long actionTime, String cbasInfo) {
        AppLog.debug("UserBehaviorAnalysis", "cbasType:" + actionType);
        AppLog.debug("UserBehaviorAnalysis", "cbasInfo:" + cbasInfo);
        AppLog.debug("UserBehaviorAnalysis", "actionTime:" + actionTime);
        this.logCbasTable(this.formatCbasTable(cbasInfo), actionType, actionTime);
        StringBuilder builder = new StringBuilder();
        builder.append(actionTime);
        builder.append('\t');
        int begin = builder.length();
        builder.append(cbasInfo);
        builder.append('\t');
        builder.append(actionType).append('\t');
        builder.append(separator);
        this.saveOperation(builder.toString());
        HandlerProvider handlerProvider = HandlerProvider.getInstance(HexinApplication.getHxApplication());
        Handler mHandler = handlerProvider.getHandler();
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.arg1 = 0;
            msg.obj = builder.toString().substring(begin);
            mHandler.sendMessage(msg);
        }

        String sessionId = null;
        if (CommunicationService.getInstance() != null && CommunicationService.getInstance().getConnectionManager() != null) {
            sessionId = CommunicationService.getInstance().getConnectionManager().getSessionId();
        }

        BuryPointSwitchStore.getInstance(this.context).saveRecord(actionTime, sessionId, cbasInfo, actionType);
        AppPerformanceContext.addRecentMessage(builder.toString().substring(begin));
    }

    private void logCbasTable(String[] tableArray, int actionType, long actionTime) {
        AppLog.debug("UserBehaviorAnalysis", "actionType:" + actionType);
        AppLog.verbose("UserBehaviorAnalysis", "--divider--:" + tableArray[2]);
        AppLog.verbose("UserBehaviorAnalysis", "---title---:|" + tableArray[0]);
        AppLog.verbose("UserBehaviorAnalysis", "--divider--:|" + tableArray[2]);
        AppLog.verbose("UserBehaviorAnalysis", "behaviorObj:|" + tableArray[1]);
        AppLog.verbose("UserBehaviorAnalysis", "--divider--:" + tableArray[2]);
        AppLog.debug("UserBehaviorAnalysis", "actionTime:" + actionTime);
    }

    private String[] formatCbasTable(String cbasInfo) {
        String[] logCbasTable = HexinApplication.getHxApplication().getResources().getStringArray(R.array.cbas_log_title);
        cbasInfo = cbasInfo + "| ";
        String[] cbasInfoArray = cbasInfo.split("\\|");
        StringBuilder title = new StringBuilder();
        StringBuilder content = new StringBuilder();
        int maxlen = Math.min(logCbasTable.length, cbasInfoArray.length);

        int count;
        for (count = 0; count < maxlen; ++count) {
            if (logCbasTable[count].length() < cbasInfoArray[count].length()) {
                StringBuilder sb = new StringBuilder(logCbasTable[count]);

                for (int i = logCbasTable[count].length(); i < cbasInfoArray[count].length(); ++i) {
                    sb.append(" ");
                }

                title.append(sb.toString());
                title.append("|");
                content.append(cbasInfoArray[count]);
                content.append("|");
            } else {
                StringBuffer stringBuffer = new StringBuffer(cbasInfoArray[count]);

                for (int i = cbasInfoArray[count].length(); i < logCbasTable[count].length(); ++i) {
                    stringBuffer.append(" ");
                }

                title.append(logCbasTable[count]);
                title.append("|");
                content.append(stringBuffer.toString());
                content.append("|");
            }
        }

        StringBuilder divider = new StringBuilder();

        for (count = 0; count < title.length(); ++count) {
            divider.append("-");
        }

        return new String[]{title.toString(), content.toString(), divider.toString()};
    }

    public void sendPageStat(int action, EQBasicStockInfo stock, String eventId) {
        if (-1 != action && this.isAllowedAction(action)) {
            if (eventId != null) {
                if (this.isStockPage(eventId) && stock != null) {
                    String stockcode = stock.getCode();
                    String marketId = stock.getMarket();
                    if (marketId == null || marketId.trim().length() <= 0) {
                        marketId = MiddlewareProxy.getStockMarket(stockcode);
                    }

                    if (marketId != null && marketId.trim().length() > 0 && marketId.equals("48")) {
                        eventId = eventId.replace("dapan", "bankuai");
                    }

                    if (marketId == null) {
                        marketId = "QT";
                    }

                    if (stockcode == null) {
                        stockcode = "QT";
                    }

                    eventId = eventId + "." + marketId + "." + stockcode;
                }

                eventId = "page_" + eventId;
                long actionTime = getSecondsSince2011();
                this.recordBehavior(eventId, 30, actionTime);
            }
        }
    }

    private boolean isAllowedAction(int action) {
        boolean allowed = true;

        for (int filteredAction : filteredActionIds) {
            if (filteredAction == action) {
                allowed = false;
                break;
            }
        }

        return allowed;
    }

    private boolean isStockPage(String compId) {
        return compId.startsWith("fenshi.") || compId.contains("kxian.");
    }

    public void recordAction(int actionId, String eventId) {
        long actionTime = getSecondsSince2011();
        String content = String.valueOf(actionId);
        content = content + "." + eventId;
        this.recordBehavior(content, 5, actionTime);
    }

    public void recordPageClick(int componentId) {
        UiManager uiManagerTmp = MiddlewareProxy.getUiManager();
        if (uiManagerTmp != null) {
            Page page = uiManagerTmp.getCurrentPageController();
            if (page != null) {
                long actionTime = getSecondsSince2011();
                String content = "6." + page.getPageId() + "." + componentId;
                this.recordBehavior(content, 5, actionTime);
            }
        }

    }

    public void recordPush(String pushId, int opType) {
        if (NumberUtils.isDigits(pushId)) {
            PushManager3.getInstance().openPushById(Long.parseLong(pushId));
            int type = 0;
            switch (opType) {
                case 0:
                case 1:
                    type = opType;
                    break;
                default:
                    type = -1;
            }

            long time = getSecondsSince2011();
            String content = new StringBuilder().append("push").append('.')
                    .append(pushId).append('.')
                    .append(type).toString();
            this.recordBehavior(content, 13, time);
        }
    }

    public void recordMessage(TimeSpan span) {
        UiManager uiManagerTmp = MiddlewareProxy.getUiManager();
        if (uiManagerTmp != null) {
            Page page = uiManagerTmp.getCurrentPageController();
            if (page != null) {
                long actionTime = getSecondsSince2011();
                String content = page.getPageId() + "." + span.getDuration();
                this.recordBehavior(content, 14, actionTime);
            }
        }

    }

    public void sendNetworkInfo(int f, long adu, long cdu, String dns, String[] dips, int oinf, String ip_i, String ip_c, int net_s, int net_t) {
        StringBuilder sb = new StringBuilder();
        sb.append("f=").append(f).append("^");
        sb.append("adu=").append(adu).append("^");
        sb.append("cdu=").append(cdu).append("^");
        String dns1 = ConnectionManager.getSystemProperty("net.dns1");
        if (dns1 != null && !TextUtils.equals("", dns1)) {
            sb.append("dns=").append(dns1).append("^");
        } else {
            sb.append("dns=").append(dns).append("^");
        }

        StringBuffer dipsb = new StringBuffer();
        if (dips != null && dips.length > 0) {
            for (String dip : dips) {
                dipsb.append(dip).append("#");
            }

            String result = dipsb.substring(0, dipsb.lastIndexOf("#"));
            sb.append("dip=").append(result).append("^");
        } else {
            sb.append("dip=").append("").append("^");
        }

        sb.append("oinf=").append(oinf).append("^");
        sb.append("ip_i=").append(ip_i).append("^");
        sb.append("ip_c=").append(ip_c).append("^");
        sb.append("net_s=").append(net_s).append("^");
        sb.append("net_t=").append(net_t);
        long time = getSecondsSince2011();
        StringBuilder builder = new StringBuilder();
        builder.append(time);
        builder.append('\t');
        builder.append(sb);
        builder.append('\t');
        builder.append(25);
        builder.append('\t');
        builder.append(separator);
        AppLog.print("sendlog", builder.toString());
        boolean isConnect = false;
        CommunicationService service = CommunicationService.getInstance();
        if (service != null) {
            ConnectionManager communicationManager = service.getConnectionManager();
            if (communicationManager != null && communicationManager.isConnected()) {
                isConnect = true;
            }
        }

        // offline records are kept in a local file until the next upload
        if (isConnect) {
            this.recordConnectInfo(builder.toString());
        } else {
            String key = MiddlewareProxy.getUserInfo() != null ? MiddlewareProxy.getUserInfo().getUserName() : null;
            this.appendToFile(key, "saveConnectInfo.txt", builder.toString());
        }

    }

    private void recordConnectInfo(String content) {
        UserInfo curUserInfo = MiddlewareProxy.getUserInfo();
        if (null != curUserInfo) {
            String userName = curUserInfo.getUserName();
            if (!TextUtils.isEmpty(userName)) {
                Calendar c = Calendar.getInstance();
                UserBehaviorAnalysis.BehaviorRecord behaviorRecord = new UserBehaviorAnalysis.BehaviorRecord(content, String.valueOf(c.getTimeInMillis()), userName);
                boolean isInTime = false;
                synchronized (this.connectRecords) {
                if (this.realtimeMode) {
                    this.connectRecords.clear();
                }

                CopyOnWriteArrayList obj;
                if (this.connectRecords.get(userName) != null) {
                    obj = new CopyOnWriteArrayList(this.connectRecords.get(userName));
                } else {
                    obj = new CopyOnWriteArrayList();
                }

                obj.add(behaviorRecord);
                this.connectRecords.put(userName, obj);
                isInTime = this.hasEnoughRecords(this.connectRecords);
                }
                if (this.realtimeMode || isInTime) {
                    this.saveConnectRecords(isInTime, this.isConnected());
                }

            }
        }
    }

    public void recordPageOperation(int operation, int flag, int transferStyle) {
        UiManager uiManagerTmp = MiddlewareProxy.getUiManager();
        StringBuilder sb = new StringBuilder();
        if (uiManagerTmp != null) {
            Page page = uiManagerTmp.getCurrentPageController();
            if (page != null) {
                sb.append(page.getPageId()).append('.');
            } else {
                sb.append("-1").append('.');
            }
        } else {
            sb.append("-1").append('.');
        }

        sb.append(flag).append(".");
        if (CommunicationService.getInstance() != null) {
            sb.append(CommunicationService.getNetworkState());
        } else {
            sb.append(0);
        }

        if (transferStyle != -1) {
            sb.append(".").append(transferStyle);
        } else if (flag == 23) {
            CommunicationService service = CommunicationService.getInstance();
            if (service != null) {
                ConnectionManager cm = service.getConnectionManager();
                if (cm != null) {
                    sb.append(".").append(cm.getErrorCode());
                }
            }
        }

        String appendix = sb.append("").toString();
        long time = getSecondsSince2011();
        StringBuilder builder = new StringBuilder();
        builder.append(time);
        builder.append('\t');
        builder.append("tfug_");
        builder.append(appendix);
        builder.append('\t');
        builder.append(operation).append(separator);
        this.saveOperation(builder.toString());
    }

    public void clearFileContent(String filename) {
        AppLog.debug("UserBehaviorAnalysis", "清空文件中的内容 clearFileContent " + filename);
        FileOutputStream fos = null;

        try {
            File file = new File(this.context.getFilesDir() + File.separator + filename);
            if (file.exists()) {
                fos = this.context.openFileOutput(filename, 0);
                String content = "";

                try {
                    fos.write(content.getBytes());
                } catch (IOException writeException) {
                    writeException.printStackTrace();
                }
            }
            return;
        } catch (FileNotFoundException fileNotFoundException) {
            fileNotFoundException.printStackTrace();
        } finally {
            try {
                if (null != fos) {
                    fos.close();
                }
            } catch (IOException closeException) {
                closeException.printStackTrace();
            }

        }

    }

    public void recordStatus(int subject, int object, int status) {
        StringBuilder builder = new StringBuilder();
        builder.append(subject);
        if (subject == 2) {
            builder.append(".").append(object).append(".").append(status);
        }

        long time = getSecondsSince2011();
        this.recordBehavior(builder.toString(), 20, time);
    }

    public void recordEvent(int evenID) {
        long time = getSecondsSince2011();
        this.recordBehavior(String.valueOf(evenID), 21, time);
    }

    public void updateCbasInfo(String dataStr) {
        if (!TextUtils.isEmpty(dataStr)) {
            String[] infos = dataStr.split(";");
            String serverAddr = null;
            int serverPort = 0;
            int period = -1;
            String serverId = null;
            int userGid = 0;
            int firstLogin = 0;

            for (String info : infos) {
                if (!TextUtils.isEmpty(info)) {
                    try {
                        if (info.contains("SessId=")) {
                            serverId = info.substring("SessId=".length());
                        } else if (info.contains("GPInt=")) {
                            period = Integer.parseInt(info.substring("GPInt=".length()));
                        } else if (info.contains("Addr=")) {
                            serverAddr = info.substring("Addr=".length());
                        } else if (info.contains("Port=")) {
                            serverPort = Integer.parseInt(info.substring("Port=".length()));
                        } else if (info.contains("GID=")) {
                            userGid = Integer.parseInt(info.substring("GID=".length()));
                        } else if (info.contains("FirstLogin=")) {
                            firstLogin = Integer.parseInt(info.substring("FirstLogin=".length()));
                        }
                    } catch (NumberFormatException numberFormatException) {
                        AppLog.verbose("UserBehaviorAnalysis", "updateCbasInfo parse userGid numberformatException");
                    }
                }
            }

            AppLog.verbose("sendlog", dataStr);
            if (period == -1) {
                this.reset(true);
            }

            PushConnectManager.getInstance().updatePushServerAndStartPush(serverAddr, serverPort, serverId);
            this.setPeriod(period);
            this.setUserGid(userGid);
            this.setFirstLogin(firstLogin);
        }

    }

    @Override
    public void receive(ResponseData data) {
    }

    @Override
    public void request() {
    }

    static class BehaviorRecord {

        String content;
        String timestamp;
        String userName;

        public BehaviorRecord(String content, String timestamp, String userName) {
            this.content = content;
            this.timestamp = timestamp;
            this.userName = userName;
        }
    }


}
