/*
 * Presents one flat list made of three sections (headers, body items, footers) to a RecyclerView
 * through absolute positions. Headers and footers are stored as pairs of a view type and an
 * optional extra object. Body items are T values that report their own view type.
 * getSectionPosition, getAbsolutePosition and the isHeader, isBody and isFooter tests convert
 * between absolute and section positions by offsetting with the header count and the body count.
 * Mutators change the lists under mLock and then send the matching RecyclerView notification. A
 * holder registered with a header or footer is reused by onCreateViewHolder for its view type, and
 * other view types go to the subclass.
 */
package android.support.v7.recyclerview;

import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public abstract class RecyclerArrayAdapter<T extends IViewType> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Held while the add, remove and clear methods change the lists; most of them send their
	 * notification only after releasing it.
	 */
	private final Object mLock = new Object();

	/**
	 * add header models arrHeader.add( Pair.create(0, null) ); ...
	 * (first is the view type, second is an additional object )
	 */
	public ArrayList<Pair<Integer, Object>> arrHeader = new ArrayList<Pair<Integer, Object>>();
	/**
	 * Footers follow the body; each pair's first value is the view type returned for that footer
	 * and its second is the extra object.
	 */
	public ArrayList<Pair<Integer, Object>> arrFooter = new ArrayList<Pair<Integer, Object>>();

	/**
	 * add T objects into arrBody arrBody.add( T )
	 */
	public ArrayList<T> arrBody = new ArrayList<T>();
	/**
	 * Maps a view type to a holder given when a header or footer was added; onCreateViewHolder
	 * hands back that same instance instead of creating one.
	 */
	SparseArray<RecyclerView.ViewHolder> saViewType = new SparseArray<RecyclerView.ViewHolder>();

	public RecyclerArrayAdapter() {
	}

	public void addHeaderViewHolder(int headerLayoutId, RecyclerView.ViewHolder additionalHeaderViewHolder) {
		addHeader(headerLayoutId, additionalHeaderViewHolder, null);

	}

	public void addHeaderItem(int headerResourceId, Object additionalObject) {
		addHeader(headerResourceId, null, additionalObject);
	}

	/**
	 * The notify call uses the header count after the add less one, which is the new header's index.
	 */
	public void addHeader(int headerLayoutId, RecyclerView.ViewHolder additionalHeaderViewHolder, Object additionalObject) {
		synchronized (mLock) {
			if (additionalHeaderViewHolder != null)
				saViewType.put(headerLayoutId, additionalHeaderViewHolder);
			arrHeader.add(Pair.create(headerLayoutId, additionalObject));
		}
		// With 1 header before the add, this notifies position 1, where the new header sits.
		notifyItemInserted(getHeaderCount() - 1);
	}

	/**
	 * Matches by Pair.equals, so the argument must equal a stored pair in both view type and extra
	 * object. Headers start at absolute 0, so the list index is also the position notified.
	 */
	public void removeHeader(Pair<Integer, Object> headerData) {
		int index;
		synchronized (mLock) {
			index = arrHeader.indexOf(headerData);
			if (index != -1)
				arrHeader.remove(index);
		}
		if (index != -1)
			notifyItemRemoved(index);
	}

	/**
	 * Removes only the first header whose extra object equals the argument; a null argument does
	 * nothing.
	 */
	public void removeHeaderByItem(Object additionalObject) {
		if (additionalObject == null)
			return;

		for (Pair<Integer, Object> header : arrHeader) {
			if (additionalObject.equals(header.second)) {
				removeHeader(header);
				break;
			}
		}
	}

	/**
	 * Unregisters the holders stored under each header's view type before emptying the list, so
	 * those types fall back to onCreateItemViewHolder.
	 */
	public void resetHeader() {
		synchronized (mLock) {

			for (Pair<Integer, Object> header : arrHeader) {
				saViewType.remove(header.first);
			}

			arrHeader.clear();
			notifyDataSetChanged();
		}
	}

	public void addFooterViewHolder(int footerLayoutId, RecyclerView.ViewHolder additionalFooterHolder) {
		addFooter(footerLayoutId, additionalFooterHolder, null);
	}

	public void addFooterItem(int footerLayoutId, Object additionalObject) {
		addFooter(footerLayoutId, null, additionalObject);
	}

	/**
	 * Registers the holder only when one is given, then appends the pair.
	 */
	private void addFooter(int footerLayoutId, RecyclerView.ViewHolder additionalViewHolder, Object additionalObject) {
		synchronized (mLock) {
			if (additionalViewHolder != null)
				saViewType.put(footerLayoutId, additionalViewHolder);
			arrFooter.add(Pair.create(footerLayoutId, additionalObject));
		}
		// Notifies getItemCount() after the add less one, the new footer's absolute position.
		notifyItemInserted(getItemCount() - 1);
	}

	/**
	 * An index of -1 appends to the end; any other index inserts the whole collection at that body
	 * section position. A full data-set change is notified rather than a ranged insert.
	 */
	public void addAll(int index, Collection<T> collection) {
		synchronized (mLock) {
			if (index != -1)
				arrBody.addAll(index, collection);
			else
				arrBody.addAll(collection);
		}
		notifyDataSetChanged();
	}

	public void addAll(Collection<T> collection) {
		addAll(-1, collection);
	}

	public void clear() {
		clear(false);
	}

	/**
	 * With false, headers and footers survive and only the body is emptied.
	 */
	public void clear(boolean clearHeaderFooter) {
		synchronized (mLock) {
			arrBody.clear();
			if (clearHeaderFooter) {
				arrHeader.clear();
				arrFooter.clear();
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 
	 * @param position
	 *            absolute position
	 */
	public void remove(int position) {
		// Positions outside the body are ignored; e.g. with 2 headers, absolute 4 removes body
		// index 2 and notifies position 4.
		if (isBody(position)) {
			synchronized (mLock) {
				arrBody.remove(getSectionPosition(1, position));
			}
			notifyItemRemoved(position);
		}
	}

	public void remove(T object) {
		int position;
		// The index is taken before removal, so the notified absolute position is the body index
		// plus the header count; an object not in the body notifies nothing.
		synchronized (mLock) {
			position = arrBody.indexOf(object);
			arrBody.remove(object);
		}
		if (position != -1)
			notifyItemRemoved(getHeaderCount() + position);
	}

	public void add(T object) {
		synchronized (mLock) {
			arrBody.add(object);
		}
		// indexOf finds the first equal element, so if an equal item is already in the list, the
		// notified position is that earlier one.
		notifyItemInserted(arrBody.indexOf(object) + getHeaderCount());
	}

	public void add(int index, T object) {
		synchronized (mLock) {
			arrBody.add(index, object);
		}
		notifyItemInserted(arrBody.indexOf(object) + getHeaderCount());
	}

	public int getBodyCount() {
		return arrBody.size();
	}

	public int getHeaderCount() {
		return arrHeader.size();
	}

	private int getFooterCount() {
		return arrFooter.size();
	}

	public int getItemCountExceptFooter() {
		return getHeaderCount() + getBodyCount();
	}

	/**
	 * Takes body section positions and converts them to absolute ones only for the notification;
	 * e.g. with 1 header, moving body 0 to 2 notifies 1 to 3.
	 */
	public void move(int fromBodySectionPos, int toBodySectionPos) {
		T item = arrBody.get(fromBodySectionPos);
		arrBody.remove(fromBodySectionPos);
		arrBody.add(toBodySectionPos, item);
		notifyItemMoved(getAbsolutePosition(1, fromBodySectionPos), getAbsolutePosition(1, toBodySectionPos));
	}

	/**
	 * Takes absolute positions, and both must fall in the body because getSectionPosition returns
	 * -1 otherwise. The repeated adjacent swaps shift the items in between, so the moved item ends
	 * at toBody, just as a remove and insert would.
	 */
	public void moveWithAbsolutePosition(final int from, final int to) {

		final int fromBody = getSectionPosition(1, from);
		final int toBody = getSectionPosition(1, to);

		if (fromBody != toBody) {
			if (fromBody < toBody) {
				// bubble the item forward one step at a time
				for (int i = fromBody; i < toBody; i++) {
					Collections.swap(arrBody, i, i + 1);
				}
			} else {
				// bubble the item backward one step at a time
				for (int i = fromBody; i > toBody; i--) {
					Collections.swap(arrBody, i, i - 1);
				}

			}

			notifyItemMoved(from, to);
		}

	}

	/**
	 * Body positions return the T at the offset index. Header positions return the header's extra
	 * object when the cast succeeds and null otherwise. Footers and out-of-range positions give
	 * null.
	 */
	public T getItem(int position) {
		if (isBody(position)) {
			return arrBody.get(getSectionPosition(1, position));
		} else if (isHeader(position)) {
			try {
				return (T) arrHeader.get(position).second;
			} catch (ClassCastException e) {
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Casting the returned object may cause ClassCastException .. handle with try { .. } catch (ClassCastException e) { }
	 */
	public Object getHeaderItem(int absolutePosition) {
		if (isHeader(absolutePosition))
			return arrHeader.get(absolutePosition).second;
		return null;
	}


	public ArrayList<T> getArrBody() {
		return arrBody;
	}

	public void notifyItemChanged(T object) {
		// Converts the object's body index to an absolute position by adding the header count.
		notifyItemChanged(arrBody.indexOf(object) + getHeaderCount());
	}

	public void notifyItemRemoved(T object) {
		notifyItemRemoved(arrBody.indexOf(object) + getHeaderCount());
	}

	// section: 0 = header, 1 = body, 2 = footer
	public int getSectionPosition(int section, int absolutePosition) {
		switch (section) {
		case 0:
			return (isHeader(absolutePosition)) ? absolutePosition : -1;
		case 1:
			if (isBody(absolutePosition)) {
				absolutePosition -= getHeaderCount();
				return absolutePosition;
			} else {
				return -1;
			}
		case 2:

			if (isFooter(absolutePosition)) {
				absolutePosition -= getBodyCount() + getHeaderCount();
				return absolutePosition;
			} else {
				return -1;
			}
		}
		return -1;
	}

	// section: 0 = header, 1 = body, 2 = footer
	public int getAbsolutePosition(int section, int sectionPosition) {
		switch (section) {
		case 0:
			return (getHeaderCount() > sectionPosition) ? sectionPosition : -1;
		case 1:

			if (getBodyCount() > sectionPosition) {
				sectionPosition += getHeaderCount();
				return sectionPosition;
			} else {
				return -1;
			}
		case 2:

			if (getFooterCount() > sectionPosition) {
				sectionPosition += getBodyCount() + getHeaderCount();
				return sectionPosition;
			} else {
				return -1;
			}
		}
		return -1;
	}

	/**
	 * The body occupies the range from the header count up to, but not including, header count
	 * plus body count.
	 */
	public boolean isBody(int absolutePosition) {
		return (getHeaderCount() <= absolutePosition) && (getItemCountExceptFooter() > absolutePosition);
	}

	public boolean isHeader(int absolutePosition) {
		return getHeaderCount() > absolutePosition;
	}

	/**
	 * Footers occupy the range from header count plus body count up to, but not including,
	 * getItemCount().
	 */
	public boolean isFooter(int absolutePosition) {
		return getItemCountExceptFooter() <= absolutePosition && getItemCount() > absolutePosition;
	}

	@Override
	public final int getItemViewType(int absolutePosition) {
		if (isHeader(absolutePosition)) // if header
		{
			return arrHeader.get(absolutePosition).first;
		} else if (isFooter(absolutePosition)) { // if footer
			return arrFooter.get(getSectionPosition(2, absolutePosition)).first;
		} else // if body
		{
			T t = getItem(absolutePosition);
			if (t != null) {
				return getItem(absolutePosition).getViewType();
			} else // null item
				return -1;
		}
	}

	@Override
	public int getItemCount() {
		return getBodyCount() + getHeaderCount() + getFooterCount();
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// For a registered type, the same stored instance is returned every time that type is
		// created.
		RecyclerView.ViewHolder additionalHolder = saViewType.get(viewType);
		if (additionalHolder == null)
			additionalHolder = onCreateItemViewHolder(parent, viewType);

		return additionalHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder vh, int absolutePosition) {
		// The position RecyclerView passes is replaced by the holder's own position before the
		// section is chosen.
		absolutePosition = vh.getPosition();
		if (isHeader(absolutePosition)) {
			// header view types 1010 and 1011 are not bound here
			if (vh.getItemViewType() != 1010 && vh.getItemViewType() != 1011)
				onBindHeaderViewHolder(vh, absolutePosition);
		} else if (isFooter(absolutePosition))
			onBindFooterViewHolder(vh, absolutePosition);
		else
			onBindBodyViewHolder(vh, absolutePosition);
	}

	public void onBindHeaderViewHolder(RecyclerView.ViewHolder vh, int absolutePosition) {
	}

	public void onBindFooterViewHolder(RecyclerView.ViewHolder vh, int position) {
	}

	public abstract void onBindBodyViewHolder(RecyclerView.ViewHolder vh, int position);

	public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

}
