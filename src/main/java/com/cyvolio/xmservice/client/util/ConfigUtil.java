/*
 * Returns a key's value from a classpath properties file, loading each file once and caching its
 * Properties by file name in a shared static map. A file that fails to load is still cached, as an
 * empty Properties, so every later lookup in that file returns null.
 */
package com.cyvolio.xmservice.client.util;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ConfigUtil {
	private static Map<String, Properties> propertyMap = new HashMap<String, Properties>();

	/**
	 * 读取classpath下属性文件中的配置项，文件加载后缓存
	 * @param key
	 * @param fileName
	 */
	public static String getProperty(String key, String fileName) {
		if (null == propertyMap.get(fileName)) {
			Properties prop = new Properties();
			try {
				// 读取属性文件
				InputStream in = ConfigUtil.class.getResourceAsStream(fileName);

				prop.load(in); // 加载属性列表

				in.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				System.out.println(fileName + " load error");
			}
			propertyMap.put(fileName, prop);
		}
		return propertyMap.get(fileName).getProperty(key);
	}
}
