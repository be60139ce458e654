package org.cocos2dx.javascript.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PhotoFragmentTest {
    public static class PickFragment extends PhotoFragment {
        List<String> paths;
        Throwable error;
        boolean canceled;

        @Override
        public void onPhotoCompleted(@NonNull List<String> paths) {
            this.paths = paths;
        }

        @Override
        public void onPhotoFailed(@Nullable Throwable error) {
            this.error = error;
        }

        @Override
        public void onPhotoCanceled() {
            canceled = true;
        }
    }

    @Test
    public void galleryPictureComesBackCompressedUnderMaxSize() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PickFragment fragment = new PickFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "pick").commitNow();
        ShadowActivity shadow = shadowOf(activity);

        // A noisy 1200x900 JPEG is far above 200 KB.
        BufferedImage image = new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int y = 0; y < 900; y++) {
            for (int x = 0; x < 1200; x++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        File picture = new File(activity.getCacheDir(), "picked.jpg");
        ImageIO.write(image, "jpg", picture);
        assertTrue(picture.length() > 200 * 1024);

        // As the bridge's chooseImage asks it; the test plays the gallery.
        fragment.getTakePhoto().openGallery().limit(1).crop().compress().maxSize(200).start();
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertNotNull(String.valueOf(fragment.error), fragment.paths);
        File compressed = new File(fragment.paths.get(0));
        assertTrue(compressed.getPath().contains("PhotoMaster/compress/"));
        assertTrue(compressed.length() > 0 && compressed.length() <= 200 * 1024);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(compressed.getPath(), bounds);
        assertTrue(bounds.outWidth > 0);

        // Backing out of the gallery cancels; a device without a camera fails.
        fragment.getTakePhoto().openGallery().start();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(fragment.canceled);
        fragment.getTakePhoto().openCamera().limit(1).crop().compress().start();
        assertNotNull(fragment.error);
    }
}
