/*
 * Stand-in for the Weibo SDK, which no registry serves: it speaks to the Weibo
 * client app (package com.sina.weibo) through Android intents. Only what the
 * project calls.
 */
package com.sina.weibo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.BaseResponse;
import com.sina.weibo.sdk.api.IWeiboAPI;
import com.sina.weibo.sdk.api.IWeiboHandler;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.TextObject;

public final class WeiboSDK {
    public static final String CLIENT_PACKAGE = "com.sina.weibo";
    public static final String ACTION_REGISTER = "com.sina.weibo.sdk.action.REGISTER";
    public static final String ACTION_SHARE = "com.sina.weibo.sdk.action.SHARE";
    public static final String EXTRA_APP_KEY = "appKey";
    public static final String EXTRA_TRANSACTION = "transaction";
    public static final String EXTRA_TEXT = "text";
    public static final String EXTRA_ACTION_URL = "actionUrl";
    public static final String EXTRA_IMAGE_ID = "imageId";
    public static final String EXTRA_IMAGE_TITLE = "imageTitle";
    public static final String EXTRA_IMAGE_DESCRIPTION = "imageDescription";
    public static final String EXTRA_IMAGE_DATA = "imageData";
    /** The client's answer: an error code and message. */
    public static final String EXTRA_ERR_CODE = "errCode";
    public static final String EXTRA_ERR_MSG = "errMsg";

    private WeiboSDK() {
    }

    public static IWeiboAPI createWeiboAPI(Context context, String appKey) {
        return new WeiboAPI(context, appKey);
    }

    private static final class WeiboAPI implements IWeiboAPI {
        private final Context context;
        private final String appKey;

        WeiboAPI(Context context, String appKey) {
            this.context = context;
            this.appKey = appKey;
        }

        private Intent shareIntent() {
            return new Intent(ACTION_SHARE).setPackage(CLIENT_PACKAGE);
        }

        @Override
        public void registerApp() {
            context.sendBroadcast(new Intent(ACTION_REGISTER).setPackage(CLIENT_PACKAGE)
                    .putExtra(EXTRA_APP_KEY, appKey));
        }

        @Override
        public boolean isWeiboAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(CLIENT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean isWeiboAppSupportAPI() {
            return !context.getPackageManager().queryIntentActivities(shareIntent(), 0).isEmpty();
        }

        @Override
        public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
            Intent intent = shareIntent().putExtra(EXTRA_TRANSACTION, request.transaction);
            TextObject text = request.multiMessage.textObject;
            if (text != null) {
                intent.putExtra(EXTRA_TEXT, text.text).putExtra(EXTRA_ACTION_URL, text.actionUrl);
            }
            ImageObject image = request.multiMessage.imageObject;
            if (image != null) {
                intent.putExtra(EXTRA_IMAGE_ID, image.identify)
                        .putExtra(EXTRA_IMAGE_TITLE, image.title)
                        .putExtra(EXTRA_IMAGE_DESCRIPTION, image.description)
                        .putExtra(EXTRA_IMAGE_DATA, image.imageData);
            }
            activity.startActivity(intent);
            return true;
        }

        @Override
        public boolean responseListener(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
            response.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
            handler.onResponse(response);
            return true;
        }
    }
}
