/*
 * Formats the server time from ServerTimeManager as a zero-padded 24-hour HH:mm:ss string, using
 * the default Calendar time zone.
 */
@file:JvmName("TimeFormatter")

package unnamed

import java.util.Calendar

fun formatCurrentTime(): String {
	val sb = StringBuilder()
	val calendar = Calendar.getInstance()
	calendar.timeInMillis = ServerTimeManager.getServerTimeMillis()

	// 时
	val hour = calendar.get(Calendar.HOUR_OF_DAY)
	// Values under 10 get a leading zero, e.g. 9:05:07 becomes "09:05:07".
	if (hour < 10) {
		sb.append("0").append(hour)
	} else {
		sb.append(hour)
	}
	sb.append(":")
	// 分
	val minute = calendar.get(Calendar.MINUTE)
	if (minute < 10) {
		sb.append("0").append(minute)
	} else {
		sb.append(minute)
	}
	sb.append(":")
	// 秒
	val second = calendar.get(Calendar.SECOND)
	if (second < 10) {
		sb.append("0").append(second)
	} else {
		sb.append(second)
	}
	return sb.toString()
}
