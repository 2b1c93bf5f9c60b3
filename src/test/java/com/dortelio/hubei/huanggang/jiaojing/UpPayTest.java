/*
 * Robolectric tests of payment from the bridge, where the UnionPay stub always reports the plugin
 * as not installed. Setup gives the WebView two history entries. Each test pays, then idles the
 * main looper so the payment handler shows its dialogs, then clicks a button. It then counts
 * goBack calls and started activities.
 */
package com.dortelio.hubei.huanggang.jiaojing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class UpPayTest {
    private MainActivity activity;
    private ShadowWebView webView;

    @Before
    public void startAppOnASecondPage() {
        activity = Robolectric.setupActivity(MainActivity.class);
        webView = shadowOf(MainActivityTest.webView(activity));
        webView.pushEntryToHistory("file:///android_asset/www/index.html");
        // The second entry gives the page something to go back to.
        webView.pushEntryToHistory("file:///android_asset/www/index.html#pay");
    }

    /** Pays from the page and returns the dialogs shown so far, the newest last. */
    private List<Dialog> pay(String tn) {
        MainActivityTest.jsProxy(activity).pay(tn);
        // pay only posts a message; idling runs the main-looper handler that shows the dialog.
        ShadowLooper.idleMainLooper();
        // The list keeps every dialog shown in the test, so later calls also return the earlier
        // ones.
        return ShadowDialog.getShownDialogs();
    }

    private static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void payPromptsToInstallThePluginAndOkRequestsItAndGoesBack() {
        List<Dialog> dialogs = pay("201612160001");
        assertEquals(1, dialogs.size());
        click(dialogs.get(0), AlertDialog.BUTTON_POSITIVE);
        // ACTION_INSTALL_PACKAGE is what the stub's installUPPayPlugin starts.
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(1, webView.getGoBackInvocations());
    }

    @Test
    public void emptyNumberShowsOnlyTheNoticeAndCancelGoesBack() {
        List<Dialog> dialogs = pay("");
        assertEquals(1, dialogs.size());
        click(dialogs.get(0), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialogs.get(0).isShowing());
        assertEquals(0, webView.getGoBackInvocations());

        dialogs = pay("201612160001");
        // Index 1 is this second payment's install prompt; index 0 is the earlier notice.
        click(dialogs.get(1), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, webView.getGoBackInvocations());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
