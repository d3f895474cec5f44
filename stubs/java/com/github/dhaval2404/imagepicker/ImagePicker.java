// Stand-in for the image picker library's com.github.dhaval2404.imagepicker.ImagePicker (no
// registry serves it). Written from DeliveryDetailFragment and AdminDeliveryDetail, which call it
// in its Kotlin form: ImagePicker.Companion.with(activity).compress(kb).maxResultSize(w, h).start()
// and, in onActivityResult, ImagePicker.Companion.getFilePath(data).
// start() opens the system image picker (ACTION_GET_CONTENT, image/*) with startActivityForResult
// and REQUEST_CODE; the fragments take any RESULT_OK, relayed to them by their host activity.
// getFilePath copies the picked file:// or content:// image into the app's cache directory and
// returns that copy's absolute path. The copy keeps the picked bytes as they are: compress and
// maxResultSize are accepted but not applied (the app rescales the file itself before uploading).
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImagePicker {
    public static final int REQUEST_CODE = 2901;
    public static final Companion Companion = new Companion();

    // Set by with(), so getFilePath, which gets only the Intent, can reach the cache directory.
    private static Context appContext;

    public static class Companion {

        public Builder with(Activity activity) {
            appContext = activity.getApplicationContext();
            return new Builder(activity);
        }

        /**
         * The absolute path of a cache copy of the image the result Intent points at, or null when
         * it points at none or the copy fails.
         */
        public String getFilePath(Intent data) {
            if (data == null || data.getData() == null) {
                return null;
            }
            Uri uri = data.getData();
            String name = uri.getLastPathSegment();
            String extension = ".jpg";
            if (name != null && name.lastIndexOf('.') > 0) {
                extension = name.substring(name.lastIndexOf('.'));
            }
            File file = new File(appContext.getCacheDir(), "IMG_" + System.currentTimeMillis() + extension);
            try (InputStream inputStream = "file".equals(uri.getScheme())
                    ? new FileInputStream(uri.getPath())
                    : appContext.getContentResolver().openInputStream(uri);
                 OutputStream outputStream = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
            } catch (Exception e) {
                Log.e("ImagePicker", "copy failed: " + uri, e);
                return null;
            }
            return file.getAbsolutePath();
        }
    }

    public static class Builder {
        private final Activity activity;

        Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Size limit in KB; not applied by this stand-in.
         */
        public Builder compress(int maxSize) {
            return this;
        }

        /**
         * Largest width and height; not applied by this stand-in.
         */
        public Builder maxResultSize(int width, int height) {
            return this;
        }

        public void start() {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
