package com.alrino.blinklibrary.api;

import android.content.Context;
import android.media.browse.MediaBrowser;
import android.os.Bundle;
import android.service.media.MediaBrowserService;
import android.support.v4.media.session.MediaSessionCompat;

import java.util.List;

public class MediaBrowserServiceImpl extends MediaBrowserService {

    public final MediaServiceCallback serviceCallback;

    public MediaBrowserServiceImpl(Context context, MediaServiceCallback serviceCallback) {
        super();
        attachBaseContext(context);
        this.serviceCallback = serviceCallback;
    }

    @Override
    public BrowserRoot onGetRoot(String str, int i, Bundle bundle) {
        MediaSessionCompat.ensureClassLoader(bundle);
        return this.serviceCallback.onGetRoot(str, i, bundle == null ? null : new Bundle(bundle));
    }

    @Override
    public void onLoadChildren(String str, Result<List<MediaBrowser.MediaItem>> result) {
        this.serviceCallback.onLoadChildren(str, new ResultAdapter<>(result));
    }

}
