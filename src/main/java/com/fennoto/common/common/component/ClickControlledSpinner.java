/*
 * Splits a tap on the spinner into two phases. The first performClick starts the listener on a new
 * thread and reports the click as handled. The next performClick, normally the one the listener
 * makes, clears the flag and opens the list as a plain Spinner would. Without a listener, every
 * click opens the list at once.
 */
package com.fennoto.common.common.component;

import android.content.Context;
import android.widget.Spinner;

/**
 * A Spinner whose tap runs its OnClickMyListener (on a worker thread, as the listener does network
 * work and reports through a Handler) instead of opening the list; the listener's later
 * performClick() then opens the list.
 */
public class ClickControlledSpinner extends Spinner {

	public interface OnClickMyListener {
		void onClick();
	}

	private OnClickMyListener onClickMyListener;

	/** True from the tap that ran the listener until the performClick that opens the list. */
	private boolean listenerCalled;

	public ClickControlledSpinner(Context context) {
		super(context);
	}

	public void setOnClickMyListener(OnClickMyListener onClickMyListener) {
		this.onClickMyListener = onClickMyListener;
	}

	@Override
	public boolean performClick() {
		final OnClickMyListener listener = onClickMyListener;
		if (listener == null || listenerCalled) {
			listenerCalled = false;
			return super.performClick();
		}
		listenerCalled = true;
		new Thread() {
			@Override
			public void run() {
				listener.onClick();
			}
		}.start();
		return true;
	}
}
