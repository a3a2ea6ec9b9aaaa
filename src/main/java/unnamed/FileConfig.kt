/*
 * A runtime-retained property annotation that carries a Dir, a tag and an enabled flag (false by
 * default), so reflection can read them.
 */
package unnamed

import com.common.library.file.Dir
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.PROPERTY)
annotation class FileConfig(
    val dir: Dir,
    val tag: String,
    val enabled: Boolean = false
)
