/*
 * Callback for a slide button click and for a change to page n.
 */
package com.zenbelix.activity;

public interface OnSlideButtonClickListener {
	void onSlideButtonClick();

	void OnPageChanged(int n);
}
