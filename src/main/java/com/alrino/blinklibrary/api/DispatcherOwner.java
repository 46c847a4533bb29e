package com.alrino.blinklibrary.api;

import androidx.lifecycle.LifecycleOwner;

/** An owner whose dispatcher follows its lifecycle. */
public interface DispatcherOwner extends LifecycleOwner {
}
