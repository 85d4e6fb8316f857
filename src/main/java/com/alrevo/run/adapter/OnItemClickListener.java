/*
 * Callback for a tapped row: its adapter position, the bound item and the clicked view.
 */
package com.alrevo.run.adapter;

import android.view.View;

public interface OnItemClickListener<T> {
    public void onItemClick(int position, T data, View view);
}
