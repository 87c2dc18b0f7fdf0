/*
 * Loads a properties file from the classpath once and caches it in a static Properties for key
 * lookups. loadProperties(Application) points the path at the assets file and returns 0 only when
 * entries were loaded. getValue loads lazily from a context when nothing is cached, while
 * getPropertiesValue never loads. setProperties can replace the cache directly.
 */
package com.solratec.zscommon;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.solratec.zslog.ZSActionType;
import com.solratec.zslog.ZSLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 获取配置文件管理类
 */
public class ZSProperties {
	private static String TAG = "ZSProperties";

	private static Properties sProperties;

	private static String sPropertiesPath = "";

	/** 设置配置文件路径 **/
	public static void setPropertiesPath(String propertiesPath) {
		sPropertiesPath = propertiesPath;
	}

	/** 读取配置文件 **/
	private static void loadProperties(Context context, ZSActionType actionType) {
		// Without a path set first, nothing is loaded and sProperties stays unchanged.
		if (TextUtils.isEmpty(sPropertiesPath)) {
			ZSLog.error(TAG, actionType, "properties path is null");
			return;
		}
		try {
			if (null == sProperties) {
				// A missing resource returns null, so load throws the NullPointerException caught
				// below. sProperties has already been given an empty Properties by then, so later
				// calls see an empty cache instead of retrying.
				InputStream in = context.getClass().getResourceAsStream(sPropertiesPath);
				sProperties = new Properties();
				sProperties.load(in);
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();

		} catch (NullPointerException e) {
			ZSLog.error(TAG, actionType, "get properties null");
			e.printStackTrace();
		}
	}

	public static String getValue(Context context, String key, ZSActionType actionType) {
		// Once loaded or set through setProperties, a null context is accepted.
		if (sProperties != null) {
			return sProperties.getProperty(key);
		}

		// With no cache and no context nothing can be loaded, so null is returned without logging.
		if (context == null) {
			return null;
		}

		if (sProperties == null) {

			loadProperties(context, actionType);
		}

		if (null != sProperties)
			return sProperties.getProperty(key);
		else {
			ZSLog.error(TAG, actionType, "get properties null !");
			return null;
		}

	}

	/** 读取zsopencore.properties, 成功返回0 **/
	public static int loadProperties(Application application) {
		setPropertiesPath("/assets/zsopencore.properties");
		loadProperties(application, ZSActionType.initApplication);
		// Returns -1 when nothing was cached or the file was missing or empty, and 0 otherwise.
		return sProperties == null || sProperties.isEmpty() ? -1 : 0;
	}

	public static Properties getPropertiesInstance() {
		return sProperties;
	}

	public static String getPropertiesValue(String key) {
		// Never triggers a load; returns null until loadProperties or setProperties has run.
		return sProperties == null ? null : sProperties.getProperty(key);
	}

	public static void setProperties(Properties properties) {
		sProperties = properties;
	}
}
