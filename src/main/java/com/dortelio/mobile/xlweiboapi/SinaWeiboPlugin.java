/*
 * Shares text, and optionally an image, to the Sina Weibo client through the Weibo SDK's
 * IWeiboAPI. init must run before sendRequest or onNewIntent. It creates mWeiboAPI from the
 * app_wbapp_id resource, registers the activity as the response handler, and builds sharePicPath.
 * sendRequest parses a '#'-separated text, picture and link string into a WeiboMultiMessage and
 * sends it. The activity passed in must implement IWeiboHandler.Response, because init and
 * onNewIntent cast it to that type.
 */
package com.dortelio.mobile.xlweiboapi;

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
	 * 第三方应用相关信息
	 */
	public interface ConstantS {
		String APP_KEY = ""; // 应用的APP_KEY
		String REDIRECT_URL = ""; // 应用的重定向页面
		/**
		 * The requested permission scopes are joined into one comma-separated string.
		 */
		String SCOPE = "email,direct_messages_read,direct_messages_write,"
				+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
				+ "follow_app_official_microblog," + "invitation_write";

		String USER_REDIRECT_URL = "redirect_uri";
		String USER_SCOPE = "scope";
		String CLIENT_ID = "client_id";
		String DISPLAY = "display";
		String RESPONSE_TYPE = "response_type";
		String KEY_HASH = "key_hash";

		String PACKAGE_NAME = "packagename";
	}

	private final Activity cordovaActivity;
	private IWeiboAPI mWeiboAPI = null;

	private String sharePicName = "sharePic.jpg";
	/**
	 * The external storage root is read once, when the plugin object is constructed.
	 */
	private String SDCARD_ROOT = Environment.getExternalStorageDirectory().toString();
	/**
	 * This stays null until init joins the storage root, the app_path resource and sharePicName.
	 */
	private String sharePicPath = null;

	public SinaWeiboPlugin(Activity cordovaActivity) {
		this.cordovaActivity = cordovaActivity;
	}

	public void init() {
		mWeiboAPI = WeiboSDK.createWeiboAPI(cordovaActivity, cordovaActivity.getString(R.string.app_wbapp_id));
		mWeiboAPI.responseListener(cordovaActivity.getIntent(), (IWeiboHandler.Response) cordovaActivity);
		sharePicPath = SDCARD_ROOT + cordovaActivity.getString(R.string.app_path) + sharePicName;
	}

	public void sendRequest(String txt) {
		// The app is registered again on every send, before the client checks.
		mWeiboAPI.registerApp();
		// 未安装微博客户端时，提示用户
		if (!mWeiboAPI.isWeiboAppInstalled()) {
			Toast.makeText(cordovaActivity, "", Toast.LENGTH_LONG).show();
		} else {
			// 微博客户端是否支持分享接口
			if (mWeiboAPI.isWeiboAppSupportAPI()) {
				// 格式：文字#图片地址#链接地址，不需要的部分为 "null"
				String[] msgs = txt.split("#");
				// There must be at least three parts. String.split drops trailing empty strings,
				// so "hi##" yields one element and indexing [1] throws.
				String msg = msgs[0].trim();
				String picurl = msgs[1].trim();
				String url = msgs[2].trim();
				WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
				// "hi#null#null" gives a text-only message. Any picurl other than "null" takes the
				// image branch. "null#null#null" matches neither branch and sends an empty
				// WeiboMultiMessage.
				if (!msg.equals("null") && picurl.equals("null")) {
					TextObject textObject = new TextObject();
					// 设置分享的内容
					textObject.text = msg;

					textObject.actionUrl = cordovaActivity.getString(R.string.app_share_url);
					weiboMultiMessage.textObject = textObject;
				} else if (!picurl.equals("null")) {
					Bitmap bmp;
					try {
						// The literal "localPic" selects the image file previously saved at
						// sharePicPath.
						if ("localPic".equals(picurl)) {
							// 本地图片
							File file = new File(sharePicPath);
							FileInputStream stream = new FileInputStream(file);
							bmp = BitmapFactory.decodeStream(stream);
							stream.close();
							// BitmapFactory returns null for undecodable data. Throwing here
							// routes that case to the IOException toast and aborts the send.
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
							// Any other picurl is treated as a URL and downloaded on the calling
							// thread.
							InputStream imageStream = new URL(picurl).openStream();
							bmp = BitmapFactory.decodeStream(imageStream);
							imageStream.close();
							ImageObject imageObject = new ImageObject();
							imageObject.identify = Util.generateId();
							imageObject.description = msg;
							imageObject.title = msg;
							imageObject.setImageObject(bmp);
							TextObject textObject = new TextObject();
							textObject.actionUrl = url.equals("null") ? picurl : url;
							textObject.text = msg;
							weiboMultiMessage.imageObject = imageObject;
							weiboMultiMessage.textObject = textObject;
						}
					} catch (MalformedURLException e) {
						Toast.makeText(cordovaActivity, "", Toast.LENGTH_SHORT).show();
						return;
					} catch (IOException e) {
						Toast.makeText(cordovaActivity, "", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				SendMultiMessageToWeiboRequest req = new SendMultiMessageToWeiboRequest();
				// 用transaction唯一标识一个请求
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.multiMessage = weiboMultiMessage;
				mWeiboAPI.sendRequest(cordovaActivity, req);
			} else {
				Toast.makeText(cordovaActivity, "", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void onNewIntent(Intent intent) {
		// New intents are passed to the same response listener as the launch intent, so replies
		// from the Weibo client reach the activity.
		mWeiboAPI.responseListener(intent, (IWeiboHandler.Response) cordovaActivity);
	}
}
