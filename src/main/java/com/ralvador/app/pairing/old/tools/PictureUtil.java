/*
 * Loads an image file at reduced resolution in two decoding passes. The first reads only the
 * dimensions, an integer sample factor is then picked against a 480x800 target, and the second
 * decodes the pixels with that subsampling.
 */
package com.ralvador.app.pairing.old.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片压缩
 */
public class PictureUtil {

    /**
     * 按 480x800 的目标尺寸缩小采样读入图片，省内存；读不了时返回 null
     */
    public static Bitmap getSmallBitmap(String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating any pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, 480, 800);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // Taking the smaller rounded ratio keeps at least one side near the target. For
            // 3000x4000, the height ratio round(4000/800)=5 and the width ratio round(6.25)=6 give
            // 5, about 600x800. The decoder may still use a lower power of two.
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = Math.min(heightRatio, widthRatio);
        }
        // If both ratios round to 0, as for a 2000x100 image (heightRatio round(100/800)=0), this
        // keeps the factor at 1.
        return Math.max(inSampleSize, 1);
    }
}
