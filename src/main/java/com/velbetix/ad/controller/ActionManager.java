/*
 * Records ad events such as impressions, clicks, inner-web opens and SDK init by sending a query
 * string to a record endpoint, either on the calling thread or on an AsyncTask. Before any
 * request, actionCheck can veto it: a click on the same ad soon after its first recorded click is
 * rejected, and so is init once a per-app marker file exists in the cache folder. After an async
 * send that the server accepts, actionSucceed writes that marker, so later init checks fail. State
 * is shared through static fields, the AdData list held by AppConnection, and the marker file.
 */
package com.velbetix.ad.controller;

import android.net.Uri;
import android.os.AsyncTask;

import com.velbetix.ad.AppConnection;
import com.velbetix.ad.AppLog;
import com.velbetix.ad.AppURLConnection;
import com.velbetix.ad.model.AdData;
import com.velbetix.ad.model.UserInfoData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ActionManager {
    /**
     * Holds only the most recently started task; each actionASync call replaces it.
     */
    static ConnectActionTask connectTask = null;
    /**
     * Window in whole minutes, and the division truncates, so any gap under 3 minutes is rejected:
     * 179 s gives 2 and is rejected, 180 s gives 3 and passes.
     */
    private static int acceptMinute = 2;
    public static final String ACTION_ACT_TYPE = "actiontype";
    public static final String ACTION_AD_TYPE = "adtype";
    public static final String ACTION_AD_ID = "adid";
    public static final String ACTION_AD_LAYOUT = "adlayout";
    public static final String ACTION_CONTENT = "content";
    
    
    /**
     * Encodes with the platform default charset and overwrites any existing file; returns 0 on
     * success and 1 if the file can't be opened or written.
     */
    public static short initWriteFile(String filePath, String fileContents)
    {
        short nRtn = 0;
        
        try 
        {
            FileOutputStream outputStream = new FileOutputStream(filePath);
            outputStream.write(fileContents.getBytes());
            outputStream.close();
        } catch (FileNotFoundException e) {
            AppLog.d("TestFile", "File not found.");
            nRtn = 1;
        } catch (IOException e) {
            AppLog.d("TestFile", "File write error.");
            nRtn = 1;
        }
        
        return nRtn;
    }
    
    /**
     * Returns ERROR_CODE_INIT to allow the action; only the click and init branches can return
     * ERROR_CODE_ACTION_CHECK_FAILED, and every other type passes.
     */
    public static short actionCheck(Object command, UserInfoData actionData) {
        short nRtn = AppConnection.ERROR_CODE_INIT;
        long lastActionTime = 0;
        
        switch(actionData.getActionType()) {
        case UserInfoData.ACTION_TYPE_IMPRESSION:
            break;
            
        case UserInfoData.ACTION_TYPE_CLICKED:
            AdData adData = null;
            
            try {
                // Command must be a decimal String index into AppConnection's ad list; a bad cast,
                // a parse error or a negative index throws, is swallowed, and leaves adData null,
                // so the click passes unchecked.
                Integer adIndex = Integer.parseInt((String)command);
                
                List <AdData> currentAds = AppConnection.getInstance(null).getAdList();
                if (currentAds.size() > 0 && adIndex < currentAds.size()) {
                    adData = currentAds.get(adIndex);
                    lastActionTime = adData.getLastActionTime();
                }
            }
            catch (Exception e) {
            }
            
            // The timestamp is set only here, so the window is measured from the first click, not
            // the latest: after a first click at t, clicks at t+5 and t+6 minutes both pass.
            if (lastActionTime == 0) {
                long nowTime = System.currentTimeMillis();
                if (adData != null) {
                    adData.setLastActionTime(nowTime);
                }
                return nRtn;
            }
            else {
                long nowTime = System.currentTimeMillis();
                // A negative gap, from a clock set backwards, fails the nTime > 0 test and is
                // accepted.
                long nTime = nowTime - lastActionTime;
                // reject repeated clicks within acceptMinute minutes
                if (nTime > 0 && (nTime / 1000 / 60) <= acceptMinute) {
                    nRtn = AppConnection.ERROR_CODE_ACTION_CHECK_FAILED;
                    return nRtn;
                }
            }
            
            break;
            
        case UserInfoData.ACTION_TYPE_URL_INNER_WEB:
            break;
            
        case UserInfoData.ACTION_TYPE_AD_INIT:
            // With an empty cacheFolder no marker is looked for, so init is never rejected.
            if (AppConnection.cacheFolder.length() > 0) {
                File file = new File(AppConnection.cacheFolder + File.separator + AppConnection.getAppID());
                if (file.exists()) {
                    nRtn = AppConnection.ERROR_CODE_ACTION_CHECK_FAILED;
                }
            }
            break;

        case UserInfoData.ACTION_TYPE_ACTION_COUNT:
            break;
        }
        
        return nRtn;
    }
    
    /**
     * Builds the query string, starting with "?". Values are appended as they are, without
     * encoding, except content, which is URL-encoded. Action types other than impression, click
     * and inner-web yield just "?".
     */
    public static String actionUrlParams(UserInfoData actionData) {
        StringBuffer strBuf = new StringBuffer("?");
        switch(actionData.getActionType()) {
        case UserInfoData.ACTION_TYPE_IMPRESSION:
        case UserInfoData.ACTION_TYPE_CLICKED:
            strBuf.append("ver=1.0&");
            strBuf.append("appid=" + actionData.getAppID() + "&");
            strBuf.append("adid=" + actionData.getAdID() + "&");
            strBuf.append("deviceid=" + AppConnection.getDeviceID() + "&");
            strBuf.append("time=" + actionData.getTime() + "&");
            strBuf.append(ACTION_AD_LAYOUT + "=" + actionData.getAdLayout() + "&");
            strBuf.append(ACTION_ACT_TYPE + "=" + actionData.getActionType() + "&");
            strBuf.append(ACTION_AD_TYPE + "=" + actionData.getAdType() + "&");
            strBuf.append("dt=2&");
            // Null values are appended as the text "null" by string concatenation; this last
            // parameter has no trailing '&' here.
            strBuf.append("mac=" + AppConnection.getDeviceMacAddress());
            break;

        case UserInfoData.ACTION_TYPE_URL_INNER_WEB:
            // ?ver=1.0&appid={appid}
            // &adid={ADid}&deviceid={deviceid}&time={time}&adlayout={LayoutNumber}
            // &actiontype=3&adtype={ADType}&dt=2&mac={MEC}&content={URL}
            
            strBuf.append("ver=1.0&");
            strBuf.append("appid=" + actionData.getAppID() + "&");
            strBuf.append("adid=" + actionData.getAdID() + "&");
            strBuf.append("deviceid=" + AppConnection.getDeviceID() + "&");
            strBuf.append("time=" + actionData.getTime() + "&");
            strBuf.append(ACTION_AD_LAYOUT + "=" + actionData.getAdLayout() + "&");
            strBuf.append(ACTION_ACT_TYPE + "=" + actionData.getActionType() + "&");
            strBuf.append(ACTION_AD_TYPE + "=" + actionData.getAdType() + "&");
            strBuf.append("dt=2&");
            strBuf.append("mac=" + AppConnection.getDeviceMacAddress() + "&");
            // Only content is encoded, so a URL with '&' or '=' can't split into extra parameters.
            strBuf.append(ACTION_CONTENT + "=" + Uri.encode(actionData.getContent()));
            break;
        }
        
        return strBuf.toString();
    }
    
    /**
     * Blocking variant: returns checkResponse's code, or the connection's responseCode when the
     * reply is null or empty; it never calls actionSucceed, so no init marker is written.
     */
    public static short actionSync(Object command, UserInfoData _data) {
        short nRtn = AppConnection.ERROR_CODE_INIT;
        
        // A rejected check returns before any network request is made.
        if (actionCheck(command, _data) == AppConnection.ERROR_CODE_ACTION_CHECK_FAILED) return AppConnection.ERROR_CODE_ACTION_CHECK_FAILED;
        if (_data == null) return AppConnection.ERROR_CODE_NULL_DATA_REQUEST;
        
        AppURLConnection connection = new AppURLConnection();
        String action = actionUrlParams(_data);
        
        System.out.println("action = " + action);
        String response = connection.connectToURL("http://api.adserver.example/record.php", action);
        if (response != null && response.length() != 0) {
            nRtn = checkResponse(response);
        }
        else {
            AppLog.w("ConnectTask", "connect error");
            nRtn = connection.responseCode;
        }
                
        return nRtn;
    }
    
    /**
     * Returns ERROR_CODE_INIT as soon as the task is queued, so the caller never sees the server
     * result; AsyncTask requires execute to be called from the main thread.
     */
    public static short actionASync(Object command, UserInfoData _data) {
        short nRtn = AppConnection.ERROR_CODE_INIT;
        
        if (actionCheck(command, _data) == AppConnection.ERROR_CODE_ACTION_CHECK_FAILED) {
            nRtn = AppConnection.ERROR_CODE_ACTION_CHECK_FAILED;
            return nRtn;
        }
        
        connectTask = new ConnectActionTask();
        connectTask.setData(_data);
        connectTask.setCommand(command);
        
        connectTask.execute();
        
        return nRtn;
    }
    
    /**
     * Only AD_INIT does work here: it writes the per-app marker file containing the action time,
     * and the return value is always 1.
     */
    static short actionSucceed(Object command, UserInfoData actionData) {
        
        switch(actionData.getActionType()) {
        case UserInfoData.ACTION_TYPE_AD_INIT:
            if (AppConnection.cacheFolder.length() > 0) {
                File file = new File(AppConnection.cacheFolder + File.separator + AppConnection.getAppID());
                // An existing marker is kept, so the first init's time is preserved.
                if (!file.exists()) {
                    if (initWriteFile(AppConnection.cacheFolder + File.separator + AppConnection.getAppID(), actionData.getTime()) == 0) {
                        AppLog.d("actionManage", "write init file succeed");
                    }
                    else {
                        AppLog.d("actionManage", "write init file wrong");
                    }
                }
            }
            break;
        }
        
        return 1;
    }
    
    /**
     * No-op hook; failures have no side effects.
     */
    static short actionFailed(Object command, UserInfoData _data) {
        return 0;
    }
    
    /**
     * Success means the digit '1' appears anywhere in the reply, so "1", "10" and "code 501" all
     * succeed while "0" maps to ERROR_CODE_WRONG_DATA_FORMAT.
     */
    static short checkResponse(String responseString) {
        short nRtn = 0;
        if (responseString.indexOf("1") >= 0) {
            nRtn = AppConnection.ERROR_CODE_SUCCEED;
        }
        else {
            nRtn = AppConnection.ERROR_CODE_WRONG_DATA_FORMAT;
        }
        
        return nRtn;
    }
    
    /**
     * Call setData and setCommand before execute; doInBackground runs off the main thread, so
     * actionSucceed's file write runs there too.
     */
    static class ConnectActionTask extends AsyncTask<Void, Void, Boolean> {
        
        private UserInfoData _data;
        private Object _command;
        
        public void setData(UserInfoData _data) {
            this._data = _data;
        }
        
        public void setCommand(Object _command) {
            this._command = _command;
        }
        
        @Override
        protected Boolean doInBackground(Void... params) {
            short nRtn = AppConnection.ERROR_CODE_INIT;
            
            if (_data == null) {
                nRtn = AppConnection.ERROR_CODE_NULL_DATA_REQUEST;
            }
            
            AppURLConnection connection = new AppURLConnection();
            String action = actionUrlParams(_data);
            
            Boolean ret = false;
            System.out.println("action = " + action);
            String response = connection.connectToURL("http://api.adserver.example/record.php", action);
            // A null or empty reply ends the task with true without calling actionSucceed or
            // actionFailed.
            if (response != null && response.length() != 0) {
                nRtn = checkResponse(response);
            }
            else {
                AppLog.w("ConnectTask", "connect error");
                return true;
            }
            
            if (nRtn == AppConnection.ERROR_CODE_SUCCEED) {
                actionSucceed(_command, _data);
                ret = true;
            }
            else {
                actionFailed(_command, _data);
                ret = false;
            }
            
            return ret;
        }
    }
}
