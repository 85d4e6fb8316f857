/*
 * Detects the phone's ROM or brand for code such as MarketUtils. MIUI is detected through a system
 * property read by reflection, and every other check compares android.os.Build.BRAND in lower
 * case.
 */
package com.alrevo.run.util;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class RomUtils {

	public static boolean isMiui() {
		// Any non-empty value of the property means MIUI; a missing property or a failed read
		// gives "" and therefore false.
		if (TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name",""))){
			return false;
		}else {
			return true;
		}
	}

	public static String getSystemProperty(String propName,String defaults) {
		String line;
		try{
			// SystemProperties is not part of the public SDK, so it is reached by reflection, and
			// any failure there returns "" rather than the caller's default.
			Class clazz = Class.forName("android.os.SystemProperties");
			Method method = clazz.getMethod("get", String.class,String.class);
			// get is static, so the receiver passed to invoke is ignored.
			line = (String) method.invoke(clazz, propName, defaults);
		} catch (Exception e) {
			e.printStackTrace();
			line = "";
		}
		return line;
	}

	public static boolean isOppo(){
		if(android.os.Build.BRAND == null) return false;
		// Brand checks are exact after lowercasing, so a brand such as "OPPO" matches and a longer
		// brand name does not.
		return android.os.Build.BRAND.toLowerCase().equals("oppo");
	}

	public static boolean isVivo(){
		if(android.os.Build.BRAND == null) return false;
		return android.os.Build.BRAND.toLowerCase().equals("vivo");
	}

	public static boolean isXiaomi(){
		if(android.os.Build.BRAND == null) return false;
		return android.os.Build.BRAND.toLowerCase().equals("xiaomi");
	}

	public static boolean isMeizu(){
		if(android.os.Build.BRAND == null) return false;
		return android.os.Build.BRAND.toLowerCase().equals("meizu");
	}

	public static boolean isHuawei(){
		if(android.os.Build.BRAND == null) return false;
		// Counts both "huawei" and "honor" brands as Huawei.
		return ((android.os.Build.BRAND.toLowerCase().equals("huawei")||android.os.Build.BRAND.toLowerCase().equals("honor")));
	}
}
