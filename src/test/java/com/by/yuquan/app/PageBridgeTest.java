/*
 * Each test calls one bridge method on a Page by name with a JSON argument, plays the phone's
 * part, then reads what Page.answer gives back. Where a call starts a screen for a result,
 * answer(int, Intent) hands a result back for that start and answer(Activity) passes on what a
 * finished screen set. The open method builds the started screen from its intent so the test can
 * act inside it. JUnit makes a new instance per test, so page and screen are fresh each time. The
 * EventBus registration and WeChatPay's static answer are set and undone inside the tests that use
 * them.
 */
package com.by.yuquan.app;

import static android.Manifest.permission.*;
import static android.app.Activity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.TextView;

import com.by.yuquan.app.base.zxing.android.CaptureActivity;
import com.by.yuquan.app.myselft.setting.MySettingMainActivity;
import com.by.yuquan.app.wxapi.WXPayEntryActivity;
import com.by.yuquan.app.wxapi.WeChatPay;
import com.by.yuquan.base.SharedPreferencesUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.OutputStream;
import java.util.Arrays;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/** What the page asks of the phone, from the page's call to the page's answer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class PageBridgeTest {

    private final Page page = new Page(Page.launcher());
    /**
     * The shadow records each screen the page starts and can hand a result back to the page as the
     * finished screen would.
     */
    private final ShadowActivity screen = shadowOf(page.activity);
    /**
     * Set by onMessage only while logOut has this test registered on the default EventBus;
     * otherwise it stays null.
     */
    private Message posted;

    @Subscribe
    public void onMessage(Message message) {
        posted = message;
    }

    /** What the page gets when the screen that its call started ends with this result. */
    private Object answer(int resultCode, Intent data) throws Exception {
        // getNextStartedActivityForResult removes that start from the queue, so each call answers
        // one start; receiveResult then reaches the page with that start's request code.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, resultCode, data);
        return page.answer();
    }

    /**
     * Uses the result code and intent that the finished screen passed to setResult.
     */
    private Object answer(Activity finished) throws Exception {
        return answer(shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /**
     * peekNextStartedActivity leaves the start queued, so answer can still match it later; setup
     * takes the screen from create through resume.
     */
    private Activity open(Class<? extends Activity> type) {
        return Robolectric.buildActivity(type, screen.peekNextStartedActivity()).setup().get();
    }

    @Test
    public void logOut() throws Exception {
        // Registered before the call so the Message it posts reaches onMessage. It is unregistered
        // before the asserts, so the bus keeps no hold on this test even if one of them fails.
        EventBus.getDefault().register(this);
        page.call("logOut", "{}");
        EventBus.getDefault().unregister(this);
        assertTrue(page.activity.isFinishing());
        assertEquals(95, posted.what);
    }

    @Test
    public void settingsLogOutAnswersThePage() throws Exception {
        SharedPreferencesUtils.put(page.activity, "TOKEN", "t1");
        page.call("jumpSetting", "{}");
        Activity settings = open(MySettingMainActivity.class);
        settings.findViewById(R.id.logout).performClick();
        // The default equals the stored token, so if logout left the token as it was, this would
        // read "t1"; only a changed value passes.
        assertEquals("", SharedPreferencesUtils.get(settings, "TOKEN", "t1"));
        assertEquals("logout", answer(settings));

        // A settings screen closed without logging out gives the page an empty answer.
        page.call("jumpSetting", "{}");
        assertEquals("", answer(RESULT_CANCELED, null));
    }

    @Test
    public void taobaoAuthorization() throws Exception {
        // Both rounds end with RESULT_OK and the BaiChuanUtils stub never changes TBAUTH, so the
        // answer follows the stored flag alone: 1 gives "fail" and 0 gives "success".
        for (int tbauth : new int[]{1, 0}) {
            // commit writes at once, so the flag is in place when the call reads it.
            page.activity.getSharedPreferences("share_data", 0).edit().putInt("TBAUTH", tbauth).commit();
            page.call("albcAuth", "{\"url\":\"http://localhost/auth\"}");
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("淘宝渠道认证", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
            assertTrue(((TextView) dialog.findViewById(R.id.content)).getText().toString().startsWith("由于淘宝"));
            dialog.findViewById(R.id.submit).performClick();
            // The BaiChuanUtils stub starts the authorization page with request code 5.
            assertEquals(5, screen.peekNextStartedActivityForResult().requestCode);
            assertEquals(tbauth == 0 ? "success" : "fail", answer(RESULT_OK, null));
        }
    }

    @Test
    public void pictureFromTheGallery() throws Exception {
        page.call("getPicture", "{}");
        // A content address with no row behind it gives an empty answer.
        assertEquals("", answer(RESULT_OK, new Intent().setData(Uri.parse("content://media/none"))));
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "picture.jpg");
        // A real row in Robolectric's media store, written through the resolver, so the page can
        // read its bytes back.
        Uri image = page.activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        try (OutputStream out = page.activity.getContentResolver().openOutputStream(image)) {
            out.write(new byte[]{1, 2, 3});
        }
        page.call("getPicture", "{}");
        Intent chosen = new Intent().setData(image);
        // The three bytes 01 02 03 are 24 bits, which base64 splits into 000000 010000 001000
        // 000011, giving A, Q, I, D.
        assertEquals("data:image/jpeg;base64,AQID", answer(RESULT_OK, chosen));
    }

    @Test
    public void photoFromTheCamera() throws Exception {
        // Granting both permissions first keeps the call from asking for them;
        // cancelledDeniedOrWithoutUrl checks the asking instead.
        shadowOf(page.activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, CAMERA);
        shadowOf(page.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // Points the public directories into the shadowed external storage and creates DCIM there
        // before the call runs.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
        page.call("getCamera", "{}");
        // The camera intent carries the address the photo must go to. The test writes there as a
        // camera app would, so the RESULT_OK answer needs no data intent.
        Uri photo = screen.peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.by.yuquan.app.fileProvider", photo.getAuthority());
        try (OutputStream out = page.activity.getContentResolver().openOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        assertEquals("data:image/jpeg;base64,AQID", answer(RESULT_OK, null));
    }

    @Test
    public void scanQrCode() throws Exception {
        shadowOf(page.activity.getApplication()).grantPermissions(CAMERA);
        page.call("FNScanner", "{}");
        Activity capture = open(CaptureActivity.class);
        ZXingScannerView scanner = (ZXingScannerView) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        // Feeds no frame until the scanner view holds more than one child.
        Page.waitFor(() -> scanner.getChildCount() > 1);
        Camera camera = Camera.open();
        Camera.Parameters preview = camera.getParameters();
        preview.setPreviewSize(640, 480);
        camera.setParameters(preview);
        BitMatrix code = new QRCodeWriter().encode("hello page", BarcodeFormat.QR_CODE, 160, 160);
        // A 640 by 480 NV21 frame is 307200 brightness bytes followed by 153600 colour bytes,
        // 460800 in all; the value 255 makes every pixel white.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        for (int i = 0; i < 160 * 160; i++) {
            // Module x = i % 160, y = i / 160 goes dark at row 160 + y, column 240 + x, which
            // centres the code because (640 − 160) / 2 = 240 and (480 − 160) / 2 = 160; for i =
            // 161 this is byte 161 × 640 + 241 = 103281.
            if (code.get(i % 160, i / 160)) frame[(160 + i / 160) * 640 + 240 + i % 160] = 0;
        }
        scanner.onPreviewFrame(frame, camera);
        // The answer is read only after the capture screen is finishing, using the result that
        // screen set.
        Page.waitFor(capture::isFinishing);
        assertEquals("hello page", answer(capture));
    }

    @Test
    public void weChatPayAnswersWhenThePageScreenReturns() throws Exception {
        for (boolean paid : new boolean[]{false, true}) {
            // The WeChatPay stub reports errCode 0 for paid and -2 for not paid to
            // WXPayEntryActivity.
            WeChatPay.setPaidForTest(paid);
            page.call("wxPay", "{\"orderid\":\"1\"}");
            open(WXPayEntryActivity.class);
            // Takes the page's own screen out of the foreground and back, as a return from the pay
            // screen would, before the answer is read.
            page.controller.pause().stop().restart().start().resume();
            // Paid maps to "0"; the stub's -2 maps to "-1".
            assertEquals(paid ? "0" : "-1", page.answer());
        }
        // The stub's answer is static, so it is reset to not paid for the tests that follow.
        WeChatPay.setPaidForTest(false);
    }

    @Test
    public void cancelledDeniedOrWithoutUrl() throws Exception {
        page.call("getPicture", "{}");
        assertEquals("", answer(RESULT_CANCELED, null));
        // A camera capture started directly, with no bridge call, also answers "" when cancelled.
        page.activity.startActivityForResultInf(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), null);
        assertEquals("", answer(RESULT_CANCELED, null));

        page.call("getCamera", "{}");
        // With nothing granted, getCamera asks for storage and camera in this order, and FNScanner
        // asks for the camera alone.
        assertEquals(Arrays.asList(WRITE_EXTERNAL_STORAGE, CAMERA), Arrays.asList(screen.getLastRequestedPermission().requestedPermissions));
        page.call("FNScanner", "{}");
        assertEquals(Arrays.asList(CAMERA), Arrays.asList(screen.getLastRequestedPermission().requestedPermissions));

        // Without a url, confirming the dialog answers "fail" with no result handed back.
        page.call("albcAuth", "{}");
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        assertEquals("fail", page.answer());
    }
}
