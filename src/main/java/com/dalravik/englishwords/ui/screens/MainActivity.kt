/*
 * Fills the database from the bundled words.json and videos.json assets on first launch, starts
 * the translator model download and switches between the learn and videos fragments in one
 * container. Each seeding step reads its shared-preferences flag first and sets it only after
 * inserting, so later launches skip the asset parsing. Both tabs and the first display go through
 * showFragment, which also keeps the tab highlight in step with the fragment.
 */
package com.dalravik.englishwords.ui.screens

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.dalravik.englishwords.App
import com.dalravik.englishwords.IS_ENGLISH_WORDS_PREPARED
import com.dalravik.englishwords.IS_VIDEOS_PREPARED
import com.dalravik.englishwords.R
import com.dalravik.englishwords.data.Word
import com.dalravik.englishwords.data.YoutubeResponse
import com.dalravik.englishwords.data.YoutubeVideo
import com.dalravik.englishwords.data.api.FirebaseTranslatorManager
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_main.*

/**
 * The start: puts the bundled word and video lists into the database on first run, asks for the
 * translator models and shows the learn menu, with a tab to the videos.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        prepareWords()
        prepareVideos()
        FirebaseTranslatorManager.downloadTranslatorsModelIfNeeded()
        learn_tab.setOnClickListener { showFragment(LearnFragment()) }
        videos_tab.setOnClickListener { showFragment(VideosFragment()) }
        // On recreation the fragment manager restores the shown fragment itself, so only a fresh
        // start puts the learn menu in.
        if (savedInstanceState == null) showFragment(LearnFragment())
    }

    private fun prepareWords() {
        if (App.repository.sharedPreferences.getBoolean(IS_ENGLISH_WORDS_PREPARED, false)) return
        val words = Gson().fromJson(assets.open("words.json").reader(), Array<Word>::class.java)
        App.repository.insertWordsToDB(arrayListOf(*words))
        // The flag is written after the insert, so a launch that fails while inserting tries again
        // next time.
        App.repository.sharedPreferences.edit().putBoolean(IS_ENGLISH_WORDS_PREPARED, true).apply()
    }

    private fun prepareVideos() {
        if (App.repository.sharedPreferences.getBoolean(IS_VIDEOS_PREPARED, false)) return
        val response = Gson().fromJson(assets.open("videos.json").reader(), YoutubeResponse::class.java)
        // Each response item's nested fields (id.videoId, snippet title, description and the high
        // thumbnail's url) are flattened into one YoutubeVideo row.
        App.repository.insertYoutubeVideosToDb(ArrayList(response.items.map {
            YoutubeVideo(0, it.id.videoId, it.snippet.title, it.snippet.description, it.snippet.thumbnails.high.url, 0)
        }))
        App.repository.sharedPreferences.edit().putBoolean(IS_VIDEOS_PREPARED, true).apply()
    }

    private fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
        // Both flags are reassigned on every switch, so exactly one tab is highlighted for either
        // fragment type.
        learn_tab.isSelected = fragment is LearnFragment
        videos_tab.isSelected = fragment is VideosFragment
    }
}
