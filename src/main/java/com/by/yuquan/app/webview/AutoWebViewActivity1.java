/*
 * Hosts a WebView page and exposes native features to its JavaScript: picking an image, taking a
 * photo, scanning a QR code, opening settings, Taobao authorization and logout. Each bridge method
 * stores the page's CompletionHandler in a field and starts another activity with a request code.
 * onActivityResult then switches on that code and completes the stored handler with a string, such
 * as a base64 JPEG data URI for images. onRestart reports a WeChat pay outcome taken from a static
 * code. When an application-wide flag is set, onCreate requests a location-based ad and shows it
 * in a dialog.
 */
package com.by.yuquan.app.webview;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.by.yuquan.app.AppApplication;
import com.by.yuquan.app.R;
import com.by.yuquan.app.base.ActivityInterface;
import com.by.yuquan.app.base.CallBackIntent;
import com.by.yuquan.app.base.baichuan.BaiChuanUtils;
import com.by.yuquan.app.base.dialog.TaoBaoQuanDaoDialog;
import com.by.yuquan.app.base.dialog.WxmDialog;
import com.by.yuquan.base.ToastUtils;
import com.by.yuquan.app.base.zxing.android.CaptureActivity;
import com.by.yuquan.app.myselft.setting.MySettingMainActivity;
import com.by.yuquan.app.service.ConfigService;
import com.by.yuquan.app.webview.base.JsApi;
import com.by.yuquan.app.webview.base.WebViewBaseObject1;
import com.by.yuquan.app.webview.base1.BaseWebViewActivity1;
import com.by.yuquan.app.webview.base1.CompletionHandler;
import com.by.yuquan.app.webview.base1.OnReturnValue;
import com.by.yuquan.app.wxapi.WXPayEntryActivity;
import com.by.yuquan.base.AppUtils;
import com.by.yuquan.base.ImageBase64;
import com.by.yuquan.base.SharedPreferencesUtils;
import com.by.yuquan.base.liftful.OnLoadListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoWebViewActivity1 extends BaseWebViewActivity1 implements ActivityInterface {

    /**
     * Spacer sized to the status bar height in onCreate. It is hidden when setIsFullScreen(true)
     * is called.
     */
    public LinearLayout topbar_layout;
    /**
     * Shared by jumpSetting, getPicture and getCamera. Each call overwrites it, so only the latest
     * request's handler receives the result from request code 107, REQ_CHOOSE or
     * REQUEST_TAKE_CODE.
     */
    private CompletionHandler<String> completeHandler;
    /**
     * Set by albcAuth and completed when request code 5 comes back.
     */
    private CompletionHandler<String> albc_handler;
    /**
     * Set by FNScanner only when camera permission is already granted.
     */
    private CompletionHandler<String> scan_handler;
    /**
     * Stored by startActivityForResultInf.
     */
    public CallBackIntent mCallBackIntent;
    /**
     * Extra key under which the scanner activity returns the decoded text.
     */
    private static final String DECODED_CONTENT_KEY = "codedContent";
    private static final int REQUEST_CODE_SCAN = 1;// 扫一扫回调
    /**
     * Set only by takeCameraPhoto. The REQUEST_TAKE_CODE branch requires it to be non-null before
     * reading mTakePhotoFile.
     */
    private File mFileFromCamera;
    /**
     * Before Android N this is the same file as mFileFromCamera; from N on it is a separate temp
     * file. Either way, it is the file that gets base64-encoded.
     */
    private File mTakePhotoFile;//拍摄图片后的图片
    /**
     * Also used by takePic and startActivityForResultInf, so their results are all handled by the
     * photo branch of onActivityResult.
     */
    private final int REQUEST_TAKE_CODE = 51;// 打开相机的requestCode;
    /**
     * Shares the value 50 with REQUEST_PERMISSION_STORAGE. Permission results arrive through a
     * different callback, so the two do not collide.
     */
    private final int REQ_CHOOSE = 50;
    /**
     * Main-looper handler, so the ad callback builds its dialog on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = findViewById(R.id.webView);
        // The page can call window.java_obj.getSource(html), which only logs the HTML.
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "java_obj");
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        topbar_layout = findViewById(R.id.topbar_layout);
        int statusBarHeight = getStatusBarHeight();
        // A zero height leaves the spacer untouched.
        if (statusBarHeight != 0) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            topbar_layout.setLayoutParams(layoutParams);
            topbar_layout.setVisibility(View.VISIBLE);
        }
        /*
         * 首次进入时请求用户广告
         * */

        try {
            // The flag is cleared before the location check, so the ad is attempted at most once
            // while it stays false, even when the location is incomplete.
            if (AppApplication.FIRST_AD) {
                AppApplication.FIRST_AD = false;
                String city = String.valueOf(SharedPreferencesUtils.get(this, "city", ""));
                String province = String.valueOf(SharedPreferencesUtils.get(this, "province", ""));
                String district = String.valueOf(SharedPreferencesUtils.get(this, "district", ""));
                // All three location values must be non-empty. getUserAd also does nothing without
                // a login token.
                if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(province) && !TextUtils.isEmpty(district)) {
                    //请求广告
                    ConfigService.getInstance(this).getUserAd(province, city, district, new OnLoadListener<HashMap>() {

                        @Override
                        public void success(final HashMap result) {
                            // Posted to the main looper so the dialog is shown on the UI thread,
                            // whichever thread delivers success.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    String code = String.valueOf(result.get("code"));
                                    // String.valueOf turns a missing code into "null", so only an
                                    // explicit "0" shows the ad.
                                    if ("0".equals(code)) {
                                        HashMap data = (HashMap) result.get("data");
                                        String img_url = String.valueOf(data.get("img_url"));
                                        if (!TextUtils.isEmpty(img_url)) {

                                            new WxmDialog(AutoWebViewActivity1.this, R.style.common_dialog, img_url).show();
                                        }

                                    }
                                }
                            });
                        }

                        @Override
                        public void fail(HashMap result) {

                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public WebViewBaseObject1 getObject1() {
        // Each call returns a new bridge object. getObject does the same.
        return new MyWebViewBaseObject(this);

    }

    @Override
    public JsApi getObject2() {
        return new JsApi(this);
    }

    @Override
    public WebViewBaseObject1 getObject() {
        return new MyWebViewBaseObject(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes each result to the handler that the matching bridge call stored.
        switch (requestCode) {
            case REQUEST_CODE_SCAN:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String codedContent = data.getStringExtra(DECODED_CONTENT_KEY);
                    if (scan_handler != null)
                        scan_handler.complete(codedContent);
                }
                break;
            case 5:
                // Success here depends on the TBAUTH preference, not on resultCode. A stored 0
                // means success; the default of 1 means fail.
                int state = (int) SharedPreferencesUtils.get(this, "TBAUTH", 1);
                if (state == 0)
                    albc_handler.complete("success");
                else
                    albc_handler.complete("fail");
                break;
            case 107:
                // The settings screen signals a result with code 108 and a "result" extra. Any
                // other code completes with an empty string.
                if (resultCode == 108) {
                    String res = data.getStringExtra("result");
                    completeHandler.complete(res);
                } else {
                    completeHandler.complete("");
                }
                break;
            case REQ_CHOOSE:
                // Starts empty, so a cancel, null data or null data string completes the page with
                // "". Any exception also completes with "".
                String res = "";
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null) {
                            String dataPath = data.getDataString();

                            if (dataPath != null) {
                                Uri originalUri = Uri.parse(dataPath);
                                /*只传一张图片*/

                                String path = getRealPathFromURI(originalUri);
                                String base64 = ImageBase64.fileToBase64(new File(path));
                                res = "data:image/jpeg;base64," + base64;
                            }
                        }
                    }
                    completeHandler.complete(res);
                } catch (Exception e) {
                    e.printStackTrace();
                    completeHandler.complete("");
                }
                break;

            case REQUEST_TAKE_CODE:
                // Remains "" on cancel, or when takeCameraPhoto never ran and mFileFromCamera is
                // still null.
                String back = "";
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        if (mFileFromCamera != null) {
                            // 把文件插入到系统图库
                            Uri uri = Uri.fromFile(mTakePhotoFile);
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                            // The media-scanner broadcast makes the new photo appear in the system
                            // gallery before it is encoded.
                            sendBroadcast(intent);// 这个广播会刷新图库
                            //base64图片
                            back = "data:image/jpeg;base64," + ImageBase64.getImageStr(mTakePhotoFile.getAbsolutePath());
                        }
                    }
                    completeHandler.complete(back);
                } catch (Exception e) {
                    e.printStackTrace();
                    completeHandler.complete("");
                }
                break;
        }
    }

    @Override
    protected void onRestart() {
        // WXPayEntryActivity.ERR_CODE is -10 when there is no pending outcome. A value of 0
        // reports "0" and any other value reports "-1". Resetting it to -10 afterwards stops the
        // same outcome from being reported on a later restart.
        super.onRestart();
        //在微信支付完成之后需要改变页面状态
        if (mBaseObject.payCallBack != null) {
            if (WXPayEntryActivity.ERR_CODE != -10) {
                if (WXPayEntryActivity.ERR_CODE == 0)
                    mBaseObject.payCallBack.complete("0");
                else
                    mBaseObject.payCallBack.complete("-1");
                WXPayEntryActivity.ERR_CODE = -10;
            }
        }


    }

    @Override
    public int initInflater() {

        return R.layout.basewebviewactivity_layout1;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void success() {
        try {
            // For every anchor except those whose href is empty, "null", "javascript:;" or
            // "javascript:", a click navigates to the raw href attribute.
            webView.loadUrl("javascript:" +
                    "var href=document.getElementsByTagName('a');" +
                    "for(var i=0;i<href.length;i++){\n " +
                    "if(href[i].href=='' || href[i].href=='null' || href[i].href=='javascript:;' || href[i].href=='javascript:'){continue;}" +
                    "href[i].onclick=function(){" +
                    "window.location.href=this.getAttribute(\"href\");}" +
                    "};");

            // injection_js is extra script inherited from the base class. It runs only when
            // non-empty.
            if (!TextUtils.isEmpty(injection_js)) {
                webView.loadUrl("javascript:" + injection_js);
            }
            // Tells the page it runs on Android. The return value is ignored, and exceptions are
            // swallowed so that the version call in the next block still runs.
            webView.callHandler("deviceType", new Object[]{"android"}, new OnReturnValue<Integer>() {
                @Override
                public void onValue(Integer retValue) {

                }
            });

        } catch (Exception e) {

        }
        try {
            webView.callHandler("getVersion", new Object[]{AppUtils.getVerName(this)}, new OnReturnValue<Integer>() {
                @Override
                public void onValue(Integer retValue) {

                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public void setIsFullScreen(boolean isFullScreen) {

        // Only hides the spacer; passing false never makes it visible again.
        if (isFullScreen) {
            topbar_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void startActivityForResultInf(Intent intent, CallBackIntent callBackIntent) {
        // The caller's intent is started under REQUEST_TAKE_CODE, so its result is handled as a
        // camera photo.
        mCallBackIntent = callBackIntent;
        startActivityForResult(intent, REQUEST_TAKE_CODE);
    }

    /*从相册选择*/
    private void selectImage() {
        // Before KitKat the generic content picker is used; later versions pick from external
        // images through a chooser. Both report under REQ_CHOOSE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQ_CHOOSE);
        } else {

            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(
                    Intent.createChooser(intent, null),
                    REQ_CHOOSE);

        }
    }

    /**
     * 拍照提交
     */
    public void takePic() {
        try {
            // Requires mounted external storage; otherwise a toast is shown and nothing starts.
            // Every call writes the same Pictures/temp.jpg.
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                ToastUtils.showCenter(this, "请确认已经插入SD卡");
                return;
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File pic = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "temp.jpg");
            Uri uri = Uri.fromFile(pic);
            // From Android N, file URIs cannot be handed to other apps, so a FileProvider content
            // URI under the package-name-plus-".fileProvider" authority is used instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //  FileProvider 是一个特殊的内容提供者，使用了和内容提供器类似的机制来对数据进行保护
                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", pic);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_TAKE_CODE);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * 拍摄照片
     */
    public void takeCameraPhoto() {
        //检测设备的是否有相机
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            String path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM).getAbsolutePath();//更目录
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The nanoTime-based name gives each capture a distinct file in the DCIM directory.
            mFileFromCamera = new File(path, System.nanoTime() + ".jpg");// 照片
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                //android 7.0 以下直接使用文件Uri
                mTakePhotoFile = mFileFromCamera;
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTakePhotoFile));
                startActivityForResult(cameraIntent, REQUEST_TAKE_CODE);

            } else {
                //android 7.0 及以上通过FileProvider打开照相机
                try {
                    // The temp file sits in DCIM with a "Zp"+nanoTime prefix. If creation fails
                    // with IOException, the camera is not started and the handler is not
                    // completed.
                    mTakePhotoFile = File.createTempFile("Zp" + System.nanoTime(), ".jpg",
                            new File(path));
                    // FileProvider 是一个特殊的内容提供者，使用了和内容提供器类似的机制来对数据进行保护
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", mTakePhotoFile));
                    //给定URI临时读写权限` Intent.FLAG_GRANT_READ_URI_PERMISSION`和写权限`Intent.FLAG_GRANT_WRITE_URI_PERMISSION`
                    cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    //启动相机。
                    startActivityForResult(cameraIntent, REQUEST_TAKE_CODE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            ToastUtils.showCenter(this, "设备无摄像头");
        }
    }


    /**
     * Registered as "java_obj" in onCreate.
     */
    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void getSource(String html) {
            Log.d("html=", html);
        }
    }


    class MyWebViewBaseObject extends WebViewBaseObject1 {

        /**
         * Created on the first albcAuth call and reused afterwards.
         */
        private TaoBaoQuanDaoDialog taoBaoQuanDaoDialog;
        String oauth_url = "";
        /**
         * Overwritten by each albcAuth call and read when the dialog is clicked, so a reused
         * dialog acts on the newest params.
         */
        Object oauth_param;

        public MyWebViewBaseObject(Context context) {
            super(context);
        }

        @Override
        @JavascriptInterface
        public void logOut(Object params) {
            try {
                // The activity finishes first, then EventBus message 95 is posted for other
                // subscribers.
                AutoWebViewActivity1.this.finish();
                Message msg = new Message();
                msg.what = 95;
                //发送推送
                EventBus.getDefault().post(msg);

            } catch (Exception e) {

                e.printStackTrace();
            }

        }

        @JavascriptInterface
        public void jumpSetting(Object params, CompletionHandler<String> completeHandler1) {
            // The settings screen starts with fromXd=true under code 107, and its reply is handled
            // by the 107 case.
            completeHandler = completeHandler1;
            try {
                Intent intent = new Intent(AutoWebViewActivity1.this, MySettingMainActivity.class);
                intent.putExtra("fromXd", true);
                AutoWebViewActivity1.this.startActivityForResult(intent, 107);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void albcAuth(Object params, CompletionHandler<String> completeHandler1) {
            albc_handler = completeHandler1;
            oauth_param = params;
            if (taoBaoQuanDaoDialog == null) {
                /*由于淘宝需要对渠道加强精细化管理，邀请您进行淘宝身份认证操作，届时没有进行身份认证得，将可能无法分享推广淘宝商品功能，请您提前认证。*/
                taoBaoQuanDaoDialog = new TaoBaoQuanDaoDialog(AutoWebViewActivity1.this, R.style.dialog, "由于淘宝需要对渠道加强精细化管理，邀请您进行淘宝身份认证操作，届时没有进行身份认证得，将可能无法分享推广淘宝商品功能，请您提前认证。", new TaoBaoQuanDaoDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        // The url is read from params as a JSONObject. If it is empty, albcAuth
                        // fails whether the user confirmed or not. On confirm with a url, BaiChuan
                        // authorization starts; on cancel with a url, nothing completes the
                        // handler here.
                        oauth_url = "";
                        try {
                            JSONObject param = (JSONObject) oauth_param;
                            oauth_url = param.getString("url");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (TextUtils.isEmpty(oauth_url)) {
                            albc_handler.complete("fail");
                            return;
                        }
                        if (confirm) {
                            BaiChuanUtils.getInstance(AutoWebViewActivity1.this).auth(oauth_url);
                        }
                    }
                }).setTitle("淘宝渠道认证");

            }
            // Skips show when the reused dialog is already open.
            if (!taoBaoQuanDaoDialog.isShowing())
                taoBaoQuanDaoDialog.show();


        }

        final public int REQUEST_PERMISSION_STORAGE = 50;

        /**
         * Both permissions are requested together, and getCamera requires both to be granted.
         */
        private String[] PERMISSIONS_STORAGE = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};

        @JavascriptInterface
        public void getPicture(Object params, CompletionHandler<String> completeHandler1) {
            // No permission check is made before opening the picker.
            completeHandler = completeHandler1;
            selectImage();
        }

        @JavascriptInterface
        public void getCamera(Object params, CompletionHandler<String> completeHandler1) {
            completeHandler = completeHandler1;

            try {
                // With both permissions granted, the camera starts. Otherwise permissions are
                // requested, this call ends without starting the camera, and the handler stays
                // stored.
                int permission_write = ActivityCompat.checkSelfPermission(AutoWebViewActivity1.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int permission_camera = ActivityCompat.checkSelfPermission(AutoWebViewActivity1.this, Manifest.permission.CAMERA);
                if (permission_write == PackageManager.PERMISSION_GRANTED && permission_camera == PackageManager.PERMISSION_GRANTED) {
                    takeCameraPhoto();
                } else {
                    // We don't have permission so prompt the user
                    ActivityCompat.requestPermissions(
                            AutoWebViewActivity1.this,
                            PERMISSIONS_STORAGE,
                            REQUEST_PERMISSION_STORAGE
                    );
                }

            } catch (Exception e) {

            }
        }

        /**
         * 二维码
         *
         * @param params
         * @param completeHandler1
         */
        @JavascriptInterface
        public void FNScanner(Object params, CompletionHandler<String> completeHandler1) {

            // Without camera permission, permission is requested with code 1 and scan_handler is
            // left unchanged.
            if (ContextCompat.checkSelfPermission(AutoWebViewActivity1.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(AutoWebViewActivity1.this, new String[]{Manifest.permission.CAMERA}, 1);
            } else {
                scan_handler = completeHandler1;
                Intent intent = new Intent(AutoWebViewActivity1.this, CaptureActivity.class);
                AutoWebViewActivity1.this.startActivityForResult(intent, REQUEST_CODE_SCAN);
            }
        }

    }

    public String getRealPathFromURI(Uri contentUri) {
        // Returns null when the query yields no rows. Otherwise it returns the first row's DATA
        // column, which is the file path.
        String result = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            result = cursor.getString(column_index);
        }
        cursor.close();
        return result;
    }

}
