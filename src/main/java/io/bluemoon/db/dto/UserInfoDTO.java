/*
 * Holds a user's account and login data. parse fills the fields by reflection, driven by
 * USER_INFO_FILED, so a field missing from that enum is never set by parse. The class is
 * Serializable with a fixed serialVersionUID and reports view type 24 to list adapters.
 */
package io.bluemoon.db.dto;

import android.support.v7.recyclerview.IViewType;

import io.bluemoon.utils.ReflectionUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class UserInfoDTO implements IViewType, Serializable {
	/**
	 * A fixed UID keeps previously serialized instances readable after compatible class edits;
	 * changing it makes Java serialization reject them with InvalidClassException.
	 */
	static final long   serialVersionUID = 6382809344305935586L;
    public static final String NAME = UserInfoDTO.class.getName();

    public enum LoginType {
        Facebook,
        Fandom,
        GooglePlus,
        Kakao
    }

    @Override
    public int getViewType() {
        // 24 keeps user rows apart from the DTOs here that report type 0.
        return 24;
    }

    public String         name;
    public String         imgUrl;
    public int            userIndex;
    public String         fbUsreID;
    public String         password;
    public String         email;
    public String         sessionID;
    public String         fbAccessToken;
    public boolean        fbLinked;
    public boolean        twLinked;
    public boolean        gpLinked;
    public boolean        kkLinked;
    /**
     * Starts as Fandom until it is assigned.
     */
    public LoginType      loginType = LoginType.Fandom;

    /**
     * Fills the given instance in place rather than returning a new one, making one reflective
     * assignment for each USER_INFO_FILED constant.
     */
    public static void parse(JSONObject jsonObject, UserInfoDTO userInfoDTO){
        for(USER_INFO_FILED filed : USER_INFO_FILED.values()){
            ReflectionUtil.setValueFromJSONObject(jsonObject, userInfoDTO, filed.getType(), filed.name());
        }
    }

    @Override
    public String toString() {
        return "UserInfoDTO{" +
                "name='" + name + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", userIndex=" + userIndex +
                ", fbUsreID='" + fbUsreID + '\'' +
                ", password='" + password + '\'' +
                ", email='" + email + '\'' +
                ", sessionID='" + sessionID + '\'' +
                ", fbAccessToken='" + fbAccessToken + '\'' +
                ", fbLinked=" + fbLinked +
                ", twLinked=" + twLinked +
                ", gpLinked=" + gpLinked +
                ", kkLinked=" + kkLinked +
                ", loginType=" + loginType +
                "}";
    }
}
