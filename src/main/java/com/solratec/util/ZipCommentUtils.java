/*
 * Resolves the app's channel annotation string from one of three sources, tried in a fixed order:
 * a reflective oauth-read plugin, a reflective gdt reader plugin, or the comment of the installed
 * APK's ZIP archive. getAPKComment drives the lookup. For the oauth path, checkOauthConfig and
 * checkOauthRead turn the plugin's "id_code" string into JSON and leave it in the static
 * OauthApkComment for getAPKComment to return. The other two sources are base64-decoded and
 * accepted only when their JSON "sign" field equals the fixed constant, after which the text is
 * saved through ZSAppPreference. getPackageCodeFromComment then reads the "package" field out of
 * whatever getAPKComment returned.
 */
package com.solratec.util;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.solratec.opencore.ZSApplication;
import com.solratec.zscommon.ZSAppPreference;
import com.solratec.zscommon.ZSProperties;
import com.solratec.zslog.ZSActionType;
import com.solratec.zslog.ZSLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ZipCommentUtils {
	static String Tag = "ZipCommentUtils";

	/**
	 * Returns null when no comment could be resolved. Returns "" when the comment has no non-empty
	 * "package" field or fails to parse, so callers must treat both null and "" as absent.
	 */
	public static String getPackageCodeFromComment(ZSActionType actionType) {
		String comment = getAPKComment(actionType);
		if (TextUtils.isEmpty(comment)) {
			return null;
		}
		// {"package":"2172c9c83cd","sign":"&zs$q$k$a@game&"}
		try {
			JSONObject json = new JSONObject(comment);
			String packCode = json.optString("package");
			if (!TextUtils.isEmpty(packCode)) {
				// 记录当前打包的分包号
				ZSLog.info(Tag, actionType,
						"从注释中获取到分包号 :" + packCode);
				return packCode;
			}else{
				ZSLog.info(Tag, actionType,
						"从注释中获取到分包号 packcode is isEmpty");
			}
		} catch (JSONException e) {
			ZSLog.error(Tag, actionType,
					"从注释中获取到分包号失败");
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Written only by checkOauthRead on success and read right afterward by getAPKComment; because
	 * it is static, it keeps the last built value between calls.
	 */
	private static String OauthApkComment;

	/**
	 * 检测巨量的参数是否有效。
	 */
	private static boolean checkOauthRead(Context context, ZSActionType actionType) {
		// Returns false unless the plugin config enables the oauth reader. When enabled, the
		// plugin's channel must look like "<point_package_id>_<packageCode>", e.g. "123_abc"
		// becomes {"package":"abc","sign":<fixed constant>,"ext":{"point_package_id":"123"}},
		// stored in OauthApkComment.
		if (!checkOauthConfig(context,actionType)) {
			return false;
		}

		String oauthApkComment = getAPKCommentByOauth(context, actionType);
		ZSLog.info(Tag, actionType,
				"从注释中获取到分包号checkOauthRead :"
						+ oauthApkComment);
		if (TextUtils.isEmpty(oauthApkComment)) {
			return false;
		}

		String ss[] = oauthApkComment.split("_");

		// Exactly one underscore is required: "1_2_3" gives three parts and is rejected, and
		// "123_" also fails because String.split drops trailing empty strings and yields one part.
		if (ss.length != 2) {
			return false;
		}

		String point_package_id = ss[0];
		String packageCode = ss[1];
		// Catches input like "_abc", which splits into an empty id and "abc".
		if (TextUtils.isEmpty(point_package_id)
				|| TextUtils.isEmpty(packageCode)) {
			return false;
		}

		try {
			JSONObject reJson = new JSONObject();
			reJson.put("package", packageCode);
			// Uses the same sign constant that getAPKComment checks, so the rebuilt JSON has the
			// same shape the other sources must have.
			reJson.put("sign", "&zs$q$k$a@game&");

			JSONObject parJson = new JSONObject();
			parJson.put("point_package_id", point_package_id);

			reJson.put("ext", parJson);

			OauthApkComment = reJson.toString();
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static boolean checkOauthConfig(Context context, ZSActionType actionType) {
		// The "plugin" property must be JSON whose "oauthsubjar" entry is itself JSON with a
		// boolean "status", e.g. {"oauthsubjar":"{\"status\":true}"}. A missing property, missing
		// entry, missing status or any parse error all give false.
		String plugin = ZSProperties.getValue(context, "plugin", actionType);
		ZSLog.info(Tag, actionType, "checkOauthConfig");
		if (TextUtils.isEmpty(plugin)) {
			ZSLog.error(Tag, actionType,
					"properties plugin is null");
			return false;
		}

		ZSLog.info(Tag, actionType, "config plugin:" + plugin);

		try {
			JSONObject object = new JSONObject(plugin);
			String oauthStr = object.optString("oauthsubjar");
			if (TextUtils.isEmpty(oauthStr)) {
				ZSLog.info(Tag, actionType,
						"properties plugin oauth is null");
				return false;
			}
			ZSLog.info(Tag, actionType, "oauth config:" + oauthStr);
			JSONObject js = new JSONObject(oauthStr);
			return js.optBoolean("status");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// 获取巨量的分包号，可以获取不到
	private static String getAPKCommentByOauth(Context context, ZSActionType actionType) {
		// Starts as "" so that any exception from the reflective call, or a null result, ends in
		// the empty return below.
		String channel = "";
		Object[] params = { context };
		Class[] classes = {Context.class };
		String clsName = "com.solratec.plugin.oauth.read.PluginModelOauthRead";
 		ZSLog.info(Tag, actionType,
				"getAPKComment  巨量 " + clsName);
 		try {
 			// Calls getChannel(Context) on the named plugin class through ZSInvokeHelper. The
 			// result is cast to String, so a non-String result throws and is caught like any other
 			// failure.
 			channel = (String) ZSInvokeHelper.invokeMethod(clsName,
 					"getChannel", params, classes);

 		} catch (Exception e) {
 			e.printStackTrace();
 		}

 		if (TextUtils.isEmpty(channel)) {
 			return "";
 		}

 		ZSLog.info(Tag, actionType, "getAPKComment 巨量 msg : " + channel);
 		return channel;
 	}

	/**
	 * 支持获取巨量渠道，广点通渠道，zip注释渠道，并进行 base64 解码
	 */
	public static String getAPKComment(ZSActionType actionType) {
		// Without the application context none of the three sources can be read, so the method
		// returns "" early.
		Application context = ZSApplication.getApplication();
		if(context == null){
			ZSLog.error(Tag, actionType,
					"application is null");
			return "";
		}
		// The oauth result is returned as built, skipping the base64 decoding, the sign check and
		// the ZSAppPreference save that the other sources go through.
		if (checkOauthRead(context,actionType) && !TextUtils.isEmpty(OauthApkComment)) {
			return OauthApkComment;
		}


		String msg = "";

		// The gdt reader is tried only when its config is enabled; an empty result from it falls
		// through to reading the APK's own ZIP comment.
		boolean GDTFlag = checkGdtConfig(context,actionType);
		if(GDTFlag){
			msg = getAPKCommentGDT(context,actionType);
		}
		if (TextUtils.isEmpty(msg)) {
			String zipComment = extractZipComment(
					context.getPackageResourcePath(),actionType);
			msg = zipComment;
		}

		if (TextUtils.isEmpty(msg)) {
			return "";
		}
		
		// Both the gdt channel and the ZIP comment are expected to be base64 text; a decoding
		// failure gives "" and ends the lookup.
		msg = decodeBase64Comment(msg,actionType);
		if (TextUtils.isEmpty(msg)) {
			return "";
		}
		
		try {
			JSONObject json = new JSONObject(msg);
			// Only decoded JSON carrying the expected sign is accepted and persisted; valid JSON
			// with another or no sign, and non-JSON text, both return "".
			if ("&zs$q$k$a@game&".equals(json.optString("sign"))) {
				ZSAppPreference.setAnnotation(msg);
				return msg;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	private static String decodeBase64Comment(String zipComment,ZSActionType actionType) {
		// Maps '.' back to '+' and '_' back to '/' and restores stripped padding. A 6-character
		// input has 6 % 4 = 2 and gets "==", and a 7-character one gets "=". A remainder of 1 is
		// left alone; the decoder rejects it and the method returns "".
		zipComment = zipComment.replaceAll("\\.", "+");
		zipComment = zipComment.replaceAll("_", "/");
		int n = zipComment.length();
		switch (n % 4) {
		case 2:
			zipComment = zipComment + "==";
			break;
		case 3:
			zipComment = zipComment + "=";
			break;
		}
		String msg = "";
		try {
			msg = new String(java.util.Base64.getDecoder().decode(zipComment),
					"UTF-8");// api 26

			ZSLog.info(Tag, actionType,
					"getAPKComment base64 解析结果：" + msg);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			ZSLog.error(Tag, actionType,
					"getAPKComment base64 解析失败");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			ZSLog.error(Tag, actionType,
					"getAPKComment base64 解析失败11");
		}
		return msg;
	}

	private static boolean checkGdtConfig(Context context,ZSActionType actionType) {
		// Same shape as checkOauthConfig but reads the "gdtreader" entry; returns false on any
		// missing piece or parse error.
		String plugin = ZSProperties.getValue(context, "plugin",actionType);
		if(TextUtils.isEmpty(plugin)){
			ZSLog.error(Tag, actionType,
					"properties plugin is null");
			return false;
		}

		try {
			JSONObject object = new JSONObject(plugin);
			String gdtStr = object.optString("gdtreader");
			if(TextUtils.isEmpty(gdtStr)){
				ZSLog.info(Tag, actionType,
						"properties plugin gdt is null");
				return false;
			}
			JSONObject js = new JSONObject(gdtStr);
			return js.optBoolean("status");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static String getAPKCommentGDT(Context context,ZSActionType actionType) {
		// Mirrors getAPKCommentByOauth with the gdt reader class: any caught exception or a null
		// or empty result gives "".
		String channel = "";
		Object[] params = { context };
		Class[] classes = { Context.class };
		String clsName = "com.solratec.plugin.gdt.read.ChannelReaderUtil";
		ZSLog.info(Tag, actionType,
				"getAPKComment  广点通 " + clsName);
		try {
			channel = (String) ZSInvokeHelper.invokeMethod(clsName,
					"getChannel", params, classes);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (TextUtils.isEmpty(channel)) {
			return "";
		}

		ZSLog.info(Tag, actionType, "getAPKComment 广点通 : " + channel);
		return channel;
	}

	// 获取zip的注释
	private static String extractZipComment(String apkFileName,ZSActionType actionType) {
		// Stays null when the file can't be read or no end-of-central-directory record is found,
		// so this path yields null rather than "".
		String zipComment = null;

		try {
			File file = new File(apkFileName);
			long len = file.length();

			FileInputStream fileInputStream = new FileInputStream(file);
			// use up to 8K of the tail of the file
			final int maxCommentLength = Math.min((int) len, 8192);
			byte[] tail = new byte[maxCommentLength];
			// skip to the tail of the file
			fileInputStream.skip((int) len -  tail.length);
			// A single read may return fewer bytes than requested, so only the count actually read
			// is passed on.
			int actual = fileInputStream.read(tail);
			if (actual > 0) {
				zipComment = getZipCommentFromBuffer(tail, actual);
			}	
			fileInputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ZSLog.error(Tag, actionType, "extractZipComment");
		ZSLog.error(Tag, actionType, zipComment);
		return zipComment;
	}

	private static String getZipCommentFromBuffer(byte[] header, int actual) {
		// Next, look for a comment length header signature
		byte[] pkHeader = { 'P', 'K', 5, 6 };
		// The scan runs backward from near the end, so the signature closest to the end of the
		// buffer is the one used.
		final int maxLen = Math.min(header.length, actual);
		// 注意，findPos应该从(maxLen - 4 - 22 - 65535)位置起往后进行
		// 但是由于我们读取的最大buffer只有8K，所以我们从(maxLen - 4 - 22)位置起往后找
		for (int findPos = maxLen - 4 - 22; findPos >= 0; --findPos) {
			// Safe, since we're counting down
			boolean found = true;
			for (int offset = 0; offset < 4; ++offset) {
				if (header[findPos + offset] != pkHeader[offset]) {
					found = false;
					break;
				}
			}
			if (found) {
				// This looks promising, so read the comment length
				int commentLen = header[findPos + 20] & 0xff;
				// Little-endian: bytes 0x10 and 0x01 give 16 + 1*256 = 272.
				commentLen += (header[findPos + 21] & 0xff) * 256;

				// Continue reading from commentStart
				int commentStart = findPos + 22;
				int bytesLeft = maxLen - findPos - 22;
				// willRead is capped at the bytes actually left in the buffer, so a declared
				// length larger than what follows the record cannot read past the array; a
				// mismatch is only printed, not rejected.
				int willRead = Math.min(commentLen, bytesLeft);
				
				
				System.out.println("ZIP comment found at buffer position "
						+ commentStart + " with len=" + commentLen + ", good!");
				if (commentLen != bytesLeft) {				
					System.out
							.println("WARNING! ZIP comment size mismatch: directory says len is "
									+ commentLen
									+ ", but file ends after "
									+ (bytesLeft) + " bytes!");
				}
				// Decoded with the platform default charset; the result is the base64 text that
				// decodeBase64Comment later handles.
				return new String(header, commentStart, willRead);
			}
		}
		System.out.println("ERROR! ZIP comment NOT found!");
		return null;
	}
}
