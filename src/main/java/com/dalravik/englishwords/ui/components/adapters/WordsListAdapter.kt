/*
 * RecyclerView adapter that lists words with their translation, a learned marker and a vocabulary
 * toggle. Tapping a row calls onPlayClick, while tapping the toggle icon flips its selected state
 * and reports the requested state to onFavClick. The caller is left to persist the change and
 * refresh the list through updateData.
 */
package com.dalravik.englishwords.ui.components.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalravik.englishwords.R
import com.dalravik.englishwords.data.Word

import java.util.ArrayList

class WordsListAdapter(var data: ArrayList<Word>,
                       private val onFavClick: (Boolean, word: Word)-> Unit,
                       private val onPlayClick: (Word) -> Unit) :

    RecyclerView.Adapter<WordsListAdapter.ViewHolder>() {

    fun updateData(data: ArrayList<Word>) {
        this.data = data
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_word, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindContent(data[position], onFavClick, onPlayClick)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


     fun bindContent(
            word: Word,
            onFavClick: (Boolean, word: Word) -> Unit,
            onPlayClick : (Word) -> Unit) {
        itemView.findViewById<TextView>(R.id.word_text).text = word.word
        itemView.findViewById<TextView>(R.id.translate_text).text = word.translate

        // Only the stored value 1 shows the marker, and any other value hides it.
        itemView.findViewById<ImageView>(R.id.learn_status_icon).visibility = if (word.learned == 1) View.VISIBLE else View.GONE

        itemView.setOnClickListener {
            onPlayClick(word)
        }

            itemView.findViewById<ImageView>(R.id.add_to_vocabulary).apply {
                // The selected state mirrors the stored flag each time the row is bound.
                isSelected = word.addedToVocabulary == 1
                setOnClickListener {
                    // The branch reads the bound word's flag, not the icon state. For example,
                    // with addedToVocabulary 0 a tap selects the icon and calls onFavClick(true,
                    // word), and the word object itself is not changed here.
                    if (word.addedToVocabulary == 1) {
                        isSelected = false
                        onFavClick(false, word)
                    } else {
                        isSelected = true
                        onFavClick(true, word)
                    }
                }
            }

    }}

    override fun getItemCount() = data.size
}
