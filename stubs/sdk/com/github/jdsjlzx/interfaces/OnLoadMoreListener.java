// Stand-in for LRecyclerView: called when the list is scrolled to its end and more can be loaded.
package com.github.jdsjlzx.interfaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
