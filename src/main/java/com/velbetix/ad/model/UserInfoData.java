/*
 * Mutable holder for one action's parameters, which ActionManager reads to build the request query
 * and to pick checks by actionType. By default every string is null except adLayout, which is "0",
 * and both type codes are 0, which matches no ACTION_TYPE constant, so such an instance passes
 * every check and yields just "?".
 */
package com.velbetix.ad.model;

public class UserInfoData {
    private String appID;
    private String adID;
    private String userID;
    private String cy;
    /**
     * Kept as a String and sent unchanged; for AD_INIT it is also the content of the marker file.
     */
    private String time;
    private String lon;
    private String lat;
    /**
     * Only read for inner-web actions, where it is URL-encoded.
     */
    private String content;
    private String adLayout;
    /**
     * Chooses the switch branches in ActionManager; values outside 1 to 5 fall through every case.
     */
    private short actionType;
    private short adType;

    public static final short ACTION_TYPE_IMPRESSION = 1;
    public static final short ACTION_TYPE_CLICKED = 2;
    public static final short ACTION_TYPE_URL_INNER_WEB = 3;
    public static final short ACTION_TYPE_AD_INIT = 4;
    public static final short ACTION_TYPE_ACTION_COUNT = 5;
    
    /**
     * Sent as the adtype parameter; these are separate from AdData's AD_TYPE_* constants, which
     * are stored in its fileType.
     */
    public static final short AD_TYPE_BANNER = 1;
    public static final short AD_TYPE_CRAZY_AD = 2;
    public static final short AD_TYPE_OTHER = 3;
	
    public UserInfoData() {
        appID = null;
        adID = null;
        userID = null;
        cy = null;
        time = null;
        lon = null;
        lat = null;
        content = null;
        // Matches AdData's default layoutNo of "0", so the adlayout parameter is never null unless
        // set that way.
        adLayout = "0";
        
        actionType = 0;
        adType = 0;
    }
    
    public void setAppID(String value) {
        appID = value;
    }
    
    public String getAppID() {
        return appID;
    }
    
    public void setAdID(String value) {
        adID = value;
    }
    
    public String getAdID() {
        return adID;
    }
    
    public void setUserID(String value) {
        userID = value;
    }
    
    public String getUserID() {
        return userID;
    }
    
    public void setCY(String value) {
        cy = value;
    }
    
    public String getCY() {
        return cy;
    }
    
    public void setTime(String value) {
        time = value;
    }
    
    public String getTime() {
        return time;
    }
    
    public void setLon(String value) {
        lon = value;
    }
    
    public String getLon() {
        return lon;
    }
    
    public void setLat(String value) {
        lat = value;
    }
    
    public String getLat() {
        return lat;
    }
    
    /**
     * No range check is made; any short is accepted and simply matches no branch if unknown.
     */
    public void setActionType(short value) {
        actionType = value;
    }
    
    public short getActionType() {
        return actionType;
    }
    
    public void setAdType(short value) {
        adType = value;
    }
    
    public short getAdType() {
        return adType;
    }
    
    public void setContent(String value) {
        content = value;
    }
    
    public String getContent() {
        return content;
    }
    
    public void setAdLayout(String adLayout) {
        this.adLayout = adLayout;
    }
    
    public String getAdLayout() {
        return this.adLayout;
    }
}
