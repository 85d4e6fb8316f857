package com.alrevo.run.image.geometry;

import android.graphics.RectF;

import com.alrevo.run.image.edit.model.ImageTransform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The fitting rules the editor shows and clips the picture by. */
@RunWith(RobolectricTestRunner.class)
public class RectFitterTest {

    @Test
    public void fitInsideScalesToTheAreaInsideTheMarginsAndCentresThere() {
        RectF rect = new RectF(0, 0, 50, 50);
        RectFitter.fitInsideMargin(new RectF(0, 0, 100, 200), rect, 10);
        assertEquals(new RectF(10, 60, 90, 140), rect);

        // unequal margins move the centre to the middle of the area between them
        rect.set(0, 0, 40, 20);
        RectFitter.fitInside(new RectF(0, 0, 100, 100), rect, 20, 0, 0, 0);
        assertEquals(new RectF(20, 30, 100, 70), rect);

        // margins wider than the container are dropped on that axis only
        rect.set(0, 0, 10, 10);
        RectFitter.fitInside(new RectF(0, 0, 30, 100), rect, 20, 10, 20, 10);
        assertEquals(new RectF(0, 35, 30, 65), rect);

        // an empty rectangle is left as it is
        rect.set(5, 5, 5, 20);
        RectFitter.fitInsideMargin(new RectF(0, 0, 100, 100), rect, 0);
        assertEquals(new RectF(5, 5, 5, 20), rect);
    }

    @Test
    public void coverAndFitTransformsCloseTheGaps() {
        // cover: the larger ratio, so both axes reach the container, then the gap on the right is closed
        ImageTransform cover = RectFitter.computeCoverTransform(new RectF(0, 0, 100, 100), new RectF(0, 0, 50, 80), 50, 50);
        assertEquals(2f, cover.scale, 0f);
        assertEquals(50f, cover.dx, 0f);
        assertEquals(0f, cover.dy, 0f);

        // fit: a smaller picture grows until one axis fits and is centred on the other
        ImageTransform fit = RectFitter.computeFitTransform(new RectF(0, 0, 100, 100), new RectF(0, 0, 50, 25), 0, 0);
        assertEquals(2f, fit.scale, 0f);
        assertEquals(25f, fit.dy, 0f);

        // content that already covers the container needs nothing
        ImageTransform none = RectFitter.computeFitTransform(new RectF(10, 10, 20, 20), new RectF(0, 0, 50, 50), 0, 0);
        assertEquals(1f, none.scale, 0f);
        assertEquals(0f, none.dx + none.dy, 0f);
    }

    @Test
    public void roundUpPowerOfTwo() {
        assertEquals(1, RectFitter.roundUpPowerOfTwo(1));
        assertEquals(8, RectFitter.roundUpPowerOfTwo(5));
        assertEquals(8, RectFitter.roundUpPowerOfTwo(8));
        assertEquals(16, RectFitter.roundUpPowerOfTwo(9));
    }
}
