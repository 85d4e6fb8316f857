// Stand-in for GalleryPick: GalleryPick (obfuscated): a() the instance, a(config) sets the config, a(activity)
// opens the system image picker from that activity and hands the chosen image files (copied into the config's
// folder when the picker gives no file, centre-cropped and scaled when crop is on) to the config's callback.
package com.yancy.gallerypick.c;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class b {

    private static final b INSTANCE = new b();
    private a config;

    b() {
    }

    public static b a() {
        return INSTANCE;
    }

    public b a(a config) {
        this.config = config;
        return this;
    }

    /**
     * Starts the system image picker through a view-less fragment, where GalleryPick opens its own
     * gallery screen to pick from.
     */
    public void a(Activity activity) {
        if (activity == null || config == null) return;
        PickFragment fragment = new PickFragment();
        fragment.config = config;
        activity.getFragmentManager().beginTransaction().add(fragment, "gallery_pick").commitAllowingStateLoss();
    }

    /** A view-less fragment that starts the picker and receives its result. */
    public static class PickFragment extends Fragment {
        private static final int REQUEST = 0x6a11;
        a config;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (config == null) {
                finish();
                return;
            }
            if (config.callback != null) config.callback.a();
            Intent intent;
            if (config.multiSelect && config.maxSize > 1) {
                intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                        .addCategory(Intent.CATEGORY_OPENABLE).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            } else {
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }
            try {
                startActivityForResult(intent, REQUEST);
            } catch (ActivityNotFoundException e) {
                done(null);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST) return;
            if (resultCode != Activity.RESULT_OK || data == null) {
                if (config.callback != null) {
                    config.callback.b();
                    config.callback.c();
                }
                finish();
                return;
            }
            List<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            int max = config.multiSelect ? Math.max(1, config.maxSize) : 1;
            List<String> paths = new ArrayList<>();
            for (Uri uri : uris) {
                if (paths.size() >= max) break;
                String path = toFile(uri);
                if (path != null && config.crop && !config.multiSelect) path = crop(path);
                if (path != null) paths.add(path);
            }
            done(paths);
        }

        private void done(List<String> paths) {
            if (config.callback != null) {
                if (paths == null || paths.isEmpty()) {
                    config.callback.d();
                } else {
                    config.callback.a(paths);
                }
                config.callback.c();
            }
            finish();
        }

        private void finish() {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }

        private File folder() {
            File base = getActivity().getExternalFilesDir(null);
            File dir = new File(base != null ? base : getActivity().getFilesDir(), config.filePath == null ? "" : config.filePath);
            dir.mkdirs();
            return dir;
        }

        private String toFile(Uri uri) {
            if ("file".equals(uri.getScheme())) return uri.getPath();
            String[] columns = {MediaStore.Images.Media.DATA};
            try (Cursor cursor = getActivity().getContentResolver().query(uri, columns, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    String path = cursor.getString(0);
                    if (path != null && new File(path).isFile()) return path;
                }
            } catch (RuntimeException ignored) {
                // not a media store row: copied below
            }
            File file = new File(folder(), "pick_" + System.currentTimeMillis() + "_" + Math.abs(uri.hashCode()) + ".jpg");
            try (InputStream in = getActivity().getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                if (in == null) return null;
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                return file.getPath();
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Crops and scales here with plain Bitmap calls, where GalleryPick hands cropping to the
         * UCrop screen.
         */
        private String crop(String path) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (bounds.outWidth / (options.inSampleSize * 2) >= config.outputWidth
                    && bounds.outHeight / (options.inSampleSize * 2) >= config.outputHeight) {
                options.inSampleSize *= 2;
            }
            Bitmap source = BitmapFactory.decodeFile(path, options);
            if (source == null) return path;
            float ratio = config.aspectX / config.aspectY;
            int w = source.getWidth(), h = source.getHeight();
            int cw = Math.min(w, Math.round(h * ratio)), ch = Math.min(h, Math.round(cw / ratio));
            Bitmap cropped = Bitmap.createBitmap(source, (w - cw) / 2, (h - ch) / 2, Math.max(1, cw), Math.max(1, ch));
            Bitmap scaled = Bitmap.createScaledBitmap(cropped, config.outputWidth, config.outputHeight, true);
            File file = new File(folder(), "crop_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
                return file.getPath();
            } catch (Exception e) {
                return path;
            }
        }
    }
}
