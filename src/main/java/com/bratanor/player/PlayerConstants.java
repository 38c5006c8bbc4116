/*
 * Exposes one public static string field, initialized to an empty string.
 */
package com.bratanor.player;

public class PlayerConstants {

	public static String	EMPTY			= "";
}
