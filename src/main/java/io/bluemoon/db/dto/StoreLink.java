/*
 * Keeps an app's package name and its per-store app IDs, and builds a download link for the store
 * selected by Values.STORE_TYPE. FromJsonString and toJsonString round-trip the fields through a
 * JSON string, and copy duplicates an instance. A store whose ID is missing falls back in a chain:
 * Xiaomi, Huawei, QQ and 360 fall back to Baidu, and Baidu falls back to Wandoujia, which needs
 * only packageName.
 */
package io.bluemoon.db.dto;

import io.bluemoon.values.Values;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreLink {
	
    /**
     * Store link prefixes: each store ID is appended to its prefix, except the 360 one, which is a
     * format string with a %s placeholder for the ID.
     */
    private static final String WandoujiaLink = "http://www.wandoujia.com/apps/";
    private static final String XIAOMI_LINK  = "http://m.app.mi.com/detail/";
    private static final String  HUAWEI_LINK = "http://m.app.vmall.com/app/";
    private static final String BaiduLink    = "http://m.shouji.baidu.com/#/item?docid=";
    private static final String _360Link     = "http://zhushou.360.cn/detail/index/soft_id/%s";


    protected String _360AppID;
    protected String baiduAppID;
    protected String huaweiAppID;
    protected String xiaomiAppID;
    /**
     * qq is used as a complete link by getQQLink; FromJsonString does not read it and toJsonString
     * does not write it, so only copy carries it over.
     */
    protected String qq;

    public String packageName;
    public String appStoreLink;

    /**
     * Every field is copied, qq included; a null ori throws NullPointerException on the first
     * read.
     */
    public static StoreLink copy(StoreLink ori){
    	StoreLink storeLink = new StoreLink();
    	
    	storeLink.packageName = ori.packageName;
    	storeLink.appStoreLink = ori.appStoreLink;
    	storeLink._360AppID = ori._360AppID;
    	storeLink.baiduAppID = ori.baiduAppID;
    	storeLink.huaweiAppID = ori.huaweiAppID;
    	storeLink.xiaomiAppID = ori.xiaomiAppID;
    	storeLink.qq = ori.qq;
    	
    	return storeLink;
    }
    
    /**
     * Returns null when str is not valid JSON. A value is kept only when it is non-empty and not
     * the text "null", which is what optString gives for an explicit JSON null; for example
     * {"xiaomiAppID":null,"baiduAppID":"42"} leaves xiaomiAppID null and sets baiduAppID to "42".
     */
    public static StoreLink FromJsonString(String str){
    	try{
    		JSONObject jsonObject = new JSONObject(str);

    		String local_360AppID 	= jsonObject.optString("_360AppID");
    		String local_BaiduAppID = jsonObject.optString("baiduAppID");
    		String local_HuaweiAppID= jsonObject.optString("huaweiAppID");
    		String local_XiaomiAppID= jsonObject.optString("xiaomiAppID");

    		String localPackageName = jsonObject.optString("packageName");
    		String appStoreLink = jsonObject.optString("appStoreLink");

    		StoreLink storeLink = new StoreLink();

    		if(!"null".equals(local_XiaomiAppID)){
	    		if(local_XiaomiAppID != null && local_XiaomiAppID.length() > 0){
	    			storeLink.xiaomiAppID = local_XiaomiAppID;
	    		}
    		}
    		if(!"null".equals(local_HuaweiAppID)){
	    		if(local_HuaweiAppID != null && local_HuaweiAppID.length() > 0){
	    			storeLink.huaweiAppID = local_HuaweiAppID;
	    		}
    		}
    		if(!"null".equals(localPackageName)){
	    		if(localPackageName != null && localPackageName.length() > 0){
	    			storeLink.packageName = localPackageName;
	    		}
    		}
    		if(!"null".equals(local_360AppID)){
	    		if(local_360AppID != null && local_360AppID.length() > 0){
	    			storeLink._360AppID = local_360AppID;
	    		}
    		}
    		if(!"null".equals(local_BaiduAppID)){
	    		if(local_BaiduAppID != null && local_BaiduAppID.length() > 0){
	    			storeLink.baiduAppID = local_BaiduAppID;
	    		}
    		}
    		if(!"null".equals(appStoreLink)){
	    		if(appStoreLink != null && appStoreLink.length() > 0){
	    			storeLink.appStoreLink = appStoreLink;
	    		}
    		}

    		return storeLink;
    	}catch(JSONException e){
    	}

        return null;
    }

    /**
     * Values are quoted so FromJsonString reads them back; a null packageName is written as "".
     */
    public String toJsonString(){
        // Keys are written without quotes, which org.json's lenient parser accepts when
        // FromJsonString reads them back.
        StringBuilder sb = new StringBuilder();

        sb.append("{");

        // packageName is always written first, so every optional pair can start with a comma and
        // the separators stay correct.
        sb.append("packageName");sb.append(":");sb.append(JSONObject.quote(this.packageName));

        if(this.appStoreLink != null)
        {
            sb.append(",");sb.append("appStoreLink");sb.append(":");sb.append(JSONObject.quote(this.appStoreLink));
        }
        if(this._360AppID != null)
        {
            sb.append(",");sb.append("_360AppID");sb.append(":");sb.append(JSONObject.quote(this._360AppID));
        }
        if(this.baiduAppID != null)
        {
            sb.append(",");sb.append("baiduAppID");sb.append(":");sb.append(JSONObject.quote(this.baiduAppID));
        }
        if(this.huaweiAppID != null)
        {
            sb.append(",");sb.append("huaweiAppID");sb.append(":");sb.append(JSONObject.quote(this.huaweiAppID));
        }
        if(this.xiaomiAppID != null)
        {
            sb.append(",");sb.append("xiaomiAppID");sb.append(":");sb.append(JSONObject.quote(this.xiaomiAppID));
        }

        sb.append("}");

        return sb.toString();
    }

    private String getPlayStoreLink(){
    	return "https://play.google.com/store/apps/details?id=" + this.packageName;
    }
    private String getTStoreLink(){
    	// 일단은 apk 링크로 대체 하도록함
    	return getAPKDownloadLink();
    }

    private String getAPKDownloadLink(){
    	return "http://downloads.example/apk.html";
    }
    /**
     * An unlisted store type gets the APK link. Example: with STORE_TYPE HUAWEI and both
     * huaweiAppID and baiduAppID null, the chain ends at the Wandoujia link built from
     * packageName.
     */
    public String getDownloadedStoreLink(){
        switch (Values.STORE_TYPE) {
        case _360:
            return get360Link();
        case HUAWEI:
            return getHuaweiLink();
        case XIAOMI:
            return getXiaomiLink();
        case BAIDU:
            return getBaiduLink();
        case QQ:
            return getQQLink();
        case WANDOUJIA:
            return getWandoujiaLink();
        case PLAY_STORE:
        	return getPlayStoreLink();
        case T_STORE:
        	return getTStoreLink();
        default:
        	return getAPKDownloadLink();
        }
    }

    private String getXiaomiLink()
    {
    	if(this.xiaomiAppID == null){
    		// A missing store ID hands off to the Baidu link, which may itself fall back to
    		// Wandoujia.
    		return getBaiduLink();
    	}else
            return XIAOMI_LINK + xiaomiAppID;
    }

    private String getHuaweiLink()
    {
    	if(this.huaweiAppID == null){
    		return getBaiduLink();
    	}else
            return HUAWEI_LINK + huaweiAppID;
    }

    private String getQQLink()
    {
        if(qq == null)
        {
            return getBaiduLink();
        }

        // qq holds a full link, not an ID to append.
        return qq;
    }

    private String getBaiduLink()
    {
        if(baiduAppID == null){
            return getWandoujiaLink();
        }else
            return BaiduLink + baiduAppID;
    }

    private String get360Link()
    {
        if(_360AppID == null)
        {
            return getBaiduLink();
        }

        // String.format puts the ID into the %s placeholder of the 360 prefix.
        return String.format(_360Link, _360AppID);
    }

    private String getWandoujiaLink()
    {
        return WandoujiaLink + packageName;
    }
}
