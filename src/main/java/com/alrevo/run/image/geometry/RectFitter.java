/*
 * Geometry helpers that place one RectF inside another and compute the scale and offset that bring
 * content back into a container. centerRect and the fitInside pair change the passed rect in
 * place. The compute methods leave their inputs alone and return an ImageTransform with scale, dx
 * and dy set. Each compute method chooses a scale, maps the content through the shared static
 * Matrix scaled about a pivot, then compares the mapped rect with the container to derive dx and
 * dy. roundUpPowerOfTwo is a separate integer helper.
 */
package com.alrevo.run.image.geometry;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.alrevo.run.image.edit.model.ImageTransform;

public class RectFitter {

    /*在容器中间放置矩形*/
    public static void centerRect(RectF container, RectF rect) {
        // Only rect moves; its size is kept and container is left untouched.
        final float offsetX = container.centerX() - rect.centerX();
        final float offsetY = container.centerY() - rect.centerY();

        rect.offset(offsetX, offsetY);
    }

    /*在容器中适配矩形*/
    public static void fitInsideMargin(RectF container, RectF rectToFit, float contentMargin) {
        fitInside(container, rectToFit, contentMargin, contentMargin, contentMargin, contentMargin);
    }

    public static void fitInside(RectF container, RectF rectToFit, float marginLeft, float marginTop,
                                 float marginRight, float marginBottom) {
        // Empty rects would give zero or infinite scale factors, so in that case the rect is left
        // as is.
        if (container.isEmpty() || rectToFit.isEmpty()) {
            return;
        }

        float horzMargins = marginLeft + marginRight;
        float vertMargins = marginTop + marginBottom;
        // When the margins on an axis add up to more than the container's size on that axis, they
        // are dropped there so the usable size never goes negative.
        if (container.width() < horzMargins) {
            marginLeft = 0f;
            marginRight = 0f;
        }
        if (container.height() < vertMargins) {
            marginTop = 0f;
            marginBottom = 0f;
        }

        float containerWidth = container.width() - marginLeft - marginRight;
        float containerHeight = container.height() - marginTop - marginBottom;

        float scaleXToFit = containerWidth / rectToFit.width();
        float scaleYToFit = containerHeight / rectToFit.height();
        // The smaller factor keeps the aspect ratio and makes the rect fit both ways, and it may
        // enlarge as well as shrink. Example: container 100x200 at the origin, a 50x50 rect and
        // margin 10 give a usable area of 80x180 and a scale of min(1.6, 3.6) = 1.6, so the rect
        // becomes 80x80.
        float scaleToFit = Math.min(scaleXToFit, scaleYToFit);

        rectToFit.set(0f, 0f, rectToFit.width() * scaleToFit, rectToFit.height() * scaleToFit);
        // The offsets center the rect within the area inside the margins. Continuing the example,
        // the centers are (50, 100) and (40, 40), so the final rect is (10, 60, 90, 140).
        float offsetX = (container.centerX() + (marginLeft - marginRight) / 2) - rectToFit.centerX();
        float offsetY = (container.centerY() + (marginTop - marginBottom) / 2) - rectToFit.centerY();

        rectToFit.offset(offsetX, offsetY);
    }

    /*计算适配变换（将内容矩形适配到容器矩形中）*/
    public static ImageTransform computeFitTransform(RectF container, RectF content, float focusX, float focusY) {
        ImageTransform transform = new ImageTransform(0, 0, 1, 0);
        // Content that already covers the container needs no correction.
        if (content.contains(container)) {
            return transform;
        }

        // Scaling up happens only when the content is smaller on both axes, and it uses the
        // smaller ratio so the content fits without overflowing.
        if (content.width() < container.width() && content.height() < container.height()) {
            float scaleXToFit = container.width() / content.width();
            float scaleYToFit = container.height() / content.height();
            transform.scale = Math.min(scaleXToFit, scaleYToFit);
        }

        RectF scaledRect = new RectF();
        // The pivot is the caller's focus point, so the mapped rect and the offsets below reflect
        // where the scale was anchored.
        matrix.setScale(transform.scale, transform.scale, focusX, focusY);
        matrix.mapRect(scaledRect, content);

        // On each axis, content narrower than the container is centered. Wider content is shifted
        // only when an edge leaves a gap, pulling that edge back to the container's edge. Example:
        // container (0,0,100,100), content (10,10,60,40) and focus (35,25) give scale 2, mapped to
        // (-15,-5,85,55), so dx = 15 closes the right gap and dy = 50 - 25 = 25 centers
        // vertically.
        if (scaledRect.width() < container.width()) {
            transform.dx += container.centerX() - scaledRect.centerX();
        } else {
            if (scaledRect.left > container.left) {
                transform.dx += container.left - scaledRect.left;
            } else if (scaledRect.right < container.right) {
                transform.dx += container.right - scaledRect.right;
            }
        }

        if (scaledRect.height() < container.height()) {
            transform.dy += container.centerY() - scaledRect.centerY();
        } else {
            if (scaledRect.top > container.top) {
                transform.dy += container.top - scaledRect.top;
            } else if (scaledRect.bottom < container.bottom) {
                transform.dy += container.bottom - scaledRect.bottom;
            }
        }
        return transform;
    }

    /*计算缩放变换（将内容矩形适配到容器矩形中）*/
    public static ImageTransform computeScaledTransform(RectF container, RectF content, boolean isUp) {
        ImageTransform transform = new ImageTransform(0, 0, 1, 0);
        // With isUp set, the containment shortcut is skipped and the content is always scaled.
        if (content.contains(container) && !isUp) {
            return transform;
        }

        if (isUp || (content.width() < container.width() && content.height() < container.height())) {
            // The scale uses the width ratio alone, so the result matches the container's width;
            // the height may then be shorter or taller than the container.
            transform.scale = container.width() / content.width();
        }

        RectF scaledRect = new RectF();
        // Scaling pivots on the content's own center rather than on a focus point.
        matrix.setScale(transform.scale, transform.scale, content.centerX(), content.centerY());
        matrix.mapRect(scaledRect, content);

        if (scaledRect.width() < container.width()) {
            transform.dx += container.centerX() - scaledRect.centerX();
        } else {
            if (scaledRect.left > container.left) {
                transform.dx += container.left - scaledRect.left;
            } else if (scaledRect.right < container.right) {
                transform.dx += container.right - scaledRect.right;
            }
        }

        if (scaledRect.height() < container.height()) {
            transform.dy += container.centerY() - scaledRect.centerY();
        } else {
            if (scaledRect.top > container.top) {
                transform.dy += container.top - scaledRect.top;
            } else if (scaledRect.bottom < container.bottom) {
                transform.dy += container.bottom - scaledRect.bottom;
            }
        }
        return transform;
    }

    /*计算覆盖变换（将内容矩形适配到容器矩形中）*/
    public static ImageTransform computeCoverTransform(RectF container, RectF content, float focusX, float focusY) {
        ImageTransform transform = new ImageTransform(0, 0, 1, 0);
        if (content.contains(container)) {
            return transform;
        }

        // The larger ratio makes the content at least as large as the container on both axes, and
        // it applies when either axis is short. Example: a 100x100 container and 50x80 content
        // give a scale of max(2, 1.25) = 2.
        if (content.width() < container.width() || content.height() < container.height()) {
            float scaleXToFit = container.width() / content.width();
            float scaleYToFit = container.height() / content.height();
            transform.scale = Math.max(scaleXToFit, scaleYToFit);
        }

        RectF scaledRect = new RectF();
        matrix.setScale(transform.scale, transform.scale, focusX, focusY);
        matrix.mapRect(scaledRect, content);

        // Only edge gaps are closed here; unlike computeFitTransform, there is no centering
        // branch.
        if (scaledRect.left > container.left) {
            transform.dx += container.left - scaledRect.left;
        } else if (scaledRect.right < container.right) {
            transform.dx += container.right - scaledRect.right;
        }

        if (scaledRect.top > container.top) {
            transform.dy += container.top - scaledRect.top;
        } else if (scaledRect.bottom < container.bottom) {
            transform.dy += container.bottom - scaledRect.bottom;
        }

        return transform;
    }

    /*计算当前内容矩形本中心覆盖变换*/
    public static ImageTransform computeCenterCoverTransform(RectF container, RectF content) {
        ImageTransform transform = new ImageTransform(0, 0, 1, 0);
        // Only exact equality skips the work; otherwise the scale is always recomputed.
        if (container.equals(content)) {
            return transform;
        }

        float scaleXToFit = container.width() / content.width();
        float scaleYToFit = container.height() / content.height();
        // The larger ratio can also shrink: a 100x50 container and 200x200 content give max(0.5,
        // 0.25) = 0.5, leaving a 100x100 rect that covers the container.
        transform.scale = Math.max(scaleXToFit, scaleYToFit);

        RectF scaledRect = new RectF();
        matrix.setScale(transform.scale, transform.scale, content.centerX(), content.centerY());
        matrix.mapRect(scaledRect, content);

        // Both axes are centered unconditionally, so the container's center and the scaled
        // content's center end up at the same point.
        transform.dx += container.centerX() - scaledRect.centerX();
        transform.dy += container.centerY() - scaledRect.centerY();
        return transform;
    }

    /**
     * Shared by every compute method. Each call resets it with setScale before mapping, so no
     * scale carries over from an earlier call.
     */
    private static final Matrix matrix = new Matrix();

    /**
     * Halves size repeatedly to find the largest power of two not above it, then doubles once if
     * size was not exactly that power. Example: for 5, remaining goes 5, 2, 1 while value goes 1,
     * 2, 4; 4 differs from 5, so 8 is returned. For 8, value reaches 8 and is returned unchanged.
     */
    public static int roundUpPowerOfTwo(int size) {
        int value = 1;
        int remaining = size;
        while (remaining > 1) {
            value <<= 1;
            remaining >>= 1;
        }

        // At this point, value is the next power of two lower than or equal to size.
        // If value == size then size is already a power of 2.
        // Otherwise value becomes the next power of 2 above size.
        if (value != size) {
            value <<= 1;
        }

        return value;
    }
}
