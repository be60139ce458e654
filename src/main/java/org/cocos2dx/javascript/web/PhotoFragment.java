/*
 * Ties a fragment's lifecycle to its photo and broadcast helpers. onCreate registers the receiver
 * only when a subclass filled the filter. onActivityResult passes results to the latest TakePhoto.
 * onDestroy drops the handler's pending work and the receiver.
 */
package org.cocos2dx.javascript.web;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dratetia.support.photomaster.TakePhoto;

/**
 * The base of a fragment that takes photos: getTakePhoto() gives a new builder whose results come back to
 * this fragment's onPhotoCompleted, onPhotoFailed and onPhotoCanceled. It also has a main-thread handler,
 * and a local broadcast receiver for the actions that registerReceiver adds, delivered to doReceive.
 */
public abstract class PhotoFragment extends Fragment implements TakePhoto.Callback {
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    private TakePhoto takePhoto;
    private BroadcastReceiver receiver;

    public TakePhoto getTakePhoto() {
        // Each call makes a new TakePhoto and replaces the kept one, so only the last builder
        // receives activity results.
        takePhoto = new TakePhoto(this, this);
        return takePhoto;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        // A subclass adds its actions to the filter and returns true; the default false leaves the
        // fragment with no receiver.
        if (registerReceiver(filter)) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    doReceive(intent);
                }
            };
            // Local broadcasts stay inside the app's process.
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (takePhoto != null) {
            // Until a builder has been made, results reach only super.
            takePhoto.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every pending post of this fragment's handler, so none runs after destruction.
        mHandler.removeCallbacksAndMessages(null);
        // receiver is set only when onCreate registered it, so this unregisters exactly that.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver);
        }
    }

    /** Adds the local broadcast actions to receive; true to receive them. */
    protected boolean registerReceiver(IntentFilter intentFilter) {
        return false;
    }

    protected void doReceive(Intent intent) {
    }

    /** True when the fragment has no live activity (detached, finishing or destroyed). */
    public boolean isActivityDead() {
        Activity activity = getActivity();
        return activity == null || !isAdded() || activity.isFinishing() || activity.isDestroyed();
    }
}
