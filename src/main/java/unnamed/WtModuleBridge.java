/*
 * Singleton adapter between WtModule and the app. Outgoing calls go to the WtModule instance taken
 * at construction. As WtModuleCallback, it forwards module bytes to CommunicationService's
 * ConnectionManager, turns incoming bytes into a TradeLogEntry for the trade log and
 * WTModuleManager, and answers queries from LuaResourceManager. setCallback has to come before
 * initModule, which hands the current listener to the module.
 */
package unnamed;

import com.evtanix.plat.android.CommunicationService;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class WtModuleBridge implements WtModuleCallback {

    private WtModule wtModule;
    private ModuleEventListener callback;

    public static WtModuleBridge getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private WtModuleBridge() {
        // The module is fetched once here, and later calls reuse this reference.
        ensureWtModule();
    }

    private WtModule getWtModule() {
        return wtModule;
    }

    private void ensureWtModule() {
        if (wtModule == null) {
            wtModule = WtModule.getInstance();
        }
    }

    public void sendData(byte[] data) {
        getWtModule().sendData(data);
    }

    public void initModule(String seesionId) {
        AppLog.logDebug("WTModuleBridgeManager", "initWTModule");
        getWtModule().initModule(seesionId, this, callback);
    }

    public void stopModule() {
        getWtModule().stopModule();
    }

    public void setCallback(ModuleEventListener callback) {
        this.callback = callback;
    }

    public boolean isModuleReady() {
        return getWtModule().isModuleReady();
    }

    @Override
    public void send(byte[] data) {
        CommunicationService communicationService = CommunicationService.getInstance();
        if (communicationService != null) {
            ConnectionManager connectionManager = communicationService.getConnectionManager();
            if (connectionManager != null) {
                // Without a service or a connection manager, the bytes are dropped.
                connectionManager.onRawData(data, 0, data.length, 0, 0);
            }
        }
    }

    @Override
    public void onReceive(byte[] bytes) {
        if (bytes == null) { return; }
        // Layout: three ints (type, qsId, size) form a 12-byte header, followed by size bytes of
        // GBK text from offset 12; for size 6 that is bytes 12 to 17.
        ReadStream stream = new ReadStream(new ByteArrayInputStream(bytes));
        TradeLogEntry entry = TradeLogEntry.obtain();
        try {
            entry.type = stream.readInt();
            entry.qsId = stream.readInt();
            int size = stream.readInt();
            entry.content = new String(bytes, 12, size, "GBK");

            // The entry goes to the trade log, the downgrade log and WTModuleManager, in that
            // order.
            TradeLogManager.getInstance().addLog(entry);
            TradeLogManager.getInstance().logDowngrade(entry);
            WTModuleManager.getInstance().onDowngradeEvent(entry);
        } catch (IOException e) {
            AppLog.logThrowable(e);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                AppLog.logThrowable(e);
            }
        }
    }

    @Override
    public String query(String type) {
        return LuaResourceManager.getInstance().buildResponseData(type);
    }

    static class SingletonHolder {
        private static final WtModuleBridge INSTANCE = new WtModuleBridge();
    }
}
