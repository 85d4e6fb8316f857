// Stand-in for hongyang FlowLayout: the adapter that makes the tag views of a TagFlowLayout and holds its selection.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TagAdapter<T> {

    private final List<T> data;
    final Set<Integer> selected = new HashSet<>();
    TagFlowLayout layout;

    public TagAdapter(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    View viewAt(FlowLayout parent, int position) {
        return getView(parent, position, getItem(position));
    }

    public int getCount() {
        return data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public void setSelectedList(int... positions) {
        Set<Integer> set = new HashSet<>();
        for (int p : positions) set.add(p);
        setSelectedList(set);
    }

    public void setSelectedList(Set<Integer> positions) {
        selected.clear();
        if (positions != null) selected.addAll(positions);
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        if (layout != null) layout.rebuild();
    }

    /** Called when the tag at position becomes selected; view is the tag's own view. */
    public void onSelected(int position, View view) {
    }

    /** Called when the tag at position stops being selected. */
    public void unSelected(int position, View view) {
    }
}
