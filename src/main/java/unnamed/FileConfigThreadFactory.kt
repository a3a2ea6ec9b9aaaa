/*
 * Gives each thread the name file_config, as fileExecutor uses it.
 */
package unnamed

import java.util.concurrent.ThreadFactory

internal object FileConfigThreadFactory : ThreadFactory {
    override fun newThread(r: Runnable): Thread {
        return Thread(r, "file_config")
    }
}
