package com.renvozo.beautyplusme.flipped.cache;

import android.view.View;

/**
 * Toggle targetView.
 */
public class ToggleView {

	/**
	 * Hide listener.
	 */
	public OnHideListener listener;
	/**
	 * Target view to show.
	 */
	public View targetView;

	/**
	 * Construction with target view.
	 *
	 * @param view target view.
	 */
	public ToggleView(View view) {
		targetView = view;
	}

	/**
	 * Show targetView.
	 */
	public void show() {

		if (targetView == null) {
			return;
		}

		// If the view is already visible, the method returns early, so the click listener is only
		// attached when the view actually changes to visible.
		if (!isVisible()) {
			targetView.setVisibility(View.VISIBLE);
		} else {
			return;
		}

		if (targetView != null) {

			// Clicking the shown view hides it.
			targetView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					hide();
				}
			});
		}
	}

	public void onVisibilityChanged(int visibility) {

	}

	public void setListener(OnHideListener listener) {
		this.listener = listener;
	}

	/**
	 * Hide actually.
	 */
	public void hide() {

		// targetView is checked first because isVisible() dereferences it without a null check.
		if (targetView != null && isVisible()) {
			targetView.setVisibility(View.GONE);
		}

		// The listener is notified even if the view was already hidden.
		if (listener != null) {
			listener.onHide();
		}
	}

	/**
	 * Returns if the targetView is showing.
	 *
	 * @return true if is visible, otherwise false.
	 */
	public boolean isVisible() {
		return targetView.getVisibility() == View.VISIBLE;
	}

	public interface OnHideListener {

		public void onHide();
	}
}
