/*
 * Caches child views of one root view by id, so repeated lookups skip findViewById; getView is the
 * same lookup under another name.
 */
package com.alrevo.run.widget;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {
    private View view;
    private SparseArray<View> views;

    private ViewHolder(View view) {
        this.view = view;
        views = new SparseArray<>();
    }

    public static ViewHolder create(View view) {
        return new ViewHolder(view);
    }

    public <T extends View> T findView(int id) {
        // A missing id stores null, which reads as a cache miss, so it is searched again on the
        // next call.
        View view = views.get(id);
        if (view == null) {
            view = this.view.findViewById(id);
            views.put(id, view);
        }
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the caller assigns the result.
        return (T) view;
    }

    public <T extends View> T getView(int id) {
        return findView(id);
    }
}
