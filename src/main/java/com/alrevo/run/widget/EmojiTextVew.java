/*
 * Shows text in which [name] tags are replaced by emoji images sized to the current font, taken
 * from the application's name and icon tables. setValue splits the input at each "[" and keeps the
 * first piece as plain text. For each later piece, the text up to the first "]" is the candidate
 * name. A match becomes an ImageSpan over the name text, and an unmatched piece is restored with
 * its "[".
 */
package com.alrevo.run.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alrevo.run.base.app.BaseApplication;

public class EmojiTextVew extends TextView {

    private final Context context;

    public EmojiTextVew(Context context) {
        super(context);
        this.context = context;
    }

    public EmojiTextVew(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Returns the displayed text, in which an emoji keeps its name but loses its brackets: after
     * setValue("[a]") with a known name a, this returns "a".
     */
    public String getValue() {
        return getText().toString();
    }

    public void setValue(String value) {
        // Null or empty input returns early and leaves the previous text on screen.
        if (value == null || value.length() == 0) {
            return;
        }
        // The heart character is rewritten to a tag, so the loop below handles it like any other
        // emoji name.
        value = value.replace("❤", "[爱心]");

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        String[] arrays = value.split("\\[");
        for (int i = 0; i < arrays.length; i++) {
            if (i == 0) {
                ssb.append(arrays[0]);
            } else {
                // 按表情名查找对应图片
                String[] names = arrays[i].split("]");
                String[] emojiNames = BaseApplication.Companion.getEmojiNames();
                int[] emojiIcons = BaseApplication.Companion.getEmojiIcons();
                Drawable drawable = null;
                // Scans every name with no early exit, so if a name appears twice the later icon
                // wins.
                for (int j = 0; j < emojiNames.length; j++) {
                    if (names.length > 0 && emojiNames[j].equals(names[0])) {
                        drawable = getResources().getDrawable(emojiIcons[j]);
                    }
                }

                // 不是表情时按原文显示
                if (drawable == null) {
                    ssb.append("[").append(arrays[i]);
                    continue;
                }

                Paint.FontMetrics fm = new Paint.FontMetrics();
                TextPaint paint = getPaint();
                paint.getFontMetrics(fm);

                // The image is a square 0.8 times the font's ascent-to-descent height, aligned to
                // the baseline.
                double d = (fm.descent - fm.ascent) * 0.8;
                float dd = fm.bottom;
                float f = fm.top;
                float df = fm.leading;
                drawable.setBounds(0, 0, (int) d, (int) d);
                ImageSpan imageSpan =
                        new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                ssb.append(names[0]);
                // The span covers just the name characters, which the image replaces on screen.
                ssb.setSpan(imageSpan, ssb.length() - names[0].length(),
                        ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                if (arrays[i].length() > names[0].length() + 1) {
                    ssb.append(arrays[i].substring(names[0].length() + 1));
                }
            }
        }
        setText(ssb);
    }

}
