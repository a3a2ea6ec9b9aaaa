package unnamed

import android.text.TextUtils

class FileConfig2<T : Any>(val default: T) {

    private var withCache = false
    private var async = false

    /**
     * The built-in converter branches on default's type, so T works only as String or ByteArray;
     * bytes are decoded and encoded as UTF-8, and any other type throws.
     */
    private val adapter_ = object : Converter<T> {
        override fun format(value: T): String {
            return (when (default) {
                is String -> value
                is ByteArray -> String(value as ByteArray, Charsets.UTF_8)
                else -> throw IllegalArgumentException("nu support type")
            } as String)
        }

        override fun parse(content: String): T {
            return (when (default) {
                is String -> content
                is ByteArray -> content.toByteArray(Charsets.UTF_8)
                else -> throw IllegalArgumentException("nu support type")
            } as T)
        }
    }

    var adapter: Converter<T> = adapter_
        private set


    fun cache(): FileConfig2<T> {
        withCache = true
        return this
    }

    fun withAdapter(contentAdapter: Converter<T>): FileConfig2<T> {
        this.adapter = contentAdapter
        return this
    }

    fun async(): FileConfig2<T> {
        this.async = true
        return this
    }


    /**
     * A non-empty cached value is returned at once. Otherwise the file is read; a missing stream,
     * or an exception (which is logged), falls back to the formatted default. Only content read
     * from disk is cached, so a default, or an empty file cached as "", goes back to disk on the
     * next read.
     */
    fun readContent(tempFileName: String, fileAnnotation: FileConfig): String {
        var temp: T? = null
        val cacheKey: String = fileAnnotation.dir.name + "://" + tempFileName

        try {

            if (withCache) {
                val cacheValue = contentCache[cacheKey]
                if (!TextUtils.isEmpty(cacheValue)) {
                    return cacheValue!!
                }
            }

            temp = fileAnnotation.dir.openInput(tempFileName)?.use { stream ->
                when (default) {
                    is String -> stream.bufferedReader().readText()
                    is ByteArray -> stream.readBytes()
                    else -> throw IllegalArgumentException("nu support type")
                } as T
            }
        } catch (e: Exception) {
            e.logException()
        }

        val content = (adapter.format(temp ?: default) ?: "")

        if (temp != null && withCache) {
            contentCache.put(cacheKey, content)
        }

        return content
    }


    fun writeContent(tempFileName: String, fileAnnotation: FileConfig, value: String) {

        try {

            // Despite its name, this flag selects the background write; without the cache, async
            // alone decides.
            var writeToDisk: Boolean = async

            if (withCache) {

                val cacheKey: String = fileAnnotation.dir.name + "://" + tempFileName

                val cacheValue = contentCache[cacheKey]

                // With the cache on, a value equal to the cached one skips the file write
                // entirely.
                if (cacheValue != null && value == cacheValue) {
                    // no change ,return
                    return
                } else {
                    contentCache.put(cacheKey, value)

                    // The background write is used only when the entry just stored reads back
                    // non-empty; an empty value, or one the cache did not keep, is written on the
                    // calling thread.
                    val optCacheValue = contentCache[cacheKey]
                    writeToDisk = (async && !TextUtils.isEmpty(optCacheValue))
                }
            }


            if (writeToDisk) {
                fileExecutor.execute {
                    writeFile(tempFileName, fileAnnotation, value)
                }
            } else {
                try {
                    writeFile(tempFileName, fileAnnotation, value)
                } catch (e: Exception) {
                    // A failed write on the calling thread drops the cache entry, so later reads
                    // go to the file instead of returning a value that was never stored; the outer
                    // catch then logs the error.
                    if (withCache) {
                        contentCache.remove(fileAnnotation.dir.name + "://" + tempFileName)
                    }
                    throw e
                }
            }
        } catch (e: Exception) {
            e.logException()
        }
    }

    /**
     * Converts the string back through adapter.parse and writes it as text or raw bytes, matching
     * default's type.
     */
    private fun writeFile(tempFileName: String, fileAnnotation: FileConfig, value: String) {
        val parse = adapter.parse(value)
        if (parse != null) {
            fileAnnotation.dir.openOutput(tempFileName, fileAnnotation.enabled)?.use { stream ->
                when (default) {
                    is String -> stream.bufferedWriter().run {
                        write(parse as String)
                        flush()
                    }
                    is ByteArray -> stream.write(parse as ByteArray)
                    else -> throw IllegalArgumentException("nu support type")
                }
            }
        }
    }


    /**
     * With identityNameAdapter, the file name is the annotation's tag unchanged.
     */
    fun toDelegate(nameAdapter: NameAdapter = identityNameAdapter): FileConfigDelegate<T> {
        return FileConfigDelegate(this, nameAdapter)
    }


    fun toReadOnlyDelegate(nameAdapter: ReadOnlyNameAdapter): FileConfigReadOnlyDelegate<T> {
        return FileConfigReadOnlyDelegate(this, nameAdapter)
    }
}
