/*
 * Backs a String property with a file. Each get or set finds the property's FileConfig annotation
 * by reflection, maps its tag to a file name through nameAdapter, and passes the work to
 * FileConfig2's readContent or writeContent.
 */
package unnamed

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class FileConfigDelegate<T : Any>(
    private val fileConfig: FileConfig2<T>,
    private val nameAdapter: NameAdapter
) :
    ReadWriteProperty<Any, String> {

    override fun getValue(thisRef: Any, property: KProperty<*>): String {
        return readValue(thisRef, property)
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: String) {
        writeValue(thisRef, property, value)
    }


    /**
     * The annotation is looked up again on every access and never stored.
     */
    fun readValue(thisRef: Any, property: KProperty<*>): String {
        val fileAnnotation = findAnnotation(property, thisRef)
        val tempFileName = nameAdapter(fileAnnotation.tag)
        return fileConfig.readContent(tempFileName, fileAnnotation)
    }

    fun writeValue(thisRef: Any, property: KProperty<*>, value: String) {
        val fileAnnotation = findAnnotation(property, thisRef)
        val tempFileName = nameAdapter(fileAnnotation.tag)
        fileConfig.writeContent(tempFileName, fileAnnotation, value)
    }


}
