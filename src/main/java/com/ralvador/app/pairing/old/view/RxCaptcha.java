/*
 * Draws a code string into a bitmap of the configured size and sets it on an ImageView. The
 * builder methods only store settings, and nothing is drawn until into() calls makeBitmap.
 * makeBitmap uses the set code or, when none was set, a fresh random one. Each character gets an
 * equal-width cell, a random dark colour and a random bold flag, and then lineNumber random lines
 * are drawn over the text.
 */
package com.ralvador.app.pairing.old.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

import java.util.Random;

/**
 * 图形验证码：把验证码文字画成一张带干扰线的图片放进 ImageView。
 * Usage: RxCaptcha.build().backColor(..).codeLength(..).fontSize(..).lineNumber(..).size(w, h)
 * .type(TYPE.CHARS).setCode(code).into(imageView). Without setCode a random code of codeLength
 * characters of the given type is drawn.
 */
public class RxCaptcha {

    public enum TYPE {
        /** 数字与字母混合 */
        CHARS
    }

    /**
     * Random codes draw each character uniformly from this set.
     */
    private static final String CHARS = "0123456789abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ";

    /**
     * A single Random per builder supplies the characters, colours, bold flags, vertical jitter
     * and line endpoints.
     */
    private final Random random = new Random();
    private int backColor = Color.WHITE;
    private int codeLength = 4;
    private int fontSize = 60;
    private int lineNumber = 2;
    private int width = 200;
    private int height = 70;
    private TYPE type = TYPE.CHARS;
    private String code;

    private RxCaptcha() {
    }

    public static RxCaptcha build() {
        return new RxCaptcha();
    }

    public RxCaptcha backColor(int backColor) {
        this.backColor = backColor;
        return this;
    }

    public RxCaptcha codeLength(int codeLength) {
        this.codeLength = codeLength;
        return this;
    }

    public RxCaptcha fontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public RxCaptcha lineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
        return this;
    }

    public RxCaptcha size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public RxCaptcha type(TYPE type) {
        this.type = type;
        return this;
    }

    public RxCaptcha setCode(String code) {
        this.code = code;
        return this;
    }

    /** 生成验证码图片并显示 */
    public void into(ImageView imageView) {
        imageView.setImageBitmap(makeBitmap());
    }

    private String makeCode() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < codeLength; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    private Bitmap makeBitmap() {
        // Any set code, even an empty one, is drawn as given; only null makes a random code.
        // Without setCode, each into() call draws a new random code.
        String text = code != null ? code : makeCode();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backColor);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fontSize);
        // 每个字符占一格，随机颜色、轻微上下浮动
        float cell = text.isEmpty() ? width : (float) width / text.length();
        for (int i = 0; i < text.length(); i++) {
            paint.setColor(randomColor());
            paint.setFakeBoldText(random.nextBoolean());
            float x = i * cell + (cell - paint.measureText(text, i, i + 1)) / 2;
            // The baseline sits a third of the font size below the centre, plus jitter between
            // -height/8 and +height/8. Example: height 70 and font 60 give 35 + 20 + nextInt(18) -
            // 8.75, so the baseline falls between 46.25 and 63.25.
            float y = height / 2f + fontSize / 3f + (random.nextInt(height / 4 + 1) - height / 8f);
            canvas.drawText(text, i, i + 1, x, y, paint);
        }
        // 干扰线
        paint.setStrokeWidth(2);
        for (int i = 0; i < lineNumber; i++) {
            paint.setColor(randomColor());
            // Line endpoints can fall anywhere in the bitmap, so lines may cross the characters.
            canvas.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width), random.nextInt(height), paint);
        }
        return bitmap;
    }

    private int randomColor() {
        // Dark enough to read on a light background.
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }
}
