/*
 * Shows stored YouTube videos in a two-column grid, with a toggle between all videos and
 * favourites only. The selected state of ic_like is the single switch. onStart and the fav_btn
 * click both read it to pick which repository query fills videosList, and updateContent then
 * pushes that list into the adapter built in initView. Tapping an item opens YoutubePlayerActivity
 * with that video's database id.
 */
package com.dalravik.englishwords.ui.screens

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.dalravik.englishwords.App
import com.dalravik.englishwords.R
import com.dalravik.englishwords.data.YoutubeVideo
import com.dalravik.englishwords.ui.components.adapters.VideosAdapter
import kotlinx.android.synthetic.main.fragment_videos.view.*

class VideosFragment : Fragment() {

    // Each request replaces this list. The initial empty list only seeds the adapter until onStart
    // loads real data.
    private var videosList: ArrayList<YoutubeVideo> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_videos, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun requestVideos() {
        // The repository result must be an ArrayList instance, or this cast throws
        // ClassCastException.
        videosList = App.repository.getAllVideosFromDb() as ArrayList<YoutubeVideo>
        // The empty placeholder belongs to the favourites view, so here it is hidden whatever the
        // list size.
        view!!.empty_favs.visibility = View.GONE
        updateContent()
    }

    private fun requestFavVideos() {
        videosList = App.repository.getFavVideosFromDb() as ArrayList<YoutubeVideo>
        if (videosList.isEmpty()) {
            view!!.empty_favs.visibility = View.VISIBLE
        } else {
            view!!.empty_favs.visibility = View.GONE
        }
        updateContent()
    }

    // Relies on initView having installed a VideosAdapter; any other adapter type fails this cast.
    private fun updateContent() {
        (view!!.content.adapter as VideosAdapter).updateData(videosList)
    }

    // Runs after onViewCreated, so the adapter already exists. Reloading here also shows favourite
    // changes made in the player screen once the user returns.
    override fun onStart() {
        super.onStart()
        if (view!!.ic_like.isSelected) {
            requestFavVideos()
        } else {
            requestVideos()
        }
    }

    private fun initView() {
        view!!.content.layoutManager = GridLayoutManager(activity, 2)
        // The click handler gets the tapped YoutubeVideo and passes its database id, which the
        // player uses to load the video again.
        view!!.content.adapter = VideosAdapter(videosList) {
            startActivity(Intent(activity, YoutubePlayerActivity::class.java)
                    .putExtra(YoutubePlayerActivity.VIDEO_ID, it.id))
        }
        // The selection is flipped before the matching list is loaded, so ic_like always matches
        // the list on screen.
        view!!.fav_btn.setOnClickListener {
            if (view!!.ic_like.isSelected) {
                view!!.ic_like.isSelected = false
                requestVideos()
            } else {
                view!!.ic_like.isSelected = true
                requestFavVideos()
            }
        }
    }
}
