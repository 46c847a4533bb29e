package com.alrino.blinklibrary.api;

/** The implementation a SessionBase holds. */
public interface SessionImpl {
}
