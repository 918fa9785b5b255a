// Replaces TwoWayGridView of the third-party TwoWayGridView library (no registry serves it): a plain
// GridView (android: attributes such as numColumns) that hands item clicks to a TwoWayAdapterView listener.
package com.belvilor.android.tv_vertical_squaredance.ui.widget.twowaygridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

public class TwoWayGridView extends GridView implements TwoWayAdapterView<ListAdapter> {

	public TwoWayGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The listener gets this grid as its parent. */
	public void setOnItemClickListener(final TwoWayAdapterView.OnItemClickListener listener) {
		super.setOnItemClickListener((parent, view, position, id) -> listener.onItemClick(this, view, position, id));
	}
}
