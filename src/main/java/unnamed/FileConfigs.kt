package unnamed

import java.lang.reflect.Method
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.reflect.KProperty

private fun resolveAnnotation(property: KProperty<*>, thisRef: Any): FileConfig {

    val name = property.name
    // find annotation method
    var method: Method? = null;
    try {
        // Kotlin keeps annotations that target the property itself on a `get<Name>$annotations`
        // method. getDeclaredMethod searches only thisRef's own class, so properties declared in a
        // superclass are not found.
        method = thisRef.javaClass.getDeclaredMethod("get${name.replaceFirstChar { it.uppercase() }}\$annotations")
    } catch (e: Exception) {
    }

    // Lookup errors are swallowed above, so a missing method and a missing annotation both end in
    // the IllegalArgumentException below.
    val annotation: FileConfig? = if (method != null) {
        method.getAnnotation(FileConfig::class.java)
    } else {
        null
    }

    if (annotation == null) {
        throw IllegalArgumentException("not File annotation ${property.name}")
    }
    return annotation
}

fun findAnnotation(property: KProperty<*>, thisRef: Any): FileConfig {
    return resolveAnnotation(property, thisRef)
}


// [FileConfig] name mapping from a tag to a file name
typealias NameAdapter = (String) -> String

// [FileConfig] name mapping from a key and a tag to a file name
typealias ReadOnlyNameAdapter = (String, String) -> String

// [FileConfig] name mapping: keeps the tag as it is
val identityNameAdapter: NameAdapter = { key -> key }

// [FileConfig] name mapping: `tag -> key_tag`
val prefixNameAdapter: ReadOnlyNameAdapter = { key, rawName -> "${key}_${rawName}" }

// [FileConfig] name mapping: `tag -> tag_key`
val suffixNameAdapter: ReadOnlyNameAdapter = { key, rawName -> "${rawName}_${key}" }


/**
 * These are shared instances. Every delegate uses the one contentCache and one fileExecutor, so
 * the same dir name and file name map to the same cache entry whatever the owner.
 */
@PublishedApi
internal val cachedAsyncDelegate: FileConfigDelegate<String> = FileConfig2("").cache().async().toDelegate()

@PublishedApi
internal val cachedDelegate: FileConfigDelegate<String> = FileConfig2("").cache().toDelegate()

@PublishedApi
internal val contentCache = ContentCache()

@PublishedApi
internal val fileExecutor: ExecutorService =
    Executors.newSingleThreadExecutor(FileConfigThreadFactory)

/**
 * The delegates and name adapters above, under the FileConfigs name that AppConfigStore and
 * TypedPrefProperty use.
 */
object FileConfigs {
    val prefixNameAdapter: ReadOnlyNameAdapter get() = unnamed.prefixNameAdapter

    fun getCachedProperty(): FileConfigDelegate<String> = cachedDelegate

    fun getAsyncCachedProperty(): FileConfigDelegate<String> = cachedAsyncDelegate
}
