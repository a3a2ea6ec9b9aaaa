/*
 * Date and cache-file helpers for the auth code. One method counts calendar days between two
 * millisecond timestamps, and one turns a 10- or 13-digit epoch string into milliseconds. The last
 * pair reads a named file from the app cache directory as UTF-8 text, with readCacheFileText
 * opening it through openCacheFile; no state is shared.
 */
package unnamed

import android.content.Context
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.Calendar
import java.util.GregorianCalendar

object AuthUtils {
    /**
     * @param startTimeMillis 为较小的时间
     * @param endTimeMillis 为较大的时间
     */
    fun daysBetween(startTimeMillis: Long?, endTimeMillis: Long?): Int {
        // -1 is returned only when a timestamp is null; otherwise the count uses calendar days in
        // the default time zone, ignores the time of day and is never negative.
        var daysBetween = -1
        if (startTimeMillis == null || endTimeMillis == null) {
            return daysBetween
        }
        val cal = GregorianCalendar()
        cal.timeInMillis = startTimeMillis
        val calTo = GregorianCalendar()
        calTo.timeInMillis = endTimeMillis
        // Within one year the day-of-year difference is the answer; the year branches below
        // overwrite it.
        daysBetween = Math.abs(cal[Calendar.DAY_OF_YEAR] - calTo[Calendar.DAY_OF_YEAR])
        val startYear = cal[Calendar.YEAR]
        val endYear = calTo[Calendar.YEAR]
        if (startYear < endYear) {
            // count from the earlier day, adding the length of each year passed
            daysBetween = calTo[Calendar.DAY_OF_YEAR] - cal[Calendar.DAY_OF_YEAR]
            // Example: start on day 364 of a 365-day year and end on day 2 of the next year gives
            // 2 - 364 = -362; the loop adds 365 once and stops, giving 3.
            do {
                daysBetween += cal.getActualMaximum(Calendar.DAY_OF_YEAR)
                cal.add(Calendar.YEAR, 1)
            } while (cal[Calendar.YEAR] != endYear)
        } else if (endYear < startYear) {
            daysBetween = cal[Calendar.DAY_OF_YEAR] - calTo[Calendar.DAY_OF_YEAR]
            do {
                daysBetween += calTo.getActualMaximum(Calendar.DAY_OF_YEAR)
                calTo.add(Calendar.YEAR, 1)
            } while (calTo[Calendar.YEAR] != startYear)
        }
        return daysBetween
    }

    fun transformMillis(cureTime: String?): Long {
        // Any length other than 10 or 13, including null, yields 0, and so does a non-numeric
        // string of the right length after logging. Example: "0000000005" becomes 5000.
        var times = 0L
        // 10 digits are seconds, 13 digits are milliseconds
        val timeLength = cureTime?.length ?: 0
        when (timeLength) {
            10 -> try {
                times = cureTime!!.toLong() * 1000
            } catch (e: NumberFormatException) {
                AuthLogger.info("AuthUtils.transformMillis() LENGTH_TIME_LINUX", e)
            }
            13 -> try {
                times = cureTime!!.toLong()
            } catch (e: NumberFormatException) {
                AuthLogger.info("AuthUtils.transformMillis() LENGTH_TIME_ANDROID", e)
            }
            else -> {
                times = 0L
            }
        }
        return times
    }

    fun readCacheFileText(fileName: String, context: Context): String? {
        var inputStream: InputStream? = null
        try {
            inputStream = openCacheFile(context, fileName) ?: return null
            val dis = DataInputStream(inputStream)
            // available() is taken as the full length and read in one call; an empty or missing
            // file, or an IOException, returns null.
            val len = dis.available()
            if (len > 0) {
                val text = ByteArray(len)
                dis.read(text)
                return String(text, charset("UTF-8"))
            }
        } catch (e: IOException) {
            AuthLogger.logThrowable(e)
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                AuthLogger.logThrowable(e)
            }
        }
        return null
    }

    /**
     * Returns null if the name or context is null, the file is absent or opening fails; otherwise
     * the caller owns the stream and must close it.
     */
    fun openCacheFile(context: Context?, fileName: String?): InputStream? {
        var result: InputStream? = null
        if (fileName == null) {
            return null
        }
        if (context != null) {
            val cacheDir = context.cacheDir
            val file = File(cacheDir, fileName)
            if (file.exists()) {
                try {
                    result = FileInputStream(file)
                } catch (e: FileNotFoundException) {
                    AuthLogger.logThrowable(e)
                }
            }
        }
        return result
    }

}
