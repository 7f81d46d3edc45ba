/*
 * Runs a slider puzzle check: background and slice images are built from CodeInfo strings, the
 * slice is scaled by the same factor as the displayed background and placed at codeInfo.y. Moving
 * the seek bar slides the slice horizontally; releasing it converts the slice position back to
 * original image pixels, reports it through the callback and closes the dialog.
 */
package com.ralvador.app.pairing.newest.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.bean.CodeInfo;
import com.ralvador.app.pairing.old.tools.BitmapUtil;
import com.ralvador.app.pairing.old.tools.Callback;
import com.ralvador.app.pairing.old.view.captcha.TextSeekbar;
import com.garleria.base.utils.DisplayUtil;

public class CodeVerifyDialog extends Dialog {

    @BindView(R.id.img_bg)
    ImageView imgBg;
    @BindView(R.id.img_slice)
    ImageView imgSlice;
    @BindView(R.id.la_captcha)
    RelativeLayout laCaptcha;
    @BindView(R.id.seekbar)
    TextSeekbar seekbar;
    /**
     * Displayed background width divided by its bitmap width; it stays 0 until the posted layout
     * step runs.
     */
    private float scale;
    private CodeInfo codeInfo;
    private Callback<Integer> callback;

    public CodeVerifyDialog(Context context, CodeInfo codeInfo) {
        super(context, R.style.CustomStyle);
        this.codeInfo = codeInfo;
    }

    public void setCallback(Callback<Integer> callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_code_verify);
        ButterKnife.bind(this);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = DisplayUtil.getScreenWidth(getContext());
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
        setCanceledOnTouchOutside(true);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        Bitmap bg = BitmapUtil.stringToBitmap(codeInfo.bgImg, options);
        Bitmap slice = BitmapUtil.stringToBitmap(codeInfo.sliceImg, options);
        imgBg.setImageBitmap(bg);
        // Posted so it runs after layout, when imgBg has a real width; measuring earlier would
        // give 0 and a zero scale.
        imgBg.post(new Runnable() {
            @Override
            public void run() {
                scale = resizeBitmap(imgBg, bg);
                buildBitmap(imgSlice, slice, scale);
                // codeInfo.y is in original image pixels, so it is scaled into view pixels.
                imgSlice.setY(codeInfo.y * scale);
            }
        });
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress linearly onto the free track: with progress 50, container width
                // 600 and slice width 100, x is 0.5 × 500 = 250.
                int i = (int) ((progress / 100f) * (laCaptcha.getWidth() - imgSlice.getWidth()));
                imgSlice.setX(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (callback != null) {
                    // Turns view pixels back into image pixels, rounded to nearest: x 250 with
                    // scale 0.75 gives 333.33 + 0.5, truncated to 333.
                    int result = (int) (imgSlice.getX() / scale + 0.5F);
                    callback.callback(result);
                }
                // Dismisses after every release, with or without a callback, so each dialog allows
                // one attempt.
                dismiss();
            }
        });
    }


    /**
     * Scales the slice by the background's factor so both line up; with scale 0.5 an 80×80 slice
     * becomes 40×40.
     */
    private void buildBitmap(ImageView imageView, Bitmap bitmap, float scale) {

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scale, scale);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        imageView.setImageBitmap(resizedBitmap);
    }

    /**
     * Computes the factor only and changes nothing: a 720-pixel-wide view showing a 360-pixel
     * bitmap gives 2.0.
     */
    private float resizeBitmap(ImageView imageView, Bitmap bitmap) {
        int w = bitmap.getWidth();
        return (float) imageView.getWidth() / w;
    }

    @OnClick(R.id.ic_img_close)
    public void onClick() {
        dismiss();
    }


}
