/*
 * Bitmap helpers: two read an image file's size from its header without decoding pixels, one of
 * them then decoding at a power-of-two subsample; another paints a red dot onto a bitmap copy of a
 * drawable resource.
 */
package com.lanletix.memo.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class BitmapUtil {

    /**
     * Reads only the image size: {width, height}. Both are 0 or -1 when the file cannot be read.
     */
    public static int[] inJustDecodeBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Decodes the file subsampled by a power of two so that it stays at least reqWidth x reqHeight.
     */
    public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Bounds from the first pass set the sample size; the flag is then cleared so the second
        // decode returns pixels.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // Images already within the request decode at full size (1).
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Example: 4000x3000 asked as 1000x750 gives halves 2000x1500; 1 passes (1500>=750,
            // 2000>=1000) so 2, 2 passes (750, 1000) so 4, 4 fails (375), so 4 and a 1000x750
            // decode.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * The icon resId with a red dot in its top-right corner, marking unread messages.
     */
    public static Drawable buildBadgeBitmap(Activity activity, int resId) {
        Drawable icon = ContextCompat.getDrawable(activity, resId);
        int width = icon.getIntrinsicWidth();
        int height = icon.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        // The radius is an eighth of the shorter side and the centre sits one radius in from the
        // top and right, touching both; a 48x48 icon gets radius 6 at (42, 6).
        float radius = Math.min(width, height) / 8f;
        canvas.drawCircle(width - radius, radius, radius, paint);
        return new BitmapDrawable(activity.getResources(), bitmap);
    }
}
