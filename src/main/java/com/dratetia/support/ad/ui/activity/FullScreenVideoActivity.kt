/*
 * Builds its layout in code: a black frame with a centred VideoView and a close label at the top
 * end. It plays the URL from the intent. The result is set to canceled before anything else and
 * switched to OK only when the video completes, so finishing by any path before that reports
 * canceled. Playback follows onResume and onPause.
 */
package com.dratetia.support.ad.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.VideoView
import com.dratetia.support.ad.data.CLAdData

/**
 * Plays an own reward video full screen. The result is RESULT_OK (with the ad id) once the video
 * played to the end, else RESULT_CANCELED; the close button leaves at any time.
 */
class FullScreenVideoActivity : Activity() {

    private lateinit var videoView: VideoView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra(EXTRA_VIDEO_URL)
        setResult(RESULT_CANCELED)
        // A missing or empty URL ends the activity before videoView is assigned; the isInitialized
        // checks below cover that case.
        if (url.isNullOrEmpty()) {
            finish()
            return
        }
        val root = FrameLayout(this)
        root.setBackgroundColor(Color.BLACK)
        videoView = VideoView(this)
        root.addView(videoView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        val close = TextView(this)
        close.text = "关闭"
        close.setTextColor(Color.WHITE)
        close.setBackgroundColor(Color.DKGRAY)
        close.setPadding(24, 12, 24, 12)
        close.setOnClickListener { finish() }
        root.addView(close, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        setContentView(root)
        videoView.setOnCompletionListener {
            // The ad id is echoed from the launching intent; the activity stays open after
            // completion until it is closed.
            setResult(RESULT_OK, Intent().putExtra(EXTRA_AD_ID, intent.getStringExtra(EXTRA_AD_ID)))
        }
        videoView.setVideoPath(url)
    }

    override fun onResume() {
        super.onResume()
        if (::videoView.isInitialized) videoView.start()
    }

    override fun onPause() {
        super.onPause()
        if (::videoView.isInitialized) videoView.pause()
    }

    companion object {
        const val EXTRA_VIDEO_URL = "video_url"
        const val EXTRA_AD_ID = "ad_id"

        @JvmStatic
        fun start(activity: Activity, ad: CLAdData, requestCode: Int) {
            val intent = Intent(activity, FullScreenVideoActivity::class.java)
                .putExtra(EXTRA_VIDEO_URL, ad.videoUrl)
                .putExtra(EXTRA_AD_ID, ad.adId)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
