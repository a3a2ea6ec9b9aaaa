/*
 * Stores push-service values (server info, a registration id, a user id and a token) as small text
 * files. Each value is written to a push folder in the app's internal cache dir and, when external
 * storage is mounted, also to liejin/push under HexinUtils' external cache dir. The save methods
 * queue their work on ThreadPool's executor, while the read methods run on the caller's thread.
 * Each read tries the internal copy first and falls back to the external copy only when that read
 * returns null. I/O errors are printed and swallowed, so a failed read shows up only as null.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.evtanix.util.HexinUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 将推送相关的信息保存到文件中，或从文件中读取。
 */
public class PushStorage {
	
	
	
	/**
	 * Absolute external push directory, set by the static block or later by getExternalCachePath;
	 * it stays null while no external cache dir is available.
	 */
	private static String externalCachePath = null;
	
	static {
		// Runs once at class load; a NullPointerException leaves the path null so the getter can
		// try again on a later call.
		try {			
			if (HexinUtils.getExternalCacheDir() != null) {
				externalCachePath = HexinUtils.getExternalCacheDir().getAbsolutePath() + File.separator + "liejin/push";
			}
		} catch (NullPointerException e) {
			externalCachePath = null;
		}
	}
	
	private String getExternalCachePath() {
		// While the path is still null, every call repeats the lookup, so external storage that
		// appears after class load is still picked up.
		if (externalCachePath == null) {
			if (HexinUtils.getExternalCacheDir() != null) {
				externalCachePath = HexinUtils.getExternalCacheDir().getAbsolutePath() + File.separator + "liejin/push";
			}
		}
		return externalCachePath;
	}

	/**
	 * @param context
	 * @param address
	 * @param port
	 * @param sessionId
	 * 将推送服务器信息储存下来（写文件）
	 */
	public void saveServerInfo(Context context, String address, int port, String sessionId) {
		// The write happens later on the executor thread, so a read made right after this call may
		// not see the new value yet.
		ThreadPool.getExecutor().execute(new Runnable() {
			
			@Override
			public void run() {
				// Serialized as key=value pairs, each ending in ';': session abc, address h and
				// port 80 give SessId=abc;Addr=h;Port=80;
				String content = "SessId=" + sessionId + ";Addr=" + address + ";Port=" + port + ";";
				if (ensureDir(new File(context.getCacheDir() + File.separator + "push"))) {
					writeFile(context.getCacheDir() + File.separator + "push", "pushServerinfo.txt", content);
				}
				// The external copy is written only when the external cache dir exists and
				// ensureExternalDir reports mounted storage; the internal copy is written
				// regardless.
				if (null != HexinUtils.getExternalCacheDir()) {
					if (ensureExternalDir(new File(getExternalCachePath()))) {
						writeFile(getExternalCachePath(), "pushServerinfo.txt", content);
					}
				}
			}
		});
	}

	/**
	 * @param context
	 * @param regId
	 * 将小米push的registerid保存下来（写文件）
	 */
	public void saveXiaomiRegId(Context context, String regId) {
		ThreadPool.getExecutor().execute(new Runnable() {
			
			@Override
			public void run() {
				if (ensureDir(new File(context.getCacheDir() + File.separator + "push"))) {
					writeFile(context.getCacheDir() + File.separator + "push", "xiaomiregid.txt", regId);
				}
				if (null != HexinUtils.getExternalCacheDir()) {
					if (ensureExternalDir(new File(getExternalCachePath()))) {
						writeFile(getExternalCachePath(), "xiaomiregid.txt", regId);
					}
				}
			}
		});
		
	}

	/**
	 * @param context
	 * @param userId
	 * 将小米的push的uid保存下来
	 */
	public void saveXiaomiUserId(Context context, String userId) {
		ThreadPool.getExecutor().execute(new Runnable() {
			
			@Override
			public void run() {
				if (ensureDir(new File(context.getCacheDir() + File.separator + "push"))) {
					writeFile(context.getCacheDir() + File.separator + "push", "xiaomiuserid.txt", userId);
				}
				if (null != HexinUtils.getExternalCacheDir()) {
					if (ensureExternalDir(new File(getExternalCachePath()))) {
						writeFile(getExternalCachePath(), "xiaomiuserid.txt", userId);
					}
				}
			}
		});
	}

	/**
	 * 
	 * @return 保存的推送服务器信息 (SessId, Addr, Port)
	 */
	public String readServerInfo(Context context) {
		String cachePath = context.getCacheDir() + File.separator + "push";
		String res = null;
		
		// ensureDir is called even on a read, so reading creates the internal push folder if it is
		// missing.
		if( ensureDir( new File(cachePath) ) ) {
			res = readFile(cachePath, "pushServerinfo.txt");
		}
		
		// An empty internal file reads back as an empty string, not null, so it does not trigger
		// the fallback; only a missing file or an I/O error does.
		if (res == null) {
			if (null != HexinUtils.getExternalCacheDir()) {
				if (ensureExternalDir(new File(getExternalCachePath()))) {
					res = readFile(getExternalCachePath(), "pushServerinfo.txt");
				}
			}
		}
		return res;
	}
	
	/**
	 * @param context
	 * @return  读取当前文件中缓存的小米regid的值
	 */
	public String readXiaomiRegId(Context context) {
		
		
		String cachePath = context.getCacheDir() + File.separator + "push";
		String res = null;
		
		if( ensureDir( new File(cachePath) ) ) {
			res = readFile(cachePath, "xiaomiregid.txt");
		}
		// Logs the internal path and the value read, which is null when the internal file is
		// missing.
		AppLog.logVerbose("PUSH_TAG","readXiaomiRegidFromFile:cachePath:"+cachePath+" content:"+res);
		
		if (res == null) {
			if (null != HexinUtils.getExternalCacheDir()) {
				if (ensureExternalDir(new File(getExternalCachePath()))) {
					res = readFile(getExternalCachePath(), "xiaomiregid.txt");
				}
			}
		}
		return res;
	}
	
	//读取文件并且返回文件中的内容
	private String readFile(String path, String fileName) {
		String res = null;
		try {
			File targetFile = new File(path + File.separator + fileName);
			if (targetFile.exists()) {
				FileInputStream fin = new FileInputStream(targetFile);
				try {
					// The buffer is sized by available() and filled by one read call, and the
					// bytes are then decoded as UTF-8.
					byte[] buffer = new byte[fin.available()];
					fin.read(buffer);
					res = new String(buffer, "utf-8");
				} finally {
					fin.close();
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return res;
	}
	
	//写入内容到文件，先把原文件删除
	private void writeFile(String path, String fileName, String content) {
		try {
			String filepath = path + File.separator + fileName;
			File targetFile = new File(filepath);
			// Deleting first lets the append-mode stream below start from an empty file, so each
			// call replaces the whole content.
			if (targetFile.exists()) {
				targetFile.delete();
			}
			
			FileOutputStream fOut = new FileOutputStream(filepath, true);
			
			try {
				// A null value produces an empty file, which later reads back as an empty string.
				if (content == null) content = "";
				
				fOut.write(content.getBytes());
			} finally {
				fOut.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	// 确保path该目录存在。
	private boolean ensureDir(File target) {
		// Returns true when the directory already exists or mkdirs creates it; returns false for a
		// null target, a failed mkdirs or an exception.
		boolean reuslt = false;
		try {
			if (target != null) {
				if (!target.exists()) {
					reuslt = target.mkdirs();
				} else {
					reuslt = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reuslt;
	}
	
	// 外部存储已挂载时，确保该目录存在。
	private boolean ensureExternalDir(File target) {
		// Like ensureDir, but it also returns false whenever the external storage state is not
		// MEDIA_MOUNTED, even if the directory exists.
		boolean result = false;
		try {
			if (target != null) {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					if (!target.exists()) {
						result = target.mkdirs();
					} else {
						result = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public String readHuaweiToken(Context context) {
		// Uses the same internal-then-external lookup as readServerInfo, applied to the token file
		// written by saveHuaweiToken.
		String cachePath = context.getCacheDir() + File.separator + "push";
		String res = null;
		
		if( ensureDir( new File(cachePath) ) ) {
			res = readFile(cachePath, "huaweitoken.txt");
		}
		
		if (res == null) {
			if (null != HexinUtils.getExternalCacheDir()) {
				if (ensureExternalDir(new File(getExternalCachePath()))) {
					res = readFile(getExternalCachePath(), "huaweitoken.txt");
				}
			}
		}
		return res;
	}
	
	public String readXiaomiUserId(Context context) {
		// Reads the user-id file that both user-id save methods write, using the same fallback
		// order.
		String cachePath = context.getCacheDir() + File.separator + "push";
		String res = null;
		
		if( ensureDir( new File(cachePath) ) ) {
			res = readFile(cachePath, "xiaomiuserid.txt");
		}
		
		if (res == null) {
			if (null != HexinUtils.getExternalCacheDir()) {
				if (ensureExternalDir(new File(getExternalCachePath()))) {
					res = readFile(getExternalCachePath(), "xiaomiuserid.txt");
				}
			}
		}
		return res;
	}
	
	public void saveHuaweiToken(Context context, String token) {
		ThreadPool.getExecutor().execute(new Runnable() {
			
			@Override
			public void run() {
				if (ensureDir(new File(context.getCacheDir() + File.separator + "push"))) {
					writeFile(context.getCacheDir() + File.separator + "push", "huaweitoken.txt", token);
				}
				if (null != HexinUtils.getExternalCacheDir()) {
					if (ensureExternalDir(new File(getExternalCachePath()))) {
						writeFile(getExternalCachePath(), "huaweitoken.txt", token);
					}
				}
			}
		});
	}
	
	public void saveXiaomiUserIdInBackground(Context context, String userId) {
		// Writes the same file in the same steps as the earlier user-id save method; both queue
		// the work on the executor.
		ThreadPool.getExecutor().execute(new Runnable() {
			
			@Override
			public void run() {
				if (ensureDir(new File(context.getCacheDir() + File.separator + "push"))) {
					writeFile(context.getCacheDir() + File.separator + "push", "xiaomiuserid.txt", userId);
				}
				if (null != HexinUtils.getExternalCacheDir()) {
					if (ensureExternalDir(new File(getExternalCachePath()))) {
						writeFile(getExternalCachePath(), "xiaomiuserid.txt", userId);
					}
				}
			}
		});
	}
	
	/**
	 * 是否已成功注册了客户端推送
	 */
	public static boolean hasPushRegistration(Context context) {
		// The support check runs first, so an unsupported setup returns false even if a regid file
		// exists. After that, a null context returns true without reading any file.
		if (!isPushSupported(context)) {
			return false;
		}
	    
		if (context == null) {
			return true;
		}
		
		// Counts as registered when the stored regid, read through PushConnectManager's storage
		// object, is neither null nor empty.
		return !TextUtils.isEmpty(PushConnectManager.getInstance().getPushPrefs().readXiaomiRegId(context));
	}
	
	/**
	 * 是否支持客户端推送
	 */
	public static boolean isPushSupported(Context context) {
		// With a null context the feature flag is skipped, and the result depends only on the OS
		// check.
		if (context != null && FeatureSwitch.isEnabled(HardwareConfigManager.getChannelId(), "1118")) {
			return true;
		}
		return OsJudgement.isMiuiOs();
	}
	
	/**
	 * 是否支持接入小米推送
	 */
	public static boolean isXiaomiSupported(Context context) {
		if (context != null && FeatureSwitch.isEnabled(HardwareConfigManager.getChannelId(), "1105")) {
			return true;
		}
		return OsJudgement.isEmuiOs();
	}
	
	 /**
     * 是否已注册小米
     */
	public static boolean hasXiaomiUserId(Context context) {
		// Same order as hasPushRegistration: unsupported returns false, and a null context returns
		// true.
		if (!isXiaomiSupported(context)) {
			return false;
		}
		
		if (context == null) {
			return true;
		}
		
		// Counts as registered when the stored user-id file yields a non-empty value.
		return !TextUtils.isEmpty(PushConnectManager.getInstance().getPushPrefs().readXiaomiUserId(context));
	}
}
