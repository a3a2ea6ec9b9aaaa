/*
 * Shows a floating panel that reports, through root shell commands, the app's ps line, its /proc
 * limits and its open file-descriptor count. show does the shell work on a pool thread and posts
 * the text back to the UI thread. It then installs buttons that recount or list descriptors for
 * the remembered pid, and hide clears that pid.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import com.evtanix.android.futures.R
import com.evtanix.plat.android.HexinApplication
import java.io.DataOutputStream
import java.util.regex.Pattern
import kotlin.io.readText

object ProcessFdInspector : CbasFloatManager() {

	/**
	 * Set on the UI thread after the first lookup and cleared by hide; the listeners copy it
	 * before they move to a background thread.
	 */
	private var currentPid = ""

	override fun show() {
		super.show()
		ThreadPool.execute {
			val result = listProcesses()

			val p: Pattern = Pattern.compile("\\s+")
			val split = result.split(p)
			// Splitting on any whitespace, newlines included, takes the second field of the first
			// ps line; e.g. "USER 4567 ..." yields "4567". With fewer than two fields, pid is null
			// and only the raw output is shown.
			val pid = if (split.size >= 2) split[1] else null
			val procLimits = pid?.let { readProcLimits(it) }
			val fdCount = pid?.let { countFds(it) }
			ThreadUtils.runOnUiThread {
				addText(result, R.color.http_content_info_textcolor)
				// The extra reports and buttons are added only when a pid was found.
				if(pid != null) {
					currentPid = pid
					addText(procLimits.orEmpty(), R.color.http_content_info_textcolor)
					addText(fdCount.orEmpty(), R.color.http_content_info_textcolor)
					// setCustomView
					val customView = LayoutInflater.from(HexinApplication.getHxApplication()).inflate(R.layout.float_fd_custom_view, null)
					customView.findViewById<View>(R.id.flash_fd_count)!!.setOnClickListener(FdCountClickListener)
					customView.findViewById<View>(R.id.save_file)!!.setOnClickListener(FdListingClickListener)
					setCustomView(customView)
				}
			}
		}
	}

	override fun hide() {
		super.hide()
		currentPid = ""
	}


	private object FdCountClickListener: View.OnClickListener {
		override fun onClick(v: View?) {
			// Read on the UI thread into a local, so a later hide does not change the pid this run
			// uses.
			val pid = currentPid
			ThreadPool.execute {
				val text = countFds(pid)
				ThreadUtils.runOnUiThread { addText(text ,R.color.http_content_info_textcolor) }
			}
		}
	}

	private object FdListingClickListener: View.OnClickListener {
		override fun onClick(v: View?) {
			val pid = currentPid
			ThreadPool.execute {
				val text = listFdDetails(pid)
				ThreadUtils.runOnUiThread { addText(text ,R.color.http_content_info_textcolor) }
			}
		}
	}


	private fun listFdDetails(pid: String): String {
		// Each helper starts a su shell, writes one command and then exit, and reads all of stdout
		// until the shell ends. readText blocks until then, which is why every caller runs these
		// helpers on ThreadPool.
		val process = Runtime.getRuntime().exec("su")
		val os = DataOutputStream(process.outputStream)
		os.writeBytes("cd /proc/$pid/fd && ls -al \n")
		os.writeBytes("exit\n")
		os.flush()
		val result = process.inputStream.bufferedReader().readText().trim()
		process.destroy()
		return result
	}

	private fun countFds(pid: String): String {
		val process = Runtime.getRuntime().exec("su")
		val os = DataOutputStream(process.outputStream)
		// wc -l counts the lines of ls output, one for each descriptor entry.
		os.writeBytes("cd /proc/$pid/fd && ls | wc -l \n")
		os.writeBytes("exit\n")
		os.flush()
		val result = process.inputStream.bufferedReader().readText().trim()
		process.destroy()
		return " fd count $result"
	}

	private fun readProcLimits(pid: String): String {
		val process = Runtime.getRuntime().exec("su")
		val os = DataOutputStream(process.outputStream)
		os.writeBytes("cd /proc/$pid && cat limits \n")
		os.writeBytes("exit\n")
		os.flush()
		val result = process.inputStream.bufferedReader().readText().trim()
		process.destroy()
		return result
	}

	private fun listProcesses(): String {
		val process = Runtime.getRuntime().exec("su")
		val os = DataOutputStream(process.outputStream)
		// grep keeps only the ps lines that contain the app's package name.
		os.writeBytes("ps | grep ${HexinApplication.getHxApplication().packageName}\n")
		os.writeBytes("exit\n")
		os.flush()
		val result = process.inputStream.bufferedReader().readText().trim()
		process.destroy()
		return result
	}

	override fun getDefaultText(): String {
		return "fd"
	}
}
