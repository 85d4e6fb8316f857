package com.alrevo.run.image.core;

/** A text sticker as the text dialog confirms it: the text and the drawable behind it. */
public class TextItem {

    private final String text;
    private final int backgroundRes;

    public TextItem(String text, int backgroundRes) {
        this.text = text;
        this.backgroundRes = backgroundRes;
    }

    public String getText() {
        return text;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public boolean isEmpty() {
        return text == null || text.isEmpty();
    }
}
