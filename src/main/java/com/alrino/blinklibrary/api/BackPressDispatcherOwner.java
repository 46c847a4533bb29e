/*
 * Combines a lifecycle with an OnBackPressedDispatcher in one owner type.
 */
package com.alrino.blinklibrary.api;

import androidx.activity.OnBackPressedDispatcher;
import androidx.lifecycle.LifecycleOwner;

public interface BackPressDispatcherOwner extends LifecycleOwner {
    OnBackPressedDispatcher getOnBackPressedDispatcher();
}
