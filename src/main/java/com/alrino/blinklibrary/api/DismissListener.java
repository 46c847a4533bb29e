/*
 * Callback interface with one no-argument method, onDismiss, for reacting to a dismissal.
 */
package com.alrino.blinklibrary.api;

public interface DismissListener
{
	void onDismiss();
}
