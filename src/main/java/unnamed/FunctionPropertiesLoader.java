/*
 * Reads function.properties from the application's assets into a static Properties table and looks
 * up integer values in it. Call loadProperties first, because getIntProperty returns the caller's
 * default while the table is null.
 */
package unnamed;

import com.evtanix.plat.android.HexinApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FunctionPropertiesLoader {
	/**
	 * Static, so every instance shares the most recent load; it is set to null after a failed
	 * read.
	 */
	private static Properties properties;
	
	
	// 配置文件名称
	private String propertiesFileName = "function.properties";
		
	/**
	 * 加载配置文件
	 */
	public void loadProperties() {
		openPropertiesFile();
	}
	
	
	/**
	 * 打开配置文件
	 * @return 返回读取结果
	 */
	private boolean openPropertiesFile(){
		boolean result = true;
		InputStream inputStream = null;
		
		try {
			// With no application object nothing is read, the table stays as it was, and the
			// result is still true.
			if (HexinApplication.getHxApplication() != null) {
				inputStream = HexinApplication.getHxApplication().getAssets().open(propertiesFileName);
				
				properties = new Properties();
				properties.load(inputStream);
			}
			
		} catch (IOException e) {
			// 释放
			properties = null;
			
			// 发生异常，结果为失败
			result = false;
			
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					// 忽略关闭异常
				}
			}
		}
		
		return result;
	}
	
	/**
	 * 读取Int类型的properties
	 * 
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public int getIntProperty(String key, int defaultValue) {
		int result = defaultValue;
		String value;
		
		// The default comes back when nothing is loaded, the key is missing, or the value is not
		// an integer: "12" gives 12, and "abc" gives defaultValue.
		if (properties != null) {
			value = properties.getProperty(key);

			if (value != null) {
				try {
					result = Integer.parseInt(value);
					
				} catch (NumberFormatException  e) {
					result = defaultValue;
				}
			}
		}
		
		return result;
	}
}
