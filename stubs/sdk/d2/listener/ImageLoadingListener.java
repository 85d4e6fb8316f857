// Stand-in for the Mob ad SDK's repackaged Universal-Image-Loader: image loading callbacks.
package d2.listener;

import android.graphics.Bitmap;
import android.view.View;

import d2.assist.FailReason;

public interface ImageLoadingListener {
    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, FailReason failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
