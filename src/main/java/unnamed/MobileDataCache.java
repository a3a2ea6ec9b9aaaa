/*
 * Caches market data on disk and in memory. The market-data files hold a serialized timestamp
 * followed by either a raw response byte array or a StuffCurveStruct; FENSHI_ files are counted in
 * the app cache dir and KLINE_ files in a separate kline dir. Readers reject an entry by its
 * stored timestamp, using either a same-calendar-day rule or a seven-day rule. Per-prefix file
 * counters seeded in the constructor trigger a cleanup once they reach 100. The second half keeps
 * groups of Payload entries in memory, keyed by the top byte of an int whose low bits pick the
 * thread and the storage, and initCacheGroup must register a group before fetchFromCache or
 * fetchCached can use it.
 */
package unnamed;

import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.esotericsoftware.kryo.KryoException;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffCurveStruct;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;

public class MobileDataCache
{
  /**
   * Bound to the main looper, so every onGroupResult posted through it runs on the UI thread,
   * whichever thread did the loading.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Keys hold only the group id in the top byte, for example id 3 gives 0x03000000, so every flag
   * combination of one id maps to the same group.
   */
  private HashMap<Integer, CacheGroup> cacheMap = new HashMap<>(256);
  /**
   * File counts per prefix, seeded from disk at construction and compared against 100 by
   * cleanCacheIfFull before each save.
   */
  private int fenshiCount;
  private int klineCount;
  private int tableCount;
  
  public MobileDataCache(ByteCipher paramByteCipher)
  {
    Context hxApplication = HexinApplication.getHxApplication();
    // Math.max clamps any negative result from the counting helper to 0, so the counter starts at
    // zero or above.
    this.fenshiCount = Math.max(CacheStorage.countFilesWithPrefix("FENSHI_", hxApplication.getCacheDir()), 0);
    // Without external storage, klineCount and tableCount stay at their default 0 and the kline
    // dir is not created.
    if (CacheStorage.isExternalStorageAvailable())
    {
      this.klineCount = Math.max(CacheStorage.countFilesWithPrefix("KLINE_", new File(CacheStorage.getKlineDir())), 0);
      this.tableCount = Math.max(CacheStorage.countFilesWithPrefix("TABLE_", hxApplication.getCacheDir()), 0);
      CacheStorage.ensureKlineDir();
    }
  }
  
  public void saveFenshiBytes(EQBasicStockInfo paramEQBasicStockInfo, byte[] paramArrayOfByte, String paramString)
  {
    if ((paramEQBasicStockInfo != null) && (!TextUtils.isEmpty(paramEQBasicStockInfo.getCode())) && (paramArrayOfByte != null))
    {
      // Cleanup runs before the write, so the count checked is the one from before this file is
      // added.
      cleanCacheIfFull("FENSHI_", this.fenshiCount);
      // The market part is optional; for example code 600000, market 17 and period 5 give
      // FENSHI_600000_17_5, and with no market FENSHI_600000_5.
      String fileName = "FENSHI_" + paramEQBasicStockInfo.getCode()
          + (!TextUtils.isEmpty(paramEQBasicStockInfo.getMarket()) ? "_" + paramEQBasicStockInfo.getMarket() : "")
          + "_" + paramString;
      // The counter grows only when writeCacheBytes reports that both the timestamp and the bytes
      // were written.
      this.fenshiCount += writeCacheBytes(fileName, paramArrayOfByte) ? 1 : 0;
    }
  }
  
  public void saveFenshiCurve(EQBasicStockInfo paramEQBasicStockInfo, StuffCurveStruct paramStuffCurveStruct, String paramString)
  {
    if ((paramEQBasicStockInfo == null) || (TextUtils.isEmpty(paramEQBasicStockInfo.getCode()))) {
      return;
    }
    cleanCacheIfFull("FENSHI_", this.fenshiCount);
    String fileName = "FENSHI_" + paramEQBasicStockInfo.getCode()
        + (!TextUtils.isEmpty(paramEQBasicStockInfo.getMarket()) ? "_" + paramEQBasicStockInfo.getMarket() : "")
        + "_" + paramString;
    // An existing file for the same name is deleted and uncounted first, so rewriting one entry
    // does not inflate fenshiCount.
    if (CacheStorage.cacheFileExists(HexinApplication.getHxApplication(), fileName))
    {
      CacheStorage.deleteCacheFile(HexinApplication.getHxApplication(), fileName);
      this.fenshiCount -= 1;
    }
    int added = 0;
    CacheSerializer serializer = new CacheSerializer();
    Output writer = null;
    OutputStream stream = null;
    try
    {
      stream = CacheStorage.openCacheOutputFile(fileName);
      if (stream != null)
      {
        writer = new Output(stream);
        // The timestamp goes first and the curve second; readFenshiFile reads them back in exactly
        // this order.
        serializer.write(writer, Long.valueOf(System.currentTimeMillis()));
        serializer.write(writer, paramStuffCurveStruct);
        // Set only after both writes returned without throwing, so a failed serialization leaves
        // the counter unchanged.
        added = 1;
      }
    }
    catch (Exception e)
    {
      AppLog.logThrowable(e);
    }
    finally
    {
      // The Kryo writer is closed before the raw stream so buffered bytes are flushed into it
      // first.
      if (writer != null) {
        try
        {
          writer.close();
        }
        catch (Exception e)
        {
          AppLog.logThrowable(e);
        }
      }
      if (stream != null) {
        try
        {
          stream.close();
        }
        catch (Exception e)
        {
          AppLog.logThrowable(e);
        }
      }
    }
    this.fenshiCount += added;
  }
  
  /**
   * Writes a readable text copy of every decodable kline file, under the same file name, into the
   * readable dir.
   */
  public void exportCacheStrings()
  {
    String klineDir = CacheStorage.getKlineDir();
    String readableDir = CacheStorage.getEasyReadKlineDir();
    if ((TextUtils.isEmpty(klineDir)) || (TextUtils.isEmpty(readableDir))) {
      return;
    }
    String[] fileNames = new File(klineDir).list();
    // File.list returns null when the directory cannot be listed, which is treated like an empty
    // directory.
    if ((fileNames != null) && (fileNames.length > 0))
    {
      for (String fileName : fileNames)
      {
        StuffCurveStruct curve = readCurveFile(fileName);
        if (curve != null)
        {
          String text = curve.getCacheText();
          if (!TextUtils.isEmpty(text)) {
            // The target path is built by plain concatenation, so the readable dir string must end
            // with a separator for the file to land inside it.
            HexinUtils.writeStringCache(new File(readableDir.concat(fileName)), text);
          }
        }
      }
    }
  }
  
  /**
   * Returns the curve from a kline file without any age check, or null when the file cannot be
   * opened or decoded.
   */
  public StuffCurveStruct readCurveFile(String paramString)
  {
    InputStream stream = CacheStorage.openKlineInputStream(paramString);
    if (stream != null)
    {
      Input reader = null;
      try
      {
        CacheSerializer serializer = new CacheSerializer();
        reader = new Input(stream);
        // The stored timestamp is read only to move the reader past it to the curve.
        serializer.read(reader, Long.class);
        return serializer.read(reader, StuffCurveStruct.class);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      finally
      {
        if (reader != null) {
          try
          {
            reader.close();
          }
          catch (KryoException e)
          {
            e.printStackTrace();
          }
        }
        try
        {
          stream.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
    return null;
  }
  
  /**
   * When paramString is empty, a default name is built from the stock; for example code 600000,
   * market 17 and period 7 give KLINE_600000_17_7.dat.
   */
  public StuffCurveStruct getKlineCache(String paramString, EQBasicStockInfo paramEQBasicStockInfo, int paramInt, boolean paramBoolean)
  {
    if ((paramEQBasicStockInfo != null) && (CacheStorage.isExternalStorageAvailable()))
    {
      if (TextUtils.isEmpty(paramString)) {
        paramString = "KLINE_" + paramEQBasicStockInfo.getCode()
            + (!TextUtils.isEmpty(paramEQBasicStockInfo.getMarket()) ? "_" + paramEQBasicStockInfo.getMarket() : "")
            + "_" + paramInt + ".dat";
      }
      AppLog.logDebug("AM_CURVE", "MobileDataCache_getKlineCache:fileName = " + paramString);
      InputStream stream = CacheStorage.openKlineInputStream(paramString);
      CacheSerializer serializer = new CacheSerializer();
      long time = 0L;
      Object obj = null;
      if (stream != null)
      {
        Input reader = null;
        try
        {
          reader = new Input(stream);
          // The timestamp is kept for the expiry check below; a file that fails to decode leaves
          // obj null and the method returns null.
          time = serializer.read(reader, Long.class).longValue();
          obj = serializer.read(reader, StuffCurveStruct.class);
        }
        catch (Exception e)
        {
          AppLog.logThrowable(e);
          obj = null;
        }
        finally
        {
          if (reader != null) {
            try
            {
              reader.close();
            }
            catch (KryoException e)
            {
              e.printStackTrace();
            }
          }
          try
          {
            stream.close();
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
        }
      }
      // paramBoolean switches the seven-day check on; with it off, any decodable file is returned
      // regardless of age.
      if (((obj instanceof StuffCurveStruct)) && (!isExpired(time, paramBoolean))) {
        return (StuffCurveStruct)obj;
      }
    }
    return null;
  }
  
  public StuffCurveStruct getFenshiCache(EQBasicStockInfo paramEQBasicStockInfo, String paramString)
  {
    if ((paramEQBasicStockInfo != null) && (!TextUtils.isEmpty(paramEQBasicStockInfo.getCode())))
    {
      // Unlike the save methods, which always append an underscore and the period, the suffix is
      // left out entirely when paramString is empty.
      String fileName = "FENSHI_" + paramEQBasicStockInfo.getCode()
          + (!TextUtils.isEmpty(paramEQBasicStockInfo.getMarket()) ? "_" + paramEQBasicStockInfo.getMarket() : "")
          + (!TextUtils.isEmpty(paramString) ? "_" + paramString : "");
      // Periods 5 and 1 are read as serialized curve objects under the seven-day rule, as
      // saveFenshiCurve writes them; other periods are read as raw response bytes under the
      // same-day rule, as saveFenshiBytes writes them.
      if (isSpecialPeriod(paramString)) {
        return readFenshiFile(fileName, true);
      }
      ResponseData data = readCacheObject(fileName, true);
      if ((data instanceof StuffCurveStruct)) {
        return (StuffCurveStruct)data;
      }
    }
    return null;
  }
  
  private boolean isSpecialPeriod(String paramString)
  {
    if (TextUtils.isEmpty(paramString)) {
      return false;
    }
    // Compares against the strings "5" and "1"; any other value, including "05", is not special.
    return (TextUtils.equals(paramString, String.valueOf(5))) || (TextUtils.equals(paramString, String.valueOf(1)));
  }
  
  /**
   * Same decoding as getKlineCache but from the app cache file input, with paramBoolean enabling
   * the seven-day check.
   */
  private StuffCurveStruct readFenshiFile(String paramString, boolean paramBoolean)
  {
    InputStream stream = CacheStorage.openCacheFileInput(paramString);
    CacheSerializer serializer = new CacheSerializer();
    long time = 0L;
    StuffCurveStruct curve = null;
    if (stream != null)
    {
      Input reader = null;
      try
      {
        reader = new Input(stream);
        time = serializer.read(reader, Long.class).longValue();
        curve = serializer.read(reader, StuffCurveStruct.class);
      }
      catch (Exception e)
      {
        AppLog.logThrowable(e);
        curve = null;
      }
      finally
      {
        if (reader != null) {
          try
          {
            reader.close();
          }
          catch (KryoException e)
          {
            e.printStackTrace();
          }
        }
        try
        {
          stream.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
    if ((curve != null) && (!isExpired(time, paramBoolean))) {
      return curve;
    }
    return null;
  }
  
  // Expired when checking is enabled and the entry is older than seven days.
  private boolean isExpired(long paramLong, boolean paramBoolean)
  {
    // 604800000 ms is 7 × 24 × 3600 × 1000.
    long currentTimeMillis = System.currentTimeMillis();
    // A stored timestamp of 0 never counts as expired, and neither does any entry when
    // paramBoolean is false.
    return (paramBoolean) && (paramLong != 0L) && (currentTimeMillis - paramLong > 604800000L);
  }
  
  public void saveKlineCache(Context paramContext, String paramString, EQBasicStockInfo paramEQBasicStockInfo, int paramInt, StuffCurveStruct paramStuffCurveStruct, boolean paramBoolean)
  {
    if (!CacheStorage.isExternalStorageAvailable()) {
      return;
    }
    if ((paramEQBasicStockInfo != null) && (!TextUtils.isEmpty(paramEQBasicStockInfo.getCode())) && (paramStuffCurveStruct != null))
    {
      // A true result from cleanup lowers the counter by 10.
      if (cleanCacheIfFull("KLINE_", this.klineCount)) {
        this.klineCount -= 10;
      }
      if (TextUtils.isEmpty(paramString)) {
        paramString = "KLINE_" + paramEQBasicStockInfo.getCode()
            + (!TextUtils.isEmpty(paramEQBasicStockInfo.getMarket()) ? "_" + paramEQBasicStockInfo.getMarket() : "")
            + "_" + paramInt + ".dat";
      }
      Long time = Long.valueOf(0L);
      // The old timestamp must be read before the file is deleted, or it would be lost.
      if (CacheStorage.existsKlineFile(paramString))
      {
        // Returns 0 when the old file cannot be read, which makes the code below stamp the current
        // time.
        time = readKlineTimestamp(paramString);
        CacheStorage.deleteKlineFile(paramString);
        this.klineCount -= 1;
      }
      CacheSerializer serializer = new CacheSerializer();
      Output writer = null;
      OutputStream stream = null;
      try
      {
        stream = CacheStorage.openKlineOutputStream(paramString);
        if (stream != null)
        {
          writer = new Output(stream);
          // Keep the original timestamp of a still valid entry
          if ((time instanceof Long) && (time.longValue() != 0L) && (!isExpired(time.longValue(), paramBoolean))) {
            serializer.write(writer, time);
          } else {
            serializer.write(writer, Long.valueOf(System.currentTimeMillis()));
          }
          serializer.write(writer, paramStuffCurveStruct);
          // Counted only when the output stream opened and both writes finished without an
          // exception.
          this.klineCount += 1;
        }
      }
      catch (Exception e)
      {
        AppLog.logThrowable(e);
      }
      finally
      {
        if (writer != null) {
          try
          {
            writer.close();
          }
          catch (Exception e)
          {
            AppLog.logThrowable(e);
          }
        }
        if (stream != null) {
          try
          {
            stream.close();
          }
          catch (Exception e)
          {
            AppLog.logThrowable(e);
          }
        }
      }
    }
  }
  
  /**
   * Returns the leading timestamp of a kline file, or 0 when the file is missing or its timestamp
   * cannot be read.
   */
  private Long readKlineTimestamp(String paramString)
  {
    Long time = Long.valueOf(0L);
    InputStream stream = CacheStorage.openKlineInputStream(paramString);
    CacheSerializer serializer = new CacheSerializer();
    Input reader = null;
    if (stream != null) {
      try
      {
        reader = new Input(stream);
        time = serializer.read(reader, Long.class);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      finally
      {
        if (reader != null) {
          try
          {
            reader.close();
          }
          catch (KryoException e)
          {
            e.printStackTrace();
          }
        }
        try
        {
          stream.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
    return time;
  }
  
  public StuffTableStruct getSelfStockTable()
  {
    // Read under the same-day rule, so a table saved on an earlier calendar day yields null.
    ResponseData data = readCacheObject("SELFSTOCK8.2.dat", true);
    if ((data instanceof StuffTableStruct)) {
      return (StuffTableStruct)data;
    }
    return null;
  }
  
  public void saveSelfStockTable(byte[] paramArrayOfByte)
  {
    if (paramArrayOfByte == null) {
      return;
    }
    // Written directly without going through cleanCacheIfFull or any counter.
    writeCacheBytes("SELFSTOCK8.2.dat", paramArrayOfByte);
  }
  
  public void deleteUserInfoCache(String paramString)
  {
    if (paramString == null) {
      return;
    }
    // The file name is the given id followed by a fixed suffix; the same name is used by the save
    // and read methods below.
    CacheStorage.deleteCacheFile(paramString + "_user_info_cache.xml");
  }
  
  public void saveUserInfoCache(byte[] paramArrayOfByte, String paramString)
  {
    if ((paramArrayOfByte == null) || (paramString == null)) {
      return;
    }
    // User info files hold the raw bytes only, with no leading timestamp, so none of the Kryo
    // readers above apply to them.
    OutputStream stream = CacheStorage.openCacheOutputFile(paramString + "_user_info_cache.xml");
    if (stream == null) {
      return;
    }
    DataOutputStream dataStream = new DataOutputStream(stream);
    try
    {
      dataStream.write(paramArrayOfByte);
      dataStream.flush();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      // Both streams are closed and close failures are ignored, so a failed close does not surface
      // to the caller.
      try
      {
        dataStream.close();
      }
      catch (IOException e) {}
      try
      {
        stream.close();
      }
      catch (IOException e) {}
    }
  }
  
  /**
   * Reads the whole file in 1024-byte chunks; an empty file yields an empty array, and a read
   * error yields null.
   */
  public byte[] readUserInfoCache(String paramString)
  {
    if (paramString == null) {
      return null;
    }
    InputStream stream = CacheStorage.openCacheFileInput(paramString + "_user_info_cache.xml");
    if (stream == null) {
      return null;
    }
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    try
    {
      while (true)
      {
        int read = stream.read(buffer);
        if (read == -1) {
          // read returning -1 marks the end of the file; the finally block still closes both
          // streams after this return.
          return output.toByteArray();
        }
        output.write(buffer, 0, read);
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return null;
    }
    finally
    {
      try
      {
        output.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      try
      {
        stream.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Counts below 100 return false with nothing touched; for example 99 is a no-op and 100 calls
   * keepNewestFiles with 10.
   */
  private static boolean cleanCacheIfFull(String paramString, int paramInt)
  {
    if (paramInt < 100) {
      return false;
    }
    Context hxApplication = HexinApplication.getHxApplication();
    File localFile;
    // KLINE_ files live in the kline dir; any other prefix is cleaned in the app cache dir.
    if (paramString.equals("KLINE_")) {
      localFile = new File(CacheStorage.getKlineDir());
    } else {
      localFile = hxApplication.getCacheDir();
    }
    return CacheStorage.keepNewestFiles(localFile, paramString, 10);
  }
  
  /**
   * Deletes both the name without a market and the name with one, since a save may have produced
   * either form depending on whether the market was set.
   */
  public void deleteKlineCache(EQBasicStockInfo paramEQBasicStockInfo, int paramInt)
  {
    if (paramEQBasicStockInfo == null) {
      return;
    }
    String fileName = "KLINE_" + paramEQBasicStockInfo.getCode() + "_" + paramInt + ".dat";
    if (CacheStorage.existsKlineFile(fileName)) {
      CacheStorage.deleteKlineFile(fileName);
    }
    if (!paramEQBasicStockInfo.hasMarket()) {
      return;
    }
    String marketFileName = "KLINE_" + paramEQBasicStockInfo.getCode() + "_" + paramEQBasicStockInfo.getMarket() + "_" + paramInt + ".dat";
    if (CacheStorage.existsKlineFile(marketFileName)) {
      CacheStorage.deleteKlineFile(marketFileName);
    }
  }
  
  /**
   * Compares local calendar dates, not elapsed time; 23:59 yesterday against 00:01 today is false
   * although only two minutes apart.
   */
  private static boolean isSameDay(long paramLong)
  {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(System.currentTimeMillis());
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH);
    int day = calendar.get(Calendar.DAY_OF_MONTH);
    calendar.setTimeInMillis(paramLong);
    int otherYear = calendar.get(Calendar.YEAR);
    int otherMonth = calendar.get(Calendar.MONTH);
    int otherDay = calendar.get(Calendar.DAY_OF_MONTH);
    return (otherYear == year) && (otherMonth == month) && (otherDay == day);
  }
  
  /**
   * Decodes a raw-response cache file: timestamp, then a byte array holding a packet header and
   * body, turned into a ResponseData by CacheItemFactory.
   */
  private static ResponseData readCacheObject(String paramString, boolean paramBoolean)
  {
    InputStream stream = CacheStorage.openCacheFileInput(paramString);
    if (stream == null) {
      return null;
    }
    Input reader = null;
    try
    {
      CacheSerializer serializer = new CacheSerializer();
      reader = new Input(stream);
      long time = serializer.read(reader, Long.class).longValue();
      // With paramBoolean true, anything written on an earlier calendar day is rejected before the
      // body is decoded.
      if ((paramBoolean) && (!isSameDay(time))) {
        return null;
      }
      // Nothing left after the timestamp means there is no byte array to read, so null is returned
      // instead of reading past the end.
      if (reader.available() <= 0) {
        return null;
      }
      byte[] bytes = serializer.read(reader, byte[].class);
      int length;
      if (bytes != null) {
        length = bytes.length;
      } else {
        length = 0;
      }
      // A null array is passed on with length 0.
      MiniDataHead head = PacketFactory.parseLegacy(bytes, 0, length);
      // The body starts right after the header, so its length is the array length minus the header
      // length.
      int offset = head.getHeadLength();
      int bodyLength = length - head.getHeadLength();
      // Only the low four bits select the type; for example 0x13 & 0xF = 3, which goes to
      // CacheItemFactory.create.
      int type = head.getType() & 0xF;
      if ((type != 0) && (type != 1) && (type != 3))
      {
        // Type 9 is built through createWithExtra and returned without the flag or timestamp set
        // below; types other than 0, 1, 3 and 9 yield null.
        if (type != 9) {
          return null;
        }
        return CacheItemFactory.createWithExtra(bytes, offset, bodyLength, head, null);
      }
      ResponseData data = CacheItemFactory.create(bytes, offset, bodyLength, head, false);
      if (data != null)
      {
        // Marks the result as coming from the cache and carries the stored write time.
        data.setFlag(true);
        data.setTimestamp(time);
      }
      return data;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }
    finally
    {
      if (reader != null) {
        try
        {
          reader.close();
        }
        catch (KryoException e)
        {
          e.printStackTrace();
        }
      }
      try
      {
        stream.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Writes the current time followed by the bytes and returns true once both writes complete;
   * exceptions from closing in the finally block are only printed.
   */
  private static boolean writeCacheBytes(String paramString, byte[] paramArrayOfByte)
  {
    OutputStream stream = CacheStorage.openCacheOutputFile(paramString);
    if (stream == null) {
      return false;
    }
    Output writer = null;
    try
    {
      writer = new Output(stream);
      CacheSerializer serializer = new CacheSerializer();
      serializer.write(writer, Long.valueOf(System.currentTimeMillis()));
      serializer.write(writer, paramArrayOfByte);
      return true;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return false;
    }
    finally
    {
      if (writer != null) {
        try
        {
          writer.close();
        }
        catch (KryoException e)
        {
          e.printStackTrace();
        }
      }
      try
      {
        stream.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
  }
  
  public boolean initCacheGroup(int paramInt1, String paramString, int paramInt2, boolean paramBoolean)
    throws Exception
  {
    // Shifts the group id into the top byte; for example id 3 gives 0x03000000.
    int key = paramInt1 << 24 & 0xFF000000;
    // Accepts group ids 1 to 127 and sizes 1 to 1000; anything else throws.
    if ((paramInt1 <= 0) || (paramInt1 > 127) || (paramInt2 <= 0) || (paramInt2 > 1000)) {
      throw new Exception("initCacheMap:param error");
    }
    // An existing group is updated in place and keeps its entries; lowering maxSize does not evict
    // at once, because put removes at most one entry per new key.
    if ((this.cacheMap.containsKey(key)) && (this.cacheMap.get(key) != null))
    {
      CacheGroup group = this.cacheMap.get(key);
      if (group.maxSize != paramInt2) {
        group.maxSize = paramInt2;
      }
      if (group.groupKey != paramString) {
        group.groupKey = paramString;
      }
      // Restores the map when it is null, which put, get and remove otherwise treat as an empty
      // group.
      if (group.childMap == null) {
        group.childMap = new Hashtable<>(paramInt2);
      }
      if (group.enabled != paramBoolean) {
        group.enabled = paramBoolean;
      }
    }
    else
    {
      CacheGroup localCacheGroup = new CacheGroup();
      localCacheGroup.size = 0;
      localCacheGroup.maxSize = paramInt2;
      localCacheGroup.groupKey = paramString;
      localCacheGroup.key = key;
      localCacheGroup.childMap = new Hashtable<>(paramInt2);
      localCacheGroup.enabled = paramBoolean;
      this.cacheMap.put(key, localCacheGroup);
    }
    return true;
  }
  
  public boolean fetchFromCache(String paramString, int paramInt, CacheCallback paramCacheCallback, Payload paramPayload, Object paramObject)
  {
    // Masks the top byte out of the combined key; a zero id or an id with the top bit set gives a
    // key of zero or below and is rejected.
    int key = 0xFF000000 & paramInt;
    if (key <= 0) {
      return false;
    }
    CacheGroup group = null;
    if (this.cacheMap.containsKey(key))
    {
      group = this.cacheMap.get(key);
      if (group != null)
      {
        // The payload takes the group's enabled flag before it is stored in memory.
        paramPayload.setFlag(group.enabled);
        group.put(paramString, paramPayload);
      }
    }
    if (group == null) {
      return false;
    }
    // The payload is already in the memory group even when the dispatch below returns false.
    return dispatchByFlags(paramString, paramInt, paramCacheCallback, paramPayload, paramObject);
  }
  
  // 0x10: run on the calling thread, 0x20: run on the thread pool
  private boolean dispatchByFlags(final String paramString, final int paramInt, final CacheCallback paramCacheCallback, final Payload paramPayload, final Object paramObject)
  {
    // 0x10 is tested first, so when both thread flags are set the write runs on the calling
    // thread.
    if ((paramInt & 0x10) == 16) {
      return writeByFlags(paramString, paramInt, paramCacheCallback, paramPayload, paramObject);
    }
    if ((paramInt & 0x20) == 32)
    {
      ThreadPool.getExecutor().execute(new Runnable()
      {
        public void run()
        {
          MobileDataCache.this.writeByFlags(paramString, paramInt, paramCacheCallback, paramPayload, paramObject);
        }
      });
      // Returns true as soon as the task is queued, whatever the later write reports.
      return true;
    }
    // With neither thread flag set nothing is written to disk and false is returned.
    return false;
  }
  
  // 0x100: hand over to the callback, 0x80: internal cache dir, 0x40: external cache dir
  private boolean writeByFlags(String paramString, int paramInt, CacheCallback paramCacheCallback, Payload paramPayload, Object paramObject)
  {
    // 0x100 takes precedence over the storage flags; with a null callback it returns false and
    // writes no file.
    if ((paramInt & 0x100) == 256)
    {
      if (paramCacheCallback != null)
      {
        paramCacheCallback.onItemResult(paramString, paramInt, paramPayload, paramObject);
        return true;
      }
    }
    else {
      try
      {
        // Internal storage is checked before external, so with both 0x80 and 0x40 set only the
        // internal file is written.
        if ((paramInt & 0x80) == 128) {
          return writeInternalCache(paramString, paramPayload);
        }
        if ((paramInt & 0x40) == 64) {
          return writeExternalCache(paramString, paramPayload);
        }
      }
      catch (IOException e) {}
    }
    return false;
  }
  
  /**
   * The entry name is resolved under the external cache dir and may contain subdirectories, which
   * are created as needed.
   */
  private boolean writeExternalCache(String paramString, Payload paramPayload)
    throws IOException
  {
    if ((paramPayload != null) && (paramString != null) && (!"".equals(paramString)))
    {
      if (!CacheStorage.isExternalStorageAvailable()) {
        return false;
      }
      String path = HexinUtils.getExternalCacheDir().getAbsolutePath() + File.separator + paramString;
      File file = new File(path);
      if ((file.getParentFile() != null) && (!file.getParentFile().exists())) {
        file.getParentFile().mkdirs();
      }
      // An existing file is deleted before a new one is written under the same path.
      if (file.exists()) {
        file.delete();
      }
      return writePayloadFile(file, paramPayload);
    }
    return false;
  }
  
  /**
   * Resolves the name under the cache dir of the UI manager's context; without a UI manager it
   * returns false.
   */
  private boolean writeInternalCache(String paramString, Payload paramPayload)
    throws IOException
  {
    if ((paramPayload != null) && (paramString != null) && (!"".equals(paramString)))
    {
      UiManager uiManager = MiddlewareProxy.getUiManager();
      if (uiManager == null) {
        return false;
      }
      Context context = uiManager.getContext();
      String path = context != null ? context.getCacheDir() + File.separator + paramString : null;
      File file = new File(path);
      if ((file.getParentFile() != null) && (!file.getParentFile().exists())) {
        file.getParentFile().mkdirs();
      }
      if (file.exists()) {
        file.delete();
      }
      return writePayloadFile(file, paramPayload);
    }
    return false;
  }
  
  private boolean writePayloadFile(File paramFile, Payload paramPayload)
    throws IOException
  {
    // Opening the FileOutputStream creates the file, so a payload with neither data nor attachment
    // leaves an empty file behind.
    OutputStream stream = new FileOutputStream(paramFile);
    // Raw bytes take precedence over an object; a timestamp is always written before them.
    if (paramPayload.getData() != null) {
      return writeStreamBytes(stream, paramPayload.getData());
    }
    if (paramPayload.getAttachment() != null) {
      // The object path writes the attachment alone, without a leading timestamp.
      return writeStreamObject(stream, paramPayload.getAttachment());
    }
    stream.close();
    return false;
  }
  
  /**
   * Closing the Kryo Output flushes it and also closes the underlying stream.
   */
  private boolean writeStreamObject(OutputStream paramOutputStream, Object paramObject)
  {
    CacheSerializer serializer = new CacheSerializer();
    Output writer = null;
    if (paramOutputStream != null) {
      try
      {
        writer = new Output(paramOutputStream);
        serializer.write(writer, paramObject);
        return true;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      finally
      {
        if (writer != null) {
          try
          {
            writer.close();
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
      }
    }
    return false;
  }
  
  /**
   * Writes the current time and then the bytes, the layout that readInternalBytes and
   * readExternalBytes parse.
   */
  private boolean writeStreamBytes(OutputStream paramOutputStream, byte[] paramArrayOfByte)
  {
    if (paramOutputStream == null) {
      return false;
    }
    CacheSerializer serializer = new CacheSerializer();
    Output writer = null;
    try
    {
      writer = new Output(paramOutputStream);
      serializer.write(writer, Long.valueOf(System.currentTimeMillis()));
      serializer.write(writer, paramArrayOfByte);
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
    finally
    {
      if (writer != null) {
        try
        {
          writer.close();
        }
        catch (Exception e) {}
      }
    }
  }
  
  /**
   * Answers from memory when possible; otherwise it checks for a file and loads it on the calling
   * thread or the pool, as the 0x10 and 0x20 flags choose.
   */
  public boolean fetchCached(final String paramString, final int paramInt, final CacheCallback paramCacheCallback, final Object paramObject)
  {
    int key = 0xFF000000 & paramInt;
    // A null callback or a key of zero or below returns false without any lookup.
    if ((key > 0) && (paramCacheCallback != null))
    {
      CacheGroup group = null;
      if (this.cacheMap.containsKey(key))
      {
        group = this.cacheMap.get(key);
        if (group != null)
        {
          // A memory hit is posted to the main thread, and true is returned before the callback
          // runs.
          final Payload cached = group.get(paramString);
          if (cached != null)
          {
            this.handler.post(new Runnable()
            {
              public void run()
              {
                paramCacheCallback.onGroupResult(paramInt, cached, paramObject);
              }
            });
            return true;
          }
        }
      }
      // Copied to a final local so the pool task below can capture it.
      final CacheGroup foundGroup = group;
      if ((foundGroup == null) || (foundGroup.childMap == null)) {
        AppLog.logError("MobileDataCache", "groupModel or childMap is null:key=" + paramString + ",groupKey=" + key + ":如果出现这种情况则说明initCacheMap 没有调用或者是调用时出现错误!!");
      }
      // On a memory miss with no registered group or no file on disk, the callback still receives
      // a null result and false is returned.
      if ((foundGroup == null) || (!hasCacheFile(paramString, paramInt)))
      {
        if (paramCacheCallback != null) {
          this.handler.post(new Runnable()
          {
            public void run()
            {
              paramCacheCallback.onGroupResult(paramInt, null, paramObject);
            }
          });
        }
        return false;
      }
      // As in dispatchByFlags, 0x10 wins over 0x20 when both are set.
      if ((paramInt & 0x10) == 16) {
        return loadByFlags(paramString, paramInt, paramCacheCallback, paramObject, foundGroup);
      }
      if ((paramInt & 0x20) == 32)
      {
        ThreadPool.getExecutor().execute(new Runnable()
        {
          public void run()
          {
            MobileDataCache.this.loadByFlags(paramString, paramInt, paramCacheCallback, paramObject, foundGroup);
          }
        });
        // The pool path returns true at once; the loaded result reaches the callback later through
        // the handler.
        return true;
      }
    }
    return false;
  }
  
  /**
   * Removes the entry from memory only; any cache file for it stays on disk.
   */
  public void removeCacheEntry(String paramString, int paramInt)
  {
    int key = paramInt & 0xFF000000;
    if (key <= 0) {
      return;
    }
    if (this.cacheMap.containsKey(key))
    {
      CacheGroup group = this.cacheMap.get(key);
      if (group != null) {
        group.remove(paramString);
      }
    }
  }
  
  private boolean hasCacheFile(String paramString, int paramInt)
  {
    // The external cache dir must exist even for an internal-only lookup, and paramInt must be
    // positive, meaning the top bit is clear.
    if ((HexinUtils.getExternalCacheDir() != null) && (paramString != null) && (!"".equals(paramString)) && (paramInt > 0))
    {
      boolean inInternal = false;
      if ((paramInt & 0x80) == 128)
      {
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (uiManager == null) {
          return false;
        }
        Context context = uiManager.getContext();
        String path = context != null ? context.getCacheDir() + File.separator + paramString : null;
        // The file counts as present if it exists under the context's cache dir.
        inInternal = new File(path).exists();
      }
      boolean inExternal = false;
      if (((paramInt & 0x40) == 64) && (CacheStorage.isExternalStorageAvailable()))
      {
        String path = HexinUtils.getExternalCacheDir().getAbsolutePath() + File.separator + paramString;
        if (!new File(path).exists())
        {
          // When the name is missing from the external cache dir, the kline dir is checked too, by
          // plain concatenation of the dir string and the name.
          String klinePath = CacheStorage.getKlineDir() + paramString;
          inExternal = new File(klinePath).exists();
        }
        else
        {
          inExternal = true;
        }
      }
      // True when either location has the file.
      return (inInternal) || (inExternal);
    }
    return false;
  }
  
  private boolean loadByFlags(String paramString, final int paramInt, final CacheCallback<Payload> paramCacheCallback, final Object paramObject, CacheGroup paramCacheGroup)
  {
    // With 0x100 the callback's onLoad produces the payload, and a null result is not stored
    // because put ignores null.
    if ((paramInt & 0x100) == 256)
    {
      if (paramCacheCallback != null)
      {
        final Payload loaded = paramCacheCallback.onLoad(paramString, paramInt, paramObject, paramCacheGroup.enabled);
        paramCacheGroup.put(paramString, loaded);
        this.handler.post(new Runnable()
        {
          public void run()
          {
            paramCacheCallback.onGroupResult(paramInt, loaded, paramObject);
          }
        });
        return true;
      }
    }
    else
    {
      Payload payload = null;
      byte[] bytes;
      // The internal file is read first; the external file is tried only when 0x40 is set and the
      // internal read gave nothing.
      if ((paramInt & 0x80) == 128) {
        bytes = readInternalBytes(paramString, paramCacheGroup.enabled);
      } else {
        bytes = null;
      }
      if (((paramInt & 0x40) == 64) && (bytes == null)) {
        bytes = readExternalBytes(paramString, paramCacheGroup.enabled);
      }
      // Without a callback nothing is cached and false is returned.
      if (paramCacheCallback != null)
      {
        if (bytes != null)
        {
          payload = new Payload();
          payload.data = bytes;
          payload.tag = paramString;
          // A payload is built and cached only when bytes were read; otherwise the callback
          // receives null.
          payload.flag = paramCacheGroup.enabled;
          paramCacheGroup.put(paramString, payload);
        }
        final Payload result = payload;
        // Posted to the main thread whichever thread ran the load.
        this.handler.post(new Runnable()
        {
          public void run()
          {
            paramCacheCallback.onGroupResult(paramInt, result, paramObject);
          }
        });
        return true;
      }
    }
    return false;
  }
  
  /**
   * Reads timestamp plus byte array from the external cache dir; paramBoolean enables the same-day
   * rule, and any failure yields null.
   */
  private byte[] readExternalBytes(String paramString, boolean paramBoolean)
  {
    File externalCacheDir = HexinUtils.getExternalCacheDir();
    byte[] bytes = null;
    if ((externalCacheDir != null) && (paramString != null))
    {
      String path = HexinUtils.getExternalCacheDir().getAbsolutePath() + File.separator + paramString;
      File file = new File(path);
      if (!file.exists()) {
        return null;
      }
      Input reader = null;
      try
      {
        FileInputStream stream = new FileInputStream(file);
        reader = new Input(stream);
        CacheSerializer serializer = new CacheSerializer();
        long time = serializer.read(reader, Long.class).longValue();
        // A file written on an earlier calendar day returns null when the group is enabled.
        if ((paramBoolean) && (!isSameDay(time))) {
          return null;
        }
        // Nothing left after the timestamp means there is no byte array stored.
        int available = reader.available();
        if (available <= 0) {
          return null;
        }
        bytes = new byte[available];
        bytes = serializer.read(reader, byte[].class);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      finally
      {
        // Closing the Kryo Input also closes the FileInputStream it wraps.
        if (reader != null) {
          try
          {
            reader.close();
          }
          catch (Exception e) {}
        }
      }
      return bytes;
    }
    return null;
  }
  
  /**
   * Same decoding as readExternalBytes, but through CacheStorage's cache file input.
   */
  private byte[] readInternalBytes(String paramString, boolean paramBoolean)
  {
    byte[] bytes = null;
    Input reader = null;
    if (paramString == null) {
      return null;
    }
    try
    {
      InputStream stream = CacheStorage.openCacheFileInput(paramString);
      if (stream == null) {
        return null;
      }
      reader = new Input(stream);
      CacheSerializer serializer = new CacheSerializer();
      long time = serializer.read(reader, Long.class).longValue();
      if ((paramBoolean) && (!isSameDay(time))) {
        return null;
      }
      int available = reader.available();
      if (available <= 0) {
        return null;
      }
      bytes = new byte[available];
      bytes = serializer.read(reader, byte[].class);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (reader != null) {
        try
        {
          reader.close();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
    return bytes;
  }
  
  public static int makeCacheKey(int paramInt1, int paramInt2, int paramInt3)
  {
    // Packs the group id into the top byte, ORs in paramInt2 unmasked, and keeps only the low four
    // bits of paramInt3; for example (3, 0x90, 2) gives 0x03000092, which is group 0x03000000 with
    // 0x10 for the calling thread and 0x80 for internal storage.
    return paramInt1 << 24 | paramInt2 | paramInt3 & 0xF;
  }
  
  /**
   * onGroupResult is posted to the main thread by fetchCached and loadByFlags; onItemResult and
   * onLoad run on whichever thread the 0x10 or 0x20 flag chose.
   */
  public interface CacheCallback<T>
  {
    void onGroupResult(int paramInt, T paramT, Object paramObject);
    
    void onItemResult(String paramString, int paramInt, Payload paramPayload, Object paramObject);
    
    T onLoad(String paramString, int paramInt, Object paramObject, boolean paramBoolean);
  }
  
  /**
   * Bounded map of payloads with first-in eviction: keyQueue records keys from oldest to newest
   * put, and a full group drops the key at its head.
   */
  class CacheGroup
  {
    /**
     * Copied into each payload's flag and used by the readers as the switch for the same-day rule.
     */
    boolean enabled;
    String groupKey;
    int key;
    /**
     * Capacity of childMap, between 1 and 1000 as checked in initCacheGroup.
     */
    int maxSize;
    int size;
    Hashtable<String, Payload> childMap;
    /**
     * Holds each key at most once, because put removes a key before offering it again.
     */
    LinkedBlockingQueue<String> keyQueue = new LinkedBlockingQueue<>();
    
    public boolean put(String paramString, Payload paramPayload)
    {
      // Empty keys, null payloads and a null map are refused with false.
      if ((paramString != null) && (!"".equals(paramString)) && (paramPayload != null) && (this.childMap != null))
      {
        // Evict the oldest entry once the group is full
        if ((!this.childMap.containsKey(paramString)) && (this.childMap.size() >= this.maxSize))
        {
          // With maxSize 2, putting a, b and then c polls a and removes it from the map; replacing
          // an existing key never evicts.
          String oldest = this.keyQueue.poll();
          this.childMap.remove(oldest);
        }
        this.childMap.put(paramString, paramPayload);
        // Moving an updated key to the tail makes a re-put count as newest, while get leaves the
        // order unchanged.
        this.keyQueue.remove(paramString);
        this.keyQueue.offer(paramString);
        return true;
      }
      return false;
    }
    
    public Payload get(String paramString)
    {
      // A lookup does not change the eviction order.
      if ((this.childMap != null) && (paramString != null) && (!"".equals(paramString)) && (this.childMap.containsKey(paramString))) {
        return this.childMap.get(paramString);
      }
      return null;
    }
    
    public boolean remove(String paramString)
    {
      // Removes the key from both the map and the queue so a later eviction does not poll a key
      // that is already gone.
      if ((this.childMap != null) && (paramString != null) && (!"".equals(paramString)) && (this.childMap.containsKey(paramString)))
      {
        this.childMap.remove(paramString);
        this.keyQueue.remove(paramString);
        return true;
      }
      return false;
    }
  }
}
