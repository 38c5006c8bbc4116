package io.bluemoon.base;

import android.support.v4.view.PagerAdapter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A PagerAdapter over a list of items; subclasses build each page's view.
 */
public abstract class ArrayPagerAdapter<T> extends PagerAdapter {
    private final ArrayList<T> items = new ArrayList<T>();

    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public void addAll(Collection<? extends T> collection) {
        items.addAll(collection);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void remove(T item) {
        items.remove(item);
        notifyDataSetChanged();
    }
}
