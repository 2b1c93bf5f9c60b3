/* Stand-in for the Weibo SDK: the API that WeiboSDK.createWeiboAPI gives. */
package com.sina.weibo.sdk.api;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboAPI {
    /** Tells the client this app's key. */
    void registerApp();

    boolean isWeiboAppInstalled();

    /** @return whether the client takes shares */
    boolean isWeiboAppSupportAPI();

    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);

    /** Hands the client's answer in intent, if it holds one, to handler. */
    boolean responseListener(Intent intent, IWeiboHandler.Response handler);
}
