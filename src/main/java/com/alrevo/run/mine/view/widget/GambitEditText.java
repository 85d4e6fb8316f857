/*
 * An EditText that keeps a fixed prefix at the start of its text. setPrefix stores the prefix and
 * its resolved color. When the field gains focus holding no more text than the prefix length, the
 * prefix is written in, colored if a color is set. onSelectionChanged moves any cursor placed
 * inside the prefix to its end, and dispatchKeyEvent swallows delete presses that would erase it.
 * setPrefix has to be called before the view first gains focus, because onFocusChange reads the
 * prefix length.
 */
package com.alrevo.run.mine.view.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

public class GambitEditText extends EditText implements View.OnFocusChangeListener {
    private String prefix;
    private int prefixColor = 0;

    public GambitEditText(Context context) {
        super(context);
        init();
    }

    public GambitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        /* 关闭全屏输入  **/
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        setOnFocusChangeListener(this);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // Example: with prefix "#" (length 1), a tap at offset 0 moves both ends of the selection
        // to 1, and a selection that starts inside the prefix collapses to a cursor at its end.
        if (selStart < (prefix != null ? prefix.length() : 0)) {
            if (selStart < prefix.length()) {
                selStart = prefix.length();
            }
            // Skipped on empty text, where an offset equal to the prefix length would be out of
            // range.
            if (getText().toString().length() != 0) {
                setSelection(selStart, selStart);
            }
            selEnd = selStart;
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_DEL
                && !isCursorInEditableArea()) {
            // Returning true consumes the delete. A bare cursor right after the prefix counts as
            // outside the editable area, so deleting there is blocked too.
            return !isCursorInEditableArea();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Text is replaced only when it is no longer than the prefix, so typed content
            // survives a refocus.
            if (getText().toString().length() <= prefix.length()) {
                if (prefixColor != 0) {
                    setEdtTxtColor(prefix);
                } else {
                    setText(prefix);
                }
            }
        }
    }

    public void setPrefix(String prefix, int color) {
        // The argument is a color resource id resolved here; a resolved value of 0 makes
        // onFocusChange write the prefix without a color span.
        this.prefixColor = getResources().getColor(color);
        if (TextUtils.isEmpty(prefix))
            prefix = "";
        this.prefix = prefix;
    }

    private void setEdtTxtColor(String prefixStr) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        ForegroundColorSpan redSpan = new ForegroundColorSpan(prefixColor);
        builder.append(prefixStr);
        // With INCLUSIVE_EXCLUSIVE, text inserted at the very start would take the color, while
        // text typed after the prefix would not.
        builder.setSpan(redSpan, 0, prefixStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        setText(builder);
        int length = prefixStr.length();
        // Places the cursor right after the prefix, where typing begins.
        setSelection(length);
    }

    private boolean isCursorInEditableArea() {
        int length = 0;
        if (prefix != null)
            length = prefix.length();

        if (getSelectionStart() == getSelectionEnd()) {
            // Example with prefix length 1: a cursor at 1 returns false, so delete is blocked,
            // while a selection from 1 to 3 returns true, since only typed text would be removed.
            return getSelectionStart() > length;
        } else {
            return getSelectionStart() >= length;
        }
    }
}
