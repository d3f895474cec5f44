// Stand-in for the image picker library's com.github.dhaval2404.imagepicker.ImagePicker (no
// registry serves it). Written from DeliveryDetailFragment and AdminDeliveryDetail, which call it
// in its Kotlin form: ImagePicker.Companion.with(activity).compress(512).maxResultSize(640, 640).start()
// and, in onActivityResult, ImagePicker.Companion.getFilePath(data).
// start() opens the system image picker (ACTION_GET_CONTENT, image/*) with startActivityForResult
// and REQUEST_CODE; the fragments take any RESULT_OK, relayed to them by their host activity.
// getFilePath copies the picked file:// or content:// image into the app's cache directory and
// returns that copy's absolute path. When the picture is larger than maxResultSize or than the
// compress size limit (KB), the copy is scaled down, keeping its aspect ratio, to fit within the
// largest width and height, and written as a JPEG whose quality is lowered until it fits the limit.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImagePicker {
    private static final int REQUEST_CODE = 2901;
    public static final Companion Companion = new Companion();

    // Set by with() and the Builder, so getFilePath, which gets only the Intent, can reach the
    // cache directory and apply the limits (both callers set both).
    private static Context appContext;
    private static int maxSizeKb;
    private static int maxWidth;
    private static int maxHeight;

    public static class Companion {

        public Builder with(Activity activity) {
            appContext = activity.getApplicationContext();
            return new Builder(activity);
        }

        /**
         * The absolute path of a cache copy of the image the result Intent points at, fitted to the
         * limits, or null when it points at none or the copy fails.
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
            return fit(file).getAbsolutePath();
        }

        /** The copy as it is when within the limits, else a scaled-down JPEG of it. */
        private File fit(File file) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decode(file, bounds);
            float scale = 1;
            if (bounds.outWidth > 0 && bounds.outHeight > 0) {
                scale = Math.min(1f, Math.min((float) maxWidth / bounds.outWidth, (float) maxHeight / bounds.outHeight));
            }
            boolean small = file.length() <= maxSizeKb * 1024L;
            Bitmap bitmap = scale == 1 && small ? null : decode(file, null);
            if (bitmap == null) {
                return file;
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            for (int quality = 100; quality > 0; quality -= 5) {
                jpeg.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
                if (jpeg.size() <= maxSizeKb * 1024L) {
                    break;
                }
            }
            File fitted = new File(file.getParent(), file.getName().replaceFirst("\\.[^.]*$", "") + "_fit.jpg");
            try (OutputStream outputStream = new FileOutputStream(fitted)) {
                jpeg.writeTo(outputStream);
            } catch (Exception e) {
                Log.e("ImagePicker", "resize failed: " + file, e);
                return file;
            }
            file.delete();
            return fitted;
        }

        private Bitmap decode(File file, BitmapFactory.Options options) {
            try (InputStream inputStream = new FileInputStream(file)) {
                return BitmapFactory.decodeStream(inputStream, null, options);
            } catch (Exception e) {
                return null;
            }
        }
    }

    public static class Builder {
        private final Activity activity;

        Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Size limit in KB.
         */
        public Builder compress(int maxSize) {
            maxSizeKb = maxSize;
            return this;
        }

        /**
         * Largest width and height.
         */
        public Builder maxResultSize(int width, int height) {
            maxWidth = width;
            maxHeight = height;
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
