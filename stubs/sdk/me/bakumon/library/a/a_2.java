// Stand-in for the bakumon view library: its base list adapter (obfuscated), a BaseAdapter over the list `a`
// whose subclasses make each item's view in a(position), inflating layouts with b(layoutRes).
package me.bakumon.library.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class a_2<T> extends BaseAdapter {

    protected final Context c;
    protected List<T> a;

    public a_2(Context context, List<T> list) {
        c = context;
        a = list == null ? new ArrayList<T>() : list;
    }

    public abstract View a(int position);

    protected View b(int layoutRes) {
        return LayoutInflater.from(c).inflate(layoutRes, null);
    }

    @Override
    public int getCount() {
        return a.size();
    }

    @Override
    public T getItem(int position) {
        return a.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return a(position);
    }
}
