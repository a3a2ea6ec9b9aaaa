/*
 * Serves a family of files that share one FileConfig annotation and differ by a key. getValue
 * binds the annotation and returns this delegate. readValue and writeValue then build the file
 * name from the key and the tag, so prefixNameAdapter with key "u1" and tag "token" gives
 * "u1_token".
 */
package unnamed

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class FileConfigReadOnlyDelegate<T : Any> @PublishedApi internal constructor(
    private val fileConfig: FileConfig2<T>,
    private val nameAdapter: ReadOnlyNameAdapter
) : ReadOnlyProperty<Any, FileConfigReadOnlyDelegate<T>> {

    /**
     * Set by bindProperty. Calling readValue or writeValue with a non-empty key before the
     * property was read throws UninitializedPropertyAccessException.
     */
    private lateinit var fileAnnotation: FileConfig

    override fun getValue(thisRef: Any, property: KProperty<*>): FileConfigReadOnlyDelegate<T> {
        return bindProperty(thisRef, property)
    }


    fun writeValue(prefix: String?, value: String) {
        // A null or empty key writes nothing, and readValue then returns the formatted default
        // without touching the file.
        if (prefix == null || prefix.isEmpty()) {
            return
        }
        val tempFileName = nameAdapter(prefix, fileAnnotation.tag)
        fileConfig.writeContent(tempFileName, fileAnnotation, value)
    }

    fun readValue(prefix: String?): String {
        if (prefix == null || prefix.isEmpty()) {
            return (fileConfig.adapter.format(fileConfig.default) ?: "")
        }
        val tempFileName = nameAdapter(prefix, fileAnnotation.tag)
        return fileConfig.readContent(tempFileName, fileAnnotation)
    }

    @PublishedApi
    internal fun bindProperty(
        thisRef: Any,
        property: KProperty<*>
    ): FileConfigReadOnlyDelegate<T> {
        fileAnnotation = findAnnotation(property, thisRef)
        return this
    }


}
