/*
 * Shows a dialog without a title bar that has minus and plus buttons and a percentage label,
 * starting from the value passed in. Each tap first calls the matching TextSizeImp method, leaving
 * the real size change to the caller. It then moves the dialog's own counter by 10 and redraws the
 * label. The dialog stays open between taps.
 */
package com.veldatra.wan;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.R;

public class NewsFeedTextSizeDialog extends Dialog implements android.view.View.OnClickListener {
    public Activity activity;
    public Dialog dialog;
    public ImageView ivDecrease, ivIncrease;
    private TextSizeImp textSizeImp;
    /**
     * The counter only drives the label and is never read back from the caller.
     */
    private int textSize;
    private TextView tvSize;

    public NewsFeedTextSizeDialog(Activity activity, int textSize, TextSizeImp textSizeImp) {
        super(activity);
        this.activity = activity;
        this.textSizeImp = textSizeImp;
        this.textSize = textSize;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.newsfeed_text_size_dialog);
        ivDecrease = findViewById(R.id.iv_text_decrease);
        ivIncrease = findViewById(R.id.iv_text_increase);
        tvSize = findViewById(R.id.tv_text_size);
        ivDecrease.setOnClickListener(this);
        ivIncrease.setOnClickListener(this);
        setText(textSize);
    }

    private void setText(int textSize) {
        tvSize.setText(textSize + "%");
    }

    /**
     * No bounds are applied here: starting at 100, two decrease taps show 80%, and three increase
     * taps show 130%.
     */
    @Override
    public void onClick(View view) {
        if (view == ivDecrease) {
            textSizeImp.textDecrease();
            textSize = textSize - 10;
            setText(textSize);
        } else if (view == ivIncrease) {
            textSizeImp.textIncrease();
            textSize = textSize + 10;
            setText(textSize);
        }
    }

    public interface TextSizeImp {
        void textIncrease();
        void textDecrease();
    }
}
