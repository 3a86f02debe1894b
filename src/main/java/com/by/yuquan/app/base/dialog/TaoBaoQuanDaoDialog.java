/*
 * Prompt dialog whose two buttons both report to one listener and then close it. The title must be
 * set with setTitle before the dialog is first shown, because onCreate reads the field only once,
 * when it builds the view.
 */
package com.by.yuquan.app.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.by.yuquan.app.R;

/**
 * 淘宝渠道认证提示框：标题、内容、取消与确定
 */
public class TaoBaoQuanDaoDialog extends Dialog implements View.OnClickListener {

    private final String content;
    private final OnCloseListener listener;
    /**
     * Null until setTitle is called, in which case onCreate shows an empty title text.
     */
    private String title;

    public TaoBaoQuanDaoDialog(Context context, int themeResId, String content, OnCloseListener listener) {
        super(context, themeResId);
        this.content = content;
        this.listener = listener;
    }

    /**
     * An overload taking String that returns this, so it can be chained after the constructor.
     */
    public TaoBaoQuanDaoDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_taobao_quandao);
        ((TextView) findViewById(R.id.title)).setText(title);
        ((TextView) findViewById(R.id.content)).setText(content);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // confirm is true only for the submit button, so cancel passes false.
            listener.onClick(this, v.getId() == R.id.submit);
        }
        // The dialog closes after every click, even when no listener was given.
        dismiss();
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }
}
