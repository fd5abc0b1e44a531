/*
 * performFiltering returns an empty FilterResults, with count zero and no values, and
 * publishResults does nothing with it, so no adapter content ever changes.
 */
package com.tellalio.android.instantfitness.common;

import android.widget.Filter;

/**
 * The filter a fixed menu hands to its list's text filter: the rows are not data, so typed text
 * keeps every row and there is nothing to publish.
 */
public class MyFilter extends Filter {

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		return new FilterResults();
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
	}
}
