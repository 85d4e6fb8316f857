/*
 * Edits are recorded rather than painted. Mosaic strokes are kept as point lists and stickers as
 * centred bitmaps, both in picture pixels, alongside a live crop and turn count and the last
 * committed pair. render bakes them onto a copy of the picture (mosaic, then stickers, then crop
 * and rotate), so one path serves both the cached preview, which uses the live clip, and
 * saveBitmap, which uses the committed clip. Mutators that change what is shown call refresh,
 * which drops the cached preview so the next draw or touch renders it again. layoutPreview also
 * builds the matrix that onTouchEvent uses to store touches in picture coordinates. setImageBitmap
 * must come first, because the other edits read image without a check.
 */
package com.alrevo.run.image.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alrevo.run.image.core.EditMode;
import com.alrevo.run.image.core.TextItem;
import com.alrevo.run.image.geometry.RectFitter;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's canvas: holds the picture, the mosaic strokes, the text and chartlet stickers and
 * the clip (a crop rectangle and quarter turns), shows the edited picture fitted in the view and
 * renders it at full size for saving. Strokes and stickers are kept in picture coordinates.
 */
public class IMGView extends View {

    private static final float MARGIN_DP = 16f;
    /**
     * This is the brush radius on screen. The drawn stroke is twice this wide, and the stored
     * radius is this value divided by viewScale.
     */
    private static final float BRUSH_DP = 15f;

    private Bitmap image;
    private EditMode mode = EditMode.NONE;
    private int mosaicType = 0;
    /**
     * Strokes are applied in list order, so a later stroke averages pixels an earlier one has
     * already blocked.
     */
    private final List<Stroke> strokes = new ArrayList<>();
    /**
     * Stickers are drawn in list order, so the last is on top; onTouchEvent hit-tests from the end
     * for that reason.
     */
    private final List<Sticker> stickers = new ArrayList<>();

    /**
     * crop and turns are the clip being edited and shown. The committed pair is what saveBitmap
     * uses and what cancelClip restores.
     */
    private final RectF crop = new RectF();
    private int turns;
    private final RectF committedCrop = new RectF();
    private int committedTurns;

    /**
     * This is the cached render with the live clip. null means it is stale, and layoutPreview
     * rebuilds it on demand.
     */
    private Bitmap preview;
    private final RectF dest = new RectF();
    private final Matrix toView = new Matrix();
    private final Matrix toImage = new Matrix();
    private float viewScale = 1f;

    /**
     * This is the stroke between down and up. drawingPath mirrors it in view coordinates so it can
     * be shown before it is rendered into the picture.
     */
    private Stroke drawing;
    private final Path drawingPath = new Path();
    private Sticker dragged;
    private float lastX, lastY;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IMGView(Context context) {
        this(context, null);
    }

    public IMGView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setColor(0x80808080);
        strokePaint.setStrokeWidth(2 * dp(BRUSH_DP));
    }

    public void setImageBitmap(Bitmap bitmap) {
        image = bitmap;
        strokes.clear();
        stickers.clear();
        crop.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        committedCrop.set(crop);
        turns = committedTurns = 0;
        refresh();
    }

    public void setMode(EditMode mode) {
        this.mode = mode;
    }

    /** 0: small mosaic blocks, 1: large ones; used by the strokes drawn from now on. */
    public void setMosaicType(int type) {
        mosaicType = type;
    }

    public void undoMosaic() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            refresh();
        }
    }

    /** Adds the text on its background as a sticker in the middle of the picture. */
    public void addText(TextItem item) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // Text size is a twelfth of the picture's shorter side, but at least 12 px. A 1200x900
        // picture gets 75 px text and 25 px padding.
        paint.setTextSize(Math.max(12f, Math.min(image.getWidth(), image.getHeight()) / 12f));
        Paint.FontMetrics fm = paint.getFontMetrics();
        int pad = (int) (paint.getTextSize() / 3);
        int w = (int) Math.ceil(paint.measureText(item.getText())) + 2 * pad;
        int h = (int) Math.ceil(fm.descent - fm.ascent) + 2 * pad;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bg = getResources().getDrawable(item.getBackgroundRes());
        bg.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        bg.draw(canvas);
        // The ascent is negative, so a baseline at pad minus ascent puts the top of the glyphs
        // exactly pad down.
        canvas.drawText(item.getText(), pad, pad - fm.ascent, paint);
        stickers.add(new Sticker(bitmap, image.getWidth() / 2f, image.getHeight() / 2f, 1f));
        refresh();
    }

    /** Adds a chartlet a third of the picture's shorter side wide, in the middle of the picture. */
    public void addSticker(Bitmap bitmap) {
        // Example: a 900 px shorter side and a 600 px wide chartlet give scale 0.5, which draws it
        // 300 px wide.
        float scale = Math.min(image.getWidth(), image.getHeight()) / 3f / bitmap.getWidth();
        stickers.add(new Sticker(bitmap, image.getWidth() / 2f, image.getHeight() / 2f, scale));
        refresh();
    }

    /** Crops to the largest centred rectangle of the given width to height ratio. */
    public void setClipRatio(float width, float height) {
        // The crop lies in picture space before the turn, so after an odd number of quarter turns
        // the ratio is swapped. A 3:4 request after one turn is fitted as 4:3 and shows as 3:4.
        RectF ratio = turns % 2 == 0 ? new RectF(0, 0, width, height) : new RectF(0, 0, height, width);
        crop.set(0, 0, image.getWidth(), image.getHeight());
        // The fit starts from a copy of the full picture rectangle, discarding any earlier crop.
        // ratio, as resized by the fitter, becomes the crop.
        RectFitter.fitInsideMargin(new RectF(crop), ratio, 0f);
        crop.set(ratio);
        refresh();
    }

    public void rotateClip() {
        turns = (turns + 1) % 4;
        refresh();
    }

    public void resetClip() {
        crop.set(0, 0, image.getWidth(), image.getHeight());
        turns = 0;
        refresh();
    }

    /**
     * There is no refresh here because the preview already shows crop and turns; only the commit
     * changes.
     */
    public void doClip() {
        committedCrop.set(crop);
        committedTurns = turns;
        mode = EditMode.NONE;
    }

    public void cancelClip() {
        crop.set(committedCrop);
        turns = committedTurns;
        mode = EditMode.NONE;
        refresh();
    }

    /** The edited picture at the picture's own resolution, clipped as last confirmed. */
    public Bitmap saveBitmap() {
        return render(committedCrop, committedTurns);
    }

    /**
     * Example: a 1000x800 picture with clip (100, 0, 700, 800) and one turn copies the 600x800
     * region and rotates it to 800x600.
     */
    private Bitmap render(RectF clip, int quarterTurns) {
        Bitmap base = image.copy(Bitmap.Config.ARGB_8888, true);
        // Mosaic is applied before stickers, so stickers are never pixelated. Both are in
        // uncropped picture space, so a clip change never moves them.
        if (!strokes.isEmpty()) applyMosaic(base);
        if (!stickers.isEmpty()) {
            Canvas canvas = new Canvas(base);
            Matrix m = new Matrix();
            for (Sticker s : stickers) {
                m.setScale(s.scale, s.scale);
                m.postTranslate(s.cx - s.bitmap.getWidth() * s.scale / 2, s.cy - s.bitmap.getHeight() * s.scale / 2);
                canvas.drawBitmap(s.bitmap, m, bitmapPaint);
            }
        }
        int left = Math.round(clip.left), top = Math.round(clip.top);
        // Rounded edges can reach past the bitmap; clamping keeps the region inside it for
        // createBitmap.
        int width = Math.min(base.getWidth() - left, Math.round(clip.width()));
        int height = Math.min(base.getHeight() - top, Math.round(clip.height()));
        // With no clip and no turn, the mutable copy is returned as is.
        if (quarterTurns == 0 && width == base.getWidth() && height == base.getHeight()) return base;
        Matrix rotate = new Matrix();
        rotate.setRotate(90 * quarterTurns);
        return Bitmap.createBitmap(base, left, top, width, height, rotate, true);
    }

    /** Fills every mosaic cell a stroke touched with the cell's average colour. */
    private void applyMosaic(Bitmap base) {
        int w = base.getWidth(), h = base.getHeight();
        int[] px = new int[w * h];
        base.getPixels(px, 0, w, 0, 0, w, h);
        for (Stroke stroke : strokes) {
            // The cell is a fortieth of the shorter side, at least 4 px, and doubled for type 1.
            // An 800 px side gives 20 px or 40 px cells.
            int cell = Math.max(4, Math.round(Math.min(w, h) / 40f)) * (stroke.type == 0 ? 1 : 2);
            int cols = (w + cell - 1) / cell, rows = (h + cell - 1) / cell;
            boolean[] hit = new boolean[cols * rows];
            float r = stroke.radius;
            // Samples are spaced half a radius apart, and each marks a square of radius r.
            // Neighbouring squares therefore overlap and leave no gap along the stroke.
            float step = Math.max(1f, r / 2);
            for (int i = 0; i < stroke.points.size(); i += 2) {
                float x1 = stroke.points.get(i), y1 = stroke.points.get(i + 1);
                float x0 = i == 0 ? x1 : stroke.points.get(i - 2), y0 = i == 0 ? y1 : stroke.points.get(i - 1);
                // Example: a 30 px segment with radius 10 gives step 5 and n = 6, so 7 samples
                // including both ends. The first point joins only itself.
                int n = (int) Math.ceil(Math.hypot(x1 - x0, y1 - y0) / step);
                for (int k = 0; k <= n; k++) {
                    float x = n == 0 ? x1 : x0 + (x1 - x0) * k / n, y = n == 0 ? y1 : y0 + (y1 - y0) * k / n;
                    int c0 = Math.max(0, (int) ((x - r) / cell)), c1 = Math.min(cols - 1, (int) ((x + r) / cell));
                    int r0 = Math.max(0, (int) ((y - r) / cell)), r1 = Math.min(rows - 1, (int) ((y + r) / cell));
                    for (int row = r0; row <= r1; row++)
                        for (int col = c0; col <= c1; col++) hit[row * cols + col] = true;
                }
            }
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {
                    if (!hit[row * cols + col]) continue;
                    // Edge cells are cut short at the border, but each still holds at least one
                    // pixel, so count is never zero.
                    int xe = Math.min(w, (col + 1) * cell), ye = Math.min(h, (row + 1) * cell);
                    long a = 0, rd = 0, g = 0, b = 0, count = 0;
                    for (int y = row * cell; y < ye; y++)
                        for (int x = col * cell; x < xe; x++) {
                            int c = px[y * w + x];
                            // Alpha uses the unsigned shift so it stays between 0 and 255.
                            a += c >>> 24; rd += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                            count++;
                        }
                    int avg = Color.argb((int) (a / count), (int) (rd / count), (int) (g / count), (int) (b / count));
                    for (int y = row * cell; y < ye; y++)
                        for (int x = col * cell; x < xe; x++) px[y * w + x] = avg;
                }
            }
        }
        base.setPixels(px, 0, w, 0, 0, w, h);
    }

    private void refresh() {
        preview = null;
        invalidate();
    }

    /** Works out where the shown picture sits in the view and the way back to picture coordinates. */
    private boolean layoutPreview() {
        // This returns false until there is a picture and a laid-out view; callers then draw
        // nothing and ignore touches.
        if (image == null || getWidth() == 0 || getHeight() == 0) return false;
        if (preview == null) preview = render(crop, turns);
        dest.set(0, 0, preview.getWidth(), preview.getHeight());
        RectFitter.fitInsideMargin(new RectF(0, 0, getWidth(), getHeight()), dest, dp(MARGIN_DP));
        // Example: an 800 px wide preview shown 400 px wide gives 0.5, so a brush radius becomes
        // twice as many picture pixels.
        float scale = viewScale = dest.width() / preview.getWidth();
        // picture -> clipped and turned output -> view
        Matrix out = new Matrix();
        out.setTranslate(-crop.left, -crop.top);
        // Rotating about the origin pushes the crop into negative coordinates. Mapping its bounds
        // the same way gives the shift back to 0, 0. With one turn, a 600x800 crop's bounds become
        // (-800, 0, 0, 600), so its top-left ends at (800, 0), the output's top-right, as in
        // render.
        out.postRotate(90 * turns);
        RectF bounds = new RectF(0, 0, crop.width(), crop.height());
        Matrix turn = new Matrix();
        turn.setRotate(90 * turns);
        turn.mapRect(bounds);
        out.postTranslate(-bounds.left, -bounds.top);
        out.postScale(scale, scale);
        out.postTranslate(dest.left, dest.top);
        toView.set(out);
        // A matrix that can't be inverted returns false, and the caller skips the frame or touch.
        return toView.invert(toImage);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!layoutPreview()) return;
        canvas.drawBitmap(preview, null, dest, bitmapPaint);
        if (drawing != null) canvas.drawPath(drawingPath, strokePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clip mode leaves touches unhandled. Other touches are mapped into picture coordinates,
        // so strokes and drags stay put through later clips and zooms.
        if (mode == EditMode.CLIP || !layoutPreview()) return false;
        float[] p = {event.getX(), event.getY()};
        toImage.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mode == EditMode.MOSAIC) {
                    drawing = new Stroke(mosaicType, dp(BRUSH_DP) / viewScale);
                    drawing.points.add(p[0]);
                    drawing.points.add(p[1]);
                    drawingPath.reset();
                    drawingPath.moveTo(event.getX(), event.getY());
                    return true;
                }
                dragged = null;
                // The search runs from the top sticker down. A touch on an empty spot returns
                // false, so the gesture isn't kept.
                for (int i = stickers.size() - 1; i >= 0 && dragged == null; i--)
                    if (stickers.get(i).contains(p[0], p[1])) dragged = stickers.get(i);
                lastX = p[0];
                lastY = p[1];
                return dragged != null;
            case MotionEvent.ACTION_MOVE:
                if (drawing != null) {
                    drawing.points.add(p[0]);
                    drawing.points.add(p[1]);
                    // Only the path is redrawn here; the full re-render waits for the lift.
                    drawingPath.lineTo(event.getX(), event.getY());
                    invalidate();
                } else if (dragged != null) {
                    dragged.cx += p[0] - lastX;
                    dragged.cy += p[1] - lastY;
                    lastX = p[0];
                    lastY = p[1];
                    // Each drag step re-renders the preview, because stickers are baked into it.
                    refresh();
                }
                return true;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture keeps its stroke, the same as a lift.
            case MotionEvent.ACTION_CANCEL:
                if (drawing != null) {
                    strokes.add(drawing);
                    drawing = null;
                    refresh();
                }
                dragged = null;
                return true;
        }
        return false;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private static class Stroke {
        final int type;
        final float radius;
        /**
         * Points are stored as flat x, y pairs in picture pixels, always added two at a time.
         */
        final List<Float> points = new ArrayList<>();

        Stroke(int type, float radius) {
            this.type = type;
            this.radius = radius;
        }
    }

    private static class Sticker {
        final Bitmap bitmap;
        float cx, cy;
        final float scale;

        Sticker(Bitmap bitmap, float cx, float cy, float scale) {
            this.bitmap = bitmap;
            this.cx = cx;
            this.cy = cy;
            this.scale = scale;
        }

        /**
         * Hit-tests against the scaled bitmap's box around its centre.
         */
        boolean contains(float x, float y) {
            return Math.abs(x - cx) <= bitmap.getWidth() * scale / 2 && Math.abs(y - cy) <= bitmap.getHeight() * scale / 2;
        }
    }
}
