/*
 * Plays one stored video and lets the user toggle its favourite flag. onCreate reads the id extra,
 * loads the video from the repository, then starts the YouTube player fragment and sets up the
 * toolbar. The loaded video is shared state read by the player callback, the options menu and the
 * toolbar title. A favourite toggle is written to the database and copied onto the in-memory
 * video, and then the menu is rebuilt to show the new icon.
 */
package com.dalravik.englishwords.ui.screens

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.dalravik.englishwords.App
import com.dalravik.englishwords.R
import com.dalravik.englishwords.data.YoutubeVideo
import com.dalravik.englishwords.utils.htmlToText
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerSupportFragment
import kotlinx.android.synthetic.main.activity_youtube_player.*

class YoutubePlayerActivity : AppCompatActivity(), YouTubePlayer.OnInitializedListener {

    // -1 stands for a missing extra and is passed to the repository unchanged.
    private var videoId = -1L
    private var video: YoutubeVideo? = null

    companion object {
        const val VIDEO_ID = "VIDEO_ID"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youtube_player)
        videoId = intent.getLongExtra(VIDEO_ID, -1)
        // The video must be loaded before initView, which builds the toolbar title from it.
        requestVideo()
        initPlayer()
        initView()
    }

    private fun requestVideo() {
        video = App.repository.getVideoByIdFromDb(videoId)
    }

    private fun initPlayer() {
        // The nullable cast means that if the layout has no such fragment, the player is simply
        // never initialized.
        val playerFragment = supportFragmentManager.findFragmentById(R.id.youtube_fragment) as YouTubePlayerSupportFragment?
        playerFragment?.initialize(getString(R.string.youtube_api_key), this)
    }

    private fun initView() {
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            // The title is decoded from HTML, and a missing video gives an empty title.
            supportActionBar!!.title = video?.title?.htmlToText() ?: ""
        }
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.color_white))
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    override fun onInitializationSuccess(provider: YouTubePlayer.Provider?, player: YouTubePlayer?, wasRestored: Boolean) {
        if (player == null) return

        // The video is loaded only on a fresh initialization, so a restored player keeps its own
        // state.
        if (!wasRestored) {
            if (video != null) {
                // This passes the YouTube videoId string, not the database id.
                player.loadVideo(video!!.videoId)
            }
        }
    }

    // Shows the failure result, or a generic message when result is null.
    override fun onInitializationFailure(provider: YouTubePlayer.Provider?, result: YouTubeInitializationResult?) {
        Toast.makeText(this, result?.toString()
                ?: getString(R.string.failed_to_initialize), Toast.LENGTH_LONG).show()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_favourite, menu)
        // favourite == 1 shows the filled heart and any other value shows the outline. With no
        // video, the menu keeps its inflated default icon.
        if (video != null) {
            if (video!!.favourite == 1) menu?.findItem(R.id.add)?.setIcon(R.drawable.ic_favorite_white_24dp)
            else menu?.findItem(R.id.add)?.setIcon(R.drawable.ic_favorite_border_white_24dp)
        }
        return super.onCreateOptionsMenu(menu)
    }

    // The add branch returns true even when video is null, so the click is always consumed.
    override fun onOptionsItemSelected(item: MenuItem?): Boolean = when (item?.itemId) {
        R.id.add -> {
            if (video != null) {
                // The database is updated first and then the in-memory flag, which
                // onCreateOptionsMenu reads to choose the icon.
                if (video!!.favourite == 1) {
                    App.repository.removeVideoFromFavouriteInDb(video!!.id)
                    video!!.favourite = 0
                } else {
                    App.repository.addVideoToFavouriteInDb(video!!.id)
                    video!!.favourite = 1
                }
                // Makes onCreateOptionsMenu run again so the heart icon follows the new flag.
                invalidateOptionsMenu()
            }
            true
        }
        else -> super.onOptionsItemSelected(item)
    }
}
