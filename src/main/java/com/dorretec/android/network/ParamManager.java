/*
 * Builds the query strings sent to the ad server. Each builder starts with "d_adid=" plus the
 * Google advertising ID, then appends request-specific parameters. The whole plain string is
 * encrypted with AES256Cipher and returned as "/?m_i=<cipher>&e_version=2". Banner and SSP
 * requests share commonParam, which also pulls device parameters from ShareUtil and reads or
 * clears stored package-group values through Track. The Context passed to the constructor is kept
 * and used for every preference and device lookup.
 */
package com.dorretec.android.network;

import android.content.Context;

import com.dorretec.android.share.ShareUtil;
import com.dorretec.android.share.Track;
import com.brilavik.common.AES256Cipher;
import com.brilavik.common.MZUtils;
import com.brilavik.common.MzLog;
import com.brilavik.common.TraceGPS;

public class ParamManager {

	/************************************************************************
	 * Common member variables
	 ************************************************************************/
	private Context context;

	/**
	 * Constructor
	 * @param context 
	 */
	public ParamManager(Context context) {
		setContext(context);
	}

	
	/**
	 * Logs the plain text, the cipher text and a round-trip decryption, then returns the cipher
	 * text. Any cipher exception propagates to the request builders and then to their callers.
	 */
	public String getSecurityParam(String pShowParam)	throws Exception {

		MzLog.ntlog(">>>암호화 적용 전 :" + pShowParam + "\n\n");

		String sec = AES256Cipher.AES_Encode(pShowParam);

		MzLog.ntlog(">>>암호화 :" + sec + "\n\n");

		MzLog.ntlog(">>>복호화 :" + AES256Cipher.AES_Decode(sec) + "\n\n");

		return sec;

	}

	public String getParamInitInfo() throws Exception  {

		MzLog.ntlog("getParamInitInfo");
		StringBuilder sb = new StringBuilder(getParamStart());
		
		sb.append("&d_os_index=" + "3");

		sb.append("&"+ShareUtil.getInstance().getResponseFormat()); 
		// The cipher text is appended directly after "m_i=", and the version parameter stays
		// outside the encrypted part.
		StringBuilder sb2 = new StringBuilder("/?m_i=" + getSecurityParam((sb.toString())));
		sb2.append("&e_version=" + "2"); 
		return sb2.toString();
	}

	public String getParamPkgList(String pub_no, String media_no)
			throws Exception {
		MzLog.ntlog("getParamPkgList");
		StringBuilder sb = new StringBuilder(getParamStart());
		sb.append("&d_os_index=" + "3");

		sb.append("&"+ShareUtil.getInstance().getResponseFormat());
		sb.append("&a_publisher=" + pub_no);
		sb.append("&a_media=" + media_no);

		StringBuilder sb2 = new StringBuilder("/?m_i=" + getSecurityParam((sb.toString())));
		sb2.append("&e_version=" + "2"); 
		return sb2.toString();
	}




	/**
	 * Passes sdkType "6" into commonParam, while getParamBanner passes "1"; the other arguments
	 * are forwarded unchanged.
	 */
	public String getParamSSP(
			String mUserAge,
			String mUserMail,
			String mUserAccount, 
			String mUserGender,
			String a_publisher,
			String a_media,
			String a_section,
			String mediaType,
			String codeType) throws Exception {
		StringBuilder sb = new StringBuilder(getParamStart());
		return commonParam(sb, mUserAge, mUserMail, mUserAccount, mUserGender, a_publisher, a_media, a_section, "6", mediaType, codeType);
	}



	public String getParamBanner(
			String mUserAge,
			String mUserMail,
			String mUserAccount, 
			String mUserGender,
			String a_publisher,
			String a_media,
			String a_section,
			String mediaType,
			String codeType) throws Exception {
		StringBuilder sb = new StringBuilder(getParamStart());
		return commonParam(sb, mUserAge, mUserMail, mUserAccount, mUserGender, a_publisher, a_media,a_section, "1", mediaType, codeType);
	}


	private String commonParam(
			StringBuilder sb, 
			String mUserAge, 
			String mUserMail, 
			String mUserAccount, 
			String mUserGender,
			String a_publisher,
			String a_media,
			String a_section,
			String sdkType,
			String mediaType,
			String codeType) throws Exception {
		// The preference key joins the three ids without separators. For example, publisher "10",
		// media "20" and section "30" give "ad_group_no102030". When pkg_flag is false, the stored
		// value for that key is blanked before it is read.
		boolean pkgflag = Track.getInstance().getAppPreferencesBoolean(getContext(),"pkg_flag");
		
		if(!pkgflag){ 
			Track.getInstance().savePreferences(getContext() , "ad_group_no" + a_publisher + a_media + a_section,"");  
		}

		MzLog.ntlog("★★★★★★★★★★★★★★★★★★★★★★★★★★★★");
		MzLog.ntlog("★ pub ★ " + a_publisher);
		MzLog.ntlog("★ med ★ " + a_media);
		MzLog.ntlog("★ sec ★ " + a_section);		
		MzLog.ntlog("★★★★★★★★★★★★★★★★★★★★★★★★★★★★");
		MzLog.ntlog("★ pkgflag  ★ " + pkgflag);
		MzLog.ntlog("★ ad_group_no  [" + a_publisher+" , "+a_media+" , " + a_section + "] ★ " +  Track.getInstance().getPreferences(getContext(), "ad_group_no" + a_publisher + a_media + a_section));
		MzLog.ntlog("★★★★★★★★★★★★★★★★★★★★★★★★★★★★");

		String pkg_suc ="";

		if(pkgflag){
			pkg_suc = Track.getInstance().getPreferences(getContext(), "ad_group_no" + a_publisher + a_media + a_section );
		}
		
		String s ="0";
		
		// i_pkg_ag_flag is "1" only when pkg_flag is set and a non-empty group list is stored for
		// this key.
		if(pkgflag &&  pkg_suc.length() > 0 ) {
			s="1";
		}
		
		String deviceInfo = ShareUtil.getInstance().getDeviceInfo(getContext(), sdkType);

		sb.append("&d_os_index=3");
		sb.append("&u_age="+mUserAge);
		sb.append("&m2_ml_email="+mUserMail);		
		sb.append("&u_ml_id="+mUserAccount);
		sb.append("&u_gender="+mUserGender);
		sb.append("&d_geo_lat=" + TraceGPS.m_strlatitude);
		sb.append("&d_geo_lon=" + TraceGPS.m_strlongitude);

		sb.append("&i_request_id="+MZUtils.getUUIDKey());
		sb.append("&i_pkg_ag_flag="+s);
		// deviceInfo is concatenated directly after the stored list value, with no separator added
		// here.
		sb.append("&i_pkg_ag_list="+pkg_suc+deviceInfo);
		// An empty mediaType omits i_rich_flag entirely.
		if(!mediaType.equals("")) {
			sb.append("&i_rich_flag="+mediaType);
		}
		sb.append("&"+ShareUtil.getInstance().getResponseFormat());
		sb.append("&a_publisher="+a_publisher);
		sb.append("&a_media="+a_media);
		sb.append("&a_section="+a_section);
		
		StringBuilder sb2 = new StringBuilder("/?m_i=" + getSecurityParam((sb.toString())));

		sb2.append("&e_version=" + "2"); 

		return  sb2.toString();

	}

	/**
	 * Every request string begins with this parameter, so the builders append the rest with a
	 * leading '&'.
	 */
	private String getParamStart(){
		//google Advertise ID 추가
		String adid = ShareUtil.getInstance().getgoogleAdvertiseID(getContext());  
		 
		return "d_adid=" +adid;
	}
	
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
