/*
 * Static helpers that read, write, list and delete files in the application's private files
 * directory, its cache directory, its bundled assets and fixed subfolders under the external cache
 * directory. Most methods get their context from HexinApplication.getHxApplication(), and I/O
 * failures usually come back as null or false rather than as exceptions. String helpers pair up:
 * the write methods encode with String.getBytes() and the read methods size their buffer from
 * available() and decode as UTF-8. Separate helpers use reflection over R.drawable to collect
 * resource ids by field name.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CacheStorage {
	// 从File打开文件流,先从内部存储找,找不到再去Assets找
	public static InputStream openFileStream(String fileName) {
		InputStream inputStream = null;
		HexinApplication mHexinApplication = HexinApplication
				.getHxApplication();

		// Removes one leading slash, since openFileInput and the asset manager take names relative
		// to their roots.
		fileName = stripLeadingSlash(fileName);

		if (mHexinApplication != null) {
			try {
				// Looks in the private files directory first, so a file written there takes
				// precedence over an asset with the same name.
				inputStream = mHexinApplication.openFileInput(fileName);
			} catch (FileNotFoundException e) {
				inputStream = openAssetStream(fileName);
			} catch (IllegalArgumentException e) {
				try {
					inputStream = mHexinApplication.getAssets().open(fileName);
				} catch (FileNotFoundException e1) {
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Null when the application is not available, or when neither the files directory nor the
		// assets contain the name.
		return inputStream;
	}
	
	public static InputStream openAssetStream(String fileName) {
		InputStream inputStream = null;
		try {
			inputStream = HexinApplication.getHxApplication().getAssets().open(fileName);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}

	public static OutputStream openCacheOutputStream(String fileName) {
		OutputStream outputStream = null;
		HexinApplication mHexinApplication = HexinApplication
				.getHxApplication();
		fileName = stripLeadingSlash(fileName);
		try {
			if (mHexinApplication != null) {
				// MODE_PRIVATE truncates any existing file, so each stream starts with empty
				// content.
				outputStream = mHexinApplication.openFileOutput(fileName,
						Context.MODE_PRIVATE);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return outputStream;
	}

	public static OutputStream openFilesDirOutputStream(String filesPath,
			String fileName) {
		OutputStream stream = null;
		HexinApplication app = HexinApplication.getHxApplication();
		if (app == null) {
			return stream;
		}
		try {
			File file2save = null;
			// A null, empty or whitespace-only subfolder means the root of the files directory.
			if (TextUtils.isEmpty(filesPath)
					|| TextUtils.isEmpty(filesPath.trim())) {
				file2save = app.getFilesDir();
			} else {

				file2save = new File(app.getFilesDir(), filesPath);// 保存路径
			}
			if (file2save == null) {
				return stream;
			}

			// Missing subfolders are created so the new file can be opened under them.
			if (!file2save.exists()) {
				file2save.mkdirs();
			}

			File file = new File(file2save, fileName);
			if (!file.exists()) {
				file.createNewFile();
			}

			// This constructor overwrites from the start rather than appending.
			stream = new FileOutputStream(file);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return stream;
	}
	
	public static InputStream openFilesDirInputStream(String filesPath,
			String fileName) {
		InputStream stream = null;

		HexinApplication app = HexinApplication.getHxApplication();
		if (app == null) {
			return stream;
		}
		try {
			File file2save = null;
			if (TextUtils.isEmpty(filesPath)
					|| TextUtils.isEmpty(filesPath.trim())) {
				file2save = app.getFilesDir();
			} else {

				file2save = new File(app.getFilesDir(), filesPath);// 保存路径
			}
			if (file2save == null) {
				return stream;
			}

			if (!file2save.exists()) {
				return stream;
			}

			File file = new File(file2save, fileName);
			if (!file.exists()) {
				return stream;
			}
			stream = new FileInputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stream;
	}

	/**
	 * Strips only one slash, e.g. "//x" becomes "/x"; a null name throws NullPointerException.
	 */
	private static String stripLeadingSlash(String fileName) {
		if (fileName.startsWith("/"))
			return fileName.substring(1);
		else
			return fileName;
	}

	public static boolean deleteKlineFile(String filePath) {

		filePath = stripLeadingSlash(filePath);

		try {
			// The stripped path is appended directly to the kline folder path, which already ends
			// with "/".
			File file = new File(getKlineDir() + filePath);
			if (file.exists()) {
				return file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public static boolean deleteFileAtPath(String filePath) {

		try {
			File file = new File(filePath);
			if (file.exists()) {
				return file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public static boolean deleteFilesDirFile(String fileName) {
		HexinApplication app = HexinApplication.getHxApplication();
		if (app == null) {
			return false;
		}
		File file2save = app.getFilesDir();
		try {
			File file = new File(file2save, fileName);
			if (file.exists()) {
				return file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	// 获取Cache文件流
	public static InputStream openCacheFileInput(String fileName) {

		Context mContext = HexinApplication.getHxApplication();
		if (fileName == null || mContext == null) {
			return null;
		}

		if (mContext != null) {
			File cacheDir = mContext.getCacheDir();
			File fl = new File(cacheDir, fileName);
			if (!fl.exists()) {
				return null;
			}
			try {
				return new FileInputStream(fl);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static List<String> listCacheFileNames(String prefix) {
		List<String> names = new ArrayList<String>();

		Context mContext = HexinApplication.getHxApplication();
		if (mContext != null) {
			File cacheDir = mContext.getCacheDir();
			File[] files = cacheDir.listFiles();
			if (files != null && files.length > 0) {
				for (File file : files) {
					String name = file.getName();
					// Matches the text anywhere in the name, not just at the start, e.g. "kl"
					// matches both "kl_1" and "akl".
					if (name.contains(prefix)) {
						names.add(file.getName());
					}
				}
			}
		}

		return names;
	}

	public static List<String> listFilesDirFileNames(String prefix) {
		List<String> names = new ArrayList<String>();

		Context mContext = HexinApplication.getHxApplication();
		if (mContext != null) {
			File cacheDir = mContext.getFilesDir();
			File[] files = cacheDir.listFiles();
			if (files != null && files.length > 0) {
				for (File file : files) {
					String name = file.getName();
					if (name.contains(prefix)) {
						names.add(file.getName());
					}
				}
			}
		}
		return names;
	}

	// 删除Cache文件
	public static boolean deleteCacheFile(String fileName) {
		Context mContext = HexinApplication.getHxApplication();
		if (mContext != null) {
			File cacheDir = mContext.getCacheDir();
			File fl = new File(cacheDir, fileName);
			// Reports true whenever the file existed, whatever delete() returned.
			if (fl.exists()) {
				fl.delete();
				return true;
			}
		}
		return false;
	}

	public static boolean deleteCacheFile(Context context, String fileName) {
		if (context != null) {
			File cacheDir = context.getCacheDir();
			File fl = new File(cacheDir, fileName);
			if (fl.exists()) {
				fl.delete();
				return true;
			}
		}
		return false;
	}

	// 检查是否存在SDCard上的Kline文件
	public static boolean existsKlineFile(String fileName) {
		// Treats low free space the same as missing storage, so this can be false even when the
		// file is on disk.
		if (!isExternalStorageAvailable())
			return false;
		File klineFile = new File(getKlineDir() + File.separator + fileName);
		return klineFile.exists();
	}

	// 确保SDCard存在目录
	public static void ensureKlineDir() {
		// Callers writing kline files need this first, because openKlineOutputStream does not
		// create the folder.
		if (!isExternalStorageAvailable())
			return;
		File klineDir = new File(getKlineDir());
		if (klineDir.exists() == false)
			klineDir.mkdirs();
	}

	// 打开SDCard上Kline目录中文件的输出流
	public static OutputStream openKlineOutputStream(String fileName) {
		if (fileName == null) {
			return null;
		}
		String klineDir = getKlineDir();
		File file = new File(klineDir, fileName);
		try {
			// If the kline folder is missing, createNewFile throws IOException, which is caught
			// and results in null.
			if (!file.exists()) {
				file.createNewFile();
			}
			return new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	// 打开SDCard上Kline目录中文件的输入流
	public static InputStream openKlineInputStream(String fileName) {
		if (fileName == null) {
			return null;
		}

		String path = getKlineDir() + File.separator + fileName;
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}

		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return inputStream;
	}

	public static InputStream openNetFileInputStream(String fileName) {
		if (HexinUtils.getExternalCacheDir() == null && fileName == null) {
			return null;
		}

		String path = getNetFileDir() + File.separator + fileName;
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}

		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return inputStream;
	}

	// 打开Cache文件输出流
	public static OutputStream openCacheOutputFile(String fileName) {

		Context mContext = HexinApplication.getHxApplication();
		if (fileName == null || mContext == null) {
			return null;
		}

		// FileOutputStream creates the file if it is absent and truncates it if it exists.
		if (mContext != null) {
			File cacheDir = mContext.getCacheDir();
			File fl = new File(cacheDir, fileName);
			try {
				return new FileOutputStream(fl);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Returns -1 for a null prefix, 0 when the directory cannot be listed, otherwise the count of
	 * names starting with the prefix.
	 */
	public static int countFilesWithPrefix(final String prefix, final File dir) {

		if (prefix == null) {
			return -1;
		}

		FilenameFilter fileNameFilter = new FilenameFilter() {
			@Override
			public boolean accept(File dir2, String filename) {
				// File.listFiles passes the directory object itself as the first argument, so the
				// reference check holds for entries of dir.
				if ((dir2 == dir) && (filename.startsWith(prefix))) {
					return true;
				}
				return false;
			}
		};

		File[] matchedFiles = dir.listFiles(fileNameFilter);
		if (matchedFiles != null) {
			return matchedFiles.length;
		}
		return 0;
	}

	/**
	 * Deletes the oldest prefixed files in dir until at most numberKept remain, and returns true
	 * when at least one file matched.
	 */
	public static boolean keepNewestFiles(final File dir, final String prefix,
			int numberKept) {

		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir2, String name) {
				if ((dir2 == dir) && (name.startsWith(prefix))) {
					return true;
				}
				return false;
			}
		};

		File[] children = dir.listFiles(filter);

		if (children != null && children.length > 0) {
			List<File> list = new ArrayList<File>(children.length);
			for (int i = 0; i < children.length; i++) {
				list.add(children[i]);
			}
			// Sorts ascending by last-modified time, so the oldest files come first in the list.
			Collections.sort(list, new Comparator() {

				@Override
				public int compare(Object object1, Object object2) {
					return compareLastModified((File) object1, (File) object2);
				}

				public int compareLastModified(File a, File b) {
					long lastModifiedA = a.lastModified();
					long lastModifiedB = b.lastModified();
					// Comparing the sign of the difference gives a result in -1..1 without
					// truncating the long to an int.
					long interval = lastModifiedA - lastModifiedB;

					if (interval > 0) {
						return 1;
					}
					if (interval == 0) {
						return 0;
					}
					return -1;
				}

			});

			// Example: 5 matching files with numberKept 2 gives 5 - 2 = 3, so indexes 0..2, the
			// three oldest, are deleted; with numberKept 0 every match is deleted.
			int deletedCount = list.size() - Math.min(list.size(), numberKept);

			for (int i = 0; i < deletedCount; i++) {
				File file = list.get(i);
				file.delete();
			}
			return true;
		}

		return false;
	}

	public static byte[] readFileBytes(String fileName) {
		InputStream inputStream = openFileStream(fileName);
		if (inputStream == null) {
			return null;
		}

		byte[] bytes = null;
		try {
			// Buffer size comes from available(), and one read() call fills it; an empty stream
			// returns null, not an empty array.
			int size = inputStream.available();
			if (size != 0) {
				bytes = new byte[size];
				inputStream.read(bytes);
			}
		} catch (IOException e) {
			bytes = null;
		} finally {
			try {
				// The stream is closed on every path, and close errors are ignored.
				inputStream.close();
			} catch (IOException e) {
			}
		}
		return bytes;
	}

	public static boolean isExternalStorageAvailable() {
		boolean avaliable = false;

		if (HexinUtils.getExternalCacheDir() != null) {
			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				// Needs at least 10 * 1024 * 1024 = 10485760 bytes free on the external cache
				// volume.
				avaliable = getExternalAvailableBytes() >= 10 * 1024 * 1024;
			}
		}
		return avaliable;
	}

	public static long getExternalAvailableBytes() {
		if (HexinUtils.getExternalCacheDir() == null) {
			// -1 means there is no external cache directory.
			return -1L;
		}
		File stateFs = HexinUtils.getExternalCacheDir();
		StatFs stat = new StatFs(stateFs.getPath());
		// Each factor is cast to long before multiplying so large volumes don't overflow int, e.g.
		// 4096 * 3000000 = 12288000000 bytes.
		return (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
	}

	/**
	 * The four folder helpers return absolute paths ending in "/" under the external cache
	 * directory, or null when there is no such directory.
	 */
	public static String getKlineDir() {
		if (HexinUtils.getExternalCacheDir() != null) {
			return HexinUtils.getExternalCacheDir().getAbsolutePath()
					+ "/hexin/kline4/";
		}
		return null;
	}

	public static String getNetFileDir() {
		if (HexinUtils.getExternalCacheDir() != null) {
			return HexinUtils.getExternalCacheDir().getAbsolutePath()
					+ "/hexin/netFile/";
		}
		return null;
	}

	public static String getShareDir() {
		if (HexinUtils.getExternalCacheDir() != null) {
			return HexinUtils.getExternalCacheDir().getAbsolutePath()
					+ "/hexin/share/";
		}
		return null;
	}

	public static String getEasyReadKlineDir() {
		if (HexinUtils.getExternalCacheDir() != null) {
			return HexinUtils.getExternalCacheDir().getAbsolutePath()
					+ "/hexin/easyread_kline/";
		}
		return null;
	}

	public static void writeFilesBytes(byte[] bytes, String sPath) {
		Context mContext = HexinApplication.getHxApplication();
		OutputStream out = null;
		try {
			// Writes to the private files directory and replaces any previous content.
			out = mContext.openFileOutput(sPath,
					android.content.Context.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (out == null) {
			return;
		}
		try {
			out.write(bytes);
			out.flush();
		} catch (IOException e) {
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}

	public static boolean cacheFileExists(String fileName) {
		Context context = HexinApplication.getHxApplication();
		File cacheDir = context.getCacheDir();
		File file = new File(cacheDir, fileName);
		return file.exists();
	}

	public static boolean cacheFileExists(Context con, String fileName) {
		File cacheDir = con.getCacheDir();
		File file = new File(cacheDir, fileName);

		return file.exists();
	}

	public static boolean writeCacheString(String fileName, String data) {
		HexinApplication context = HexinApplication.getHxApplication();
		// An empty string is accepted as data and produces an empty cache file; only a null string
		// is refused.
		if (TextUtils.isEmpty(fileName) || data == null || context == null) {
			return false;
		}
		boolean result = true;
		OutputStream os = null;
		try {
			os = openCacheOutputFile(fileName);
			if (os != null) {
				// Encodes with the platform default charset, while readCacheString decodes as
				// UTF-8.
				byte[] senddata = data.getBytes();
				os.write(senddata, 0, senddata.length);
			} else {
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * function:私有目录缓存文件
	 * 
	 * @param fileName
	 * @param data
	 * @return
	 */
	public static boolean writeFilesString(String fileName, String data) {
		// Passing "" selects the root of the files directory in openFilesDirOutputStream.
		return writeFilesSubdirString("", fileName, data);
	}

	public static boolean writeFilesSubdirString(String subname,
			String fileName, String data) {

		// Unlike writeCacheString, empty data is refused and returns false, so an empty file is
		// never written here.
		if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(data)) {
			return false;
		}
		boolean result = true;
		OutputStream os = null;
		try {
			os = openFilesDirOutputStream(subname, fileName);
			if (os != null) {
				byte[] senddata = data.getBytes();
				os.write(senddata, 0, senddata.length);
			} else {
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * function: 私有目录读取缓存文件
	 * 
	 * @param fileName
	 * @return
	 */
	public static String readFilesString(String fileName) {
		// Reads from the root of the files directory, the counterpart of writeFilesString.
		return readFilesSubdirString("", fileName);
	}

	public static String readFilesSubdirString(String subpath, String fileName) {

		InputStream inputStream = null;
		DataInputStream dataInput = null;
		String result = null;
		try {
			inputStream = openFilesDirInputStream(subpath, fileName);
			if (inputStream != null) {
				dataInput = new DataInputStream(inputStream);
				int len = dataInput.available();
				// An empty file returns null, the same as a missing one.
				if (len <= 0) {
					return result;
				}
				byte[] data = new byte[len];
				// Reads all the bytes available() reported with a single read() call.
				dataInput.read(data);
				result = new String(data, "utf-8");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public static String readCacheString(String fileName) {
		InputStream inputStream = null;

		DataInputStream dataInput = null;
		String result = null;
		try {
			inputStream = openCacheFileInput(fileName);
			if (inputStream != null) {
				dataInput = new DataInputStream(inputStream);
				int len = dataInput.available();
				// Null is returned for an empty file; the finally block still closes the stream.
				if (len<=0) return null;
				byte[] data = new byte[len];
				dataInput.read(data);
				result = new String(data,"utf-8");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	/**
	 * 检查开平图片集是否为空
	 * @return true 已为空
	 */
	public static boolean isKaipingImageMapEmpty() {
		Map<Integer, Integer> map = getKaipingImageIds();
		// True when no drawable field name matched the pattern.
		return (map == null || map.size() <= 0);
	}

	public static Map<Integer, Integer> getKaipingImageIds() {
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		Field[] fields = R.drawable.class.getDeclaredFields();
		int m = 0;
		// Because of the ^ anchor, find() works as a prefix test on the field name.
		Pattern p = Pattern
				.compile("^hexin_kaiping_image.*");
		for (Field f : fields) {
			Matcher matcher = p.matcher(f.getName());
			if (matcher.find()) {
				// Keys are 0, 1, 2... in the order getDeclaredFields returns the fields, and a
				// value of -1 means the lookup failed.
				map.put(m++, getDrawableResId(f.getName()));
			}
		}
		return map;
	}
	
	
	
	public static int getDrawableResId(String name) {
		int result = -1;
		try {
			Field f = R.drawable.class.getDeclaredField(name);
			// Static resource fields are read with a null instance.
			result = f.getInt(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static String getPackageSimpleName() {
		String packageName = HexinApplication.getHxApplication()
				.getPackageName();
		// Keeps the text after the last dot, e.g. "a.b.c" gives "c"; with no dot, lastIndexOf
		// gives -1 and the whole name is returned.
		int lastDot = packageName.lastIndexOf(".");
		String packageNameSimple = packageName.substring(lastDot + 1,
				packageName.length());
		return packageNameSimple;
	}
}
