package com.velbetix.ad.model;

/**
 * One served ad plus client-side state. ActionManager.actionCheck looks ads up by their index in
 * AppConnection's ad list.
 */
public class AdData {
    /**
     * File type codes stored in fileType. AD_TYPE_NONE is the value until setFileType is called.
     */
    public static final short AD_TYPE_NONE = 0;
    public static final short AD_TYPE_GIF = 1;
    public static final short AD_TYPE_BMP = 2;
    public static final short AD_TYPE_PNG = 3;
    public static final short AD_TYPE_JPG = 4;
    public static final short AD_TYPE_HTML = 5;

    private String adID;
    private String clickURL;
    private String imageURL;
    private boolean needUpdated;
    private short fileType;
    private android.view.View adView;
    /**
     * Epoch milliseconds of the first accepted click. 0 means none yet, which
     * ActionManager.actionCheck treats as allowing the click and then stamping it.
     */
    private long lastActionTime;
    /**
     * Layout number kept as a string, "0" by default.
     */
    private String layoutNo;
    
    public AdData() {
        adID = null;
        clickURL = null;
        imageURL = null;
        needUpdated = false;
        fileType = AD_TYPE_NONE;
        adView = null;
        lastActionTime = 0;
        layoutNo = "0";
    }

    /**
       set ad id
       @param value ad id
       */
    public void setAdID(String value) {
        adID = value;
    }
    
    /**
       get ad id
       @return ad id
       */
    public String getAdID() {
        return this.adID;
    }
    
    /**
       set click url 
       @param clickURL click url
       */
    public void setClickURL(String clickURL) {
        this.clickURL = clickURL;
    }

    /**
       get click url 
       @return click url
       */
    public String getClickURL() {
        return this.clickURL;
    }
    
    /**
       set image url
       @param imageURL image url
       */
    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }
    
    /**
     * 
     * @return AD image url
     */
    public String getImageURL() {
        return this.imageURL;
    }
    
    /**
     * 
     * @param needUpdated update status of ad
     */
    public void setNeedUpdated(boolean needUpdated) {
        this.needUpdated = needUpdated;
    }
    /**
     * 
     * @return if image need to update
     */
    public boolean getNeedUpdated() {
        return this.needUpdated;
    }
    public void setFileType(short type) {
        this.fileType = type;
    }
    
    public short getFileType() {
        return this.fileType;
    }
    
    public void setAdView(android.view.View adView) {
        this.adView = adView;
    }
    
    public android.view.View getAdView() {
        return this.adView;
    }
       
    /**
     * Setting 0 clears the click window for this ad.
     */
    public void setLastActionTime(long lastActionTime) {
        this.lastActionTime = lastActionTime;
    }
    
    public long getLastActionTime() {
        return this.lastActionTime;
    }
    
    public void setLayoutNo(String layoutNo) {
        this.layoutNo = layoutNo;
    }
    
    public String getLayoutNo() {
        return this.layoutNo;
    }
}
