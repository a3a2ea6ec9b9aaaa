/*
 * Keeps a debug list of trade server entries, persisted as JSON in AppConfigStore, and lets login
 * code override connection details for a chosen wtId_qsId pair. loadServerConfigs and
 * setServerConfigs replace the list and recompute hasSelectedServer; getConnectInfo, getTcpAddress
 * and isServerSelected then read the first matching entry and test its checked flag. Within an
 * entry, non-empty test values take precedence over the regular ip, port and rpcIp. Entries come
 * from Gson or from ServerConfigBuilder, which splits the combined id.
 */
package unnamed;

import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class ServerConfigManager {

    /**
     * True when at least one entry in serverConfigs is checked; recomputed by updateSelectionState
     * after each list replacement.
     */
    private boolean hasSelectedServer = false;
    private List<ServerConfig> serverConfigs = new ArrayList<>();

    public static ServerConfigManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean hasSelectedServer() {
        return this.hasSelectedServer;
    }

    public void loadServerConfigs() {
        String json = AppConfigStore.INSTANCE.getQhDebugYybDataConfig();
        // The list comes straight from the stored JSON; updateSelectionState then marks each
        // checked entry as selected.
        this.serverConfigs = GsonUtil.fromJsonList(json, ServerConfig.class);
        this.updateSelectionState(this.serverConfigs);
    }

    public List<ServerConfig> getServerConfigs() {
        return serverConfigs;
    }

    public String getConnectInfo(String wtQsid, String defaultConnectInfo) {
        String result = defaultConnectInfo;
        Iterator<ServerConfig> iterator = serverConfigs.iterator();
        while (iterator.hasNext()) {
            ServerConfig config = iterator.next();
            // Only the first checked entry with an equal wtQsid is used; with none, the caller's
            // default is returned unchanged.
            if (config.checked && wtQsid.equals(config.wtQsid)) {
                // Example: testIp "h2" and ip "h1" give "h2", while a null or empty testIp falls
                // back to "h1"; port and rpcIp follow the same rule.
                String ip = TextUtils.isEmpty(config.testIp) ? config.ip : config.testIp;
                String port = TextUtils.isEmpty(config.testPort) ? config.port : config.testPort;
                String rpcIp = TextUtils.isEmpty(config.testRpcIp) ? config.rpcIp : config.testRpcIp;
                // wtQsid has the form wtId_qsId: for "12_345", ids[0] is "12" and ids[1] is "345";
                // a value without an underscore throws when ids[1] is read.
                String[] ids = wtQsid.split("_");
                // Passed as qsid then wtid, matching shouldUseDowngrade's parameter order.
                boolean isDowngrade = WTModuleManager.getInstance().shouldUseDowngrade(ids[1], ids[0]);
                if (isDowngrade) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("直连登录\nwtId_qsId:");
                    sb.append(wtQsid);
                    sb.append("\nip:");
                    sb.append(ip);
                    sb.append("\nport:");
                    sb.append(port);
                    sb.append("\nname:");
                    sb.append(config.name);
                    // When the downgrade path applies, a long toast lists the id pair, ip, port
                    // and entry name.
                    ToastUtils.showWithDuration(sb.toString(), Toast.LENGTH_LONG);
                }
                SafeJsonObject specialObj = SafeJsonObject.factory.parse(defaultConnectInfo);
                // An empty parsed object receives these defaults before the entry's own values are
                // added.
                if (specialObj.length() == 0) {
                    specialObj.put("accountAddZero", 0);
                    specialObj.put("accountLen", 8);
                    specialObj.put("defTxmm", "888888");
                    specialObj.put("dynamicPwd", 0);
                    specialObj.put("notxmm", false);
                    specialObj.put("sslMode", 0);
                }
                specialObj.put("wtid", ids[0]);
                specialObj.put("qsid", ids[1]);
                // The resolved rpcIp goes under wtAccountType, and ip and port overwrite any
                // values from the default info.
                specialObj.put("wtAccountType", rpcIp);
                specialObj.put("ip", ip);
                specialObj.put("port", port);
                result = specialObj.toString();
                break;
            }
        }

        return result;
    }

    public String getTcpAddress(String wtQsid) {
        String result = "";
        Iterator<ServerConfig> iterator = this.serverConfigs.iterator();
        while (iterator.hasNext()) {
            ServerConfig config = iterator.next();
            if (config.checked && wtQsid.equals(config.wtQsid)) {
                String tcpAddress = TextUtils.isEmpty(config.testRpcIp) ? config.rpcIp : config.testRpcIp;
                if (TextUtils.isEmpty(tcpAddress)) {
                    result = "";
                } else {
                    result = "tcp://" + tcpAddress;
                }
                break;
            }
        }

        return result;
    }

    public void setServerConfigs(List<ServerConfig> newConfigs) {
        if (newConfigs == null) {
            return;
        }
        Iterator<ServerConfig> iterator = newConfigs.iterator();
        while (iterator.hasNext()) {
            ServerConfig config = iterator.next();
            // Incoming entries carry the user's choice in selected; copying it to checked makes it
            // the flag that is persisted as isCheck and tested by the lookups.
            config.checked = config.selected;
        }
        this.serverConfigs = newConfigs;

        boolean wasSelected = this.hasSelectedServer;
        this.updateSelectionState(this.serverConfigs);
        String json = GsonUtil.toJson(this.serverConfigs);
        // Saved after checked was updated, so the next loadServerConfigs restores the same
        // selection.
        AppConfigStore.INSTANCE.setQhDebugYybDataConfig(json);

        // refresh dependent data when a selection existed before or exists now
        if (wasSelected || this.hasSelectedServer) {
            QihuoCompanyManager.getInstance().doRefresh();
            WeituoAccountManager.getInstance().getAccountStore().reloadItems();
        }

    }

    private void updateSelectionState(List<ServerConfig> configs) {
        int selectedCount = 0;
        Iterator<ServerConfig> iterator = configs.iterator();
        while (iterator.hasNext()) {
            ServerConfig config = iterator.next();
            // Unchecked entries keep their existing selected value; only checked ones are forced
            // to true.
            if (config.checked) {
                config.selected = true;
                ++selectedCount;
            }
        }
        // A single checked entry is enough to count as a selection.
        this.hasSelectedServer = selectedCount > 0 ? true : false;
    }

    public boolean isServerSelected(String qsId, String wtId) {
        if (TextUtils.isEmpty(qsId) || TextUtils.isEmpty(wtId)) {
            return false;
        } else if (!hasSelectedServer) {
            return false;
        } else {
            Iterator<ServerConfig> iterator = this.serverConfigs.iterator();
            ServerConfig config;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }
                config = iterator.next();
            } while (!qsId.equals(config.qsid) || !wtId.equals(config.wtId));

            // Only that first match decides, even if a later entry with the same ids is checked.
            if (config.checked) {
                return true;
            } else {
                return false;
            }
        }
    }

    static class InstanceHolder {

        private static final ServerConfigManager INSTANCE = new ServerConfigManager();
    }

    /**
     * Builds a ServerConfig from separate address fields and a combined wtId_qsId string; test
     * fields and flags stay at their defaults.
     */
    public static class ServerConfigBuilder {

        private String wtQsid;

        private String qsid;

        private String wtId;

        private String ip;

        private String port;

        private String name;

        private String rpcIp;

        public ServerConfigBuilder(String ip, String port, String name, String wtQsid) {
            this.ip = ip;
            this.port = port;
            this.name = name;
            this.wtQsid = wtQsid;
            // The id must contain an underscore: "12_345" yields wtId "12" and qsid "345", while
            // "12" alone throws an ArrayIndexOutOfBoundsException.
            String[] ids = wtQsid.split("_");
            this.wtId = ids[0];
            this.qsid = ids[1];
        }

        public void setRpcIp(String rpcIp) {
            this.rpcIp = rpcIp;
        }

        public ServerConfig build() {
            return new ServerConfig(this);
        }
    }

    /**
     * One server entry; Gson maps the fields to the JSON keys named in SerializedName, with
     * checked stored under isCheck.
     */
    public static class ServerConfig {

        @Expose
        public boolean selected = false;

        @SerializedName("wtqsid")
        private String wtQsid;

        @SerializedName("qsid")
        private String qsid;

        @SerializedName("wtid")
        private String wtId;

        @SerializedName("ip")
        private String ip;

        @SerializedName("testIp")
        private String testIp;

        @SerializedName("port")
        private String port;

        @SerializedName("testPort")
        private String testPort;

        @SerializedName("name")
        private String name;

        @SerializedName("rpcIp")
        private String rpcIp;

        @SerializedName("testRpcIp")
        private String testRpcIp;

        /**
         * The flag the lookups test; selected is derived from it on load and copied into it when a
         * new list is set.
         */
        @SerializedName("isCheck")
        private boolean checked = false;

        public ServerConfig(ServerConfigBuilder builder) {
            this.ip = builder.ip;
            this.port = builder.port;
            this.name = builder.name;
            this.wtQsid = builder.wtQsid;
            this.qsid = builder.qsid;
            this.wtId = builder.wtId;
            this.rpcIp = builder.rpcIp;
        }

        /**
         * Missing keys become empty strings through optString, a null object returns null, and
         * wtQsid must have the underscore form the builder splits.
         */
        public static ServerConfig fromJson(JSONObject json, String wtQsid) {
            if (json == null) {
                return null;
            }
            String ip = json.optString("ip");
            String name = json.optString("name");
            String port = json.optString("port");
            String rpcIp = json.optString("rpcIp");
            ServerConfigBuilder builder = new ServerConfigBuilder(ip, port, name, wtQsid);
            builder.setRpcIp(rpcIp);
            return builder.build();
        }

        @NotNull
        public String getIp() {
            // Like every getter here, maps an unset field to the empty string so callers never
            // receive null.
            String r = this.ip;
            return (null == r) ? "" : r;
        }

        @NotNull
        public String getTestIp() {
            String r = this.testIp;
            return (null == r) ? "" : r;
        }

        public void setTestIp(String testIp) {
            this.testIp = testIp;
        }

        public void setTestRpcIp(String testRpcIp) {
            this.testRpcIp = testRpcIp;
        }

        public void setTestPort(String testPort) {
            this.testPort = testPort;
        }

        @NotNull
        public String getTestPort() {
            String r = this.testPort;
            return (null == r) ? "" : r;
        }

        @NotNull
        public String getRpcIp() {
            String r = this.rpcIp;
            return (null == r) ? "" : r;
        }

        @NotNull
        public String getTestRpcIp() {
            String r = this.testRpcIp;
            return (null == r) ? "" : r;
        }

        @NotNull
        public String getPort() {
            String r = this.port;
            return (null == r) ? "" : r;
        }

        @NotNull
        public String getName() {
            String r = this.name;
            return (null == r) ? "" : r;
        }

        @NotNull
        public String getWtQsid() {
            String r = this.wtQsid;
            return (null == r) ? "" : r;
        }

        @NotNull
        public String getQsid() {
            String r = this.qsid;
            return (null == r) ? "" : r;
        }

        @NotNull
        public String getWtId() {
            String r = this.wtId;
            return (null == r) ? "" : r;
        }

        public boolean isChecked() {
            return this.checked;
        }
    }
}
