/*
 * Keeps server address lists for connecting and picks which server to try next. parseXml files
 * address.xml entries into per-net lists; server_type 1 entries go to the cbas list, and net 1 to
 * 3 entries also go into a static list. updateDnsServers resolves the DNS entries into
 * dnsResolvedList. rebuildServerList then merges the user's choice, VIP state, resolved servers
 * and static servers into serverList, shuffled in blocks with repeated IPs removed. Callers read
 * getCurrentServer and move on with advanceServerIndex; a cbas entry is picked separately through
 * cbasIndex.
 */
package unnamed;

import android.content.Context;
import android.util.Xml;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.util.HexinUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ServerManager {
    /**
     * The ordered list walked by serverIndex. rebuildServerList and selectServerType replace it
     * whole with a freshly built list.
     */
    private LabelList serverList = new LabelList();
    private LabelList cmccList = new LabelList();
    private LabelList unicomList = new LabelList();
    private LabelList telecomList = new LabelList();
    private LabelList dnsList = new LabelList();
    private LabelList unknownList = new LabelList();
    private LabelList cbasList = new LabelList();
    private LabelList vipList = new LabelList();
    private LabelList specialList = new LabelList();
    /**
     * Servers from the latest successful resolution, each with net type 8. This list is kept from
     * the previous run when every lookup fails.
     */
    private LabelList dnsResolvedList = new LabelList();
    /**
     * Net 1, 2 and 3 servers together, added as a shuffled block by rebuildServerList.
     */
    private LabelList staticServerList = new LabelList();
    /**
     * Position in serverList of the server to try. It can run past the end, where getCurrentServer
     * returns null until clearServerIndex or resetServerIndex sets it back to zero.
     */
    private int serverIndex;
    /**
     * Value serverIndex had before the last advanceServerIndex; read by getLastServer and
     * isCurrentServerVipType.
     */
    private int lastServerIndex;
    /**
     * Position in cbasList, raised by advanceCbasIndex and set back to zero only by init and
     * resetCbasIndex.
     */
    private int cbasIndex;

    public ServerManager(){
        AppLog.logError("ServerManager",
                "ServerManager constructor " + this);
    }

    public void loadConfig(Context context){
        // The context is only logged. The file is opened through CacheStorage and its entries are
        // appended to whatever the lists already hold.
        AppLog.logVerbose("ServerManager",
                "loadConfig context =" + context);
        InputStream inputStream = CacheStorage.openFileStream("address.xml");
        parseXml(inputStream);
    }


    private void parseXml(InputStream in) {
        AppLog.logError("ServerManager",
                "parseXml in=" + in);
        try {
            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(in, "UTF-8");
            int eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tag_name = pullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("server".equals(tag_name)) {
                            String name = pullParser.getAttributeValue(null, "name");
                            String ip = pullParser.getAttributeValue(null, "ip");
                            String tcpPortStr = pullParser.getAttributeValue(null, "tcp_port");
                            // Missing attributes fall back to port 9528, vip false, net 0 and
                            // server_type 0. A non-numeric port, net or type throws
                            // NumberFormatException, which the catch-all below handles; that ends
                            // the parse and keeps the entries read so far.
                            int tcp_port = tcpPortStr == null ? 9528 : Integer.parseInt(tcpPortStr);
                            String vipStr = pullParser.getAttributeValue(null, "vip");
                            boolean vip = vipStr == null ? false : Boolean.parseBoolean(vipStr);
                            String netTypeStr = pullParser.getAttributeValue(null, "net");
                            int net = netTypeStr == null ? 0 : Integer.parseInt(netTypeStr);
                            String serverTypeStr = pullParser.getAttributeValue(null, "server_type");
                            int serverType = serverTypeStr == null ? 0 : Integer.parseInt(serverTypeStr);
                            ServerEntry server = new ServerEntry(name, ip, tcp_port, vip, net, serverType);
                            AppLog.logInfo("ServerManager", "parseStaticAddr: " + server.toString());

                            // server_type 1 为cbas服务器
                            if (serverType == 1) {
                                cbasList.addElement(server);
                            } else {
                                addServerByNetType(net, server);
                            }
                        }
                        break;
                    default:
                        break;
                }
                eventType = pullParser.next();
            }//解析失败时list为空，addServersToList中会重新加载
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            AppLog.logVerbose("ServerManager",
                    "parse XmlPullParserException 1 " + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.logVerbose("ServerManager",
                    "parse IOException 2 " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logVerbose("ServerManager",
                    "parse Exception 3 " + e.getMessage());
        } finally {
            // The stream is closed here whether parsing succeeded or failed, so callers cannot
            // reuse it.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    AppLog.logVerbose("ServerManager",
                            "parse Exception 4 " + e.getMessage());
                }
            }
        }

        AppLog.logError("ServerManager",
                "cmccList=" + cmccList.toString()
                        + "\ntelecomList=" + telecomList.toString()
                        + "\nunicomList=" + unicomList.toString()
                        + "\ndnsList=" + dnsList.toString()
                        + "\nunknownList=" + unknownList.toString()
                        + "\nserverList=" + serverList.toString()
        );
    }

    // net: 1 cmcc, 2 unicom, 3 telecom, 4 dns, 6 vip, 7 special, 其他为unknown
    private void addServerByNetType(int netType, ServerEntry serverEntry) {
        switch (netType) {
            case 1:
                cmccList.addElement(serverEntry);
                break;
            case 2:
                unicomList.addElement(serverEntry);
                break;
            case 3:
                telecomList.addElement(serverEntry);
                break;
            case 4:
                dnsList.addElement(serverEntry);
                break;
            case 6:
                vipList.addElement(serverEntry);
                break;
            case 7:
                specialList.addElement(serverEntry);
                break;
            default:
                unknownList.addElement(serverEntry);
                break;
        }

        // Only net 1 to 3 entries also join the static list, as the same objects held by their
        // per-net list.
        if (netType == 1
                || netType == 2
                || netType == 3
                ) {
            staticServerList.addElement(serverEntry);
        }

        AppLog.logVerbose("ServerManager",
                "initStaticServerlists net=" + netType + ", server=" + serverEntry.toString());

    }

    public void init(){
        serverIndex = 0;
        cbasIndex = 0;
        // The DNS lookups run before the rebuild, so the first serverList already holds resolved
        // servers when a lookup succeeds. Each lookup can block for up to 4 seconds.
        updateDnsServers();
        rebuildServerList();
    }

    public void resetServerIndex(){
        serverIndex = 0;
        // Unlike init, this does not rerun the DNS lookups; the last resolved list is reused and
        // cbasIndex is left alone.
        rebuildServerList();
        AppLog.logVerbose("ServerManager",
                "reset serverIndex=" + serverIndex + "\n" + serverList.toString());
    }



    /**
     * Sets both address-cache TTL properties to "0", writing each one only when it is missing or
     * holds a different value.
     */
    public void disableDnsCache() {
        if(System.getProperty("networkaddress.cache.ttl") == null ||
                !System.getProperty("networkaddress.cache.ttl").equals("0")) {
            System.setProperty("networkaddress.cache.ttl", "0");
        }

        if(System.getProperty("networkaddress.cache.negative.ttl") == null ||
                !System.getProperty("networkaddress.cache.negative.ttl").equals("0")) {
            System.setProperty("networkaddress.cache.negative.ttl", "0");
        }

    }
    private String[] resolveDns(String dns) {
        try {
            DnsResolveTask task = new DnsResolveTask(dns);
            // The lookup gets its own thread from the pool's factory, not a task on the executor,
            // so join can bound the wait.
            Thread thread = ThreadPool.getExecutor().getThreadFactory().newThread(task);
            thread.start();

            //thread.join主线程等待dns线程，超时执行
            thread.join(4000);
            // getResult is read as soon as join returns, whether the thread finished or the 4000
            // ms wait ran out.
            return task.getResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception, including an InterruptedException from join, yields null, which the
        // caller treats as a failed lookup.
        return null;
    }



    public synchronized void updateDnsServers() {
        LabelList newDnsResolvedList = new LabelList();
        LabelList dnsServerList = null;
        // VIP users resolve the net 6 entries and other users the net 4 entries; each entry's ip
        // field holds the name to look up.
        if (HexinUtils.isUserVIP(MiddlewareProxy.getSidFromLocal())) {
            dnsServerList = getServerListByType(6);
        } else {
            dnsServerList = getServerListByType(4);
        }
        if (dnsServerList!=null) {
            for (int i = 0; i < dnsServerList.size(); i++) {
                ServerEntry server = (ServerEntry) dnsServerList.elementAt(i);
                String dns = server.getIp();
                CommunicationService communicationService = CommunicationService.getInstance();
                if (communicationService != null) {
                    ConnectionManager connectionManager = communicationService.getConnectionManager();
                    if (connectionManager != null) {
                        // Timing codes are recorded before the lookup (2) and after it (14 on
                        // success, 12 on failure). The DNS cache is disabled only when the network
                        // type has changed.
                        connectionManager.recordConnectTiming(null, 2);
                        if (connectionManager.getNetworkType() != connectionManager.getPreviousNetworkType()) {
                            disableDnsCache();
                        }
                    }
                }
                String[] serverIps = resolveDns(dns);
                if (serverIps != null && serverIps.length > 0) {
                    // The same list object is cleared, refilled and assigned for each successful
                    // entry, so the last entry that resolves wins. Example: if entries A and B
                    // both resolve, dnsResolvedList ends up holding only B's addresses.
                    newDnsResolvedList.removeAllElements();
                    for (int j = 0; j < serverIps.length; j++) {
                        // Each address copies the entry's name, port, vip flag and server type,
                        // with net type set to 8.
                        ServerEntry serverEntry = new ServerEntry(server.getName(),
                                serverIps[j], server.getPort(), server.isVip(), 8, server.getServerType());
                        newDnsResolvedList.addElement(serverEntry);
                    }
                    AppLog.logDebug("ServerManager", "dns=" + dns + ",shuffle_before=" + newDnsResolvedList.toString());
                    shuffleServers(newDnsResolvedList);
                    AppLog.logDebug("ServerManager", "dns=" + dns + ",shuffle_after=" + newDnsResolvedList.toString());

                    dnsResolvedList = newDnsResolvedList;
                    if (communicationService != null) {
                        ConnectionManager connectionManager = communicationService.getConnectionManager();
                        if (connectionManager != null) {
                            connectionManager.recordConnectTiming(null, 14);
                        }
                    }
                } else {
                    if (communicationService != null) {
                        ConnectionManager connectionManager = communicationService.getConnectionManager();
                        if (connectionManager != null) {
                            connectionManager.recordConnectTiming(null, 12);
                        }
                    }
                }
            }
        }
    }

    //按用户选择的服务器类型、VIP状态和dns解析结果重建serverList
    private synchronized void rebuildServerList() {
        LabelList tmpList = new LabelList();
        String sid = MiddlewareProxy.getSidFromLocal();
        int userSelectedServerType=  MiddlewareProxy.getUserSelectedServerType();
        // The values -1, 100 and 6 skip the user-chosen block. Any other choice puts that type's
        // shuffled servers first, with 0 taking the net 3 list.
        if (userSelectedServerType != -1 && userSelectedServerType != 100 && userSelectedServerType != 6) {//auto和vip两种情况依次执行
            appendServersForType(tmpList, userSelectedServerType);
        }
        // Example, a non-VIP user choosing 2 with nothing resolved: the shuffled net 2 servers
        // come first, then all shuffled static servers. removeDuplicates then drops the repeated
        // net 2 IPs from the static block, so each IP appears once with the net 2 servers first.
        if (HexinUtils.isUserVIP(sid)) {
            if (dnsResolvedList.size() > 0) {
                copyServers(dnsResolvedList, tmpList);
            } else {
                // This local serverList shadows the field and holds the net 7 list.
                LabelList serverList = getServerListByType(7);
                LabelList newList = new LabelList(serverList.size());
                copyServers(serverList, newList);
                shuffleServers(newList);
                copyServers(newList, tmpList);
            }
            addStaticServers(tmpList);
        } else {
            if (dnsResolvedList.size() > 0) {
                copyServers(dnsResolvedList, tmpList);
                LabelList newList = new LabelList(staticServerList.size());
                copyServers(staticServerList, newList);
                shuffleServers(newList);
                copyServers(newList, tmpList);
            } else {
                addStaticServers(tmpList);
            }
        }
        // Repeated IPs are removed before the new list is assigned. serverIndex is not reset here,
        // so callers choose whether to start from the top.
        removeDuplicates(tmpList);
        serverList = tmpList;
    }

    private void addStaticServers(LabelList tmpList) {
        LabelList newList = new LabelList(staticServerList.size());
        copyServers(staticServerList, newList);
        shuffleServers(newList);
        copyServers(newList, tmpList);
        // Only the temporary list is cleared; tmpList keeps its own references to the entries.
        newList.removeAllElements();
    }

    public synchronized void selectServerType(int serverType) {
        LabelList tmpList = new LabelList();
        LabelList newList = new LabelList();
        // Types 1 to 3 clear the index and put their own shuffled list into tmpList. Type 6 clears
        // the index and puts in the resolved servers, or the unshuffled net 7 list when nothing
        // resolved. tmpList then replaces serverList.
        switch (serverType) {
            case 1:
            case 2:
            case 3:
                clearServerIndex();
                addServersToList(newList, serverType);
                shuffleServers(newList);
                copyServers(newList, tmpList);
                break;
            case 100:
                resetServerIndex();
                break;
            case 6:
                clearServerIndex();
                if (dnsResolvedList.size() > 0) {
                    copyServers(dnsResolvedList, tmpList);
                } else {
                    copyServers(specialList, tmpList);
                }
                break;
            case -1:
                break;

            default:
                break;
        }

        serverList = tmpList;
    }

    private void appendServersForType(LabelList tmpList, int serverType) {
        LabelList newList = new LabelList();
        if (serverType == 0) {
            addServersToList(newList, 3);
        } else {
            addServersToList(newList, serverType);
        }


        shuffleServers(newList);
        copyServers(newList, tmpList);
    }

    /**
     * Appends references in source order; a null list on either side makes the call do nothing.
     */
    public void copyServers(LabelList src, LabelList dst) {
        if (src == null || dst == null) {
            return;
        }
        for (int i = 0; i < src.size(); i++) {
            dst.addElement(src.elementAt(i));
        }

    }

    //按ip移除重复的服务器，保留靠前的
    public void removeDuplicates(LabelList dnsServerList) {
        if (dnsServerList != null && dnsServerList.size() > 0) {
            // The inner loop walks backward, so removing element n does not shift the indexes it
            // has yet to visit. Example: IPs a,b,a,c,b become a,b,c,b after m=0 and a,b,c after
            // m=1.
            for (int m = 0; m <= dnsServerList.size()-2; m++) {
                ServerEntry item1 = (ServerEntry) dnsServerList.elementAt(m);
                for (int n = dnsServerList.size()-1; n > m; n--) {
                    ServerEntry item2 = (ServerEntry) dnsServerList.elementAt(n);
                    if (item2.getIp().equals(item1.getIp())) {
                        dnsServerList.removeElementAt(n);
                    }
                }
            }
        }
    }

    private static void shuffleServers(LabelList servers) {
        if(servers != null && servers.size() > 1) {
            int count = servers.size();
            for (int index = 0; index < count; ++index) {
                // Each position is swapped with a random index from 0 to count-1; Math.random() is
                // below 1, so the cast never reaches count.
                swapServers(servers, index, (int)(Math.random() * count));
            }
        }
    }

    private static void swapServers(LabelList servers, int index1,
                                    int index2) {
        // A null or empty list, equal indexes, or an index past the end leave the list unchanged.
        if (servers == null || index1 == index2 || servers.size() == 0 || index1 >= servers.size() || index2 >= servers.size()) {
            return;
        }
        Object tmp = servers.elementAt(index1);
        Object tmp2 = servers.elementAt(index2);
        servers.removeElement(tmp);
        servers.insertElementAt(tmp2, index1);
        servers.removeElement(tmp2);
        servers.insertElementAt(tmp, index2);
    }



    /**
     * Does nothing when CommunicationService has no instance. address.xml is reparsed only when the
     * net 1 to 4 lists and the vip and special lists are all empty; parsing appends even to lists
     * already filled.
     */
    private void addServersToList(LabelList serverList, int netType) {
        CommunicationService communicationService = CommunicationService.getInstance();
        if (communicationService == null) {
            return;
        }
        if ((cmccList.size() == 0 && unicomList.size() == 0 && telecomList.size() == 0 && dnsList.size() == 0)&&
            (vipList.size() == 0 && specialList.size() == 0)) {
            InputStream inputStream = CacheStorage.openFileStream("address.xml");
            parseXml(inputStream);
        }

        LabelList listToAdd = getServerListByType(netType);
        // A missing or empty source list is only logged, and serverList is left as it was.
        if (listToAdd == null  || listToAdd.size() <= 0) {
            AppLog.logError("ServerManager", "addServerToServerList list empty netType=" + netType);
            AppLog.logError("ServerManager",
                    "cmccList=" + cmccList.toString()
                            + "\ntelecomList=" + telecomList.toString()
                            + "\nunicomList=" + unicomList.toString()
                            + "\ndnsList=" + dnsList.toString()
                            + "\nunknownList=" + unknownList.toString()
                            + "\nserverList=" + serverList.toString()
            );
            return;
        }
        int count = listToAdd.size();
        for (int i = 0; i < count; i++) {
            serverList.addElement(listToAdd.elementAt(i));
        }
        AppLog.logInfo("ServerManager",
                "addServerToServerList netType=" + netType + ", count=" + count + "\n" + serverList.toString());
    }


    private LabelList getServerListByType(int netType) {
        // Returns the field list itself, not a copy. Type 0 maps to the unknown list and 8 to the
        // resolved list; 5, negatives and values above 8 give null.
        LabelList listToAdd = null;
        switch (netType) {
            case 0:
                listToAdd = unknownList;
                break;
            case 1:
                listToAdd = cmccList;
                break;
            case 2:
                listToAdd = unicomList;
                break;
            case 3:
                listToAdd = telecomList;
                break;
            case 4:
                listToAdd = dnsList;
                break;
            case 8:
                listToAdd = dnsResolvedList;
                break;
            case 6:
                listToAdd = vipList;
                break;
            case 7:
                listToAdd = specialList;
            default:
        }
        return listToAdd;
    }

    public ServerEntry getCurrentServer(){
        ServerEntry current = null;
        try {
            AppLog.logVerbose("ServerManager", "serverIndex=" + serverIndex + "\n" + serverList.toString());
            // An empty list triggers one rebuild; if that still yields nothing, the method returns
            // null.
            if (serverList == null || serverList.size() <= 0) {
                AppLog.logError("sendlog", "ServerManager serverList empty");
                rebuildServerList();
                AppLog.logError("sendlog", "serverIndex=" + serverIndex + "," + serverList.toString());
            }

            if (serverList == null || serverList.size() <= 0) {
                AppLog.logError("sendlog", "Error serverIndex=" + serverIndex + "," + serverList.toString());
                return null;
            }
            // An index past the end gives null without wrapping around. A found entry is stamped
            // with its position.
            if (serverIndex >= 0 && serverIndex < serverList.size()) {
                current = (ServerEntry) serverList.elementAt(serverIndex);
                if (current != null) {
                    current.setIndex(serverIndex);
                }
            }
        } catch (Exception e) {
            // Any exception is printed, and whatever current holds at that point is returned.
            e.printStackTrace();
        }

        return current;
    }

    public boolean isCurrentServerVipType() {
        ServerEntry current = null;
        if (serverList != null && lastServerIndex >= 0 && lastServerIndex < serverList.size()) {
            current = (ServerEntry) serverList.elementAt(lastServerIndex);
        }
        if (current == null) {
            return false;
        }
        // True only for a VIP entry with net type 6, 7 or 8, checked on the last-tried server
        // rather than the one at serverIndex.
        return current.isVip() && (current.getNetType() == 7||current.getNetType() == 6||current.getNetType() == 8);
    }


    public ServerEntry getLastServer(){
        ServerEntry current = null;
        if (serverList != null && lastServerIndex >= 0 && lastServerIndex < serverList.size()) {
            current = (ServerEntry) serverList.elementAt(lastServerIndex);
        }
        return current;
    }

    public void advanceServerIndex() {
        // Remembers the index being left, so getLastServer still returns the server just tried.
        lastServerIndex = serverIndex;
        serverIndex++;
    }

    public void setCbasServer(String cbasAddress, int cbasTcpPort){
        // Replaces the cbas list with one entry for the given address and port (vip false, net 0,
        // server_type 1), or with an empty list when the address is null or empty. cbasIndex is
        // kept, so after one advanceCbasIndex the new single entry is unreachable until
        // resetCbasIndex.
        LabelList newCbasList = new LabelList();
        if (cbasAddress != null && cbasAddress.length() > 0) {
            ServerEntry serverEntry = new ServerEntry("cbas", cbasAddress, cbasTcpPort,
                    false, 0, 1);
            newCbasList.addElement(serverEntry);
        }
        cbasList = newCbasList;
    }

    public void advanceCbasIndex(){
        AppLog.logError("ServerManager", "removeServer: cbasIndex=" + cbasIndex);
        cbasIndex++;
    }

    public LabelList getServerList() {
        return serverList;
    }

    public String[] getDnsServerNames() {
        // Returns the resolved IPs in list order, or null when nothing has resolved.
        LabelList serverList = getServerListByType(8);
        String[] dnsServers = null;
        if (serverList != null && serverList.size() > 0) {
            dnsServers = new String[serverList.size()];
            for (int i = 0; i < serverList.size(); i++) {
                ServerEntry server = (ServerEntry) serverList.elementAt(i);
                if (server != null) {
                    dnsServers[i] = server.getIp();
                }
            }
        }

        return dnsServers;
    }

    public ServerEntry getCbasServer(){
        ServerEntry current = null;
        if (cbasList != null && cbasList.size() > 0 && cbasList.size() > cbasIndex) {
            current = (ServerEntry) cbasList.elementAt(cbasIndex);
        }
        return current;
    }

    public void resetCbasIndex() {
        cbasIndex = 0;
    }

    public int getServerNetType(String ip) {
        // Checks the net 1, 2 and 3 lists in that order and returns the net type of the first
        // match; a null or unlisted IP gives 0.
        for (int i = 0; i < cmccList.size(); i++) {
            if (ip !=null && ip.equals(((ServerEntry) cmccList.elementAt(i)).getIp())) {
                return 1;
            }
        }

        for (int i = 0; i < unicomList.size(); i++) {
            if (ip !=null && ip.equals(((ServerEntry) unicomList.elementAt(i)).getIp())) {
                return 2;
            }
        }

        for (int i = 0; i < telecomList.size(); i++) {
            if (ip !=null && ip.equals(((ServerEntry) telecomList.elementAt(i)).getIp())) {
                return 3;
            }
        }

        return 0;
    }

    public void clearServerIndex() {
        serverIndex = 0;
    }

    public int getLastServerIndex() {
        // Equals lastServerIndex right after advanceServerIndex, but gives -1 after
        // clearServerIndex.
        return serverIndex - 1;
    }

    /** Whether the app talks to the test servers (push registration then uses the test app id). */
    public static boolean ISTEST;
}
