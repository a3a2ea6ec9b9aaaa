/*
 * Registers InstanceReceiveParser with ParserRegistry on create; onStart keeps the interface
 * default and the other callbacks do nothing.
 */
package unnamed

import android.content.Intent

class ServiceLifecycle : ServiceCallbacks {
    override fun onCreate() {
        registerParser()
    }

    /**
     * 注册 包解析器
     */
    private fun registerParser() {
        // Repeat registration replaces the same-named entry.
        ParserRegistry.register(InstanceReceiveParser())
    }

    override fun onStartCommand(
            mockedIntent: Intent?,
            flags: Int,
            startId: Int
    ) {

    }

    override fun onDestroy() {}

    override fun onLowMemory() {}
}
