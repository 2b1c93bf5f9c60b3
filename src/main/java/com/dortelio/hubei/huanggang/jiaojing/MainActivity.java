/*
 * Hosts the app's Cordova web page and gives it a Java bridge. onCreate sets up the Weibo plugin
 * and builds the bridge around that plugin, a media manager and a main-thread payment handler. It
 * then registers the bridge as jsProxy and loads launchUrl. New intents go to the plugin, and
 * Weibo answers come back through onResponse.
 */
package com.dortelio.hubei.huanggang.jiaojing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dortelio.hubei.huanggang.jiaojing.xlweiboapi.SinaWeiboPlugin;
import com.dortelio.mobile.MediaManager;
import com.dortelio.mobile.js.JavascriptProxy;
import com.dortelio.mobile.uppay.UpPayCallback;
import com.sina.weibo.sdk.api.BaseResponse;
import com.sina.weibo.sdk.api.IWeiboHandler;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity implements IWeiboHandler.Response {
	private SinaWeiboPlugin sinaWeiboPlugin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init sets up appView, which the bridge registration below uses.
		init();
		sinaWeiboPlugin = new SinaWeiboPlugin(this);
		sinaWeiboPlugin.init();
		UpPayCallback upPayCallback = new UpPayCallback(this);
		JavascriptProxy jsProxy = new JavascriptProxy(this, new MediaManager(this),
				sinaWeiboPlugin, new Handler(Looper.getMainLooper(), upPayCallback));
		// The callback gets the bridge only now, because the bridge needs the handler that wraps
		// this callback first.
		upPayCallback.setJsProxy(jsProxy);
		appView.addJavascriptInterface(jsProxy, "jsProxy");
		loadUrl(launchUrl);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		sinaWeiboPlugin.onNewIntent(intent);
	}

	@Override
	public void onResponse(BaseResponse baseResponse) {
		Toast.makeText(this, baseResponse.errMsg, Toast.LENGTH_SHORT).show();
	}
}
