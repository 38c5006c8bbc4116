// Stand-in for SectionedBaseArrayAdapter, the list-holding sectioned adapter the app used beside the
// pinned-header list view library (published nowhere): keeps the items and refreshes the list.
package za.co.immedia.pinnedheaderlistview;

import java.util.ArrayList;
import java.util.Collection;

public abstract class SectionedBaseArrayAdapter<T> extends SectionedBaseAdapter {
    protected final ArrayList<T> list = new ArrayList<>();

    public void addAll(Collection<? extends T> items) {
        list.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }
}
