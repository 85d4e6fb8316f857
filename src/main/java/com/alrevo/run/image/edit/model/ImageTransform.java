package com.alrevo.run.image.edit.model;

/** A shift, a scale and a rotation (degrees) that RectFitter computes to bring content into a container. */
public class ImageTransform {

    public float dx;
    public float dy;
    public float scale;
    public float rotate;

    public ImageTransform(float dx, float dy, float scale, float rotate) {
        this.dx = dx;
        this.dy = dy;
        this.scale = scale;
        this.rotate = rotate;
    }
}
