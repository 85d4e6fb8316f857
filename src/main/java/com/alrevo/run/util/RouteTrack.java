/*
 * Builds a route from consecutive line segments and derives an animation duration from its total
 * length. Each addSegment call extends one combined Path and also stores a RouteSegment with its
 * own path, length, gradient shader, end point, end color and list index. getTotalLength sums the
 * segment lengths and also updates duration, so it should be called before getDuration if the
 * length-based value is wanted.
 */
package com.alrevo.run.util;

import android.graphics.LinearGradient;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Shader;

import java.util.ArrayList;

public class RouteTrack {
    /**
     * Cap on the computed duration, in the same unit as baseDuration.
     */
    private final long maxDuration = 5000;
    private final long baseDuration = 3000;
    private final int referenceWidth = 1080;
    private long duration=baseDuration;
    private final float referenceDistance=2000;
    private ArrayList<RouteSegment> segments;
    private Path path;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
    public ArrayList<RouteSegment> getSegments() {
        return segments;
    }
    /**
     * Set once in the constructor from a helper call; updateDuration scales the reference distance
     * by it.
     */
    private int screenDensity;
    public RouteTrack(){
        segments=new ArrayList<>();
        screenDensity= com.yancy.gallerypick.e.b_2.a(UiUtils.getAppContext());
    }
    /**
     * Only the first call's src starts the combined path; later calls only draw a line to dst, so
     * the combined path follows the segments as given only when each src equals the previous dst.
     */
    public void addSegment(Point src, Point dst,int srcColor,int dstColor){
        if (path==null){
            path=new Path();
            path.moveTo(src.x, src.y);
            path.lineTo(dst.x, dst.y);
        }
        path.lineTo(dst.x, dst.y);
        Path segmentPath=new Path();
        segmentPath.moveTo(src.x, src.y);
        segmentPath.lineTo(dst.x, dst.y);
        PathMeasure pathMeasure=new PathMeasure(segmentPath, false);
        // The gradient runs from srcColor at src to dstColor at dst, and CLAMP keeps the end
        // colors beyond those points.
        LinearGradient shader=new LinearGradient(src.x, src.y, dst.x, dst.y,  new int[]{srcColor, dstColor}, null, Shader.TileMode.CLAMP);
        RouteSegment segment=new RouteSegment(segmentPath,pathMeasure.getLength(),shader);
        segment.setEndPoint(dst);
        segment.setColor(dstColor);
        segments.add(segment);
        // The index is the segment's position in the list, set after it is added.
        segment.setIndex(segments.size()-1);
    }
    /**
     * Besides returning the summed length, this recomputes duration on each call; with no segments
     * the sum is 0 and duration is unchanged.
     */
    public float getTotalLength(){
        float len=0.0f;
        if (segments!=null){
            int size=segments.size();
            for(int index=0;index<size;index++){
                len+=segments.get(index).getLength();
            }
        }
        updateDuration(len);
        return len;
    }
    /**
     * Duration grows with length only past the reference length, and is capped. With screenDensity
     * 540 the reference length is 540*2000/1080 = 1000; a length of 1500 gives ratio 1.5 and 4500,
     * 2500 gives 7500, capped to 5000. A length of 1000 or less returns early and leaves the
     * current duration as it is, so a value raised earlier is not reset.
     */
    private void updateDuration(float len){
        float devidScreenLength=(screenDensity*referenceDistance)/referenceWidth;
        float lengthRatio=len/devidScreenLength;
        if (lengthRatio<=1){
            return;
        }
        long targetDuration=(long)(lengthRatio*baseDuration);
        if (targetDuration>=maxDuration){
            setDuration(maxDuration);
        }
        else{
            setDuration(targetDuration);
        }
    }
    public Path getPath(){
        return path;
    }
    /**
     * One drawable piece of the route: its own path and measured length, plus the gradient shader,
     * end point and end color set by addSegment.
     */
    public class RouteSegment{
        private Shader shader;
        private Path path;
        private float length;
        private int index;
        private Point endPoint;
        private int color;

        public RouteSegment(Path path, float length, Shader shader) {
            this.path = path;
            this.length = length;
            this.shader = shader;
        }
        public Path getPath() {
            return path;
        }
        public Shader getShader() {
            return shader;
        }
        public float getLength() {
            return length;
        }
        public void setIndex(int index){
            this.index=index;
        }
        public Point getEndPoint() {
            return endPoint;
        }

        public void setEndPoint(Point endPoint) {
            this.endPoint = endPoint;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }
}
