// Stand-in for hongyang FlowLayout: the code's obfuscated name of TagAdapter (a(...) = getView, a(int...) = setSelectedList).
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

public abstract class b_2<T> extends TagAdapter<T> {

    public b_2(List<T> data) {
        super(data);
    }

    public abstract View a(a_2 parent, int position, T t);

    @Override
    public View getView(FlowLayout parent, int position, T t) {
        return a((a_2) parent, position, t);
    }

    public void a(int... positions) {
        setSelectedList(positions);
    }
}
