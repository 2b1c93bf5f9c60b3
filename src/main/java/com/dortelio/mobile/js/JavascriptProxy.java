/*
 * Exposes recording, Weibo sharing and UnionPay payment to the page. Each annotated method hands
 * its work to the MediaManager, SinaWeiboPlugin or payment Handler given at construction. On API
 * 17 and later the page cannot call isProductPhone or setHistoryBack, since they lack
 * @JavascriptInterface.
 */
package com.dortelio.mobile.js;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.dortelio.hubei.huanggang.jiaojing.xlweiboapi.SinaWeiboPlugin;
import com.dortelio.mobile.MediaManager;

/** The bridge that the page reaches as jsProxy. */
public class JavascriptProxy {
	private final Context context;
	private final MediaManager mediaManager;
	private final SinaWeiboPlugin sinaWeiboPlugin;
	private final Handler upPayHandler;
	private boolean historyBack = false;

	public JavascriptProxy(Context context, MediaManager mediaManager,
			SinaWeiboPlugin sinaWeiboPlugin, Handler upPayHandler) {
		this.context = context;
		this.mediaManager = mediaManager;
		this.sinaWeiboPlugin = sinaWeiboPlugin;
		this.upPayHandler = upPayHandler;
	}

	/** @return true for a release build, false for a debuggable one */
	public boolean isProductPhone() {
		// A set FLAG_DEBUGGABLE bit makes the AND nonzero, which gives false.
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
	}

	public void setHistoryBack(boolean historyBack) {
		this.historyBack = historyBack;
	}

	@JavascriptInterface
	public String startRecord() {
		return mediaManager.startRecord();
	}

	@JavascriptInterface
	public String stopRecord() {
		return mediaManager.stopRecord();
	}

	@JavascriptInterface
	public String getMicStatus() {
		return mediaManager.getMicStatus();
	}

	/** @param txt "text#picture url#link url" */
	@JavascriptInterface
	public void shareToWeibo(String txt) {
		sinaWeiboPlugin.sendRequest(txt);
	}

	/** @param tn the UnionPay transaction number */
	@JavascriptInterface
	public void pay(String tn) {
		// The page calls in on a WebView background thread. The message, with what 0 and tn as
		// obj, is handled on the handler's looper, which MainActivity makes the main one.
		upPayHandler.sendMessage(upPayHandler.obtainMessage(0, tn));
	}
}
