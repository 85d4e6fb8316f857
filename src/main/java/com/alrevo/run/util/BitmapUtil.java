/*
 * Static Android bitmap helpers that shrink images by pixel size or by JPEG quality.
 * compressToSize measures a bitmap through bitmapToBytes and resizes it with scaleBitmap until its
 * PNG size fits. loadSampledBitmap decodes a file with a sample factor and then passes it through
 * compressQuality. compressQuality and bitmapToBytes with true recycle the bitmap they are given,
 * so callers must not draw it afterwards.
 */
package com.alrevo.run.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class BitmapUtil {
    public static Bitmap compressToSize(Bitmap bitmap, int lengthOfKB) {
        return compressToSize(bitmap, (double) lengthOfKB);
    }

    /**
     * Size is the PNG byte count integer-divided by 1024 before widening, so 2047 bytes counts as
     * 1 KB. Each pass divides both sides by sqrt(size/target) so the area shrinks by that ratio:
     * 400 KB aimed at 100 KB gives scale 4, and 1000x800 becomes 500x400. PNG size is not strictly
     * proportional to area, so the loop measures again.
     */
    public static Bitmap compressToSize(Bitmap bitmap, double lengthOfKB) {
        if (bitmap == null) {
            return null;
        }

        if (bitmap.isRecycled()) {
            return null;
        }

        double sizeOfKB = bitmapToBytes(bitmap, false).length / 1024;
        while (sizeOfKB > lengthOfKB) {
            double scale = sizeOfKB / lengthOfKB;
            bitmap = scaleBitmap(bitmap, bitmap.getWidth() / Math.sqrt(scale), bitmap.getHeight() / Math.sqrt(scale));
            sizeOfKB = bitmapToBytes(bitmap, false).length / 1024;
        }

        return bitmap;
    }

    /**
     * The two doubles are target width and height in pixels, not factors; they are turned into
     * ratios of the current size. A null, recycled or non-positive input returns null.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, double scaleWidth, double scaleHeight) {
        if (bitmap == null) {
            return null;
        }

        if (bitmap.isRecycled()) {
            return null;
        }

        if ((scaleWidth <= 0) || (scaleHeight <= 0)) {
            return null;
        }

        float originWidth = bitmap.getWidth();
        float originHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) scaleWidth / originWidth, (float) scaleHeight / originHeight);

        return Bitmap.createBitmap(bitmap, 0, 0, (int) originWidth, (int) originHeight, matrix, true);
    }

    public static byte[] bitmapToBytes(Bitmap bitmap, boolean isRecycled) {
        if (bitmap == null) {
            return null;
        }

        if (bitmap.isRecycled()) {
            return null;
        }

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect here. The bytes are fully
        // written to the stream before the optional recycle, so recycling does not affect the
        // result.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (isRecycled) {
            bitmap.recycle();
        }

        byte[] bytes = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
        }

        return bytes;
    }

    /**
     * Encodes to JPEG and lowers quality while the output exceeds 1024 KB. The first loop pass
     * encodes again at 100, then 90, 80 and so on. The returned bitmap is decoded from the final
     * bytes, and the input is recycled.
     */
    public static Bitmap compressQuality(Bitmap bitmap) {
        int quality = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        // 循环判断如果压缩后图片是否大于1M,大于继续压缩
        while (baos.toByteArray().length / 1024 > 1024) {
            baos.reset();// 重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 降低压缩率
            quality -= 10;// 每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap newBitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片

        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }

        return newBitmap;
    }

    public static Bitmap loadSampledBitmap(String filename, float maxW, float maxH) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // The first decode reads only outWidth and outHeight and allocates no pixels.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, opt);

        int sample = 1;
        int w = opt.outWidth;
        int h = opt.outHeight;
        // A square image is sampled against maxH. A 4000x3000 image with maxW 1080 gives sample 3,
        // because the quotient is truncated.
        if (w > h && w > maxW) {
            sample = (int) (opt.outWidth / maxW);
        } else if (w <= h && h > maxH) {
            sample = (int) (opt.outHeight / maxH);
        }
        // Keeps inSampleSize at least 1 if the quotient comes out zero or negative.
        opt.inSampleSize = sample <= 0 ? 1 : sample;
        opt.inJustDecodeBounds = false;

        // The second decode applies the sample size, and compressQuality then caps JPEG size and
        // recycles this intermediate bitmap.
        return compressQuality(BitmapFactory.decodeFile(filename, opt));
    }

    public static Bitmap loadSampledBitmap(String filename, int maxW, int maxH) {
        return loadSampledBitmap(filename, (float) maxW, (float) maxH);
    }
}
