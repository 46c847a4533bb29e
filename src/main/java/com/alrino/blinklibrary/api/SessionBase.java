/*
 * Stores a SessionImpl and leaves callback handling and the template name to subclasses.
 * putTemplateExtra writes the template into a bundle.
 */
package com.alrino.blinklibrary.api;

import android.os.Bundle;

public abstract class SessionBase {

    public SessionImpl impl;

    public abstract void setCallback(SessionCallback callback);

    public void putTemplateExtra(Bundle bundle) {
        String template = getTemplate();
        // When getTemplate returns null, the bundle is left as it is.
        if (template != null) {
            bundle.putString("androidx.core.app.extra.COMPAT_TEMPLATE", template);
        }
    }

    public abstract String getTemplate();
}
