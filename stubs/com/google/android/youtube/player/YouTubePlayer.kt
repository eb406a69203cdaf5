// Stand-in for the YouTube Android Player API, which no registry serves and which plays through the
// YouTube app. Its fragment reports success at once, with a player that shows the id of the video
// it loads as text, so that a screen shows which video plays.
package com.google.android.youtube.player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

interface YouTubePlayer {

    fun loadVideo(videoId: String)

    interface Provider

    interface OnInitializedListener {
        fun onInitializationSuccess(provider: Provider?, player: YouTubePlayer?, wasRestored: Boolean)

        fun onInitializationFailure(provider: Provider?, result: YouTubeInitializationResult?)
    }
}

class YouTubeInitializationResult

class YouTubePlayerSupportFragment : Fragment(), YouTubePlayer.Provider, YouTubePlayer {

    private var videoId = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply { text = videoId }

    fun initialize(key: String, listener: YouTubePlayer.OnInitializedListener) {
        listener.onInitializationSuccess(this, this, false)
    }

    override fun loadVideo(videoId: String) {
        this.videoId = videoId
        (view as TextView?)?.text = videoId
    }
}
