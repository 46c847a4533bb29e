/*
 * Wraps a MediaSessionManager.RemoteUserInfo so it can serve as a key in hashed collections. Two
 * wrappers are equal when their wrapped objects are equal, and the hash comes from Objects.hash,
 * which for one non-null value is 31 plus that value's hashCode.
 */
package com.alrino.blinklibrary.api;

import android.media.session.MediaSessionManager;

import java.util.Objects;

/**
 * Wrapper around {@link MediaSessionManager.RemoteUserInfo} that compares and hashes by the wrapped value.
 */
final public class RemoteUserInfoWrapper {
    public final MediaSessionManager.RemoteUserInfo userInfo;

    public RemoteUserInfoWrapper(String packageName, int pid, int uid) {
        userInfo = new MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof RemoteUserInfoWrapper)) return false;
        return userInfo.equals(((RemoteUserInfoWrapper) obj).userInfo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userInfo);
    }
}
