/*
 * Holds one extra app id string, null until its setter runs, on top of the fields inherited from
 * ShareBaseParams.
 */
package com.dortelio.hubei.huanggang.jiaojing.wxapi;

import com.dortelio.mobile.model.ShareBaseParams;

public class WxParams extends ShareBaseParams {
    private String app_ID_WX = null;

    public String getApp_ID_WX() {
        return app_ID_WX;
    }

    public void setApp_ID_WX(String app_ID_WX) {
        this.app_ID_WX = app_ID_WX;
    }
}
