/*
 * Wraps one private SharedPreferences file, named after the package, that keeps login info,
 * request content, delivery text and the push token. Plain strings are stored as they are, while
 * UserInfo is stored as a Gson JSON string. The constructor reads PhillifeApp.getInstance(), so
 * the application object must exist before any PrefMgr is made.
 */
package com.zenladex.user.pref;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zenladex.user.PhillifeApp;
import com.zenladex.user.model.UserInfo;

public class PrefMgr
{
    private static final String SP_LOGIN_INFO = "sp_login_info";
    private static final String SP_REQUEST_CONTENT = "sp_request_content";
    private static final String SP_DELIVER = "sp_deliver";
    private static final String SP_DEV_TOKEN = "sp_dev_token";
    private static final String SP_SPLASH_IDX = "sp_splash_idx";

    /**
     * The constructor opens one editor that every setter reuses, and each put is saved
     * asynchronously with apply.
     */
    protected SharedPreferences sharedPreferences;
    protected SharedPreferences.Editor editor;

    public PrefMgr()
    {
        String preference = PhillifeApp.getInstance().getPackageName() + "-preference";
        sharedPreferences = PhillifeApp.getInstance().getSharedPreferences(preference, Activity.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public void setLoginInfo(UserInfo info)
    {
        // Clearing writes an empty string, which getLoginUser reads back as null.
        if(info == null)
            editor.putString(SP_LOGIN_INFO, "").apply();
        else
        {
            Gson gson = new Gson();
            String jsonString = gson.toJson(info, UserInfo.class);
            editor.putString(SP_LOGIN_INFO, jsonString).apply();
        }
    }

    public UserInfo getLoginUser()
    {
        // An empty value means the login was never saved or was cleared with setLoginInfo(null),
        // and both cases return null.
        String jsonString = sharedPreferences.getString(SP_LOGIN_INFO, "");

        if(jsonString.isEmpty())
            return null;

        Gson gson = new Gson();
        return gson.fromJson(jsonString, UserInfo.class);
    }

    public void setRequestContent(String strContent)
    {
        editor.putString(SP_REQUEST_CONTENT, strContent).apply();
    }

    public String getRequestContent()
    {
        // Returns an empty string when nothing was saved, as the other getters do.
        return sharedPreferences.getString(SP_REQUEST_CONTENT, "");
    }

    public void setRequestDeliver(String strDeliver)
    {
        editor.putString(SP_DELIVER, strDeliver).apply();
    }

    public String getRequestDeliver()
    {
        return sharedPreferences.getString(SP_DELIVER, "");
    }

    public void setDevToken(String strToken)
    {
        editor.putString(SP_DEV_TOKEN, strToken).apply();
    }

    public String getDevToken()
    {
        return sharedPreferences.getString(SP_DEV_TOKEN, "");
    }
}
