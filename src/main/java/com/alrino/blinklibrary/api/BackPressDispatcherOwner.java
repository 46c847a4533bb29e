package com.alrino.blinklibrary.api;

import androidx.activity.OnBackPressedDispatcher;

public interface BackPressDispatcherOwner extends DispatcherOwner {
    OnBackPressedDispatcher getOnBackPressedDispatcher();
}
