/*
 * Loads and calls SDK code by reflection and keeps the dex jar behind it current on disk.
 * copySdkToSandboxIfNotExists copies the jar from the assets into the app's files directory when
 * it is missing or the assets version is newer, and stores its path through setsJarPath.
 * initClassLoader then builds a DexClassLoader over that stored path, and setClassStaticFieldValue
 * depends on that loader, so the copy and then the loader must come first. replaceOldJarFile swaps
 * in the file at the download path, which only copySdkToSandboxIfNotExists sets. The invoke
 * helpers print the stack trace and return null on any failure.
 */
package com.solratec.opencore;

import android.content.Context;
import android.text.TextUtils;

import com.solratec.common.ZSVersions;
import com.solratec.util.ZSCoreUtil;
import com.solratec.zscommon.ZSProperties;
import com.solratec.zslog.ZSLog;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class InvokeHelper
{
	
	
	/**
	 * Resolves className through Class.forName, gets its singleton from a public no-argument
	 * static getInstance, and calls the named public method on it. A null result can mean the
	 * method returned null or that any step threw. context and tag are not read.
	 */
	public static Object invokeMethod(Context context,String tag,String className,String methodName,Object[] methodParams, Class<?>[] parameterTypes)
	{
		try
		{
			Class<?> clazz = Class.forName(className);  
			
			//通过单例类获取调用调用类对象
			Class<?>[] parameterTypeInstance = {};
			Object[] parametersInstance = {};
			Method getInstance = clazz.getMethod("getInstance",parameterTypeInstance);
			Object instance = getInstance.invoke(clazz, parametersInstance); 
			
			//调用类对象实例后，通过方法名获得类中的方法
			Method method = instance.getClass().getMethod(methodName,parameterTypes);
			return method.invoke(instance, methodParams);
		}
		catch (Exception e)
		{
			e.printStackTrace(); 
		}
		
		return null;
	}

	/**
	 * Set only by initClassLoader and null until then.
	 */
	static DexClassLoader mClassLoader;
	private static final String JAR_DEX_FILE_NAME = "zsopensdk_dx.jar";
	private static final String JAR_DEX_FILE_DOWNLOAD_NAME = "zsopensdk_dx_download.jar";
	private static final String TAG = "InvokeHelper";


	
	public static void initClassLoader(Context context)
	{
		 // The optimized dex output goes to the app's private "Jar" directory, which getDir
		 // creates if needed.
		 String dexOutputPath = context.getApplicationContext().getDir("Jar", Context.MODE_PRIVATE).getAbsolutePath();

		 // The jar path is read back from the stored parameters, so a path must already have been
		 // saved by copySdkToSandboxIfNotExists. The caller's class loader is the parent, so
		 // classes it already has are found there first.
		 mClassLoader = new DexClassLoader(getsJarPath(), dexOutputPath, null, context.getClassLoader());

		 ZSLog.info(TAG, "classLoader:"+mClassLoader.hashCode());



	}
	
	/**
	 * Calls a public no-argument static method of a class that the given loader loads. The Class
	 * object passed as the receiver is ignored for static methods.
	 */
	private static Object invokeStaticMethod(DexClassLoader classLoader, String className, String methodName)
	{	//调用方法
		try
		{
			Class<?> clazz = classLoader.loadClass(className);

			Method method =  clazz.getMethod(methodName);

			return method.invoke(clazz);

		}catch (Exception e)
		{
			e.printStackTrace();

			return null;
		}
	}
	
	/**
	 * Same as the method above, but resolves the class with Class.forName and passes params.
	 * params must match parameterTypes in count and type, or the call fails and null comes back.
	 */
	public static Object invokeStaticMethod(String className, String methodName, Class<?>[] parameterTypes, Object... params)
	{	//反射调用方法
		try
		{
			Class<?> clazz = Class.forName(className);

			Method method =  clazz.getMethod(methodName,parameterTypes);

			return method.invoke(clazz, params);

		}catch (Exception e)
		{
			e.printStackTrace();

			return null;
		}
	}

	/**
	 * Writes a static field of a class loaded by mClassLoader, including private fields through
	 * setAccessible. Any exception is only printed.
	 */
	public static void setClassStaticFieldValue(String className, String filedName, Object value) {
		try {
			Class<?> clazz = mClassLoader.loadClass(className);

			Field field =  clazz.getDeclaredField(filedName);
			field.setAccessible(true);

			field.set(null, value);//静态字段，实例参数传null

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 将sdk导入的assets下的dex.jar拷贝到应用沙河文件目录下
	 * dex.jar存在后无需加载
	 * 先判断dex.jar是否存在
	 * 比较版本号，是否需要覆盖安装
	 */
	public static boolean copySdkToSandboxIfNotExists(Context context)
	{


		{

			// Both paths sit directly in the app's files directory. The download path is recorded
			// here so replaceOldJarFile can find it later.
			String dexPath= context.getFilesDir().getPath()+File.separator+JAR_DEX_FILE_NAME;
			sDownloadJarPath=context.getFilesDir().getPath()+File.separator+JAR_DEX_FILE_DOWNLOAD_NAME;


			boolean isCoverInstall=false;


			File jarFile = new File(dexPath);
//            根据在properties配置文件中填写的版本号，
			String assetsSdkVersion="";
			// Stays "0" when no jar is on disk, so any positive numeric assets version compares as
			// newer.
			String currentSdkVersion="0";

			assetsSdkVersion=ZSProperties.getPropertiesValue("openSdkVersion");

			ZSLog.info(TAG,"assets zsopensdk version is:"+assetsSdkVersion);

			if(jarFile.exists())
			{
				currentSdkVersion = ZSVersions.getInstance().getSdkVersion();

			}

			ZSLog.info(TAG,"current version is:"+currentSdkVersion);

			if(!TextUtils.isEmpty(assetsSdkVersion))
			{

				try{
					// Example: assets "2.1" against stored "2.0.9" compares 2 with 2, then 1 with
					// 0, giving 1, so the jar is overwritten. A non-numeric part makes parseInt
					// throw, which leaves isCoverInstall false.
					isCoverInstall= TextUtils.isEmpty(currentSdkVersion) || compareVersion(assetsSdkVersion, currentSdkVersion) > 0;
					//                    apk安装，覆盖安装,需要从assets下读取zsopensdk_dx.jar文件，覆盖到sdk jar file下
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				if(TextUtils.isEmpty(assetsSdkVersion))
				{
					ZSLog.info(TAG,"not found openSdkVersion key in the zsopencore.properties");
				}

			}

			// An existing jar is kept unless the assets version is newer. With no version in the
			// properties, an existing jar is always kept.
			if(jarFile.exists()&&!isCoverInstall)
			{

				return  true;
			}
			else {
				if(isCoverInstall)
				{
					ZSLog.info(TAG,"is cover install,begin copy operation");
				}
				else{
					ZSLog.info(TAG,"sdk not exists in the sanbox files directory,begin copy operation");
				}

				// Reads the jar as a classpath resource under assets/ through the context class's
				// loader. A missing resource stops the copy before the old jar is deleted.
				try (InputStream fis = context.getClass().getClassLoader().getResourceAsStream("assets/"+JAR_DEX_FILE_NAME)) {
					//Read byte to the buffer
					if(fis==null)
					{
						ZSLog.error(TAG,JAR_DEX_FILE_NAME+" not exists in the assets directory,stop copy operation");
						return false;
					}
					else {
						if(jarFile.exists())
						{
							jarFile.delete();
						}
					}
					try (FileOutputStream fos = new FileOutputStream(new File(dexPath))) {
						// Copies in 1 KB chunks until read returns -1 at the end of the stream.
						byte[] buf = new byte[1024];
						int bufferedLen = 0;
						while ((bufferedLen = fis.read(buf)) != -1) {
							//Write data from buffer
							fos.write(buf, 0, bufferedLen);
						}
						fos.flush();
					}

					//记录jar包的路径
					setsJarPath(dexPath);

//                    更新版本信息
					ZSVersions.getInstance().setSdkVersion(assetsSdkVersion);

					// Reached only after the copy, the path save and the version save have all
					// run. An exception in any of them returns false instead.
					return true;

				} catch (Exception e)
				{
					e.printStackTrace();


					{
						return false;
					}
				}



			}

		}

	}

	//Compares dotted versions part by part as numbers; a missing part counts as 0
	private static int compareVersion(String version1, String version2)
	{
		// The dot is escaped because split takes a regex. Example: "1.10" against "1.9" compares
		// 10 with 9 in the second part and returns 1.
		String[] parts1 = version1.split("\\.");
		String[] parts2 = version2.split("\\.");
		for (int i = 0; i < Math.max(parts1.length, parts2.length); i++)
		{
			int diff = Integer.compare(i < parts1.length ? Integer.parseInt(parts1[i]) : 0, i < parts2.length ? Integer.parseInt(parts2[i]) : 0);
			if (diff != 0)
			{
				return diff;
			}
		}
		return 0;
	}

	/**
	 * Returns true only when both files exist, the current jar is deleted and the downloaded file
	 * is renamed onto the current jar's path. If the delete fails, nothing is renamed.
	 */
	public static boolean replaceOldJarFile()
	{
		File downloadJarFile=new File(InvokeHelper.getDownloadJarPath());
		File jarFile=new File(InvokeHelper.getsJarPath());

		if(downloadJarFile.exists()&&jarFile.exists())
		{
			boolean isDeleted=jarFile.delete();

			if(isDeleted)
			{
				return downloadJarFile.renameTo(new File(InvokeHelper.getsJarPath()));
			}
			else{
				return false;
			}
		}
		else {
			return false;
		}

	}


	private static String sJarPath="";
	private static String sDownloadJarPath="";
	private static String sJarPathKey="ZS_OPEN_CORE_JAR_PATH";
	/**
	 * Reloads the path from the stored parameters on every call, replacing the in-memory value,
	 * and returns the empty default when nothing was saved.
	 */
	static  String getsJarPath()
	{
		sJarPath= ZSCoreUtil.getParam(sJarPathKey,"");

		return sJarPath;
	}

	static String getDownloadJarPath()
    {
        return  sDownloadJarPath;
    }

	//记录jar包的路径
    static boolean setsJarPath(String dexPath)
    {
        sJarPath=dexPath;
        // Returns the result of persisting the path. The in-memory field is updated either way.
        return ZSCoreUtil.saveParam(sJarPathKey,sJarPath);
    }

}
