/*
 * Declares a FrameLayout subclass that holds an empty-state text view, a reload listener and a
 * LoadState enum. The enum's codes are EMPTY 1, ERROR 2 and SUCCESS 3, so a state's code is not
 * its declaration order.
 */
package com.alrevo.run.widget;

import android.widget.FrameLayout;
import android.widget.TextView;

public class StateLayout extends FrameLayout {
    private TextView emptyText;//加载为空时显示的文字
    private OnReloadDataListener reloadListener;

    public enum LoadState {
        SUCCESS(3),
        EMPTY(1),
        ERROR(2);
        public int state;
        LoadState(int state) {
            this. state = state;
        }
        public int getState() {
            return state;
        }
    }

    public void setEmpty(String msg) {
        emptyText.setText(msg);
    }

    public void setOnReloadDataListener(OnReloadDataListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    protected StateLayout() {
        super(null);
    }

    public interface OnReloadDataListener {
    }
}
