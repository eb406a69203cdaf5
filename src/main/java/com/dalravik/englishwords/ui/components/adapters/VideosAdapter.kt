/*
 * RecyclerView adapter that shows each YouTube video as a row with a preview image and title, and
 * passes taps on a row to showCallback. updateData swaps the backing list and rebinds every row,
 * and each bind reads from whichever list the adapter holds at that moment.
 */
package com.dalravik.englishwords.ui.components.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalravik.englishwords.R
import com.dalravik.englishwords.data.YoutubeVideo
import com.dalravik.englishwords.utils.GlideRequest
import com.dalravik.englishwords.utils.htmlToText
import com.dalravik.englishwords.utils.loadAsRectangle

import java.util.ArrayList

class VideosAdapter(private var videos: ArrayList<YoutubeVideo>, private val showCallback : (YoutubeVideo) -> Unit) :
    RecyclerView.Adapter<VideosAdapter.ItemViewHolder>() {

    /**
     * The list is kept by reference, and notifyDataSetChanged makes every visible row rebind from
     * it.
     */
    fun updateData(array: ArrayList<YoutubeVideo>) {
        videos = array
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_video, parent, false)
        return ItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(position, videos, showCallback)
    }

    override fun getItemCount() = videos.size

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(
            position: Int,
            videos: ArrayList<YoutubeVideo>,
            showCallback: (YoutubeVideo) -> Unit,
        ) {
            // The preview loads only when the URL is non-null and non-empty.
            videos[position].previewUrl?.let {if(it.isNotEmpty()) { GlideRequest(itemView.context, it).loadAsRectangle(itemView.findViewById<ImageView>(R.id.image)) }}
            itemView.findViewById<TextView>(R.id.title).text = videos[position].title.htmlToText()
            // The listener captures this position and list at bind time, and the next bind of the
            // holder replaces it.
            itemView.setOnClickListener { showCallback(videos[position]) }
        }
    }
}
