/*
 * Tests product choice, the version text, the permission checks in front of the control and album
 * screens, the vertical quick-start guide, the support screen, and its two video screens. Taps go
 * through click(), which idles the main looper and returns the next started intent; open() then
 * builds the expected activity from that intent. Permission requests surface as started intents,
 * and answer() replies to them with one result for every permission asked. Static application
 * state, such as DRONE_TYPE, SAVE_PATH and PlayInfo's fields, is set or cleared inside the tests
 * that read it.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.FEATURE_LOCATION_GPS;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.fh.lib.PlayInfo;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.view.VerticalViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The welcome screen and the screens it opens, used as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Kept so a test can pause, stop and destroy the welcome screen itself.
     */
    private ActivityController<WelcomeActivity> screen;
    private WelcomeActivity welcome;

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(WelcomeActivity.class).setup();
        welcome = screen.get();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** Taps a view and runs what it posted; gives the screen it opened, or null. */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so a second call gives null unless
        // another screen has been started since.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Fails at once when the tap opened a different screen than the one expected.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Answers the system permission dialog that the tap opened, as the user would. */
    private String[] answer(Intent dialog, int result) {
        // The permission request appears as a started intent whose extras list the permissions
        // asked for.
        String[] asked = dialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[asked.length];
        Arrays.fill(results, result);
        // Granting in the shadow application makes later permission checks agree with the results
        // sent back.
        if (result == PERMISSION_GRANTED) {
            shadowOf(welcome.getApplication()).grantPermissions(asked);
        }
        // The reply is delivered as the result of that request intent, and idling then runs
        // whatever the screen does with it.
        shadowOf(welcome).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        shadowOf(Looper.getMainLooper()).idle();
        return asked;
    }

    private SupportActivity support() {
        return open(SupportActivity.class, click(welcome, R.id.support_btn));
    }

    @Test
    public void productChoiceSetsNameImageAndDroneType() {
        TextView name = welcome.findViewById(R.id.product_name_tv);
        ImageView image = welcome.findViewById(R.id.product_iv);
        // Clearing the text, the image and DRONE_TYPE first shows that the choice below sets all
        // three.
        name.setText("");
        image.setImageDrawable(null);
        MyApplication.DRONE_TYPE = -1;
        name.performClick();
        PopupWindow popup = shadowOf(welcome.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Choosing the item closes the popup and applies the product.
        popup.getContentView().findViewById(R.id.product_item).performClick();
        assertFalse(popup.isShowing());
        assertEquals("QC-90 GPS", name.getText().toString());
        assertEquals(R.drawable.img_product_qc_90, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(0, MyApplication.DRONE_TYPE);
    }

    @Test
    public void versionTextAddsDeviceLinesOnceReported() {
        TextView version = welcome.findViewById(R.id.version_tv);
        // With no firmware version reported, only the app version line is shown after 500 ms.
        PlayInfo.firmwareVer = null;
        idleFor(500);
        assertEquals("AppVer:1.0.8", version.getText().toString());
        PlayInfo.deviceId = "D7";
        PlayInfo.firmwareVer = "F2.3";
        try {
            // Within a second, the periodic refresh adds the device and firmware lines.
            idleFor(1000);
            assertEquals("AppVer:1.0.8\nDev:D7\nFirmwareVer:F2.3", version.getText().toString());
            // Left: the refresh stops.
            screen.pause().stop().destroy();
            // Blanking the text and idling another second shows that nothing writes it back once
            // the screen is destroyed.
            version.setText("");
            idleFor(1000);
            assertEquals("", version.getText().toString());
        } finally {
            // The static device fields are cleared even when an assertion fails, so later tests do
            // not inherit them.
            PlayInfo.firmwareVer = null;
            PlayInfo.deviceId = null;
        }
    }

    /** Taps after the fast-click guard's second (it counts real time, like the phone). */
    private Intent clickControl() throws InterruptedException {
        // Only a real sleep moves the guard past its one-second window; idling the looper would
        // not.
        Thread.sleep(1000);
        return click(welcome, R.id.control_btn);
    }

    @Test
    public void controlNeedsGpsAndPermissionsThenOpensControl() throws Exception {
        // Without GPS hardware, the tap opens nothing and shows the not-GPS alert.
        shadowOf(welcome.getPackageManager()).setSystemFeature(FEATURE_LOCATION_GPS, false);
        assertNull(clickControl());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(welcome.getString(R.string.not_gps_alert),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();

        shadowOf(welcome.getPackageManager()).setSystemFeature(FEATURE_LOCATION_GPS, true);
        // Five permissions are asked for in one request. Denying all of them gives the error toast
        // and starts no screen.
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, RECORD_AUDIO,
                ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION}, answer(clickControl(), PERMISSION_DENIED));
        assertEquals(welcome.getString(R.string.error_permissions), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(welcome).getNextStartedActivity());

        // SAVE_PATH is cleared so the assertion shows that granting sets it and creates the
        // directory.
        MyApplication.SAVE_PATH = null;
        answer(clickControl(), PERMISSION_GRANTED);
        assertTrue(new java.io.File(MyApplication.SAVE_PATH).isDirectory());
        assertEquals(ControlActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        // Granted now: a double tap opens the control screen once.
        Thread.sleep(1000);
        // The first tap is not idled, while the second one is. Exactly one control screen is
        // expected from the pair, and no second one.
        welcome.findViewById(R.id.control_btn).performClick();
        assertNotNull(click(welcome, R.id.control_btn));
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void albumNeedsStorageThenOpensOnSaveFolder() {
        // The album asks only for the two storage permissions.
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE},
                answer(click(welcome, R.id.album_btn), PERMISSION_DENIED));
        assertEquals(welcome.getString(R.string.error_permissions), ShadowToast.getTextOfLatestToast());
        // With both granted directly, the next tap skips the request and opens the media screen on
        // SAVE_PATH.
        shadowOf(welcome.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        Intent album = click(welcome, R.id.album_btn);
        assertEquals(MediaActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(MyApplication.SAVE_PATH, album.getStringExtra("MEDIA_PATH"));
    }

    @Test
    public void quickStartPagesVerticallyDownToLastAndBackToFirst() {
        QuickStartActivity guide = open(QuickStartActivity.class, click(welcome, R.id.quick_start_btn));
        VerticalViewPager pager = guide.findViewById(R.id.image_vp);
        ImageView scroll = guide.findViewById(R.id.scroll_btn);
        assertEquals(6, pager.getAdapter().getCount());
        // An upward swipe turns to the next page.
        long t = SystemClock.uptimeMillis();
        // The swipe starts at 90% of the height and moves up 7% of the height every 10 ms, ten
        // times. The release comes 70% above the start, at 20% of the height.
        float x = pager.getWidth() / 2f;
        float y = pager.getHeight() * 0.9f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * pager.getHeight() * 0.07f, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y - pager.getHeight() * 0.7f, 0));
        assertEquals(1, pager.getCurrentItem());
        // The scroll button then turns pages 2 to 5, one page per tap.
        for (int page = 2; page < 6; page++) {
            scroll.performClick();
            assertEquals(page, pager.getCurrentItem());
        }
        // On the last page the button's tag is 1 and it shows the up icon. Its next tap returns to
        // page 0, sets the tag to 0 and shows the down icon.
        assertEquals(1, scroll.getTag());
        assertEquals(R.drawable.ic_scroll_up, shadowOf(scroll.getDrawable()).getCreatedFromResId());
        scroll.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, scroll.getTag());
        assertEquals(R.drawable.ic_scroll_dawn, shadowOf(scroll.getDrawable()).getCreatedFromResId());
        click(guide, R.id.back_btn);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void supportOffersBothVideosAndCloses() {
        SupportActivity support = support();
        Intent video = click(support, R.id.learn_fly_btn);
        assertEquals(LearnFlyVideoPlayActivity.class.getName(), video.getComponent().getClassName());
        // The learn-to-fly screen is given the raw video resource, while the online screen is
        // given the URL string.
        assertEquals(R.raw.learn_fly_video, video.getIntExtra("RAW_RES_ID", 0));
        Intent web = click(support, R.id.online_video_btn);
        assertEquals(WebVideoActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(support.getString(R.string.online_video_url), web.getStringExtra("VIDEO_URL"));
        click(support, R.id.back_btn);
        assertTrue(support.isFinishing());
    }

    @Test
    public void learnToFlyVideoPlaysWithControllerAndCloses() {
        LearnFlyVideoPlayActivity player = open(LearnFlyVideoPlayActivity.class, click(support(), R.id.learn_fly_btn));
        VideoView video = player.findViewById(R.id.play_vv);
        // The video plays from the app package's raw-resource URI, has been started, and has a
        // media controller attached. The controller is read from VideoView's private
        // mMediaController field.
        assertEquals("android.resource://" + player.getPackageName() + "/" + R.raw.learn_fly_video,
                shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertNotNull(ReflectionHelpers.getField(video, "mMediaController"));
        click(player, R.id.back_btn);
        assertTrue(player.isFinishing());
    }

    private static WebResourceRequest request(final String url) {
        // A minimal main-frame GET request with no headers, enough for the page client's URL and
        // error callbacks.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void onlineVideoKeepsToItsAddressAndReloadsAfterError() {
        WebVideoActivity page = open(WebVideoActivity.class, click(support(), R.id.online_video_btn));
        String url = page.getString(R.string.online_video_url);
        String other = "https://www.example.com/elsewhere";
        WebView web = page.findViewById(R.id.web_view);
        View error = page.findViewById(R.id.error_layout);
        View progress = page.findViewById(R.id.progressBar);
        ShadowWebView shadowWeb = shadowOf(web);
        assertEquals(url, shadowWeb.getLastLoadedUrl());
        WebViewClient client = shadowWeb.getWebViewClient();
        // Only the video's own address loads in the view; any other address is overridden.
        assertFalse(client.shouldOverrideUrlLoading(web, request(url)));
        assertTrue(client.shouldOverrideUrlLoading(web, request(other)));
        WebResourceError offline = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "offline"; }
        };
        // An error on another address leaves the error layout hidden. An error on the video's
        // address, followed by the page finishing, shows the error layout and hides the page.
        client.onReceivedError(web, request(other), offline);
        assertEquals(View.GONE, error.getVisibility());
        client.onReceivedError(web, request(url), offline);
        client.onPageFinished(web, url);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        // Tapping the error layout triggers exactly one reload, and the next clean finish brings
        // the page back.
        error.performClick();
        assertEquals(1, shadowWeb.getReloadInvocations());
        client.onPageFinished(web, url);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        WebChromeClient chrome = shadowWeb.getWebChromeClient();
        // The progress bar stays visible up to 80 and hides from 81 on.
        chrome.onProgressChanged(web, 80);
        assertEquals(View.VISIBLE, progress.getVisibility());
        chrome.onProgressChanged(web, 81);
        assertEquals(View.GONE, progress.getVisibility());
    }
}
