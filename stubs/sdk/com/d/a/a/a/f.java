// Stand-in for the QR-code builder: f.a_2(ctx) / f.a(ctx) start a builder (c = margin in modules, a(int) =
// colour, a(String) = content, a(Bitmap) = centre logo, o() = build); f.a() encodes the content with ZXing
// and returns the QR-code Bitmap (null when there is no content).
package com.d.a.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * The builder's settings are copied once into an immutable f, and a() encodes a 600-pixel square.
 * Error correction is H when a logo is set and M otherwise. A WriterException gives null. The logo
 * is scaled into a centred square one fifth of the width, over modules drawn in the chosen colour
 * on white.
 */
public class f {

    private static final int SIZE = 600;

    private final int margin;
    private final int color;
    private final String content;
    private final Bitmap logo;

    private f(a builder) {
        margin = builder.margin;
        color = builder.color;
        content = builder.content;
        logo = builder.logo;
    }

    public Bitmap a() {
        if (content == null || content.isEmpty()) return null;
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, margin);
        hints.put(EncodeHintType.ERROR_CORRECTION, logo != null ? ErrorCorrectionLevel.H : ErrorCorrectionLevel.M);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
        } catch (WriterException e) {
            return null;
        }
        int width = matrix.getWidth(), height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? color : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            int side = width / 5;
            int left = (width - side) / 2, top = (height - side) / 2;
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + side, top + side), null);
        }
        return bitmap;
    }

    public static class a {
        int margin = 1;
        int color = Color.BLACK;
        String content;
        Bitmap logo;

        public a(Context context) {
        }

        public a c(int margin) {
            this.margin = margin;
            return this;
        }

        public a a(int color) {
            this.color = color;
            return this;
        }

        public a a(String content) {
            this.content = content;
            return this;
        }

        public a a(Bitmap logo) {
            this.logo = logo;
            return this;
        }

        public f o() {
            return new f(this);
        }
    }

    /** The second spelling of the builder (see f.a). */
    public static class a_2 extends a {
        public a_2(Context context) {
            super(context);
        }
    }
}
