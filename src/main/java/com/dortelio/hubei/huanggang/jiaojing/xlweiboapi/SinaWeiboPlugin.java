/*
 * Shares a post to the installed Weibo client from an Activity that must also implement
 * IWeiboHandler.Response. init has to run first: it creates the API object, hooks the Activity's
 * launch intent to the response handler and builds the path of the saved share picture.
 * sendRequest then splits a '#'-separated string into text, picture and link, builds a
 * WeiboMultiMessage and hands it to the client, while onNewIntent forwards later intents so
 * replies reach the same handler. ConstantS only groups request keys and parameter names that this
 * class does not read.
 */
package com.dortelio.hubei.huanggang.jiaojing.xlweiboapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.Toast;

import com.sina.weibo.sdk.WeiboSDK;
import com.sina.weibo.sdk.api.IWeiboAPI;
import com.sina.weibo.sdk.api.IWeiboHandler;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.utils.Util;
import com.dortelio.hubei.huanggang.jiaojing.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class SinaWeiboPlugin {
    /**
     * Host Activity, cast to IWeiboHandler.Response in init and onNewIntent, so an Activity
     * without that interface fails there with a ClassCastException.
     */
    private final Activity cordovaActivity;
    private IWeiboAPI mWeiboAPI = null;
    private String sharePicName = "sharePic.jpg";
    /**
     * Read once when the plugin is constructed; the share picture path below is built from this
     * value.
     */
    private String SDCARD_ROOT = Environment.getExternalStorageDirectory()
            .toString();
    private String sharePicPath = null;

    public SinaWeiboPlugin(Activity cordovaActivity) {
        this.cordovaActivity = cordovaActivity;
    }
    public void init() {
        mWeiboAPI = WeiboSDK.createWeiboAPI(cordovaActivity,
                cordovaActivity.getString(R.string.app_wbapp_id));
        mWeiboAPI.responseListener(cordovaActivity.getIntent(),
                (IWeiboHandler.Response) cordovaActivity);
        // Joined with no separators, so app_path has to start and end with '/': a root of
        // /storage/emulated/0 and an app_path of /demo/ give
        // /storage/emulated/0/demo/sharePic.jpg.
        sharePicPath = SDCARD_ROOT + cordovaActivity.getString(R.string.app_path)
                + sharePicName;
    }

    /**
     * Shares to Weibo. txt has the form "text#picture url#link url", where
     * "null" marks a missing part and "localPic" stands for the saved share picture.
     */
    public void sendRequest(String txt) {
        // Runs on every share, before the install check; mWeiboAPI is null here until init has
        // run, which would end in a NullPointerException.
        mWeiboAPI.registerApp();
        if (!mWeiboAPI.isWeiboAppInstalled()) {
            Toast.makeText(cordovaActivity, "", Toast.LENGTH_LONG)
                    .show();
            return;
        } else if (mWeiboAPI.isWeiboAppSupportAPI()) {
            // split drops trailing empty strings, so all three parts are needed, each marked
            // "null" when absent: "hi#null#null" gives three entries, but "hi#P" throws
            // ArrayIndexOutOfBoundsException at msgs[2].
            String[] msgs = txt.split("#");
            String msg = msgs[0].trim();
            String picurl = msgs[1].trim();
            String url = msgs[2].trim();


            WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
            // Text-only post linking to the app share url; when both text and picture are "null",
            // neither branch runs and an empty message is still sent.
            if (!msg.equals("null") && picurl.equals("null")) {
                TextObject textObject = new TextObject();
                textObject.text = msg;
                textObject.actionUrl = cordovaActivity.getString(R.string.app_share_url);
                weiboMultiMessage.textObject = textObject;
            } else if (!picurl.equals("null")) {
                try {
                    Bitmap bmp;
                    // "localPic" reads the file whose path init built, so the picture must already
                    // be saved there.
                    if ("localPic".equals(picurl)) {
                        File file = new File(sharePicPath);
                        FileInputStream input = new FileInputStream(file);
                        bmp = BitmapFactory.decodeStream(input);
                        input.close();
                        // decodeStream returns null for bytes it cannot decode; turning that into
                        // an IOException routes it to the catch below, which shows a toast and
                        // returns without sending.
                        if (bmp == null)
                            throw new IOException("not a picture");
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        ImageObject imageObject = new ImageObject();
                        imageObject.identify = Util.generateId();
                        imageObject.description = msg;
                        imageObject.title = msg;
                        imageObject.setImageObject(bmp);
                        TextObject textObject = new TextObject();
                        textObject.actionUrl = cordovaActivity.getString(R.string.app_share_url);
                        textObject.text = msg;
                        weiboMultiMessage.imageObject = imageObject;
                        weiboMultiMessage.textObject = textObject;
                    } else {
                        // Downloads the picture synchronously from picurl on the calling thread;
                        // an unparsable address lands in the MalformedURLException catch.
                        URL imageURL = new URL(picurl);
                        InputStream imageStream = imageURL.openStream();
                        bmp = BitmapFactory.decodeStream(imageStream);
                        imageStream.close();
                        ImageObject imageObject = new ImageObject();
                        imageObject.identify = Util.generateId();
                        imageObject.description = msg;
                        imageObject.title = msg;
                        imageObject.setImageObject(bmp);
                        TextObject textObject = new TextObject();
                        // link to the given url, else to the picture itself
                        if (!url.equals("null")) {
                            // With a picture address P and a link U, "hi#P#U" links the post to U,
                            // while "hi#P#null" links it to P.
                            picurl = url;
                        }
                        textObject.actionUrl = picurl;
                        textObject.text = msg;
                        weiboMultiMessage.imageObject = imageObject;
                        weiboMultiMessage.textObject = textObject;
                    }

                } catch (MalformedURLException e) {
                    // MalformedURLException is a subclass of IOException, so this catch must come
                    // before the next one to be reachable; both show an empty toast and return
                    // before any request is built.
                    Toast.makeText(cordovaActivity, "",
                            Toast.LENGTH_SHORT).show();
                    return;
                } catch (IOException e) {
                    Toast.makeText(cordovaActivity, "", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

            }
            SendMultiMessageToWeiboRequest req = new SendMultiMessageToWeiboRequest();
            // The transaction id is the current time in milliseconds, so two shares within the
            // same millisecond carry the same id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.multiMessage = weiboMultiMessage;

            mWeiboAPI.sendRequest(cordovaActivity, req);
        } else {
            // Reached when the client is installed but reports that it does not support this API.
            Toast.makeText(
                    cordovaActivity,
                    "",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * SCOPE is one comma-joined permission list and the last seven constants are request parameter
     * names; nothing in this class reads any of them.
     */
    public interface ConstantS {
        public static final String APP_KEY = "";

        public static final String REDIRECT_URL = "";

        /**
         * The empty literal adds nothing, so the list ends
         * "...follow_app_official_microblog,invitation_write".
         */
        public static final String SCOPE = "email," + "direct_messages_read,"
                + "direct_messages_write," + "friendships_groups_read,"
                + "friendships_groups_write," + "statuses_to_me_read,"
                + "follow_app_official_microblog," + "" + "invitation_write";

        public static final String CLIENT_ID = "client_id";

        public static final String RESPONSE_TYPE = "response_type";
        public static final String USER_REDIRECT_URL = "redirect_uri";

        public static final String USER_SCOPE = "scope";

        public static final String DISPLAY = "display";
        public static final String PACKAGE_NAME = "packagename";
        public static final String KEY_HASH = "key_hash";
    }

    /**
     * Has to be called from the Activity's onNewIntent so that replies delivered to an already
     * running Activity reach the handler; init must have run first.
     */
    public void onNewIntent(Intent intent) {
        mWeiboAPI.responseListener(intent,
                (IWeiboHandler.Response) cordovaActivity);
    }
}
