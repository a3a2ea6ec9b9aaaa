/*
 * Keeps a SQLite table named filelist that records downloaded update files, and acts on those
 * records. addFileRecord inserts an entry with state "1". onDownloadComplete sets the state to "0"
 * and copies an exe-type file into an update_cache folder under the external cache directory.
 * openExeFile later opens that copy, or a same-named file in the application cache directory,
 * through openFile, which picks a MIME type from the extension and checks hashes for APK files
 * before launching a view intent. Each method that reads or changes the table opens a writable
 * database from the shared helper, keeps it in the database field and closes it in its finally
 * block, so no connection stays open between calls; failures are caught rather than thrown.
 */
package unnamed;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

public class AutoUpdateFileDb
{
	/**
	 * Activity taken from the UI manager when the object is built; openFile starts the view intent
	 * with it, and the error dialog reads its strings and builds its views from it.
	 */
	private Context context;

	/**
	 * Holds whichever database the latest method opened; each method reassigns it, and release
	 * closes it once more.
	 */
	private SQLiteDatabase database;

	/**
	 * Set only by hasPendingDownload when it finds a row with state "0". It stays null until then,
	 * and a later false result leaves the old name in place.
	 */
	private String pendingFileName;

	private FileListDbHelper dbHelper;

	public AutoUpdateFileDb()
	{
		context = MiddlewareProxy.getUiManager().getActivity();
		dbHelper = new FileListDbHelper(context);
	}

	/**
	 * Reads appversion from the first row of filelist; returns null when the table is empty or the
	 * query fails. getString is reached only when getCount is above zero, so an empty cursor is
	 * never read.
	 */
	public String getAppVersion()
	{
		String appversion = null;
		try
		{
			database = dbHelper.getWritableDatabase();
			String[] columns = new String[] { "appversion" };
			Cursor cursor = database.query("filelist", columns, null, null, null, null, null);
			if (cursor != null)
			{
				cursor.moveToFirst();
				if (cursor.getCount() > 0)
				{
					appversion = cursor.getString(0);
				}
				cursor.close();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (database != null)
			{
				database.close();
			}
		}
		return appversion;
	}

	/**
	 * Stores only data.get(0), with savePath as its path and state "1". It then empties data and
	 * puts back one new entry with the same values, so the caller's vector is changed in place and
	 * also returned; e.g. a vector of three entries ends up holding one. With an empty vector,
	 * get(0) throws, the exception is printed, nothing is inserted and data comes back unchanged.
	 */
	public Vector<FileEntry> addFileRecord(Vector<FileEntry> data, String savePath)
	{
		try
		{
			database = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			FileEntry fileEntry = data.get(0);
			values.put("filename", fileEntry.getFileName());
			values.put("path", savePath);
			values.put("type", fileEntry.getType());
			values.put("option", fileEntry.getOption());
			values.put("purpose", fileEntry.getPurpose());
			values.put("url", fileEntry.getUrl());
			values.put("tip", fileEntry.getTip());
			values.put("state", "1");
			values.put("appversion", fileEntry.getAppVersion());
			database.insert("filelist", null, values);
			data.removeAllElements();
			FileEntry item = new FileEntry();
			item.setFileName(fileEntry.getFileName());
			item.setPath(savePath);
			item.setType(fileEntry.getType());
			item.setOption(fileEntry.getOption());
			item.setPurpose(fileEntry.getPurpose());
			item.setUrl(fileEntry.getUrl());
			item.setTip(fileEntry.getTip());
			item.setState("1");
			item.setAppVersion(fileEntry.getAppVersion());
			data.add(item);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (database != null)
			{
				database.close();
			}
		}
		return data;
	}

	public void clearFileList()
	{
		try
		{
			database = dbHelper.getWritableDatabase();
			// The where clause "1" matches every row, so the whole table is emptied; any error is
			// swallowed without being printed.
			database.delete("filelist", "1", null);
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (database != null)
			{
				database.close();
			}
		}
	}

	/**
	 * Returns true if any row has state "0", the value onDownloadComplete writes after a download,
	 * whereas addFileRecord inserts "1". The first such row's file name is kept in
	 * pendingFileName.
	 */
	public boolean hasPendingDownload()
	{
		boolean isDownloadFinish = false;
		try
		{
			database = dbHelper.getWritableDatabase();
			String[] columns = new String[] { "filename", "state" };
			String conditions = "state = 0";
			Cursor cursor = database.query("filelist", columns, conditions, null, null, null, null);
			if (cursor != null && cursor.moveToFirst())
			{
				pendingFileName = cursor.getString(0);
				isDownloadFinish = true;
			}
			if (cursor != null)
			{
				cursor.close();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (database != null)
			{
				database.close();
			}
		}
		return isDownloadFinish;
	}

	/**
	 * Returns the file name of the first row, or an empty string rather than null when the table
	 * is empty or the query fails.
	 */
	public String getFirstFileName()
	{
		String filename = "";
		try
		{
			database = dbHelper.getWritableDatabase();
			String[] columns = new String[] { "filename", "purpose" };
			Cursor cursor = database.query("filelist", columns, null, null, null, null, null);
			if (cursor != null && cursor.moveToFirst())
			{
				filename = cursor.getString(0);
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (database != null)
			{
				database.close();
			}
		}
		return filename;
	}

	/**
	 * Meaningful only after hasPendingDownload has returned true.
	 */
	public String getPendingFileName()
	{
		return pendingFileName;
	}

	public String getFirstPurpose()
	{
		String purpose = null;
		try
		{
			database = dbHelper.getWritableDatabase();
			String[] columns = new String[] { "purpose" };
			// An empty selection adds no WHERE clause, so purpose comes from the first row of the
			// whole table; the result is null when the table is empty.
			String conditions = "";
			Cursor cursor = database.query("filelist", columns, conditions, null, null, null, null);
			if (cursor != null && cursor.moveToFirst())
			{
				purpose = cursor.getString(0);
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (database != null)
			{
				database.close();
			}
		}
		return purpose;

	}

	/**
	 * Opens the file named in the first row whose type is exactly 'exe'. It prefers the copy in
	 * the external update_cache folder and falls back to the application cache directory. Nothing
	 * happens when no row matches or neither file exists. Throwable is caught, so a failure inside
	 * openFile, such as no activity for the intent, is only printed.
	 */
	public void openExeFile()
	{
		try
		{
			database = dbHelper.getWritableDatabase();
			String[] columns = new String[] { "filename", "path", "type", "option", "purpose", "appversion" };
			String conditions = "type = 'exe'";
			String fileName = null;
			Cursor cursor = database.query("filelist", columns, conditions, null, null, null, null);
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					fileName = cursor.getString(0);
				}
				cursor.close();
			}
			if (fileName != null)
			{
				File file = getExternalCachedFile(fileName);
				if (file != null && file.exists())
				{
					openFile(file);
				}
				else
				{
					File internalFile = new File(HexinApplication.getHxApplication().getCacheDir(), fileName);
					if (internalFile.exists())
					{
						openFile(internalFile);
					}
				}
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (database != null)
			{
				database.close();
			}
		}
	}

	/**
	 * Launches ACTION_VIEW with the type from getMimeType and FLAG_ACTIVITY_NEW_TASK; an APK that
	 * fails isFileSafe is not launched. The helper that builds the data URI is also given the
	 * intent, so the URI is made before setDataAndType.
	 */
	public void openFile(File file)
	{
		String type = getMimeType(file);
		if (!isFileSafe(file, type))
		{
			return;
		}
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		Uri fileUri = FileUriHelper.getFileUri(file, intent);
		intent.setDataAndType(fileUri, type);
		context.startActivity(intent);
	}

	/**
	 * 判断安装包是否安全
	 * 
	 * @return true 安全
	 */
	private boolean isFileSafe(File file, String type)
	{
		// Only the APK MIME type is checked; any other type passes. A failed check deletes the
		// file before the dialog is shown, so openExeFile will not find it again.
		if ("application/vnd.android.package-archive".equals(type) && !verifyApkSignature(file))
		{
			file.delete();
			showParseErrorDialog();
			return false;
		}
		return true;
	}

	private void showParseErrorDialog()
	{
		// When the current page is a DialogComponent, a back-key action runs before the error
		// prompt is built.
		if (MiddlewareProxy.getCurrentPage() instanceof DialogComponent)
		{
			MiddlewareProxy.executorAction(new BackKeyAction(1));
		}
		final Dialog dialog = DialogFactory.createPromptDialog(context,
				context.getString(R.string.revise_notice),
				(CharSequence) context.getString(R.string.package_parse_error),
				context.getString(com.beldavia.app.sjkh.R.string.button_ok));
		Button okButton = (Button) dialog.findViewById(R.id.ok_btn);
		// The OK button only dismisses the prompt; nothing else follows the failed check.
		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (dialog != null)
					dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 验证安装包签名是否符合
	 */
	private boolean verifyApkSignature(File apk)
	{
		// Hashes the APK file and the running app's signature with the same codec. The check
		// passes only if both hashes are non-empty, the APK's package info can be read, the two
		// hashes match ignoring case, and the codec id is 3 or 1 with the signature hash equal to
		// that id's built-in constant. Every mismatch appends text to errormsg, which is then
		// logged and makes the result false.
		Codec codec = SignatureUtils.createDefaultHasher();
		String runPkgHash = SignatureUtils.getFileHash(apk, codec);
		String apkPkgHash = SignatureUtils.getSignatureHash(context, codec);

		if (!TextUtils.isEmpty(runPkgHash) && !TextUtils.isEmpty(apkPkgHash))
		{
			PackageInfo pkgInfo = SignatureUtils.getApkPackageInfo(context, apk);
			if (pkgInfo == null)
			{
				return false;
			}
			StringBuilder errormsg = new StringBuilder();
			String DEFAULT_DEBUG_PACKAGE_PUBLIC_KEY_SHA256;
			// sha stays two spaces unless the codec id is 3 or 1; it only labels the log text.
			String sha = "  ";
			if (!runPkgHash.equalsIgnoreCase(apkPkgHash))
			{
				errormsg.append("AutoUpdate_checkApkAvaliable():Package is error, running package sha256 is not equal with apk sha256! ")
						.append("apk packageName=").append(pkgInfo.packageName).append(",versionCode=")
						.append(pkgInfo.versionCode).append(",APK_Sha256=").append(runPkgHash).append(", package sha256=")
						.append(apkPkgHash);
			}
			else if (3 == codec.getId())
			{
				DEFAULT_DEBUG_PACKAGE_PUBLIC_KEY_SHA256 = "80FE2BE2207949460598337F3C6EEC64C96B28284E39FEBB55BE591426B03B42";
				sha = "sha256";
				if (!DEFAULT_DEBUG_PACKAGE_PUBLIC_KEY_SHA256.equalsIgnoreCase(apkPkgHash))
				{
					errormsg.append(sha).append("AutoUpdate_checkApkAvaliable():current running package sha1 and apk ").append(sha)
							.append(" are the same, but is not equal with standard APP SHA256,package ").append(sha)
							.append(apkPkgHash).append(", standard ").append(sha)
							.append(DEFAULT_DEBUG_PACKAGE_PUBLIC_KEY_SHA256);
				}
			}
			else if (1 == codec.getId())
			{
				DEFAULT_DEBUG_PACKAGE_PUBLIC_KEY_SHA256 = "77F14AEABB5620A3B98BC0008DC4E4650EC61F35";
				sha = "sha1";
				if (!DEFAULT_DEBUG_PACKAGE_PUBLIC_KEY_SHA256.equalsIgnoreCase(apkPkgHash))
				{
					errormsg.append(sha).append("AutoUpdate_checkApkAvaliable():current running package sha1 and apk ").append(sha)
							.append(" are the same, but is not equal with standard APP SHA256,package ").append(sha)
							.append(apkPkgHash).append(", standard ").append(sha)
							.append(DEFAULT_DEBUG_PACKAGE_PUBLIC_KEY_SHA256);
				}
			}
			else
			{
				// 未知的摘要算法，视为不符合标准值
				DEFAULT_DEBUG_PACKAGE_PUBLIC_KEY_SHA256 = "  ";
				errormsg.append(sha).append("AutoUpdate_checkApkAvaliable():current running package sha1 and apk ").append(sha)
						.append(" are the same, but is not equal with standard APP SHA256,package ").append(sha)
						.append(apkPkgHash).append(", standard ").append(sha)
						.append(DEFAULT_DEBUG_PACKAGE_PUBLIC_KEY_SHA256);
			}

			// A non-empty message is the only failure signal from the branches above, so each
			// mismatch path must append to it.
			if (errormsg.length() > 0)
			{
				AppLog.logError("AutoUpdateDBController", errormsg.toString());
				return false;

			}
			return true;
		}
		// An empty hash on either side also fails the check, without any log entry.
		return false;
	}

	private String getMimeType(File file)
	{
		String type = null;
		String fileName = file.getName();
		String endMark = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
		if (endMark.equals("m4a") || endMark.equals("mp3") || endMark.equals("mid") || endMark.equals("xmf")
				|| endMark.equals("ogg") || endMark.equals("wav"))
		{
			type = "audio/*";
		}
		else if (endMark.equals("3gp") || endMark.equals("mp4"))
		{
			type = "video/*";
		}
		else if (endMark.equals("jpg") || endMark.equals("gif") || endMark.equals("png") || endMark.equals("jpeg")
				|| endMark.equals("bmp"))
		{
			type = "image/*";
		}
		else if (endMark.equals("apk"))
		{
			type = "application/vnd.android.package-archive";
		}
		else
		{
			type = "*/*";
		}
		return type;
	}

	/**
	 * Builds update_cache/fileName under the external cache directory without checking that the
	 * file exists. It returns null when that directory is null or the storage state is
	 * MEDIA_REMOVED. copyToExternalCache writes to the same path, so the two must stay in step.
	 */
	private File getExternalCachedFile(String fileName)
	{
		File cacheFolder = HexinUtils.getExternalCacheDir();
		File file = null;
		if (cacheFolder != null)
		{
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED))
			{
				file = new File(cacheFolder.getPath() + File.separator + "update_cache" + File.separator + fileName);
			}
		}
		return file;
	}

	/**
	 * Looks up the row for saveFolderPath/fileName by file name. If the row exists, its state
	 * becomes "0". When its type is "exe" in any letter case, the file is copied to the external
	 * update_cache folder, and the original is deleted only after a successful copy. The listener
	 * gets the original folder and name whether or not the copy worked. Other types and unknown
	 * names get no callback.
	 */
	public void onDownloadComplete(String saveFolderPath, String fileName, UpdateManager.DownloadListener2 downloadListener2, Vector<FileEntry> data2)
	{
		try
		{
			database = dbHelper.getWritableDatabase();
			File file = new File(saveFolderPath + File.separator + fileName);
			String[] columns = new String[] { "filename", "type", "option", "purpose", "appversion" };
			String fileType = null;
			Cursor cursor = database.query("filelist", columns, "filename = ?", new String[] { file.getName() }, null, null,
					null);
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					// Column 1 is type, per the columns array.
					fileType = cursor.getString(1);
					updateFileState(file.getName(), "0");
				}
				cursor.close();
			}
			if ("exe".equalsIgnoreCase(fileType))
			{
				boolean copyResult = copyToExternalCache(saveFolderPath, fileName);
				if (copyResult)
				{
					file.delete();
				}
				if (downloadListener2 != null)
				{
					downloadListener2.onDownloadfinish(saveFolderPath, fileName);
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (database != null)
			{
				database.close();
			}
		}
	}

	public void updateFileState(String filename, String state)
	{
		try
		{
			database = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("state", state);
			// Sets the state on every row with this file name; a name with no row changes nothing.
			database.update("filelist", values, "filename = ?", new String[] { filename });
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (database != null)
			{
				database.close();
			}
		}
	}

	/**
	 * Deletes the downloaded files in the app's own folder whose copy in the external update_cache
	 * exists; a file without that copy is kept, because openExeFile falls back to it.
	 */
	public void deleteTempFiles()
	{
		try
		{
			database = dbHelper.getWritableDatabase();
			Cursor cursor = database.query("filelist", new String[] { "filename", "path" }, null, null, null, null, null);
			if (cursor != null)
			{
				while (cursor.moveToNext())
				{
					String fileName = cursor.getString(0);
					String path = cursor.getString(1);
					File external = getExternalCachedFile(fileName);
					// Rows with a null name or path, or with no external copy, are skipped; the
					// result of the delete is not checked.
					if (fileName != null && path != null && external != null && external.exists())
					{
						new File(path, fileName).delete();
					}
				}
				cursor.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (database != null)
			{
				database.close();
			}
		}
	}

	/**
	 * Copies savePath/fileName into update_cache under the external cache directory in 1024-byte
	 * chunks, creating the folder if needed. It returns true only after the whole file is written.
	 * It returns false when the cache directory is null, the storage state is MEDIA_REMOVED, or
	 * any step throws, for example when the source file is missing.
	 */
	public boolean copyToExternalCache(String savePath, String fileName)
	{
		File sourceFile = new File(savePath + File.separator + fileName);
		File pickcachefolder = HexinUtils.getExternalCacheDir();
		if (pickcachefolder != null)
		{
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED))
			{
				File folder = new File(pickcachefolder.getPath() + File.separator + "update_cache");
				if (!folder.exists())
				{
					folder.mkdirs();
				}
				File pickcachefile = new File(pickcachefolder.getPath() + File.separator + "update_cache" + File.separator + sourceFile.getName());
				FileInputStream fis = null;
				FileOutputStream fos = null;
				try
				{
					fis = new FileInputStream(sourceFile);
					fos = new FileOutputStream(pickcachefile);
					byte[] buffer = new byte[1024];
					int len;
					while ((len = fis.read(buffer)) > 0)
					{
						fos.write(buffer, 0, len);
					}
					fos.flush();
					fos.close();
					fis.close();
					return true;
				}
				catch (Exception e)
				{

				}
				finally
				{
					// The streams are closed again here so they are released on the failure path;
					// closing an already closed file stream after success has no effect.
					try
					{
						if (fos != null)
						{
							fos.close();
						}
					}
					catch (Exception e)
					{
					}
					try
					{
						if (fis != null)
						{
							fis.close();
						}
					}
					catch (Exception e)
					{
					}
				}
			}
		}
		return false;
	}

	/**
	 * Closes and nulls the database and the helper. It must be the last call, since every database
	 * method uses dbHelper and would then fail inside its try block.
	 */
	public void release()
	{
		if (database != null)
		{
			database.close();
		}
		if (dbHelper != null)
		{
			dbHelper.close();
		}
		database = null;
		dbHelper = null;
	}
}
