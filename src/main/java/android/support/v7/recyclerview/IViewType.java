package android.support.v7.recyclerview;

/**
 * An item of a RecyclerArrayAdapter body; its view type picks the holder that shows it.
 */
public interface IViewType {
	/**
	 * Items that return the same value are shown by the same kind of holder.
	 */
	int getViewType();
}
