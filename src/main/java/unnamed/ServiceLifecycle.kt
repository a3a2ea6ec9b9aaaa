package unnamed

import android.content.Intent
import com.evtanix.middleware.MiddlewareProxy

class ServiceLifecycle : ServiceCallbacks {
    /**
     * Registers the parser at creation so matching responses can be parsed from then on.
     */
    override fun onCreate() {
        registerParser()
    }

    /**
     * 注册 包解析器
     */
    private fun registerParser() {
        ParserRegistry.register(InstanceReceiveParser())
    }

    /** The app's session listener: its refreshes run on each accepted session and user change. */
    override fun onStart() {
        MiddlewareProxy.addAuthProcessListener(AppNetOperationManager.getInstance())
        AppNetOperationManager.getInstance().registerUserListener()
    }

    /**
     * The remaining callbacks do nothing.
     */
    override fun onStartCommand(
            mockedIntent: Intent?,
            flags: Int,
            startId: Int
    ) {

    }

    override fun onDestroy() {}

    override fun onLowMemory() {}
}
