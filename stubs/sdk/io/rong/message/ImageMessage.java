// Stand-in for RongCloud message types: a picture message (thumbnail and local file URIs).
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {
    private final Uri thumUri, localUri;
    private final boolean full;

    private ImageMessage(Uri thumUri, Uri localUri, boolean full) {
        this.thumUri = thumUri;
        this.localUri = localUri;
        this.full = full;
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri, boolean isFull) {
        return new ImageMessage(thumUri, localUri, isFull);
    }

    @Override
    public String toString() {
        return "[image] " + localUri;
    }
}
