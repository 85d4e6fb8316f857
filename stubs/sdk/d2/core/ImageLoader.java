// Stand-in for the Mob ad SDK's repackaged Universal-Image-Loader: the served UIL 1.9.5 ImageLoader
// under the SDK's name, taking the SDK's listener type (set up by the ad SDK's b_2 set-up).
package d2.core;

import android.graphics.Bitmap;
import android.view.View;

import d2.assist.FailReason;
import d2.listener.ImageLoadingListener;

public class ImageLoader extends com.nostra13.universalimageloader.core.ImageLoader {
    private static ImageLoader instance;

    public static synchronized ImageLoader getInstance() {
        if (instance == null) instance = new ImageLoader();
        return instance;
    }

    public void loadImage(String uri, final ImageLoadingListener listener) {
        loadImage(uri, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        com.nostra13.universalimageloader.core.assist.FailReason reason) {
                listener.onLoadingFailed(imageUri, view, new FailReason(reason.getType(), reason.getCause()));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onLoadingCancelled(imageUri, view);
            }
        });
    }
}
