/*
 * The flow spans several activity results. start launches the camera or a picker, and
 * onActivityResult turns the result into files. For a single picture it may launch the crop screen
 * once, then compresses and reports the paths on that result. cameraFile and cropFile carry state
 * from a launch to its result, so the same instance must receive the result. The flags set before
 * start decide the path, and failures inside the try blocks go to onPhotoFailed.
 */
package com.dratetia.support.photomaster;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.dratetia.support.photomaster.util.CameraUtils;
import com.dratetia.support.photomaster.util.LogUtils;
import com.dratetia.support.photomaster.util.PhotoFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Takes photos for a fragment: from the gallery (up to limit pictures) or the camera (into a camera file),
 * then, when asked, crops a single picture in the system crop screen (into a crop file; without one the
 * picture stays whole) and compresses each to at most maxSize KB (into compress files, as JPEG). The
 * fragment hands its activity results to {@link #onActivityResult}; the file paths, a failure or the
 * cancel reach the {@link Callback}.
 */
public class TakePhoto {
    public interface Callback {
        void onPhotoCompleted(@NonNull List<String> paths);

        void onPhotoFailed(@Nullable Throwable error);

        void onPhotoCanceled();
    }

    /**
     * The fragment must forward results with these codes here; any other code returns false so the
     * fragment can handle it itself.
     */
    public static final int REQUEST_GALLERY = 0x7a01;
    public static final int REQUEST_CAMERA = 0x7a02;
    public static final int REQUEST_CROP = 0x7a03;
    /** The longest side that a picture is decoded at before compressing. */
    private static final int MAX_SIDE = 1920;

    private final Fragment fragment;
    private final Callback callback;
    private boolean camera;
    /**
     * Always at least 1; above 1 it turns on multiple selection in the picker, and picked keeps
     * only the first limit pictures.
     */
    private int limit = 1;
    private boolean crop;
    private boolean compress;
    /**
     * Compared in bytes as maxSize * 1024, so the default 200 means 204800 bytes.
     */
    private int maxSize = 200;
    private File cameraFile;
    private File cropFile;

    public TakePhoto(Fragment fragment, Callback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    public TakePhoto openGallery() {
        camera = false;
        return this;
    }

    public TakePhoto openCamera() {
        camera = true;
        return this;
    }

    public TakePhoto limit(int limit) {
        this.limit = Math.max(1, limit);
        return this;
    }

    public TakePhoto crop() {
        crop = true;
        return this;
    }

    public TakePhoto compress() {
        compress = true;
        return this;
    }

    /** The largest compressed size, in KB. */
    public TakePhoto maxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public void start() {
        // requireContext throws when the fragment is not attached; this happens before the try, so
        // the throw reaches the caller, not the callback.
        Context context = fragment.requireContext();
        try {
            if (camera) {
                if (!CameraUtils.hasCamera(context)) {
                    callback.onPhotoFailed(new IllegalStateException("no camera"));
                    return;
                }
                // The camera writes into this file through a FileProvider URI; the grant flags let
                // the camera app read and write it.
                cameraFile = PhotoFileUtils.createCameraFile(context);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT, uriOf(context, cameraFile))
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                fragment.startActivityForResult(intent, REQUEST_CAMERA);
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
                // When no app handles GET_CONTENT for images, the media store's pick screen is
                // used instead.
                if (intent.resolveActivity(context.getPackageManager()) == null) {
                    intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                }
                fragment.startActivityForResult(intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, limit > 1), REQUEST_GALLERY);
            }
        } catch (Exception e) {
            callback.onPhotoFailed(e);
        }
    }

    /** Handles the results of the requests that this builder started; false for other requests. */
    public boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode != REQUEST_GALLERY && requestCode != REQUEST_CAMERA && requestCode != REQUEST_CROP) {
            return false;
        }
        // Any non-OK result on these codes, a canceled crop included, reports cancel, and the
        // uncropped picture is then not delivered.
        if (resultCode != Activity.RESULT_OK) {
            callback.onPhotoCanceled();
            return true;
        }
        try {
            List<File> files;
            if (requestCode == REQUEST_CAMERA) {
                files = Collections.singletonList(cameraFile);
            } else if (requestCode == REQUEST_CROP) {
                files = Collections.singletonList(cropFile);
            } else {
                files = picked(data);
            }
            // Only the first file is checked; an empty pick or a camera that wrote nothing gives
            // the "no picture" failure.
            if (files.isEmpty() || !files.get(0).isFile()) {
                callback.onPhotoFailed(new IOException("no picture"));
                return true;
            }
            // Cropping runs only for a single picture and never on the crop's own result, which
            // ends the loop. When startCrop finds no crop app, the picture goes on whole. A
            // multi-picture pick is never cropped.
            if (crop && requestCode != REQUEST_CROP && files.size() == 1 && startCrop(files.get(0))) {
                return true;
            }
            List<String> paths = new ArrayList<>();
            for (File file : files) {
                // Each file is compressed on its own when asked; otherwise the camera, copy or
                // crop file's path is reported as it is.
                paths.add((compress ? compress(file) : file).getPath());
            }
            callback.onPhotoCompleted(paths);
        } catch (Exception e) {
            LogUtils.error("take photo: " + e);
            callback.onPhotoFailed(e);
        }
        return true;
    }

    /** The gallery's pictures, copied into external files (which the crop screen may read). */
    private List<File> picked(@Nullable Intent data) throws IOException {
        List<Uri> uris = new ArrayList<>();
        // Multiple selection arrives as ClipData; a single pick may come only through getData,
        // which is used when the clip gave no URI.
        ClipData clip = data == null ? null : data.getClipData();
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
            uris.add(clip.getItemAt(i).getUri());
        }
        if (uris.isEmpty() && data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        Context context = fragment.requireContext();
        List<File> files = new ArrayList<>();
        for (Uri uri : uris.subList(0, Math.min(limit, uris.size()))) {
            // The time in milliseconds plus the index keeps names distinct within one pick, e.g.
            // two pictures give names ending _0.jpg and _1.jpg.
            File file = PhotoFileUtils.createExternalFile(context, System.currentTimeMillis() + "_" + files.size() + ".jpg");
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1; try-with-resources closes both
                // streams even when the copy throws.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            files.add(file);
        }
        return files;
    }

    /** Starts the system crop screen on the picture; false when there is none. */
    private boolean startCrop(File source) {
        Context context = fragment.requireContext();
        // The output file is created before the resolve check, so it exists even when no crop app
        // is found.
        cropFile = PhotoFileUtils.createCropFile(context);
        Intent intent = new Intent("com.android.camera.action.CROP")
                .setDataAndType(uriOf(context, source), "image/*")
                .putExtra("crop", "true")
                .putExtra(MediaStore.EXTRA_OUTPUT, uriOf(context, cropFile))
                .putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        fragment.startActivityForResult(intent, REQUEST_CROP);
        return true;
    }

    /** The picture as a JPEG of at most maxSize KB: lower quality first, then half the size. */
    private File compress(File source) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the size, without allocating pixels, to choose the sample
        // size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not a picture: " + source);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size until the longest side fits MAX_SIDE. Example: 4000x3000 tries
        // 4000, 2000, 1000, so it decodes at sample 4 as 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        while (true) {
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            // The long multiply keeps large maxSize values from overflowing int; the 1-pixel check
            // ends the loop once the picture cannot shrink further.
            if (out.size() <= maxSize * 1024L || bitmap.getWidth() <= 1 || bitmap.getHeight() <= 1) {
                break;
            }
            // Quality steps 90, 70, 50, 30; when 30 is still too big, both sides are halved and
            // quality restarts at 90.
            if (quality > 30) {
                quality -= 20;
            } else {
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
                quality = 90;
            }
        }
        // Only the last encoding in the buffer is written out; the source file stays where it is.
        File file = PhotoFileUtils.createCompressFile(fragment.requireContext());
        try (OutputStream fileOut = new FileOutputStream(file)) {
            out.writeTo(fileOut);
        }
        return file;
    }

    private static Uri uriOf(Context context, File file) {
        // FileProvider needs a provider declared with this authority whose paths cover the file,
        // or getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".photomaster.fileprovider", file);
    }
}
