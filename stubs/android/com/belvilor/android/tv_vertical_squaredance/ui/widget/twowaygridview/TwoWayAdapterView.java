// Replaces TwoWayAdapterView of the third-party TwoWayGridView library (no registry serves it): here only
// the type of the grid that hands out item clicks, and that click callback.
package com.belvilor.android.tv_vertical_squaredance.ui.widget.twowaygridview;

import android.view.View;
import android.widget.Adapter;

public interface TwoWayAdapterView<T extends Adapter> {

	interface OnItemClickListener {
		void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id);
	}
}
