/*
 * Declares a two-way text conversion for T, where parse may return null.
 */
package unnamed

interface Converter<T> {
    fun parse(text: String): T?
    fun format(value: T): String?
}
