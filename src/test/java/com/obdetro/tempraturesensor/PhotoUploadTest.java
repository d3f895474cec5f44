/*
 * Tests photo picking on the driver's and admin's order screens. Each test launches an S3-like
 * server script with startStub, logs in, opens an order's delivery tab, and answers the picker
 * with a generated 1600x1200 blue JPEG. It then waits until the photo strip shows that picture.
 * Assertions read stored objects from the script's state endpoint and the image path from the
 * server's orders row. The script process is kept in a field and ended after each test, and
 * turning the network off covers the failure message.
 */
package com.obdetro.tempraturesensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obdetro.tempraturesensor.activities.DeliveryDetails;
import com.obdetro.tempraturesensor.activities.MainActivity;
import com.obdetro.tempraturesensor.activities.OrderDetailAdmin;
import com.obdetro.tempraturesensor.fragments.detailscreens.DeliveryDetailFragment;
import com.obdetro.tempraturesensor.fragments.home.AdminDeliveryDetail;
import com.obdetro.tempraturesensor.models.units.MDInTransitOrderUnits;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Issues 11 and 16: a photo picked on the order screen is fitted to the picker's limits, uploaded to the login's bucket on the S3
 * stand-in (stubs/server/s3.py on port 443, reached through stubs/server/s3-hosts and the
 * certificate from stubs/server/make-cert.sh, both set in pom.xml), shown in the strip and sent
 * with the order.
 */
public class PhotoUploadTest extends AppTest {
    /**
     * Public prefix of uploaded objects; a state key is "bucket/key", so dropping "chill-uploads/"
     * and prepending this prefix gives the object's URL.
     */
    private static final String BUCKET_URL = "https://chill-uploads.s3-eu-west-1.amazonaws.com/";
    private Process s3;

    @After
    public void stopS3() throws Exception {
        if (s3 != null) {
            s3.destroy();
            // Waits for the process to exit so it is gone before the next test starts another on
            // the same port.
            s3.waitFor();
        }
    }

    @Test
    public void driverPhotoIsScaledUploadedShownAndSentWithTheDelivery() throws Exception {
        startS3();
        MainActivity home = loginAs(DRIVER, DRIVER_PASSWORD);
        list(home).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layoutDelivery).performClick();
        DeliveryDetails details = follow(home, DeliveryDetails.class);
        // The order id comes from the parcelable "data" extra so the server row can be looked up
        // after submitting.
        String orderId = ((MDInTransitOrderUnits) details.getIntent().getParcelableExtra("data")).getOrder().getId();
        Fragment fragment = deliveryTab(details);
        pick(details, fragment);
        waitUntil("the photo in the strip", () -> photoShown(fragment));

        JSONObject stored = s3State();
        // Exactly one object must be stored, with the public-read ACL.
        assertEquals(1, stored.length());
        String key = stored.keys().next();
        assertEquals("public-read", stored.getJSONObject(key).getString("acl"));
        String url = BUCKET_URL + key.substring("chill-uploads/".length());
        assertTrue(url, url.startsWith(BUCKET_URL + "uploads/Iffco_"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        try (InputStream in = new URL(url).openStream()) {
            BitmapFactory.decodeStream(in, null, size);
        }
        // inJustDecodeBounds reads only the size; fitting 1600x1200 into 640x640 keeps 4:3, with
        // scale 640/1600 = 0.4 giving 640x480.
        assertEquals("1600x1200 picked, fitted within 640x640", "640x480", size.outWidth + "x" + size.outHeight);

        ((Spinner) fragment.getView().findViewById(R.id.spStatus)).setSelection(1);
        fragment.getView().findViewById(R.id.btnSubmit).performClick();
        waitUntil("the delivery sent", details::isFinishing);
        // The submitted order's images array must hold the uploaded URL as its first path.
        assertEquals(url, new JSONArray(serverRow("orders", "id", orderId, "images")).getJSONObject(0).getString("path"));
    }

    @Test
    public void adminPhotoIsUploadedShownAndSentWithTheOrder() throws Exception {
        startS3();
        MainActivity home = loginAs(ADMIN, ADMIN_PASSWORD);
        list(home).findViewHolderForAdapterPosition(0).itemView.performClick();
        OrderDetailAdmin screen = follow(home, OrderDetailAdmin.class);
        Fragment fragment = deliveryTab(screen);
        // A first pick with the network off must fail; after the second pick, the order holds one
        // image, so the failed pick adds none.
        pickWithNoNetwork(screen, fragment);
        pick(screen, fragment);
        waitUntil("the photo in the strip", () -> photoShown(fragment));

        fragment.getView().findViewById(R.id.btnSubmit).performClick();
        waitUntil("the order saved", screen::isFinishing);
        JSONArray images = new JSONArray(serverRow("orders", "id", "22", "images"));
        assertEquals(1, images.length());
        String url = images.getJSONObject(0).getString("path");
        assertTrue(url, url.startsWith(BUCKET_URL + "uploads/Acme_"));
        // The path's key, with the bucket prefix added back, must exist in the stored objects.
        assertTrue(s3State().has("chill-uploads/" + url.substring(BUCKET_URL.length())));
    }

    @Test
    public void uploadWithNoNetworkOrS3DownAsksToCheckTheConnection() throws Exception {
        // No script is started here, so even with the network back on, the upload reaches nothing
        // and must show the same message.
        MainActivity home = loginAs(DRIVER, DRIVER_PASSWORD);
        list(home).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layoutDelivery).performClick();
        DeliveryDetails details = follow(home, DeliveryDetails.class);
        Fragment fragment = deliveryTab(details);
        pickWithNoNetwork(details, fragment);
        // A failed upload keeps no photo in the strip.
        assertEquals("no photo kept", 0, ((RecyclerView) fragment.getView().findViewById(R.id.rvImages)).getAdapter().getItemCount());

        // Clearing toasts stops the earlier message from satisfying the second wait.
        ShadowToast.reset();
        pick(details, fragment);
        waitUntil("the connection message", () ->
                "Please check your Internet connection, try again later".equals(lastToast()));
    }

    private void startS3() throws Exception {
        // TLS certificate and key are read from target/s3-tls.
        s3 = startStub("stubs/server/s3.py", "--port", "443",
                "--cert", "target/s3-tls/s3-cert.pem", "--key", "target/s3-tls/s3-key.pem");
    }

    /** The uploaded objects, by "bucket/key". */
    private static JSONObject s3State() throws Exception {
        try (InputStream in = new URL("https://s3.amazonaws.com/_state").openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Taps the Delivery Details tab and returns its fragment. */
    private static Fragment deliveryTab(AppCompatActivity screen) {
        selectTab(screen, 1);
        // The driver screen holds DeliveryDetailFragment and the admin screen holds
        // AdminDeliveryDetail; the first one found is returned.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DeliveryDetailFragment || fragment instanceof AdminDeliveryDetail) {
                return fragment;
            }
        }
        throw new AssertionError("no delivery tab");
    }

    /** Taps Add Photo and, as the device's picker would, hands back a 1600x1200 blue picture. */
    private void pick(AppCompatActivity screen, Fragment fragment) throws Exception {
        fragment.getView().findViewById(R.id.btnAddMore).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        // The picture is written to the app's external cache and handed back as a file URI, as a
        // picker result would be.
        File picture = new File(app.getExternalCacheDir(), "picked.jpg");
        Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers RESULT_OK with the URI to the activity, matched to the request that started the
        // picker.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** Picks a photo with the network off; the screen asks to check the connection. */
    private void pickWithNoNetwork(AppCompatActivity screen, Fragment fragment) throws Exception {
        network(false);
        pick(screen, fragment);
        waitUntil("the connection message", () ->
                "Please check your Internet connection, try again later".equals(lastToast()));
        network(true);
    }

    /** True once the strip's first photo shows the blue picture. */
    private static boolean photoShown(Fragment fragment) {
        RecyclerView strip = fragment.getView().findViewById(R.id.rvImages);
        RecyclerView.ViewHolder row = strip.findViewHolderForAdapterPosition(0);
        Drawable drawable = row == null ? null : ((ImageView) row.itemView.findViewById(R.id.imgView)).getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // JPEG compression and scaling shift colours slightly, so the centre pixel is checked
        // against thresholds, not for exact blue.
        return Color.blue(pixel) > 200 && Color.red(pixel) < 60;
    }
}
