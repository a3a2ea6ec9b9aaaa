/*
 * Runs a root tcpdump capture and a repeating background cycle that resolves a fixed host list,
 * loads a fixed URL list in a WebView, and downloads each page and resource again to compare its
 * MD5 with an expected digest. The background button calls dispatch(2), which resolves hosts on a
 * new thread and appends the results to dnsparse, then calls dispatch(4). That posts handler
 * messages which load each URL ten seconds apart; message 4 then calls dispatch(2) again, so the
 * cycle repeats until stop sets working false and stopRequested true. The WebView client logs each
 * callback to webviewhistory and passes the URL to downloadAndVerify, which saves numbered files
 * on a thread pool. The static paths and capture flags are set in onCreate and the start/stop
 * methods, and fileIndex is saved in onDestroy and restored in onResume.
 */
package com.evtanix.dumptool;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evtanix.android.component.webjs.bridge.BridgeWebView;
import com.evtanix.android.futures.R;
import com.evtanix.util.HexinUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import unnamed.Md5Util;
import unnamed.SharedPrefs;

public class MainActivity extends Activity implements View.OnClickListener {
    private Button backgroundButton = null;
    private Button backgroundStopButton = null;
    private Button tcpdumpStartButton = null;
    private Button tcpdumpStopButton = null;
    private TextView logView = null;
    private EditText paramEdit = null;
    private WebView testWebView = null;
    /**
     * Static, so it outlives the activity instance; set true only after the tcpdump command has
     * been written to the shell, and cleared by stopCapture.
     */
    private static boolean isCapturing = false;
    /**
     * Reflects only whether exec("su") threw in acquireRoot, not whether root was actually
     * granted.
     */
    private static boolean hasRoot = false;
    /**
     * Path of the pcap being written by the running capture; stopCapture resets it to null.
     */
    private static String captureFile = null;
    /**
     * Root shell whose stdin receives commands; startCapture and stopCapture destroy it and start
     * a fresh one each time.
     */
    private Process process = null;
    private BufferedInputStream processInput = null;
    private OutputStream processOutput = null;
    private BufferedInputStream processError = null;
    private static String tcpdumpPath = null;
    private static String urlContentDir = null;
    private static String dnsFilePath = null;
    private static String historyFilePath = null;
    private int state = -1;
    /**
     * Hosts resolved on every background cycle; an empty list makes resolveHosts return without
     * calling dispatch(4), which ends the cycle.
     */
    private static ArrayList<String> hosts = new ArrayList<String>();
    /**
     * Together with working, this is read by dispatch, which stops the loop only when working is
     * false and stopRequested is true.
     */
    private boolean stopRequested = false;
    private boolean working = false;
    /**
     * Loaded in list order; the handler finds the next URL with indexOf, so entries must be unique
     * or the pass would restart at the first copy.
     */
    private static ArrayList<String> urls = new ArrayList<String>();
    private HistoryWebViewClient webViewClient = null;
    private ScheduledExecutorService executor = null;
    /**
     * Expected digests keyed by exact URL text; a URL that is not a key gives null, so its
     * downloaded file is never matched and is kept.
     */
    private static HashMap<String, String> md5Map = new HashMap<String, String>();
    static {
        hosts.add("news.portal.example");
        hosts.add("focus.portal.example");
        hosts.add("s.static.example");
        hosts.add("stat.portal.example");

        urls.add("http://news.portal.example/m571877586/");
        urls.add("http://news.portal.example/m571877723/");
        urls.add("http://news.portal.example/m571877522/");


        md5Map.put("http://news.portal.example/m571877586/", "03C67FEA95BE337D3E559B5162F94047");
        md5Map.put("http://s.static.example/combo?css/eq3/base/base.min.css&/css/eq3/page/phone.min.css&/css/eq3/common/font.min.1.css&css/eq3/page/skin.5.css",
                "69F1E0A8F904698F2493DE039A6706E5");
        md5Map.put("http://s.static.example/combo?js/ta_callback.min.20121107.js&js/eq3/common/" +
                "&protocolAdapter.min.js&adapter_v2.min.2.js&eq_showContent.min.js&" +
                "&js/eq/eq_ad_common.min.3.js&js/m/getUserInfo.js", "BDFD2DCBF4ADAA51C83F63440C77C4F9");
        md5Map.put("http://s.static.example/combo?js/eq3/base/enhance.min.js&js/eq3/common/" +
                "&optionsParser.min.1.js&cssAdapter.min.3.js", "6556D366752D040BB812946888278E09");
        md5Map.put("http://s.static.example/combo?" +
                        "&js/eq3/common/eq_comment.min.55.js" +
                "&js/eq3/common/eq_download.min.55.js" +
                "&js/eq3/common/eq_weibo.min.55.js" +
                "&js/eq3/page/ad/gphone_ad.min.55.js",
                "CD88C5387E3079392438FD2DBEE9D7E0");
        md5Map.put("http://ad.static.example/eqContent/26.txt", "1F0567668C1423DCB31064D2D4E3EA52");
        md5Map.put("http://ad.static.example/eqContent/142.txt", "83A1DE681494BB334E4AEBB046AB847E");
        md5Map.put("http://news.portal.example/favicon.ico", "766B0B5BF1A07099B0C5AC034C9ED613");
        md5Map.put("http://news.portal.example/m571877723/", "D60AC75FDCE4B58EED682CA41EEED9E4");
        md5Map.put("http://u.static.example/fileupload/data/Input/2015/2501c6a46e7f5b97102b5d94b5e0f2be.png",
                "FDEC5BFCE7F981ECBC0267FD25F235A9");
        md5Map.put("http://news.portal.example/m571877522/", "66E769C44D2A4F000393697DC271BA33");
        md5Map.put("http://news.portal.example/m571877521/", "874E38D3F8D1D1B8D5E6BB1081CF9156");
        md5Map.put("http://news.portal.example/m571877529/", "EBFD078AC3274C0B8722AEEBA09AD079");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dump_main2);
        // All paths sit under the app's private files directory; the tcpdump binary is expected to
        // exist here already, since startCapture only chmods it.
        tcpdumpPath = getFilesDir() + File.separator + "tcpdump";
        urlContentDir = getFilesDir() + File.separator + "urlcontent";
        dnsFilePath = getFilesDir() + File.separator + "dnsparse";
        historyFilePath = getFilesDir() + File.separator + "webviewhistory";
        // Five threads serve downloadAndVerify, so several page and resource downloads can run at
        // once.
        executor = Executors.newScheduledThreadPool(5);
        bindViews();
        // Must follow bindViews because acquireRoot writes to logView.
        hasRoot = acquireRoot();
        placeholder();
        createDirs();
    }

    public static boolean isReady()
    {
        return hasRoot && isCapturing;
    }

    @Override
    protected void onDestroy() {
        // Saving the counter lets numbered download files continue after a restart instead of
        // overwriting urlcontent/0, 1 and so on.
        SharedPrefs.saveInt("increase", "increase", fileIndex);
        working = false;
        stopRequested = true;
        // Dropping pending handler messages cancels any queued URL load or end-of-pass message 4,
        // so the loop cannot restart itself after destroy.
        messageHandler.removeCallbacksAndMessages(null);
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Defaults to 0 when nothing has been saved yet.
        fileIndex = SharedPrefs.getInt("increase", "increase", 0);
        super.onResume();
    }

    private void bindViews()
    {
        backgroundButton = (Button)findViewById(R.id.background_a);
        backgroundStopButton = (Button)findViewById(R.id.background_stop);
        tcpdumpStartButton = (Button)findViewById(R.id.tcpdump_s);
        tcpdumpStopButton = (Button)findViewById(R.id.tcpdump_e);
        logView = (TextView)findViewById(R.id.text_log_content);
        paramEdit = (EditText)findViewById(R.id.edit_param);
        testWebView = (WebView)findViewById(R.id.webview_test);
        // Appends a suffix returned by a utility call to the WebView's default user agent.
        testWebView.getSettings().setUserAgentString(testWebView.getSettings().getUserAgentString() + HexinUtils.getHexinUA(this));
        webViewClient = new HistoryWebViewClient();
        testWebView.setWebViewClient(webViewClient);
        testWebView.getSettings().setJavaScriptEnabled(true);
        backgroundButton.setOnClickListener(this);
        backgroundStopButton.setOnClickListener(this);
        tcpdumpStartButton.setOnClickListener(this);
        tcpdumpStopButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if( view == backgroundButton )
        {
            // Starting the background work also starts a capture if none is running, so the loop's
            // traffic is recorded.
            if( !isCapturing )
                startCapture();
            // The working guard keeps a second click from starting a parallel loop.
            if( working )
                return;
            working = true;
            stopRequested = false;
            Message msg = messageHandler.obtainMessage();
            msg.what = 0;
            msg.obj = "后台分析";
            messageHandler.sendMessage(msg);
            // The cycle always begins with the DNS step.
            dispatch(2);
        }
        else if( view == backgroundStopButton )
        {
            working = false;
            // Only flags are changed; the running loop notices them at its next dispatch call, and
            // message 2 switches the screen back to the log.
            stopRequested = true;
            Message msg = messageHandler.obtainMessage();
            msg.what = 0;
            msg.obj = "后台工作将在下一个循环停止，如果没有开启，则不用理会这条信息\n";
            messageHandler.sendMessage(msg);
            messageHandler.sendEmptyMessage(2);
        }
        else if( view == tcpdumpStartButton )
        {
            // Message 2 shows the log view so the start or stop result is visible.
            messageHandler.sendEmptyMessage(2);
            startCapture();
        }
        else if( view == tcpdumpStopButton )
        {
            messageHandler.sendEmptyMessage(2);
            stopCapture();
        }
    }

    /**
     * State 2 resolves hosts on a new thread, since network calls are not allowed on the main
     * thread; state 4 starts the URL pass, and other values do nothing. It is called both from the
     * resolve thread and from the handler.
     */
    private void dispatch(int state)
    {
        if( !working && stopRequested )
        {
            // Posted to the handler because dispatch may run on the resolve thread, and views must
            // be changed on the UI thread.
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    logView.append("停止后台工作成功！\n");
                }
            });
            return;
        }
        switch (state)
        {
            case 2:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        resolveHosts();
                    }
                }).start();
                break;
            case 4:
                startUrlTest();
                break;
        }
    }

    private boolean acquireRoot() {
        try {
            // The root shell is kept open so later commands can be written to its stdin.
            process = Runtime.getRuntime().exec("su");
            processOutput = process.getOutputStream();
            processInput = new BufferedInputStream(process.getInputStream());
            processError = new BufferedInputStream(process.getErrorStream());
        } catch (Exception ex) {
            ex.printStackTrace();
            logView.append("Can't execute Root startup sequence. Do You have Root?\n");
            return false;
        }
        logView.append("run command as root!!\n");
        return true;
    }

    private void startCapture()
    {
        if( !hasRoot )
        {
            logView.append("没有root，不能抓包！\n");
            return;
        }
        if( isCapturing )
        {
            logView.append("正在抓包！\n");
            return;
        }

        String str = paramEdit.getText().toString();
        if( str == null || ("").equals(str) )
            str = "-vv -s 0";
        // Names the pcap with whole seconds since the epoch; a time of 1,234,567,890,123 ms gives
        // apptcpdumptool_1234567890.pcap.
        captureFile = getFilesDir() + File.separator + "apptcpdump"
                + File.separator + "apptcpdumptool_" + System.currentTimeMillis()/1000l + ".pcap";
        // Makes the binary executable, then runs it writing to captureFile with the user's
        // options; the trailing newline makes the shell execute the line.
        String command = "chmod 777 " + tcpdumpPath + " && "
                + tcpdumpPath + " -w " + captureFile + " " + str + "\n";
        System.out.println("str=" + command);
        // The previous shell is discarded and a new one is started; tcpdump then runs under this
        // shell, which stays open.
        process.destroy();
        try {
            process = Runtime.getRuntime().exec("su");
            processOutput = process.getOutputStream();
            processInput = new BufferedInputStream(process.getInputStream());
            processError = new BufferedInputStream(process.getErrorStream());
            processOutput.write(command.getBytes("ASCII"));
            processOutput.flush();
            logView.append("抓包开始！\n");
        } catch (IOException e) {
            e.printStackTrace();
            logView.append("抓包启动失败，可能没有root成功，或者没有sdcard路径！\n");
            return;
        }
        // Reached only when the command was written without an IOException.
        isCapturing = true;
    }

    private void placeholder()
    {
    }

    private void createDirs()
    {
        // tcpdump -w writes into this directory, so it must exist before a capture starts;
        // urlContentDir is also needed by downloadAndVerify.
        String targetDir = getFilesDir() + File.separator + "apptcpdump";
        File file = new File( targetDir );
        if( !file.exists() )
            file.mkdirs();
        file = new File( urlContentDir );
        if( !file.exists() )
            file.mkdirs();
    }

    private void stopCapture()
    {
        // Refuses only when there is neither an active capture nor a recorded file.
        if( !isCapturing && captureFile == null )
        {
            logView.append("tcpdump抓包没有启动！\n");
            return;
        }
        process.destroy();
        try {
            process = Runtime.getRuntime().exec("su");
            processOutput = process.getOutputStream();
            processInput = new BufferedInputStream(process.getInputStream());
            processError = new BufferedInputStream(process.getErrorStream());
            // Several kill forms are written, with and without busybox, so that whichever tools
            // the device provides can end tcpdump.
            processOutput.write("kill $(ps | grep tcpdump | tr -s ' ' | cut -d ' ' -f2)\n".
                    getBytes("ASCII"));
            processOutput.write("killall tcpdump\n".getBytes("ASCII"));
            processOutput.write("busybox kill $(ps | grep tcpdump | tr -s ' ' | cut -d ' ' -f2)\n".
                    getBytes("ASCII"));
            processOutput.write("busybox killall tcpdump\n".getBytes("ASCII"));
            // Runs after the kill commands, making the finished pcap readable.
            processOutput.write(("chmod 777 " + captureFile + "\n").getBytes("ASCII"));
            processOutput.flush();
            // Copies the path into a final local because captureFile is nulled below, before the
            // delayed runnable reads it.
            final String f = captureFile;
            // After two seconds, to give the shell time to stop tcpdump, the file size in KB is
            // shown as the field hint; integer division turns 5,000 bytes into 4 kb.
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    File file = new File(f);
                    paramEdit.setHint("文件大小:" + (file.length()/1024) + "kb");
                }
            }, 2000);
            isCapturing = false;
            captureFile = null;
        } catch (IOException e) {
            e.printStackTrace();
            logView.append("停止失败，请杀掉程序！\n");
            return;
        }
        logView.append("停止抓包程序成功！\n");
    }

    private void resolveHosts()
    {
        if( hosts == null || hosts.size() == 0 )
            return;
        // A TTL of 0 for both successful and failed lookups disables Java's DNS cache, so each
        // cycle performs fresh lookups.
        if( System.getProperty("networkaddress.cache.ttl") == null ||
                !System.getProperty("networkaddress.cache.ttl").equals("0") )
            System.setProperty("networkaddress.cache.ttl", "0");
        if( System.getProperty("networkaddress.cache.negative.ttl") == null ||
                !System.getProperty("networkaddress.cache.negative.ttl").equals("0") )
            System.setProperty("networkaddress.cache.negative.ttl", "0");
        FileWriter fileWriter = null;
        try
        {
            // Opened in append mode, so each cycle adds a block: the host name on one line, then
            // one line per resolved address.
            fileWriter = new FileWriter(dnsFilePath, true);
            for (String host : hosts)
            {
                InetAddress[] arr = null;
                try {
                    arr = InetAddress.getAllByName(host);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
                // Hosts that fail to resolve are skipped and leave no entry in the file.
                if(arr == null || arr.length <= 0)
                    continue;
                fileWriter.append(host + "\n");
                for(InetAddress address: arr)
                {
                    fileWriter.append(address.getHostAddress() + "\n");
                }
            }
        }
        catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if( fileWriter != null )
            {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs even when writing failed, and on this worker thread; startUrlTest only posts
        // handler messages, so that is allowed.
        dispatch(4);
    }

    private void startUrlTest()
    {
        if( urls == null || urls.size() == 0 )
            return;
        // Message 1 shows the WebView; message 3 then loads the first URL.
        messageHandler.sendEmptyMessage(1);
        Message msg = messageHandler.obtainMessage();
        msg.obj = urls.get(0);
        msg.what = 3;
        messageHandler.sendMessage(msg);
    }

    /**
     * Message codes: 0 appends obj to the log, 1 shows the WebView, 2 shows the log, 3 loads the
     * URL in obj and schedules the next step, 4 ends the URL pass and restarts the cycle.
     */
    Handler messageHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg) {
            if( msg.what == 0 )
            {
                String content = String.valueOf(msg.obj);
                logView.append(content + "\n");
            }
            else if( msg.what == 1 )
            {
                logView.setVisibility(View.GONE);
                testWebView.setVisibility(View.VISIBLE);
            }
            else if( msg.what == 2 )
            {
                logView.setVisibility(View.VISIBLE);
                testWebView.setVisibility(View.GONE);
            }
            else if( msg.what == 3 )
            {
                String url = String.valueOf(msg.obj);
                // Clearing cache, form data and history before each load makes the WebView fetch
                // everything from the network again, so every resource reaches the client
                // callbacks.
                testWebView.clearCache(true);
                testWebView.clearFormData();
                testWebView.clearHistory();
                testWebView.clearMatches();
                testWebView.loadUrl(url);
                System.out.println("url=" + url);
                // With three URLs, index 0 schedules index 1 after 10 s, index 1 schedules index
                // 2, and index 2 schedules message 4 after 10 s.
                int index = urls.indexOf(url);
                if ( index < urls.size() - 1)
                {
                    Message message = messageHandler.obtainMessage();
                    message.obj = urls.get(index+1);
                    message.what = 3;
                    messageHandler.sendMessageDelayed(message, 10 * 1000);
                }
                else
                {
                    messageHandler.sendEmptyMessageDelayed(4, 10 * 1000);
                }
            }
            else if( msg.what == 4 )
            {
                logView.setVisibility(View.VISIBLE);
                testWebView.setVisibility(View.GONE);
                // Restarts the cycle from the UI thread; dispatch's stop check is where a stop
                // request takes effect.
                dispatch(2);
            }
        }
    };

    /**
     * Records navigation, page starts and resource loads in the history file and sends page and
     * resource URLs to downloadAndVerify.
     */
    class HistoryWebViewClient extends BridgeWebView.BridgeWebViewClient
    {

        public HistoryWebViewClient() {
            super();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            FileWriter fileWriter = null;
            try {
                // Each callback opens the history file in append mode and closes it again, so
                // entries from all three callbacks stay in call order.
                fileWriter = new FileWriter(historyFilePath, true);
                fileWriter.write("shouldOverrideUrlLoading:" + url + "\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                if( fileWriter != null )
                {
                    try {
                        fileWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Loads the URL in the same WebView and returns true, so the WebView does not also
            // handle the navigation itself.
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            FileWriter fileWriter = null;
            try {
                fileWriter = new FileWriter(historyFilePath, true);
                fileWriter.write("onPageStarted:" + url + "\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                if( fileWriter != null )
                {
                    try {
                        fileWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Each page URL is fetched again on the pool so its content can be checked against
            // md5Map.
            downloadAndVerify(url);
            super.onPageStarted(webView, url, bitmap);
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
        }

        @Override
        public void onLoadResource(WebView webView, String url) {
            FileWriter fileWriter = null;
            try {
                fileWriter = new FileWriter(historyFilePath, true);
                fileWriter.write("onLoadResource:" + url + "\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                if( fileWriter != null )
                {
                    try {
                        fileWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Every subresource URL is downloaded and checked in the same way.
            downloadAndVerify(url);
            super.onLoadResource(webView, url);
        }
    }

    /**
     * Counter used to name download files; restored in onResume and saved in onDestroy.
     */
    private static int fileIndex = 0;

    /**
     * Fetches url into localFile; a status other than 200 returns before the file is created, and
     * exceptions are only printed.
     */
    private void downloadFile(String url, String localFile)
    {
        HttpGet get = new HttpGet(url);
        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse resp = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            resp = httpClient.execute(get);
            if( resp.getStatusLine().getStatusCode() != 200 )
                return;
            inputStream = resp.getEntity().getContent();
            outputStream = new FileOutputStream(localFile);
            int c = 0;
            // Copies in 1 KB chunks until read returns -1.
            byte[] buffer = new byte[1024];
            while( (c = inputStream.read(buffer)) != -1 )
            {
                outputStream.write(buffer, 0, c);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if( inputStream != null )
            {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if( outputStream != null )
            {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void downloadAndVerify(final String url)
    {
        // The index is taken and incremented on the calling thread before the task is queued, so
        // each call gets its own name; fileIndex 7 gives urlcontent/7 and leaves the counter at 8.
        final String filePath = urlContentDir + File.separator + (fileIndex++);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                downloadFile(url, filePath);
                StringBuilder md5 = Md5Util.fileMd5(filePath);
                // Null for any URL that is not a key in md5Map.
                String oMd5 = md5Map.get(url);
                System.out.println("md5=" + md5 + ",oMd5=" + oMd5 + ",url=" + url);
                // content matching the expected MD5 is not kept
                if( TextUtils.equals(md5, oMd5) )
                {
                    File file = new File(filePath);
                    if( file.exists() )
                        file.delete();
                }
            }
        });
    }
}
