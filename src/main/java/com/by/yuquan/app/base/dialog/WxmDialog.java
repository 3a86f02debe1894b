/*
 * Dialog that loads its single image in the background. onCreate wires the close button, then
 * starts a thread that opens the URL, decodes the stream into a bitmap and posts it to the
 * ImageView on the UI thread. Until that post runs, the image view keeps what the layout gives it.
 */
package com.by.yuquan.app.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.by.yuquan.app.R;

import java.io.InputStream;
import java.net.URL;

/**
 * 用户广告框：显示从图片地址取得的图片，可关闭
 */
public class WxmDialog extends Dialog {

    private final String imgUrl;

    public WxmDialog(Context context, int themeResId, String imgUrl) {
        super(context, themeResId);
        this.imgUrl = imgUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wxm);
        final ImageView img = findViewById(R.id.img);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The download runs off the main thread because Android forbids network I/O there; file:
        // URLs are read the same way.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(imgUrl).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // View.post queues the update on the UI thread, the only thread allowed to
                    // touch views.
                    img.post(new Runnable() {
                        @Override
                        public void run() {
                            img.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // Any failure, such as a bad URL or a read error, is only printed, and the
                    // dialog stays open without a picture.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
