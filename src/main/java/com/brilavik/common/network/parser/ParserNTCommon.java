package com.brilavik.common.network.parser;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads a server answer into getResult(); doParser returns false when the answer holds no data.
 */
public abstract class ParserNTCommon {

	/**
	 * Stays null until doParser sets it.
	 */
	protected Object result = null;

	public abstract boolean doParser(Context context, InputStream is) throws Exception;

	public Object getResult() {
		return result;
	}

	/** The whole stream as one JSON object. */
	protected static JSONObject readJson(InputStream is) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) > 0) out.write(buf, 0, n);
		// Decodes only after all bytes are in, so a UTF-8 character split across two reads stays
		// whole.
		return new JSONObject(out.toString("UTF-8"));
	}
}
