/*
 * Forwards media browser requests to a MediaServiceCallback. The constructor attaches the given
 * context as its base context directly. onGetRoot passes on the hints bundle after preparing it,
 * and onLoadChildren wraps the platform Result in a ResultAdapter before handing it on.
 */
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
    public BrowserRoot onGetRoot(String clientPackage, int clientUid, Bundle hints) {
        // Sets the hints bundle's class loader before it is copied, so media-support classes
        // inside it can be read.
        MediaSessionCompat.ensureClassLoader(hints);
        // Passes a copy of the hints, so the callback works on its own bundle. A null hints bundle
        // is passed on as null.
        return this.serviceCallback.onGetRoot(clientPackage, clientUid, hints == null ? null : new Bundle(hints));
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowser.MediaItem>> result) {
        this.serviceCallback.onLoadChildren(parentId, new ResultAdapter<>(result));
    }

}
