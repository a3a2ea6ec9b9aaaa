/*
 * Lets the user pick or type a server address and port, backed by a list cached as a JSON array
 * under "hxserver.properties". The constructor calls reload, which reads the cached text through
 * getServerData and parses it in loadServers into servers, ips and portSet. onFinishInflate then
 * calls initWheels, which turns portSet into the ports list, so the cache must already be read
 * when inflation finishes. Wheel selections copy the chosen value into the two edit fields, and
 * getSwitchServerInfo resolves the typed or hinted values to an entry, appending and saving valid
 * unseen input through saveServers.
 */
package com.evtanix.android.component.hidefunction;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evtanix.android.futures.R;
import com.evtanix.android.view.WheelView;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ColorUtils;
import unnamed.CacheStorage;
import unnamed.WheelAdapter;

public class SwitchServerView extends LinearLayout {

    private WheelView ipWheel;
    private WheelView portWheel;

    private EditText ipEdit;
    private EditText portEdit;
    /**
     * Addresses in file order with duplicates kept; the ip wheel and its listener both index into
     * this list.
     */
    private ArrayList<String> ips = new ArrayList<String>();
    /**
     * Collects ports from the cache without duplicates; a HashSet keeps no order, so the port
     * wheel order is not the file order.
     */
    private HashSet<String> portSet = new HashSet<String>();
    /**
     * Rebuilt from portSet by initWheels; until then it is empty, so isUnknown treats every port
     * as unknown before inflation.
     */
    private ArrayList<String> ports = new ArrayList<String>();
    /**
     * Every known address, port and type triple; getSwitchServerInfo searches it and saveServers
     * writes all of it back.
     */
    private ArrayList<ServerEntry> servers = new ArrayList<ServerEntry>();

    class ServerEntry {
        public ServerEntry(String ip, String port, String type) {
            super();
            this.ip = ip;
            this.port = port;
            this.type = type;
        }

        public String ip;
        public String port;
        public String type;

    }

    /**
     * reload runs here, before the children are inflated, so the lists are filled by the time
     * onFinishInflate builds the wheels.
     */
    public SwitchServerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        reload();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setBackgroundColor(ColorUtils.getColor(getContext(), R.color.global_bg));
        ipWheel = (WheelView) findViewById(R.id.passw_1);
        portWheel = ((WheelView) findViewById(R.id.passw_2));
        ipEdit = (EditText) findViewById(R.id.ip_edit);
        portEdit = (EditText) findViewById(R.id.port_edit);
        ipEdit.setTextColor(ColorUtils.getColor(getContext(), R.color.text_dark_color));
        ipEdit.setBackgroundResource(R.drawable.stocksearch_background);
        portEdit.setTextColor(ColorUtils.getColor(getContext(), R.color.text_dark_color));
        portEdit.setBackgroundResource(R.drawable.stocksearch_background);
        initWheels();
    }

    public void currPort(String ip, String port) {
        if (ip == null) {
            ip = "";
        }
        // The hint doubles as the fallback value that getSwitchServerInfo uses when the field is
        // left empty.
        ipEdit.setHint(ip);
        ipEdit.setTag(ip);
        portEdit.setHint(port);
        portEdit.setTag(port);
    }

    public boolean isVipIP(String ip) {
        if (ip != null && !"".equals(ip)) {
            // Compares against four fixed addresses; null and empty input return false before any
            // comparison.
            boolean value1 = "203.0.113.1".equals(ip) || "203.0.113.2".equals(ip);
            boolean value2 = "203.0.113.3".equals(ip) || "203.0.113.4".equals(ip);
            return value1 || value2;
        } else {
            return false;
        }
    }

    public boolean isIpMatched(String urlIP) {

        if (urlIP != null && !"".equals(urlIP)) {
            String regex = "((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)";
            return Pattern.matches(regex, urlIP);
        } else {
            return false;
        }
    }

    private boolean isUnknown(ServerEntry serverEntry) {
        boolean isPortKnown = ports.contains(serverEntry.port);
        boolean isIPKnown = ips.contains(serverEntry.ip);

        // True if either part is missing from the wheel lists; an address and a port that are both
        // known on their own count as known even when that pair is not in servers.
        return !isPortKnown || !isIPKnown;
    }

    private void initWheels() {
        // ports is copied from the set here, after reload has filled it.
        ports = new ArrayList<String>(portSet);
        Resources res = getContext().getResources();
        float wSize = res.getDimension(R.dimen.weituo_font_size_large);
        WheelAdapter wheelAdapter = new WheelAdapter(ips);
        {

            ipWheel.setAdapter(wheelAdapter);
            ipWheel.setInitialItem(2);
            ipWheel.setTextSize(wSize);
            ipWheel.setValueTextSize(wSize);
            ipWheel.setInterpolator(new AnticipateOvershootInterpolator());
            ipWheel.setCenterDrawable(getResources().getDrawable(
                    R.drawable.wheel_val));
            ipWheel.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.wheel_bg));
            ipWheel.setItemSelectedListener(new WheelView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(WheelView wv, int oldpos, int newpos) {
                    // Reads the wheel's current item and uses it as an index into ips, so the
                    // adapter must show items in the list's order.
                    int index = ipWheel.getCurrentItem();
                    String ip = ips.get(index);
                    ipEdit.setText(ip);
                }
            });
        }

        WheelAdapter wa = new WheelAdapter(ports);
        {
            portWheel.setAdapter(wa);
            portWheel.setInitialItem(1);
            portWheel.setTextSize(wSize);
            portWheel.setValueTextSize(wSize);
            portWheel.setInterpolator(new AnticipateOvershootInterpolator());
            portWheel.setCenterDrawable(getResources().getDrawable(
                    R.drawable.wheel_val));
            portWheel.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.wheel_bg));
            portWheel.setItemSelectedListener(new WheelView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(WheelView wv, int oldpos, int newpos) {
                    int index = portWheel.getCurrentItem();
                    String port = ports.get(index);
                    portEdit.setText(port);
                }
            });
        }
    }

    public unnamed.ServerEntry getSwitchServerInfo() {
        // Typed text wins; an empty field falls back to the hint set by currPort.
        String sip = ipEdit.getText().toString();
        String sport = portEdit.getText().toString();
        if (TextUtils.isEmpty(sip)) {
            sip = ipEdit.getHint().toString();
        }
        if (TextUtils.isEmpty(sport)) {
            sport = portEdit.getHint().toString();
        }

        ServerEntry matchedServer = null;
        for (ServerEntry serverEntry : servers) {
            // No break, so if several entries match, the last one in list order is used.
            if (serverEntry.ip.equals(sip) && serverEntry.port.equals(sport)) {
                matchedServer = serverEntry;
            }
        }

        // Typed input that is not already listed is accepted only if the address is a dotted quad
        // and the port is not empty, and it gets type "0"; otherwise matchedServer stays null and
        // the method returns null.
        if (matchedServer == null && isIpMatched(sip) && !sport.isEmpty()) {
            ServerEntry inputServer = new ServerEntry(sip, sport, "0");
            

            // Saved only when its address or its port is new to the wheels; for example, a known
            // address paired with a known port is returned but not stored.
            if (isUnknown(inputServer)) {
                servers.add(inputServer);
                saveServers();
            }
            matchedServer = inputServer;
        }

        unnamed.ServerEntry server = null;
        if (matchedServer != null) {
            // Type "1" marks the entry as a new machine; any other type, including the "0" given
            // to typed input, gives false.
            boolean isNewMachine = "1".equals(matchedServer.type) ? true : false;
            // The port text must parse as an integer, since Integer.valueOf throws
            // NumberFormatException for anything else.
            server = new unnamed.ServerEntry("", matchedServer.ip, Integer.valueOf(matchedServer.port), isNewMachine,
                    0, 0);
        }
        return server;

    }

    private void saveServers() {
        // The whole list is serialized, one object with ip, port and type strings per entry; an
        // entry whose put fails is skipped and the rest are still written.
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < servers.size(); i++) {
            ServerEntry entry = servers.get(i);
            try {
                JSONObject serverJson = new JSONObject();
                serverJson.put("ip", entry.ip);
                serverJson.put("port", entry.port);
                serverJson.put("type", entry.type);
                jsonArray.put(serverJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        OutputStream outs = null;
        DataOutputStream dos = null;
        try {
            outs = CacheStorage.openCacheOutputStream("hxserver.properties");
            // A null stream from the cache ends the save without writing.
            if (outs == null)
                return;
            dos = new DataOutputStream(outs);
            String jsonArrayStr = jsonArray.toString();
            dos.write(jsonArrayStr.getBytes());
            dos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outs != null)
                    outs.close();
                if (dos != null)
                    dos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    private void loadServers(String dataStr) {
        JSONArray jsonArray;
        try {
            // If parsing fails partway, entries read before the failure stay in the lists and the
            // extra "9628" port is not added.
            jsonArray = new JSONArray(dataStr);
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject != null) {
                    String ip = jsonObject.optString("ip");
                    String port = jsonObject.optString("port");
                    String type = jsonObject.optString("type");
                    ServerEntry entry = new ServerEntry(ip, port, type);
                    servers.add(entry);
                    // For example, two entries on port "8000" give one port item, then "9628" is
                    // added, so the port wheel shows two items while ips holds both addresses.
                    portSet.add(port);
                    ips.add(ip);
                }
            }
            // Added after the loop, so this port is always offered once a parse succeeds, even for
            // an empty array.
            portSet.add("9628");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private String getServerData() {
        StringBuffer sb = new StringBuffer();
        InputStream inputstream = null;
        try {
            inputstream = CacheStorage.openFileStream("hxserver.properties");
            // Reads in chunks of up to 1000 bytes; each chunk is decoded with the platform default
            // charset.
            byte[] buffer = new byte[1000];
            int len;
            while ((len = inputstream.read(buffer)) != -1) {
                sb.append(new String(buffer, 0, len));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputstream != null) {
                try {
                    inputstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }

    // 重新加载服务器列表
    private void reload() {
        // The lists are cleared before reading, so an empty or missing cache leaves them empty
        // instead of holding stale entries; ports is rebuilt later by initWheels.
        ips.clear();
        servers.clear();
        portSet.clear();
        String jsonDate = getServerData();
        if (jsonDate != null && !"".equals(jsonDate)) {
            loadServers(jsonDate);
        }
    }

}
