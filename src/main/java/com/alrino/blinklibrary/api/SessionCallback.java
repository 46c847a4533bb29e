package com.alrino.blinklibrary.api;

/** The callback a SessionBase is given. */
public interface SessionCallback {
}
