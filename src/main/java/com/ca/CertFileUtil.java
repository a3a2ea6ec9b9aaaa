/*
 * Picks a directory for certificate files, and stores or reads a certificate password for each
 * serial number as a Base64 file in the app's internal files directory. getCertFileDir sets the
 * static sdcardAble flag from the external storage state. saveSnPassFile and readSnPassFile then
 * use that flag to choose between a path-based stream and the Context file API, so their error
 * codes depend on whether getCertFileDir ran first. Failures come back as negative numeric
 * strings, not exceptions.
 */
package com.ca;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.bouncycastle.util.encoders.Base64;

public class CertFileUtil {
	private static String APPDIR = "//sdcard//SJKH_CERT"; // 存储文件的文件夹地址
	 /**
	  * Stays false until getCertFileDir sees mounted external storage, and every call to that
	  * method sets it again.
	  */
	 private static boolean sdcardAble = false;

	public CertFileUtil() {
	}

	/**
	 * 获取证书文件的存放路径
	 * 
	 * @param context
	 * @return 存储卡可用时为 APPDIR，否则为应用内部文件目录
	 */
	public static String getCertFileDir(Context context) {
		String rtnStr = "";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(APPDIR);
			if (!file.exists()) {
				file.mkdirs();
			}
			rtnStr = APPDIR;
			sdcardAble = true;
		} else {
			rtnStr = context.getFilesDir().getPath();
			sdcardAble = false;
		}
		return rtnStr;
	}

	/**
	 * 保存证书密码为文件
	 * 
	 * @param context
	 * @param sn 证书序列号
	 * @param pass 证书密码
	 * @return "0" 成功，"-1"/"-2" 写入失败，"-5" 序列号为空
	 */
	public static String saveSnPassFile(Context context,String sn, String pass) {
		if (sn==null||"".equals(sn)) {
			return "-5";
		}
		//文件名
		String fileName = "sn_" + sn + ".sn";
		//证书密码只存放在应用内部文件目录
		String filePath = context.getFilesDir().getPath();
		if (sdcardAble) {
			try {
				FileOutputStream fos = new FileOutputStream(
						filePath + "/" + fileName);
				// The password is turned into bytes with the platform default charset before
				// Base64 encoding, and the read side decodes with the same default.
				fos.write(Base64.encode(pass.getBytes()));
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				return "-1";
			}
		} else {
			try {
				FileOutputStream fos = context.openFileOutput(fileName,
						Context.MODE_PRIVATE);
				fos.write(Base64.encode(pass.getBytes()));
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				return "-2";
			}
		}
		return "0";
	}

	/**
	 * 读取文件，证书密码
	 * 
	 * @param context
	 * @param sn 证书序列号
	 * @return 证书密码，或错误码 "-1"/"-2"/"-10"
	 */
	public static String readSnPassFile(Context context,String sn) {
		if (sn==null||"".equals(sn)) {
			return "-10";
		}
		//文件名
		String fileName = "sn_" + sn + ".sn";
		//证书密码只存放在应用内部文件目录
		String filePath = context.getFilesDir().getPath();
		String tfileEx = "";
		if (sdcardAble) {
			try {
				File file = new File(filePath + "/" + fileName);
				// A missing file returns "-10" here, while the other branch reports it as "-2"
				// through the FileNotFoundException that openFileInput throws.
				if (file == null || !file.exists()) {
					return "-10";
				} else {
					FileInputStream fis = new FileInputStream(filePath + "/" + fileName);
					byte[] bfileEx = new byte[fis.available()];
					fis.read(bfileEx);
					fis.close();
					tfileEx = new String(Base64.decode(bfileEx));
				}
			} catch (Exception e) {
				e.printStackTrace();
				return "-1";
			}

		} else {
			try {
				FileInputStream fis = context.openFileInput(fileName);
				byte[] bfileEx = new byte[fis.available()];
				fis.read(bfileEx);
				fis.close();
				tfileEx = new String(Base64.decode(bfileEx));
			} catch (Exception e) {
				e.printStackTrace();
				return "-2";
			}
		}
		return tfileEx;
	}
}
