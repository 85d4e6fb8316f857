// Stand-in for GalleryPick: GalleryConfig (obfuscated) and its builder a(): loader, callback, multi-select and
// count, crop (aspect, output size), camera, storage folder, file provider, preselected paths.
package com.yancy.gallerypick.c;

import java.util.ArrayList;
import java.util.List;

public class a {

    com.yancy.gallerypick.d.b_2 imageLoader;
    com.yancy.gallerypick.d.a callback;
    boolean multiSelect;
    int maxSize = 9;
    boolean crop;
    float aspectX = 1f;
    float aspectY = 1f;
    int outputWidth = 500;
    int outputHeight = 500;
    boolean showCamera;
    String filePath = "/Gallery/Pictures";
    String provider;
    List<String> pathList = new ArrayList<>();

    a() {
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private final a config = new a_2();

        public Builder a(com.yancy.gallerypick.d.b_2 imageLoader) {
            config.imageLoader = imageLoader;
            return this;
        }

        public Builder a(com.yancy.gallerypick.d.a callback) {
            config.callback = callback;
            return this;
        }

        public Builder a(boolean multiSelect, int maxSize) {
            config.multiSelect = multiSelect;
            config.maxSize = maxSize;
            return this;
        }

        public Builder b(boolean multiSelect) {
            config.multiSelect = multiSelect;
            return this;
        }

        public Builder a(boolean crop) {
            config.crop = crop;
            return this;
        }

        public Builder a(boolean crop, float aspectX, float aspectY, int outputWidth, int outputHeight) {
            config.crop = crop;
            config.aspectX = aspectX;
            config.aspectY = aspectY;
            config.outputWidth = outputWidth;
            config.outputHeight = outputHeight;
            return this;
        }

        public Builder c(boolean showCamera) {
            config.showCamera = showCamera;
            return this;
        }

        public Builder b(String filePath) {
            config.filePath = filePath;
            return this;
        }

        public Builder a(String provider) {
            config.provider = provider;
            return this;
        }

        public Builder a(List<String> pathList) {
            config.pathList = pathList == null ? new ArrayList<String>() : pathList;
            return this;
        }

        public a_2 a() {
            return (a_2) config;
        }
    }
}
