/*
 * Keeps foldedLines as the collapsed line limit and expanded as the state, and switches TextView's
 * max lines between foldedLines and Integer.MAX_VALUE on each click. Whether folding is worth
 * doing is measured with a StaticLayout at displayWidth, which callers set through setDisplayWidth
 * or initWidth.
 */
package com.alrevo.run.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Text that shows only its first maxLines lines, ending in an ellipsis, when it is longer than
 * that at the display width; a tap shows all of it and the next tap folds it again.
 */
public class ReadMoreTextView extends TextView implements View.OnClickListener {

    private int displayWidth;
    private int foldedLines;
    private boolean foldedLinesSet;
    private boolean expanded;

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // If the superclass constructor has already called the overridden setMaxLines,
        // foldedLinesSet is true and the default of 3 is not applied.
        if (!foldedLinesSet) {
            foldedLines = 3;
        }
        setEllipsize(TextUtils.TruncateAt.END);
        setOnClickListener(this);
    }

    public void setDisplayWidth(int width) {
        this.displayWidth = width;
    }

    public void initWidth(int width) {
        setDisplayWidth(width);
    }

    @Override
    public void setMaxLines(int maxLines) {
        foldedLines = maxLines;
        foldedLinesSet = true;
        // The limit is stored as the folded one but applied only while collapsed, so an expanded
        // view stays fully open.
        super.setMaxLines(expanded ? Integer.MAX_VALUE : maxLines);
    }

    public String getCloseText() {
        return getText().toString();
    }

    public void setCloseText(String text) {
        // New text always starts collapsed.
        expanded = false;
        setText(text);
        super.setMaxLines(foldedLines);
    }

    private boolean isLong() {
        int width = displayWidth - getPaddingLeft() - getPaddingRight();
        // With no display width known, the text counts as long, so a click still toggles.
        if (width <= 0) {
            return true;
        }
        // Lays the text out at the content width with the view's paint and line spacing and
        // compares the line count with the folded limit.
        StaticLayout layout = new StaticLayout(getText(), getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), false);
        return layout.getLineCount() > foldedLines;
    }

    @Override
    public void onClick(View v) {
        // An expanded view always folds back; a collapsed one opens only when its text has more
        // lines than foldedLines.
        if (expanded || isLong()) {
            expanded = !expanded;
            super.setMaxLines(expanded ? Integer.MAX_VALUE : foldedLines);
        }
    }
}
