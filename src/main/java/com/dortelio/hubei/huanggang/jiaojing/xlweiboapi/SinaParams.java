/*
 * Plain holder for four strings: an app id, a name, a share url and a path, each null until its
 * setter runs; nothing here checks or derives them, and SinaWeiboPlugin reads its values of the
 * same kind from string resources, not from this holder.
 */
package com.dortelio.hubei.huanggang.jiaojing.xlweiboapi;

public class SinaParams {
    private String app_ID = null;
    private String app_Name = null;
    private String app_share_url = null;
    private String app_path = null;

    public String getApp_ID() {
        return app_ID;
    }

    public void setApp_ID(String app_ID) {
        this.app_ID = app_ID;
    }

    public String getApp_Name() {
        return app_Name;
    }

    public void setApp_Name(String app_Name) {
        this.app_Name = app_Name;
    }

    public String getApp_share_url() {
        return app_share_url;
    }

    public void setApp_share_url(String app_share_url) {
        this.app_share_url = app_share_url;
    }

    public String getApp_path() {
        return app_path;
    }

    public void setApp_path(String app_path) {
        this.app_path = app_path;
    }
}
