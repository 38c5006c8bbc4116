/*
 * Reads and writes public fields by name through reflection and logs failures instead of throwing.
 * It also writes typed values into a SharedPreferences editor, or copies a value from a JSONObject
 * into a field. Only String, Integer and Boolean are handled: the preference writer ignores other
 * types, and the JSON copy turns them into null. Nothing here commits the editor, so callers must
 * apply or commit it.
 */
package io.bluemoon.utils;

import android.content.SharedPreferences.Editor;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

public class ReflectionUtil {
	/**
	 * Weak keys let targets be garbage collected; the synchronized wrapper allows access from
	 * several threads.
	 */
	private static Map<Object,Boolean> mpHasAlarm = Collections.synchronizedMap(new WeakHashMap<Object,Boolean>());
	
	public static Object getValue(final Object target, final String filedName) {
		if(target == null) {
			return null;
		}
		invalidCheck(target);
		Object ret = null;
		try {
			// getField finds only public fields, inherited ones included; a missing or non-public
			// field is logged and null is returned, which looks the same as a field holding null.
			Field f = target.getClass().getField(filedName);
			ret = f.get(target);
		} catch (Exception e) {
			L.p("ReflectionUtil.getValue : " + e);
			L.p("target : " + target);
			L.p("filedName : " + filedName);
		}
		return ret;
	}
	
	public static void setValue(final Object target, final String filedName, final Object value) {
		if(target == null) {
			return;
		}
		invalidCheck(target);
		try {
			Field f = target.getClass().getField(filedName);
			f.set(target, value);
		} catch (Exception e) {
			L.p("ReflectionUtil.setValue : " + e);
			L.p("target : " + target);
			L.p("filedName : " + filedName);
			L.p("value : " + value);
		}
	}
	
	public static void removeSharedPreferences(final Editor editor, Class<?> type, final String filedName) {
		// Passing null with an explicit type writes a null string, 0 or false under the key.
		putSharedPreferences(editor, type, filedName, null);
	}
	public static void putSharedPreferences(final Editor editor, final String filedName, final Object value) {
		// A null value is skipped entirely because its type can't be taken from it;
		// removeSharedPreferences covers that case.
		if(value != null) {
			Class<?> type = value.getClass();
			putSharedPreferences(editor, type, filedName, value);
		}
	}
	
	private static void putSharedPreferences(final Editor editor, Class<?> type, final String filedName, final Object value) {
		if(type == null) {
			return;
		}
		if(String.class.equals(type)) {
			String strValue = (String)value;
			if(StringUtil.isEmpty(strValue)) {
				strValue = null;
			}
			editor.putString(filedName	, strValue);
		}
		else if(Integer.class.equals(type)) {
			int intVal = 0;
			if(value != null) {
				intVal = (Integer)value;
			}
			editor.putInt(filedName, intVal);
		}
		else if(Boolean.class.equals(type)) {
			boolean boolVal = false;
			if(value != null) {
				boolVal = (Boolean)value;
			}
			editor.putBoolean(filedName, boolVal);
		}
	}
	
	public static void setValueFromJSONObject(final JSONObject jo, final Object target, Class<?> valueType, final String filedName) {
		Object value = null;
		if(jo != null) {
			if(String.class.equals(valueType)) {
				value = JSONUtil.optString(jo, filedName);
			}
			else if(Integer.class.equals(valueType)) {
				value = jo.optInt(filedName);
			}
			else if(Boolean.class.equals(valueType)) {
				value = jo.optBoolean(filedName);
			}
			// A null value, which comes from an unhandled type, is still written; on a primitive
			// field Field.set then throws, and setValue logs it.
			setValue(target, filedName, value);
		}
	}
	
	private static boolean invalidCheck(final Object target) {
		final Boolean has = mpHasAlarm.get(target);
		if(has != null) {
			if(target.getClass().getName().startsWith("io.bluemoon.db.dto.")) {
				throw new RuntimeException("Proguard로 난독화 할경우 fieldName이 이상하게 바뀌므로 get,setValue는* -keep class가 되어있는 io.bluemoon.db.dto에 담아둔다.");
			}
			mpHasAlarm.put(target, true);
		}
		return true;
	}
}
