/*
 * Stand-in for the Facebook SDK's ShareDialog, which no registry here serves.
 * Sharing is not rebuilt: link content shown by the dialog is kept, in order, as shared.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareDialog {

    private static final List<ShareContent> shared = new ArrayList<ShareContent>();

    public ShareDialog(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity must not be null");
        }
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return ShareLinkContent.class.isAssignableFrom(contentType);
    }

    public void show(ShareContent content) {
        if (content == null || !canShow(content.getClass())) {
            throw new IllegalArgumentException("Unable to show the provided content");
        }
        if (content.getContentUrl() == null) {
            throw new IllegalArgumentException("Must specify a non-null contentUrl");
        }
        synchronized (shared) {
            shared.add(content);
        }
    }

    /** The content shared in this process, oldest first. */
    public static List<ShareContent> getShared() {
        synchronized (shared) {
            return Collections.unmodifiableList(new ArrayList<ShareContent>(shared));
        }
    }
}
