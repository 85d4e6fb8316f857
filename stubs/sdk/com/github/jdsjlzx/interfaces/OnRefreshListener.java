// Stand-in for LRecyclerView: called when the list is pulled down far enough to refresh.
package com.github.jdsjlzx.interfaces;

public interface OnRefreshListener {
    void onRefresh();
}
