// Stand-in for hongyang FlowLayout: a FlowLayout showing an adapter's tags; a tap toggles the tag's selection
// (up to the layout's "max_select" attribute, -1 = any number) and then calls the listeners.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    private TagAdapter<?> adapter;
    private OnTagClickListener onTagClickListener;
    private OnSelectListener onSelectListener;
    private int maxSelect;

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxSelect = attrs == null ? -1
                : attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "max_select", -1);
    }

    public void setAdapter(TagAdapter<?> adapter) {
        if (this.adapter != null) this.adapter.layout = null;
        this.adapter = adapter;
        if (adapter != null) adapter.layout = this;
        rebuild();
    }

    public TagAdapter<?> getAdapter() {
        return adapter;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    public void setMaxSelectCount(int count) {
        maxSelect = count;
    }

    /**
     * The selection is kept only in the adapter and is not saved with the view's instance state,
     * unlike the library's TagFlowLayout, which restores it.
     */
    public Set<Integer> getSelectedList() {
        return adapter == null ? new HashSet<Integer>() : new HashSet<Integer>(adapter.selected);
    }

    void rebuild() {
        removeAllViews();
        if (adapter == null) return;
        adapter.selected.retainAll(positions(adapter.getCount()));
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = adapter.viewAt(this, i);
            final TagView tagView = new TagView(getContext());
            tag.setDuplicateParentStateEnabled(true);
            tagView.addView(tag);
            addView(tagView);
            if (adapter.selected.contains(i)) {
                tagView.setChecked(true);
                adapter.onSelected(i, tag);
            }
            final int position = i;
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagTapped(tagView, position);
                }
            });
        }
    }

    private static Set<Integer> positions(int count) {
        Set<Integer> set = new HashSet<>();
        for (int i = 0; i < count; i++) set.add(i);
        return set;
    }

    private void onTagTapped(TagView tagView, int position) {
        if (maxSelect != 0) {
            Set<Integer> selected = adapter.selected;
            if (tagView.isChecked()) {
                setTagChecked(position, false);
            } else if (maxSelect == 1 && selected.size() == 1) {
                setTagChecked(selected.iterator().next(), false);
                setTagChecked(position, true);
            } else if (maxSelect < 0 || selected.size() < maxSelect) {
                setTagChecked(position, true);
            }
            if (onSelectListener != null) onSelectListener.onSelected(getSelectedList());
        }
        if (onTagClickListener != null) onTagClickListener.onTagClick(tagView, position, this);
    }

    private void setTagChecked(int position, boolean checked) {
        TagView tagView = (TagView) getChildAt(position);
        tagView.setChecked(checked);
        if (checked) {
            adapter.selected.add(position);
            adapter.onSelected(position, tagView.getChildAt(0));
        } else {
            adapter.selected.remove(position);
            adapter.unSelected(position, tagView.getChildAt(0));
        }
    }
}
