/*
 * Robolectric tests of sharing to Weibo from the bridge against the stubbed SDK, which starts a
 * share intent addressed to the client package. installClient makes the client look installed and,
 * optionally, able to take shares. share calls the bridge with a text#picture#link string and
 * returns the intent that was started. The tests cover text, local and linked pictures, failures
 * reported by toast, and a client answer arriving as a new intent.
 */
package com.dortelio.hubei.huanggang.jiaojing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;

import com.sina.weibo.sdk.WeiboSDK;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeiboShareTest {
    /**
     * The link the tests expect when a share's link part is null, unless its picture part is a
     * URL.
     */
    private static final String SHARE_URL = "https://example.com/jiaojing";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ShadowPackageManager packageManager;

    @Before
    public void startApp() {
        // The controller is kept so a test can deliver a new intent to the activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        packageManager = shadowOf(activity.getPackageManager());
    }

    private void installClient(boolean takesShares) throws Exception {
        PackageInfo client = new PackageInfo();
        client.packageName = WeiboSDK.CLIENT_PACKAGE;
        // A package entry alone makes the stub's isWeiboAppInstalled return true.
        packageManager.installPackage(client);
        if (takesShares) {
            ComponentName share = new ComponentName(WeiboSDK.CLIENT_PACKAGE, "ShareActivity");
            packageManager.addActivityIfNotPresent(share);
            // A client activity filtered for ACTION_SHARE makes queryIntentActivities non-empty,
            // so the stub's isWeiboAppSupportAPI returns true.
            packageManager.addIntentFilterForActivity(share, new IntentFilter(WeiboSDK.ACTION_SHARE));
        }
    }

    /** Shares txt from the page and returns what was started, if anything. */
    private Intent share(String txt) {
        MainActivityTest.jsProxy(activity).shareToWeibo(txt);
        // Null when nothing was started; reading it also removes it from the shadow's queue.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static File writeJpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void sharesTextWithTheAppLink() throws Exception {
        installClient(true);
        // The literal word null marks an empty picture or link part. With no picture, the stub
        // adds no image data extra.
        Intent shared = share("hello#null#null");
        assertEquals(WeiboSDK.ACTION_SHARE, shared.getAction());
        assertEquals("hello", shared.getStringExtra(WeiboSDK.EXTRA_TEXT));
        assertEquals(SHARE_URL, shared.getStringExtra(WeiboSDK.EXTRA_ACTION_URL));
        assertFalse(shared.hasExtra(WeiboSDK.EXTRA_IMAGE_DATA));
    }

    @Test
    public void picturesGoWithTheTextAndTheirLink() throws Exception {
        installClient(true);
        writeJpeg(new File(Environment.getExternalStorageDirectory(), "jiaojing/sharePic.jpg"));
        // The picture part localPic is expected to load the file written at jiaojing/sharePic.jpg
        // under external storage.
        Intent local = share("local#localPic#null");
        assertNotNull(local.getByteArrayExtra(WeiboSDK.EXTRA_IMAGE_DATA));
        assertEquals("local", local.getStringExtra(WeiboSDK.EXTRA_TEXT));
        assertEquals(SHARE_URL, local.getStringExtra(WeiboSDK.EXTRA_ACTION_URL));

        String picture = writeJpeg(File.createTempFile("pic", ".jpg")).toURI().toString();
        Intent linked = share("web#" + picture + "#https://example.com/news");
        assertNotNull(linked.getByteArrayExtra(WeiboSDK.EXTRA_IMAGE_DATA));
        assertEquals("https://example.com/news", linked.getStringExtra(WeiboSDK.EXTRA_ACTION_URL));
        // With a picture URL and no link, the picture URL becomes the action URL instead of
        // SHARE_URL.
        assertEquals(picture, share("web#" + picture + "#null").getStringExtra(WeiboSDK.EXTRA_ACTION_URL));
    }

    @Test
    public void malformedOrUnreadablePictureShowsAToast() throws Exception {
        installClient(true);
        // A picture part that does not parse as a URL, and then one naming a missing file, each
        // give one toast.
        share("bad#no url#null");
        assertEquals(1, ShadowToast.shownToastCount());
        share("bad#file:///no/such/picture.jpg#null");
        assertEquals(2, ShadowToast.shownToastCount());
        File corrupt = new File(Environment.getExternalStorageDirectory(), "jiaojing/sharePic.jpg");
        corrupt.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(corrupt)) {
            out.write("not a picture".getBytes("UTF-8"));
        }
        // Robolectric otherwise decodes any bytes into a bitmap; turning that off makes the text
        // file fail to decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        share("bad#localPic#null");
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void missingClientOrOneThatTakesNoSharesShowsAToast() throws Exception {
        assertNull(share("hello#null#null"));
        assertEquals(1, ShadowToast.shownToastCount());
        installClient(false);
        // An installed client with no share activity is treated like a missing one: nothing is
        // started and one more toast appears.
        assertNull(share("hello#null#null"));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void clientAnswerReachesOnResponse() {
        // The intent passes through onNewIntent and the plugin to the stub's responseListener.
        // That needs the errCode extra before it calls onResponse, whose toast shows errMsg.
        controller.newIntent(new Intent().putExtra(WeiboSDK.EXTRA_ERR_CODE, 0)
                .putExtra(WeiboSDK.EXTRA_ERR_MSG, "shared"));
        assertEquals("shared", ShadowToast.getTextOfLatestToast());
    }
}
