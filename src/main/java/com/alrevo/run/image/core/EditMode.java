package com.alrevo.run.image.core;

/** Tool the editor's canvas is in: none (stickers can be dragged), mosaic strokes, or clipping. */
public enum EditMode {
    NONE, MOSAIC, CLIP
}
