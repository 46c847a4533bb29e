/*
 * Runnable that marks the given SmoothCheckBox as checked and then calls postInvalidate, which
 * queues a redraw on the UI thread, so run can be posted from any thread.
 */
package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.customs.SmoothCheckBox;

public class CheckBoxRefresher implements Runnable
{
	public final SmoothCheckBox checkBox;

	public CheckBoxRefresher(final SmoothCheckBox checkBox)
	{
		this.checkBox = checkBox;
	}

	@Override
	public void run()
	{
		SmoothCheckBox.setCheckedState(checkBox, true);
		checkBox.postInvalidate();
	}
}
