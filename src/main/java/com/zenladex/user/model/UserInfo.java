/*
 * Holds the saved login details: a login type that defaults to 1, a phone number, an SNS id and a
 * password, with the strings starting empty. PrefMgr serialises it to JSON with Gson, so these
 * field names become the JSON keys.
 */
package com.zenladex.user.model;

public class UserInfo {
    private int login_type;
    private String usr_phone;
    private String sns_id;
    private String pwd;

    public UserInfo(){
        this.login_type = 1;
        this.usr_phone = "";
        this.sns_id = "";
        this.pwd = "";
    }

    public int getLoginType() {
        return login_type;
    }

    public void setLoginType(int loginType) {
        this.login_type = loginType;
    }

    public String getUsrPhone() {
        return usr_phone;
    }

    public void setUsrPhone(String phone) {
        this.usr_phone = phone;
    }

    public String getSnsID() {
        return sns_id;
    }

    public void setSnsID(String id) {
        this.sns_id = id;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
