/*
 * Carries a media browser service's two requests to one implementer: a root for each connecting
 * client, and a parent's child items returned through ResultAdapter.
 */
package com.alrino.blinklibrary.api;

import android.media.browse.MediaBrowser;
import android.os.Bundle;
import android.service.media.MediaBrowserService;

import java.util.List;

/** Receives what MediaBrowserServiceImpl's clients ask for. */
public interface MediaServiceCallback {
    MediaBrowserService.BrowserRoot onGetRoot(String clientPackage, int clientUid, Bundle hints);

    void onLoadChildren(String parentId, ResultAdapter<List<MediaBrowser.MediaItem>> result);
}
