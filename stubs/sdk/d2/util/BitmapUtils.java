// Stand-in for the Mob ad SDK's bitmap helpers: saves a picture to the device's image gallery.
package d2.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

public class BitmapUtils {
    public static String saveBitmap(Context context, Bitmap bitmap) {
        return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                "img" + System.currentTimeMillis(), null);
    }
}
