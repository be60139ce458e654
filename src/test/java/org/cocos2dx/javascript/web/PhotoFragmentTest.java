/*
 * Robolectric tests that drive a PhotoFragment subclass through its gallery, camera and crop
 * flows, and a CLPMBaseActivity subclass through its toolbar. No real gallery, camera or crop app
 * runs: the test pops each intent the fragment starts, writes any picture that intent asks for,
 * and hands back a result with ShadowActivity.receiveResult. PickFragment stores whichever
 * callback fires, and the test checks those fields after each result. The fields are never cleared
 * by the fragment, so the test sets paths to null itself before each flow that must report a fresh
 * result.
 */
package org.cocos2dx.javascript.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.dratetia.libraries.clui.toolbar.ClToolbar;
import com.dratetia.support.photomaster.R;
import com.dratetia.support.photomaster.ui.CLPMBaseActivity;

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
    /**
     * Each callback only stores its argument, so a later callback of the same kind overwrites the
     * earlier one, and canceled stays true once set.
     */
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
        // setup() takes the activity to resumed, and commitNow attaches the fragment at once, so
        // getTakePhoto can start activities on the next lines.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PickFragment fragment = new PickFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "pick").commitNow();
        ShadowActivity shadow = shadowOf(activity);

        File picture = new File(activity.getCacheDir(), "picked.jpg");
        writeNoisyJpeg(picture, 1200, 900);
        // Precondition: the source is larger than 200 * 1024 = 204800 bytes, so the size check
        // below proves the compression step shrank it.
        assertTrue(picture.length() > 200 * 1024);

        // As the bridge's chooseImage asks it; the test plays the gallery.
        fragment.getTakePhoto().openGallery().limit(1).crop().compress().maxSize(200).start();
        // getNextStartedActivityForResult removes the request from the queue, so each later call
        // sees only what the fragment starts after this.
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The message is the stored error, so a failed flow shows its Throwable instead of a bare
        // null.
        assertNotNull(String.valueOf(fragment.error), fragment.paths);
        File compressed = new File(fragment.paths.get(0));
        assertTrue(compressed.getPath().contains("PhotoMaster/compress/"));
        // maxSize(200) is checked as kilobytes: at most 200 * 1024 bytes, and not empty.
        assertTrue(compressed.length() > 0 && compressed.length() <= 200 * 1024);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the header is decoded, and outWidth stays above 0 only when the file is a readable
        // image.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(compressed.getPath(), bounds);
        assertTrue(bounds.outWidth > 0);

        // Backing out of the gallery cancels; a device without a camera fails.
        fragment.getTakePhoto().openGallery().start();
        // A canceled gallery returns no data Intent, which is why null is passed.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(fragment.canceled);
        fragment.getTakePhoto().openCamera().limit(1).crop().compress().start();
        // The error is already set when start() returns, with no activity result delivered.
        assertNotNull(fragment.error);

        // With a camera, the shot is written to the camera file that the intent names, then compressed.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Without this reset, the gallery result above would still satisfy the checks below.
        fragment.paths = null;
        fragment.getTakePhoto().openCamera().limit(1).compress().start();
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Like a real camera, the test writes the shot to the EXTRA_OUTPUT file and then returns
        // RESULT_OK with no data.
        writeNoisyJpeg(fileOf(activity, camera), 1200, 900);
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(fragment.paths.get(0).contains("PhotoMaster/compress/"));
        assertTrue(new File(fragment.paths.get(0)).length() <= 200 * 1024);

        // Where a crop screen exists, the picked picture goes through it, and its crop is what comes back.
        ComponentName cropper = new ComponentName("com.example.gallery", "com.example.gallery.Crop");
        IntentFilter cropFilter = new IntentFilter("com.android.camera.action.CROP");
        cropFilter.addDataType("image/*");
        cropFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(cropper);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(cropper, cropFilter);
        fragment.paths = null;
        fragment.getTakePhoto().openGallery().limit(1).crop().compress().maxSize(200).start();
        gallery = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Still null after the gallery result, which proves the fragment waits for the crop
        // instead of reporting the picked picture.
        assertNull(fragment.paths);
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        writeNoisyJpeg(fileOf(activity, crop), 300, 300);
        shadow.receiveResult(crop, Activity.RESULT_OK, null);
        // bounds still has inJustDecodeBounds set. A width of 300 rather than 1200 shows the
        // returned file came from the crop output.
        BitmapFactory.decodeFile(fragment.paths.get(0), bounds);
        assertEquals(300, bounds.outWidth);
    }

    /** The file that the FileProvider Uri of an intent's EXTRA_OUTPUT stands for. */
    private static File fileOf(Activity activity, Intent intent) {
        // Example: a Uri with path segments [photomaster, a, b.jpg] maps to
        // cacheDir/PhotoMaster/a/b.jpg. The authority is not a path segment, so only the path is
        // used.
        List<String> path = ((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPathSegments();
        // Only the name "photomaster" selects the cache dir; any other first segment is read as
        // the external cache dir.
        File root = path.get(0).equals("photomaster") ? activity.getCacheDir() : activity.getExternalCacheDir();
        return new File(root, "PhotoMaster/" + String.join("/", path.subList(1, path.size())));
    }

    /** The photo base screen: its toolbar takes the title, and its back button closes it. */
    @Test
    public void photoScreenToolbarTitlesAndCloses() {
        // initialized being true below shows that initViews ran during setup().
        PhotoScreen screen = Robolectric.buildActivity(PhotoScreen.class).setup().get();
        ClToolbar toolbar = screen.findViewById(R.id.clpm_title_bar);
        screen.setTitle("裁剪");
        assertEquals("裁剪", toolbar.getTitle());
        assertTrue(screen.initialized);
        // The back button is found by its type rather than an id, so every ImageButton child of
        // the toolbar is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(screen.isFinishingOrDestroyed());
    }

    /**
     * The title bar layout serves as the whole content view, so findViewById finds clpm_title_bar
     * directly.
     */
    public static class PhotoScreen extends CLPMBaseActivity {
        boolean initialized;

        @Override
        protected int getLayoutId() {
            return R.layout.clpm_title_bar;
        }

        @Override
        protected void initViews() {
            initialized = true;
        }
    }

    /** A JPEG of noise (at 1200x900 far above 200 KB). */
    private static void writeNoisyJpeg(File file, int width, int height) throws Exception {
        // The fixed seed 1 gives the same picture on every run. Random full-range colours leave
        // JPEG little to compress, and TYPE_INT_RGB ignores the top byte of each int.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        // ImageIO is the JDK writer, which is available because Robolectric runs on the host JVM.
        ImageIO.write(image, "jpg", file);
    }
}
