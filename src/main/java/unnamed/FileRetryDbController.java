/*
 * Keeps a retry log of failed downloads in the fileretrylist table, with each row keyed by save
 * path plus site url. saveRetryRecord inserts a row the first time, raises its retry count on each
 * later save, and deletes it once the count passes five. Queries only see rows touched within the
 * last five days, and deleteExpiredRecords drops older ones. Each public method reopens the
 * database through the helper, stores it in the shared database field and closes it before
 * returning.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evtanix.android.service.update.EQSiteInfoBean;
import com.evtanix.plat.android.HexinApplication;

import java.util.ArrayList;

/**
 * 数据库存取单例类
 */
public class FileRetryDbController {

	public static final String TAG = "FileRetryDbController";
	
	/**
	 * Created lazily by getInstance and cleared by close, so the next getInstance builds a fresh
	 * controller and helper.
	 */
	private static FileRetryDbController instance = null;

	private FileRetryDbHelper dbHelper = null;

	private Context context;

	/**
	 * Reassigned by every public method and closed in that method's finally block, so it is not
	 * left open between these calls.
	 */
	private SQLiteDatabase database = null;
	
	/**
	 * 保存5天记录
	 */
	private static final int FIVE_DAYS_TIME = 5 * 24 * 60 * 60 * 1000;

	private FileRetryDbController() {
		context = HexinApplication.getHxApplication();
		dbHelper = new FileRetryDbHelper(context);
	}

	public static FileRetryDbController getInstance() {
		if (instance == null) {
			instance = new FileRetryDbController();
		}
		return instance;
	}

	public void close() {
		try {
			if (dbHelper != null)
				dbHelper.close();
			if (database != null)
				database.close();
			dbHelper = null;
			database = null;
			instance = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Returns false for a null or closed database, which makes callers return early without
	 * touching the table.
	 */
	private boolean isDatabaseOpen(SQLiteDatabase database) {
		if (database == null || !database.isOpen()) {
			Log.d(TAG, "\u6570\u636e\u5e93\u6ca1\u6709\u6253\u5f00");
			return false;
		}
		return true;
	}

	/**
	 * 保存记录，如果是第六次存则删除本条记录
	 */
	public synchronized void saveRetryRecord(EQSiteInfoBean eqinfoBean) {
		if (eqinfoBean == null)
			return;
		
		// The writable database taken here serves the whole transaction and is closed in the
		// finally block.
		database = dbHelper.getWritableDatabase();
		if (!isDatabaseOpen(database)) {
			Log.d(TAG,"\u6570\u636e\u5e93\u6ca1\u6709\u6253\u5f00");
			return;
		}
		try {
			database.beginTransaction();
			// A network type of 0 from the caller is saved as 1, so it is matched by queries
			// asking for type 1 or higher.
			if (eqinfoBean.getNetworkType() == 0) {
				eqinfoBean.setNetworkType(1);
			}
			int retryTiems = queryRetryTimes(eqinfoBean, database);
			Log.d(TAG, "retryTiems:" + retryTiems);
			// A count of -1 means there is no row yet, so one is inserted with the column default
			// of 0 retries. Counts from 0 to 5 are raised by one, and a count above 5 deletes the
			// row. For example, a row saved at 5 becomes 6, and the next save removes it.
			if (retryTiems > -1 && retryTiems <= 5) {
				updateRetryRecord(retryTiems, eqinfoBean, database);
				Log.i(TAG,"has save download info to db,need to update the retry times");
			}else if(retryTiems > 5){//当前失败的已经进行过5次重试，不需要再重试
				deleteRecord(eqinfoBean, database);
				Log.i(TAG, "has retry five times need to delete retry info");
			} else if (retryTiems <= -1) {
				/**
				 * 没有保存过直接保存到数据库内
				 */
				insertRecord(eqinfoBean, database);
				Log.i(TAG,"has not save the file download info ,save to the db");
			}
			// If a step throws, setTransactionSuccessful is skipped and the exception is only
			// printed before the database is closed.
			database.setTransactionSuccessful();
			database.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}

	/**
	 * 删除过期数据
	 */
	public void deleteExpiredRecords() {
		this.database = dbHelper.getWritableDatabase();
		if (!isDatabaseOpen(database)) {
			return;
		}
		try {
			// Deletes rows last touched before now minus 432,000,000 ms, which is 5 × 24 × 60 × 60
			// × 1000, or five days; this value still fits in an int.
			String wherecase = "lastdownloadtime<"
					+ (System.currentTimeMillis() - FIVE_DAYS_TIME);
			database.delete(FileRetryDbHelper.RETRYFILES_TABLE, wherecase, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}

	/**
	 * 删除重试记录
	 */
	public synchronized void deleteRetryRecord(EQSiteInfoBean info) {
		if (info == null)
			return;
		this.database = dbHelper.getWritableDatabase();
		if (!isDatabaseOpen(database)) {
			return;
		}
		try {
			deleteRecord(info, database);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null)
				database.close();
		}
	}

	/**
	 * 更新重试记录
	 */
	private boolean updateRetryRecord(int retrytime,EQSiteInfoBean info, SQLiteDatabase database) {
		// Rows with download type 0 are never updated, so their retry count stays as it was.
		if (info.getDownloadType() == 0)
			return false;
		boolean ret = false;
		String where = buildWhereClause(info);
		ContentValues values = new ContentValues();
		/**
		 * 已有重试记录时让重试次数增1
		 */
		values.put(FileRetryDbHelper.COLUMN_RETRYTIMES, retrytime + 1);
		values.put(FileRetryDbHelper.COLUMN_DOWNLOAD_STATUS,
				info.getDownloadType());
		values.put(FileRetryDbHelper.COLUMN_NETWORK_TYPE,
				info.getNetworkType());
		values.put(FileRetryDbHelper.COLUMN_LASTDOWNLOADTIME,
				System.currentTimeMillis());
		// Bind arguments follow buildWhereClause's placeholder order: file path first, then site
		// url. The method returns true when at least one row changed.
		ret = database.update(FileRetryDbHelper.RETRYFILES_TABLE, values, where,
				new String[]{info.getFilePath(),info.getSiteUrl()}) > 0;
		return ret;
	}

	/**
	 * 将数据插入数据库。该方法插入EQSiteInfoBean数据格式的文件到数据库
	 * 
	 * @return 返回boolean类型转换，true的时候表示插入数据库成功
	 */
	private boolean insertRecord(EQSiteInfoBean info, SQLiteDatabase database) {
		boolean ret = false;
		ContentValues values = new ContentValues();
		values.put(FileRetryDbHelper.COLUMN_NAME_FILE_NAME, info.getFileName());// 文件名
		values.put(FileRetryDbHelper.COLUMN_NAME_PATH, info.getFilePath());// 文件存放的全路径
		values.put(FileRetryDbHelper.COLUMN_NOTIFICATION_NAME, info.getNotificationName());
		values.put(FileRetryDbHelper.COLUMN_NOTIFICATION_PIC, info.getNotificationPic());
		values.put(FileRetryDbHelper.COLUMN_SITEURL, info.getSiteUrl());// 站点url
		values.put(FileRetryDbHelper.COLUMN_DOWNLOAD_STATUS,
				info.getDownloadType());
		values.put(FileRetryDbHelper.COLUMN_NETWORK_TYPE,
				info.getNetworkType());
		values.put(FileRetryDbHelper.COLUMN_LASTDOWNLOADTIME,
				System.currentTimeMillis());
		// insert returns -1 on failure, so any row id of 0 or more counts as success. The retry
		// count is not set here and starts at its column default of 0.
		ret = database.insert(FileRetryDbHelper.RETRYFILES_TABLE, null,values) >= 0;
		Log.d(TAG, "insertEqSiteFileBeanInfoToDB:" + ret);
		return ret;
	}

	/**
	 * 删除数据库存储的下载失败的文件
	 */
	private boolean deleteRecord(EQSiteInfoBean databaseInfo,
			SQLiteDatabase database) {
		boolean ret = false;
		// As with the update, deletion is skipped for download type 0. A failing delete is printed
		// and reported as false.
		if (databaseInfo.getDownloadType() == 0)
			return false;
		try {
			String wherecase = buildWhereClause(databaseInfo);
			Log.d(TAG, "deleteTheRetryFilesFromRetryDb wherecase:" + wherecase);
			ret = database.delete(FileRetryDbHelper.RETRYFILES_TABLE, wherecase,
					new String[]{databaseInfo.getFilePath(),databaseInfo.getSiteUrl()}) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 查询5天内网络类型不小于指定值的记录，最多返回limit条
	 */
	public ArrayList<EQSiteInfoBean> queryRecords(int limit,
			int networkType) {
		ArrayList<EQSiteInfoBean> list = new ArrayList<EQSiteInfoBean>();
		// Returns null rather than an empty list when the database cannot be opened, so callers
		// must handle both.
		database = dbHelper.getReadableDatabase();
		if (!isDatabaseOpen(database)) {
			return null;
		}
		try {
			// Selects rows touched within the last five days whose network type is at least
			// networkType. For example, a networkType of 1 also matches rows of type 2.
			String selection = FileRetryDbHelper.COLUMN_LASTDOWNLOADTIME
					+ ">="+(System.currentTimeMillis() - FIVE_DAYS_TIME)+" and "
					+FileRetryDbHelper.COLUMN_NETWORK_TYPE+" >="
					+networkType;
			Log.i(TAG, "selection:" + selection);
			// The limit is passed as a string. Each row becomes a bean with url, path, file name,
			// notification fields, download type and network type, but not the retry count.
			Cursor cursor = database.query(FileRetryDbHelper.RETRYFILES_TABLE,
					null, selection, null, null, null, null, ""
							+ limit);
			if (null != cursor) {
				while (cursor.moveToNext()) {
					EQSiteInfoBean streamInfo = new EQSiteInfoBean(
							cursor.getString(cursor
									.getColumnIndex(FileRetryDbHelper.COLUMN_SITEURL)),
							cursor.getString(cursor
									.getColumnIndex(FileRetryDbHelper.COLUMN_NAME_PATH)),
							cursor.getString(cursor
									.getColumnIndex(FileRetryDbHelper.COLUMN_NAME_FILE_NAME)));
					streamInfo.setNotificationName(cursor.getString(cursor.getColumnIndex(FileRetryDbHelper.COLUMN_NOTIFICATION_NAME)));
					streamInfo.setNotificationPic(cursor.getString(cursor.getColumnIndex(FileRetryDbHelper.COLUMN_NOTIFICATION_PIC)));
					streamInfo.setDownloadType(cursor.getInt(cursor.getColumnIndex(FileRetryDbHelper.COLUMN_DOWNLOAD_STATUS)));
					streamInfo.setNetworkType(cursor.getInt(cursor.getColumnIndex(FileRetryDbHelper.COLUMN_NETWORK_TYPE)));
					list.add(streamInfo);
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return list;
	}

	/**
	 * 判断是否有重试数据
	 */
	public boolean hasRecentRecords(){
		database = dbHelper.getReadableDatabase();
		if (!isDatabaseOpen(database)) {
			return false;
		}
		boolean isHas = false;
		try {
			// The result is true when at least one row was touched within the last five days; the
			// loop walks every matching row to find out.
			String selection = FileRetryDbHelper.COLUMN_LASTDOWNLOADTIME
					+ ">="+(System.currentTimeMillis() - FIVE_DAYS_TIME);
			Cursor cursor = database.query(FileRetryDbHelper.RETRYFILES_TABLE, null, selection, null, null, null, null);
			if (null != cursor) {
				while (cursor.moveToNext()) {
					isHas = true;
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
		} 
		return isHas;
	}
	
	/**
	 * 得到重试次数，根据具体属性；没有记录时返回-1
	 */
	private int queryRetryTimes(EQSiteInfoBean databaseInfo,
			SQLiteDatabase database) {
		int retryTimes = -1;
		try {
			Cursor cursor = database.query(FileRetryDbHelper.RETRYFILES_TABLE,
					new String[] { FileRetryDbHelper.COLUMN_RETRYTIMES },
					buildWhereClause(databaseInfo), new String[]{databaseInfo.getFilePath(),databaseInfo.getSiteUrl()},
					null, null, null);
			if (null != cursor && cursor.moveToFirst()) {
				retryTimes = cursor.getInt(cursor.getColumnIndex(FileRetryDbHelper.COLUMN_RETRYTIMES));
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retryTimes;
	}
	
	/**
	 * Callers bind the two placeholders as file path and then site url, so a record is identified
	 * by both values together.
	 */
	private String buildWhereClause(EQSiteInfoBean info) {
		/**
		 * 以保存路径和站点url确定一条记录
		 */
		String core = FileRetryDbHelper.COLUMN_NAME_PATH + "=?";
		core = core + " and "
				+ FileRetryDbHelper.COLUMN_SITEURL + "=?";
		return core;
	}

}
