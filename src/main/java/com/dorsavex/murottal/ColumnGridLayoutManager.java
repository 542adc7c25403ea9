package com.dorsavex.murottal;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * A {@link GridLayoutManager} that, on large screens, adapts its span count
 * to the width of the {@link RecyclerView} it is attached to.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

	/**
	 * Weak so the layout manager does not keep a detached RecyclerView alive. It is cleared on
	 * detach.
	 */
	protected WeakReference<RecyclerView> recyclerRef = new WeakReference<RecyclerView>(null);
	/**
	 * Span count last passed to {@link #setSpanCount(int)}. A calculated count goes to the
	 * superclass only, so this stays the requested one.
	 */
	protected int spanCount;

	public ColumnGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}

	@Override
	public void onAttachedToWindow(RecyclerView recyclerView) {
		super.onAttachedToWindow(recyclerView);
		this.recyclerRef = new WeakReference<RecyclerView>(recyclerView);
		// spanCount holds the requested count, so each recalculation starts from it.
		super.setSpanCount(calculateSpanCount(spanCount));
	}

	@Override
	public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
		super.onDetachedFromWindow(view, recycler);
		this.recyclerRef = new WeakReference<RecyclerView>(null);
	}

	@Override
	public void setSpanCount(int spanCount) {
		super.setSpanCount(spanCount);
		this.spanCount = spanCount;
	}

	/**
	 * Calculates the span count to display. On large screens the span count between
	 * spanCount and spanCount + 8 is chosen whose column width is closest to the
	 * screen width divided by spanCount; otherwise spanCount is returned unchanged.
	 * If the RecyclerView has not been measured yet, the calculation is repeated
	 * after its next layout.
	 *
	 * @param spanCount the requested spanCount
	 * @return the spanCount to display
	 */
	protected final int calculateSpanCount(int spanCount) {
		RecyclerView recyclerView;
		int displayedSpanCount;

		recyclerView = recyclerRef.get();
		if (recyclerView == null) {
			displayedSpanCount = spanCount;
		} else if (recyclerView.getWidth() == 0) {
			//too soon to measure
			displayedSpanCount = spanCount;
			// Width is 0 before the first layout, so the listener repeats the calculation once the
			// view is measured.
			recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountListener(recyclerView));
		} else {
			Context context;

			context = recyclerView.getContext();

			if (!ScreenUtils.isTablet(context)) {
				displayedSpanCount= spanCount;
			} else {
				final int spanWidth;
				final int targetColumnWidth;
				int minimumColumnWidthDifference;

				spanWidth = recyclerView.getWidth();
				// A target column width in pixels. Example: screen 1200, spanCount 3 gives 400. In
				// a 2000 wide view the counts 3, 4, 5, 6 give widths 666, 500, 400, 333, with
				// differences 266, 100, 0, 67, so 5 is returned.
				targetColumnWidth = ScreenUtils.getScreenWidth(context) / spanCount;
				displayedSpanCount = spanCount;
				// the span counts from spanCount to spanCount + 8 are tried by dividing
				// the width of the view by each of them, taking the one whose column width
				// is closest to targetColumnWidth and stopping once the difference grows
				minimumColumnWidthDifference = Integer.MAX_VALUE;
				for (int i = 0; i < 9; i++) {
					final int oldColumnWidthDifference;
					final int columnWidth;
					final int newSpanCount;
					
					newSpanCount = spanCount + i;
					columnWidth = spanWidth / newSpanCount;
					oldColumnWidthDifference = minimumColumnWidthDifference;
					minimumColumnWidthDifference = Math.abs(columnWidth - targetColumnWidth);
					// An equal difference keeps the smaller count and keeps searching.
					if (minimumColumnWidthDifference < oldColumnWidthDifference) {
						displayedSpanCount = newSpanCount;
					} else if (minimumColumnWidthDifference > oldColumnWidthDifference) {
						// new span count differs more from the targetColumnWidth, 
						// picking the last value
						return displayedSpanCount;
					}
				}
			}
		}
		return displayedSpanCount;
	}
	protected final class SpanCountListener implements ViewTreeObserver.OnGlobalLayoutListener {

		private RecyclerView recyclerView;

		public SpanCountListener(RecyclerView recyclerView) {
			this.recyclerView = recyclerView;
		}

		/**
		 * The listener removes itself first so it fires only once. removeGlobalOnLayoutListener is
		 * the name below API 16.
		 */
		@Override public final void onGlobalLayout() {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			} else {
				recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
			ColumnGridLayoutManager.super
				.setSpanCount(calculateSpanCount(spanCount));
		}
	}
}
