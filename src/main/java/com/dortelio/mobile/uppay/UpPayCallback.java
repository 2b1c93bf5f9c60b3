/*
 * Takes a payment transaction number from a Handler message and starts the UnionPay payment plugin
 * through UPPayAssistEx, or asks the user to install the plugin. handleMessage first rejects a
 * null or zero-length msg.obj with an alert. It then calls checkupmp, which checks the installed
 * plugin's signature and version, and calls startPay only when that check returns 1. setJsProxy
 * should be called before an install-dialog button is pressed, because both button listeners use
 * jsProxy directly.
 */
package com.dortelio.mobile.uppay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.unionpay.UPPayAssistEx;
import com.dortelio.mobile.js.JavascriptProxy;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.LOG;

public class UpPayCallback implements Handler.Callback {
	private final CordovaActivity droidGap;

	private JavascriptProxy jsProxy;

	private static final int PLUGIN_NOT_INSTALLED = -1;
	private static final int PLUGIN_NEED_UPGRADE = 2;

	public UpPayCallback(CordovaActivity droidGap) {
		this.droidGap = droidGap;
	}

	@Override
	public boolean handleMessage(Message msg) {
		String tn = "";
		// msg.obj is cast to String, so a non-String payload throws ClassCastException here.
		if (msg.obj == null || ((String) msg.obj).length() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(droidGap);
			builder.setTitle("");
			builder.setMessage("");
			builder.setNegativeButton("", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			// Returning false lets the Handler run its own handleMessage too. Every path in this
			// method returns false.
			return false;
		} else {
			tn = (String) msg.obj;
		}

		// checkupmp returns 1 for a matching plugin, 0 for a wrong signature or version, and -1
		// when the package is not found. Both 0 and -1 lead to the install dialog.
		if (checkupmp() != 1) {
			installPlugin();
		} else {
			String serverMode = "";
			if (jsProxy != null && jsProxy.isProductPhone()) {
				serverMode = "";
			}
			int ret = UPPayAssistEx.startPay(droidGap, null, null, tn, serverMode);
			// startPay can still report that the plugin is missing or outdated, so those two
			// results also show the install dialog.
			if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
				// 需要重新安装控件
				installPlugin();
			}
		}
		return false;
	}

	/**
	 * Returns 1 only when three things hold: the first signature's char string equals the
	 * concatenated pluginValidMd5Char entries, the versionCode is at least 53, and every lookup
	 * succeeds. For example, a matching signature with version 52 gives 0.
	 */
	private int checkupmp() {
		String packageName = "";
		String[] pluginValidMd5Char = { "", "", "",
				"", "", "",
				"", "", "",
				"", "", "",
				"", "", "",
				"", "", "",
				"", "", "",
				"", "", "",
				"", "", "" };
		int ret = 0;
		try {
			// These two lookups discard their results. They matter only because they may throw
			// NameNotFoundException, which is mapped to -1.
			droidGap.getPackageManager().getActivityInfo(droidGap.getComponentName(),
					PackageManager.GET_META_DATA);
			droidGap.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);

			PackageInfo pi = droidGap.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_PERMISSIONS | PackageManager.GET_SIGNATURES);

			// Only the first signature of the package is compared.
			String sign = pi.signatures[0].toCharsString();

			String lowerSign = "";
			for (String e : pluginValidMd5Char) {
				lowerSign += e;
			}

			if (sign != null && sign.equals(lowerSign) && pi.versionCode >= 53)
				ret = 1;
			LOG.i("", pi.versionCode + "");
			LOG.i("", ret + "");

		} catch (PackageManager.NameNotFoundException e) {
			ret = -1;
		}

		return ret;
	}

	/**
	 * Both buttons mark history-back on jsProxy and navigate the activity back. Only the positive
	 * button also starts plugin installation.
	 */
	private void installPlugin() {

		DialogInterface.OnClickListener clickedOk = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				if (dialogInterface instanceof AlertDialog) {
					UPPayAssistEx.installUPPayPlugin(droidGap);
					jsProxy.setHistoryBack(true);
					droidGap.backHistory();
				}
			}
		};

		DialogInterface.OnClickListener clickedCancel = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				if (dialogInterface instanceof AlertDialog) {
					jsProxy.setHistoryBack(true);
					droidGap.backHistory();
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(droidGap);
		builder.setTitle("");
		builder.setMessage("");
		builder.setPositiveButton("", clickedOk);
		builder.setNegativeButton("", clickedCancel);
		builder.create().show();
	}

	public void setJsProxy(JavascriptProxy jsProxy) {
		this.jsProxy = jsProxy;

	}

}
