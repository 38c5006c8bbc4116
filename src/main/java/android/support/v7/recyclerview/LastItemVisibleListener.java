/*
 * Calls onLastItemVisible on every scroll event that ends with the last item on screen, so it can
 * fire many times in a row while the user keeps scrolling at the bottom.
 */
package android.support.v7.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLastItemVisible whenever a scroll leaves the list's last item on screen.
 */
public abstract class LastItemVisibleListener extends RecyclerView.OnScrollListener {
	private final RecyclerView recyclerView;

	public LastItemVisibleListener(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
	}

	@Override
	public void onScrolled(RecyclerView rv, int dx, int dy) {
		// Reads the layout manager from the RecyclerView given to the constructor, not from rv.
		// The count check stops an empty list from matching: there both sides would be -1.
		RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
		if (lm instanceof LinearLayoutManager && lm.getItemCount() > 0
				&& ((LinearLayoutManager) lm).findLastVisibleItemPosition() == lm.getItemCount() - 1) {
			onLastItemVisible();
		}
	}

	public abstract void onLastItemVisible();
}
