/*
 * Robolectric check that launching MainActivity loads the bundled start page and registers the
 * bridge. The other test classes also use its two helpers to reach the WebView and jsProxy.
 */
package com.dortelio.hubei.huanggang.jiaojing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dortelio.mobile.js.JavascriptProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Cordova's WebView, which Cordova gives the id 100. */
    static WebView webView(MainActivity activity) {
        return activity.findViewById(100);
    }

    /** The bridge that the activity registered for its page. */
    static JavascriptProxy jsProxy(MainActivity activity) {
        // Looked up by the name MainActivity passes to addJavascriptInterface, so the two must
        // match.
        return (JavascriptProxy) shadowOf(webView(activity)).getJavascriptInterface("jsProxy");
    }

    @Test
    public void startLoadsThePageWithTheBridge() {
        // setupActivity runs onCreate, so loadUrl has already been called.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("file:///android_asset/www/index.html",
                shadowOf(webView(activity)).getLastLoadedUrl());
        assertNotNull(jsProxy(activity));
    }
}
