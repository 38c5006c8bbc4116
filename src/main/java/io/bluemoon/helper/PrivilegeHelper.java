/*
 * Keeps a static map from an artist-and-privilege key to a level, filled by parse and emptied by
 * clearPrivilege.
 */
package io.bluemoon.helper;

import com.google.gson.Gson;

import io.bluemoon.db.dto.PrivilegeDTO;

import java.util.HashMap;

import org.json.JSONArray;

public class PrivilegeHelper
{
	private static HashMap<String, Integer> mpPrivilege = new HashMap<>();

	public static void parse(JSONArray privileges)
	{
		// Later entries with the same key overwrite earlier ones, and existing entries stay unless
		// clearPrivilege runs first.
		PrivilegeDTO[] list = new Gson().fromJson(privileges.toString(), PrivilegeDTO[].class);
		if(list != null)
			for (PrivilegeDTO p : list)
				putPrivilege(p);
	}

	private static void putPrivilege(PrivilegeDTO p)
	{
		String key = getKey(p);
		if (key != null)
			mpPrivilege.put(key, p.level);
	}

	public static void clearPrivilege()
	{
		mpPrivilege.clear();
	}

	/**
	 * @return 해당 level, 0이면 권한없음
	 */
	public static int havePrivilege(int artistID, int privilege)
	{
		// The artist's own entry is checked first, then artist 0 as a fallback, then 0; for
		// example, (7, 3) checks "7_3", then "0_3".
		Integer log = mpPrivilege.get(getKey(artistID, privilege));
		if (log == null)
		{
			log = mpPrivilege.get(getKey(0, privilege));
			if (log == null)
				log = 0;
		}
		return log;
	}


	private static String getKey(PrivilegeDTO privilegeDTO)
	{
		return privilegeDTO == null ? null : getKey(privilegeDTO.artistID, privilegeDTO.privilege);
	}

	private static String getKey(int artistID, int privilege)
	{
		// Privilege 0 yields no key, so such entries are never stored and queries for privilege 0
		// return 0.
		return privilege == 0 ? null : artistID + "_" + privilege;
	}
}
