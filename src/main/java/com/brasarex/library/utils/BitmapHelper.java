/*
 * Resizes bitmaps with Bitmap.createScaledBitmap and decodes image files with optional
 * downsampling. Each scale method turns the target and source sizes into a float factor. The
 * fit-width and fit-height methods keep the aspect ratio around one fixed side, scaleToFill uses
 * the smaller factor so the result fits inside the box, and strechToFill scales each axis on its
 * own. decodeFile reads the bounds first, picks a power-of-two sample size, decodes, and falls
 * back to a resource id when decoding yields null.
 */
package com.brasarex.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapHelper {

    public static Bitmap scaleToFitWidth(Bitmap b, int width, boolean isWideBitmap) {
        // For example, a 400x300 bitmap at width 200 gives factor 0.5 and a 200x150 result, with
        // the height truncated by the int cast. The boolean is passed as the filter flag.
        float factor = width / (float) b.getWidth();
        return Bitmap.createScaledBitmap(b, width, (int) (b.getHeight() * factor), isWideBitmap);
    }

    public static Bitmap scaleToFitHeight(Bitmap b, int height, boolean isWideBitmap) {
        float factor = height / (float) b.getHeight();
        return Bitmap.createScaledBitmap(b, (int) (b.getWidth() * factor), height, isWideBitmap);
    }

    public static Bitmap scaleToFill(Bitmap b, int width, int height) {
        float factorH = height / (float) b.getHeight();
        float factorW = width / (float) b.getWidth();
        // The smaller factor keeps both sides within the box. For example, a 400x200 bitmap in a
        // 100x100 box gives factorH 0.5 and factorW 0.25, so 0.25 is used and the result is
        // 100x50.
        float factorToUse = (factorH > factorW) ? factorW : factorH;
        return Bitmap.createScaledBitmap(b, (int) (b.getWidth() * factorToUse), (int) (b.getHeight() * factorToUse),
                false);
    }

    public static Bitmap strechToFill(Bitmap b, int width, int height) {
        float factorH = height / (float) b.getHeight();
        float factorW = width / (float) b.getWidth();
        return Bitmap.createScaledBitmap(b, (int) (b.getWidth() * factorW), (int) (b.getHeight() * factorH), false);
    }

    /**
     * 
     * @param context
     * @param bitmapPath
     * @param reqWidth
     *            can be 0
     * @param reqHeight
     *            can be 0
     * @param resId
     *            can be 0
     * @return Bitmap || null
     */
    public static Bitmap decodeFile(Context context, String bitmapPath, int reqWidth, int reqHeight, int resId) {
        Bitmap bitmap;
        // When both sizes are zero, the file is decoded at full size with no bounds pass.
        if (reqWidth == 0 && reqHeight == 0) {
            bitmap = BitmapFactory.decodeFile(bitmapPath);
            if (bitmap != null) {
                return bitmap;
            }
            if (resId != 0) {
                return BitmapFactory.decodeResource(context.getResources(), resId);
            }
            return null;
        }
        // Decode bitmap with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight in options and
        // allocates no pixels.
        BitmapFactory.decodeFile(bitmapPath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(bitmapPath, options);
        if (bitmap != null) {
            return bitmap;
        }
        // The fallback resource is decoded at full size, without the sample size.
        if (resId != 0) {
            return BitmapFactory.decodeResource(context.getResources(), resId);
        }
        return null;
    }

    /**
     * Example: a 2000x1500 image with a 500x500 request gives halves of 1000x750. Both exceed 500
     * at a sample of 1, so it doubles to 2, and 500 > 500 then fails, so it returns 2 and the
     * decoded size is 1000x750. A requested side of 0 never stops the loop, so the other side
     * alone limits it.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within both requested sizes keeps a sample size of 1.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2
            // and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
