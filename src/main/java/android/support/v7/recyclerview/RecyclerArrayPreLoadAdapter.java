package android.support.v7.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import io.bluemoon.utils.GlideHelper;

/**
 * Fetches the images of the rows just below the screen into Glide's cache before they are bound:
 * the first rows once the first page is in (preLoadImage), then the rows past the last visible one
 * as the list scrolls.
 */
public abstract class RecyclerArrayPreLoadAdapter<T extends IViewType> extends RecyclerArrayAdapter<T> {
	private static final int PRELOAD_COUNT = 5;
	private final Context context;
	/**
	 * -1 matches no start, so the first preLoad always runs.
	 */
	private int lastPreLoadFrom = -1;

	public RecyclerArrayPreLoadAdapter(Context context, RecyclerView recyclerView) {
		// Application context, so the adapter keeps no activity alive.
		this.context = context.getApplicationContext();
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView rv, int dx, int dy) {
				if (rv.getLayoutManager() instanceof LinearLayoutManager) {
					// Starts at the first row below the screen. With nothing shown,
					// findLastVisibleItemPosition gives -1, so this becomes 0.
					preLoad(((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition() + 1);
				}
			}
		});
	}

	/**
	 * @param position absolute position
	 * @return the image to fetch for that row, or null for none
	 */
	public abstract String getPreLoadLink(int position);

	public void preLoadImage() {
		// Reset so that a reload starting at 0 again is not skipped.
		lastPreLoadFrom = -1;
		preLoad(0);
	}

	private void preLoad(int from) {
		// Scrolls within one screen report the same start, so each start is fetched once in a row.
		if (from == lastPreLoadFrom)
			return;
		lastPreLoadFrom = from;
		// Example: from 8 with 10 items fetches rows 8 and 9 only.
		int to = Math.min(from + PRELOAD_COUNT, getItemCount());
		for (int i = from; i < to; i++) {
			String link = getPreLoadLink(i);
			if (link != null)
				GlideHelper.get(context, link).preload();
		}
	}
}
