/*
 * Full-screen camera scanner that hands the decoded text back to its caller as soon as one code is
 * read.
 */
package com.by.yuquan.app.base.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * 扫一扫：识别相机画面中的二维码，以 codedContent 返回其内容
 */
public class CaptureActivity extends Activity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScannerView = new ZXingScannerView(this);
        setContentView(mScannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler and camera are set on every resume and the camera is stopped on pause, so
        // the camera is held only while this screen is in front.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        // The first decoded result ends the activity, so no further results are handled.
        setResult(RESULT_OK, new Intent().putExtra("codedContent", result.getText()));
        finish();
    }
}
