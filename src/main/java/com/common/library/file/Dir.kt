package com.common.library.file

import com.evtanix.plat.android.HexinApplication
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

/**
 * A storage place for files. A relative name is resolved under the place's folder, an absolute
 * path is taken as it is. Streams are null when the file cannot be opened.
 */
enum class Dir {

    /** The app's folder on external storage, or its internal files folder when there is none. */
    ExternalStorageFile {
        override fun baseDir(): File {
            val app = HexinApplication.getHxApplication()
            return app.getExternalFilesDir(null) ?: app.filesDir
        }
    };

    protected abstract fun baseDir(): File

    private fun resolve(name: String): File = File(name).let { if (it.isAbsolute) it else File(baseDir(), name) }

    fun openInput(name: String): InputStream? {
        val file = resolve(name)
        return if (file.isFile) FileInputStream(file) else null
    }

    fun openOutput(name: String, append: Boolean): OutputStream? = getFileOutputStream(name, append)

    fun getFileOutputStream(path: String, append: Boolean): OutputStream? {
        return try {
            val file = resolve(path)
            file.parentFile?.mkdirs()
            FileOutputStream(file, append)
        } catch (e: Exception) {
            null
        }
    }
}
