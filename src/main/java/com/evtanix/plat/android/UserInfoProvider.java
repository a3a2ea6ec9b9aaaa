/*
 * Content provider that shares one file from the app's private files directory, read only, through
 * openFile. Only the "passport" path under its authority is accepted. The insert, query, update,
 * delete and getType methods are stubs that return null or 0.
 */
package com.evtanix.plat.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class UserInfoProvider extends ContentProvider {

	/**
	 * user passport
	 */
	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	// 定义查询记录的条目代码
	private static final int USER_PASSPORT_0 = 1;
	static {
		// 注册需要匹配的内容URI和匹配码
		uriMatcher.addURI("com.evtanix.plat.android.userinfo", "passport",
				USER_PASSPORT_0);
	}

	// 返回给定路径的数据表的数据类型
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	/**
	 * 初始化contentprovider的时候调用
	 */
	public boolean onCreate() {
		return true;
	}

	/**
	 * 获取进程间数据的方法
	 */
	public ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException {
		// Only match code 1 is handled; any other URI throws IllegalArgumentException.
		switch (uriMatcher.match(uri)) {
		case USER_PASSPORT_0:
			String path = getContext().getFilesDir().getAbsolutePath();
			File file = new File(path, "champions.dat");
			if (!file.exists()) {
				// A missing file is reported with the request's URI path rather than the file
				// path.
				throw new FileNotFoundException(uri.getPath());
			} else {
				// Always opened read only, whatever mode the caller passes.
				ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file,
						ParcelFileDescriptor.MODE_READ_ONLY);
				return pfd;
			}
		default:
			throw new IllegalArgumentException("Unknown:" + uri);
		}
	}

	/**
	 * 添加数据的方法
	 */
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	/**
	 * 查询
	 */
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return null;
	}

	/**
	 * 更新数据的方法
	 */
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	/**
	 * 删除数据的方法
	 */
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

}
