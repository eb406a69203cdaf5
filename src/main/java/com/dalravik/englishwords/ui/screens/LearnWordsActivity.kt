/*
 * Shows a set of words one card at a time. The user can step back and forward with a slide
 * animation, hear the word spoken, add or remove it from the vocabulary, and open the test screen.
 * onCreate only builds the views and the speech engine; the word list is loaded from
 * App.repository in onStart, so it reflects database changes made while another screen was open.
 * currentPosition indexes wordsList and is shared by the card, the progress indicator (ten dots,
 * or an "n/total" counter depending on learning type) and the heart menu item. Each move refreshes
 * them in this order: changeFrameState, then changeDotViewState, then invalidateOptionsMenu.
 */
package com.dalravik.englishwords.ui.screens

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.dalravik.englishwords.App
import com.dalravik.englishwords.IS_NEW_WORDS_AVAILABLE
import com.dalravik.englishwords.LEARNING_TYPE
import com.dalravik.englishwords.R
import com.dalravik.englishwords.TESTING_TYPE
import com.dalravik.englishwords.TYPE_10_WORDS
import com.dalravik.englishwords.TYPE_MY_VOCABULARY_WORDS
import com.dalravik.englishwords.data.Word
import kotlinx.android.synthetic.main.activity_learn_words.*
import kotlinx.android.synthetic.main.view_dot_blue.view.*
import java.util.Locale

class LearnWordsActivity : AppCompatActivity() {

    private var isActivityVisible = false
    private var wordsList = arrayListOf<Word>()
    /**
     * The word on the card and the one the voice button speaks; a blank Word() stands in when the
     * list is empty.
     */
    private var currentWord = Word()
    private var currentPosition = 0
    private var dotsList = arrayListOf<View>()
    private var textToSpeech : TextToSpeech? = null
    private var learningType = TYPE_10_WORDS

    /**
     * Direction tags for changeDotViewState, telling it which neighbouring dot to reset; NONE
     * resets neither.
     */
    companion object{
        private const val NONE = ""
        private const val PREVIOUS = "PREVIOUS"
        private const val NEXT = "NEXT"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_learn_words)
        // The extra must be present: the !! throws if the screen is started without LEARNING_TYPE.
        learningType = intent.getStringExtra(LEARNING_TYPE)!!
        initTextToSpeech()
        initView()
    }

    private fun initView() {
        setSupportActionBar(toolbar)
        if(supportActionBar != null){
            supportActionBar.apply {
                this!!.setDisplayHomeAsUpEnabled(true)
                this.setDisplayShowHomeEnabled(true)
                // Learning types other than the two listed get an empty title.
                this.title = when (learningType) {
                    TYPE_MY_VOCABULARY_WORDS -> getString(R.string.learning_vocabulary)
                    TYPE_10_WORDS -> getString(R.string.learning_10_words)
                    else -> NONE
                }
            }
        }
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.color_white))
        toolbar.setNavigationOnClickListener{
            finish()
        }
        previous.setOnClickListener {
            if(currentPosition > 0) {
                // The index changes at once, but the card text and dots change only in
                // onAnimationEnd, so the old word stays visible while it slides out.
                currentPosition--
                // Slide the card out to the right, then bring it back in from the left
                val animator = frame.animate()
                    .translationX(frame.width.toFloat())
                    .setDuration(150)

                animator.setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Once off the right edge, the card jumps one width past the left edge, so
                        // animating translationX back to 0 slides it in from the left.
                        frame.x = -frame.width.toFloat()
                        // frame.animate() hands back the same ViewPropertyAnimator each time, so
                        // the listener must be cleared first; otherwise the return animation would
                        // end by running this block again.
                        animator.setListener(null)
                        frame.animate().translationX(0f).start()
                        changeFrameState()
                        changeDotViewState(PREVIOUS)
                        invalidateOptionsMenu()
                    }
                })
                animator.start()
            }
        }


        next.setOnClickListener {
            // Moves only while a later word exists: with 10 words, position 8 moves to 9, but
            // position 9 stays.
            if(wordsList.size-1 > currentPosition) {
                currentPosition++
                // Slide the card out to the left, then bring it back in from the right
                val animator = frame.animate()
                    .translationX(-frame.width.toFloat())
                    .setDuration(150)

                animator.setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        frame.x = frame.width.toFloat()
                        animator.setListener(null)
                        frame.animate().translationX(0f).start()
                        changeFrameState()
                        changeDotViewState(NEXT)
                        invalidateOptionsMenu()
                    }
                })
                animator.start()
            }
        }


        voice.setOnClickListener {
            textToSpeech(currentWord.word)
        }
        go_to_testing.setOnClickListener {
            // Passes the same learning type on, so the test screen uses the same set of words.
            startActivity(Intent(this, TestWordsActivity::class.java).putExtra(TESTING_TYPE, learningType))
        }
        initDotsView()
    }

    /**
     * Runs once from onCreate, so the ten dots are not added again on each onStart; in 10-words
     * mode each dot matches one position.
     */
    private fun initDotsView() {
        when (learningType) {
            TYPE_MY_VOCABULARY_WORDS -> {
                left_words_count.text = String.format("%s/%s", currentPosition + 1, wordsList.size)
            }
            TYPE_10_WORDS -> {
                for(i in 0 until 10){
                    val dotView = createDotView()
                    dots_container.addView(dotView)
                    dotsList.add(dotView)
                }
            }
        }
    }

    /**
     * In 10-words mode, enlarges the dot at currentPosition and colours it orange, then resets
     * only the neighbour just left behind. Moving from 3 to 4 with NEXT marks dot 4 and restores
     * dot 3; NONE marks only the current dot.
     */
    fun changeDotViewState(state : String){
        when (learningType) {
            TYPE_MY_VOCABULARY_WORDS -> {
                left_words_count.text = String.format("%s/%s", currentPosition + 1, wordsList.size)
            }
            TYPE_10_WORDS -> {
                dotsList[currentPosition].dot.animate().scaleX(1.5f).scaleY(1.5f).setDuration(100).start()
                dotsList[currentPosition].dot.setImageResource(R.drawable.shape_circle_orange)
                if(state == NEXT){
                    if(currentPosition > 0) {
                        dotsList[currentPosition - 1].dot.animate().scaleX(1f).scaleY(1f)
                            .setDuration(100).start()
                        dotsList[currentPosition - 1].dot.setImageResource(R.drawable.shape_circle_blue)
                    }
                }else if(state == PREVIOUS){
                    // 9 is the last index of the ten dots built in initDotsView.
                    if(currentPosition < 9) {
                        dotsList[currentPosition + 1].dot.animate().scaleX(1f).scaleY(1f)
                            .setDuration(100).start()
                        dotsList[currentPosition + 1].dot.setImageResource(R.drawable.shape_circle_blue)
                    }
                }
            }
        }

    }

    fun changeFrameState(){
        // With an empty list, a blank Word is shown instead of indexing past the end.
        currentWord = if (wordsList.isNotEmpty()) wordsList[currentPosition] else Word()
        word_text.text = currentWord.word
        translate_text.text = currentWord.translate
        // Example with 3 words: position 0 hides previous and shows next, position 2 hides next,
        // and position 1 shows both. A single word hides both arrows.
        when (currentPosition) {
            0 -> {
                previous.visibility = View.INVISIBLE
                if(wordsList.size == 1)
                    next.visibility = View.INVISIBLE
                else
                    next.visibility = View.VISIBLE
            }
            wordsList.size-1 -> {
                next.visibility = View.INVISIBLE
                previous.visibility = View.VISIBLE
            }
            else -> {
                next.visibility = View.VISIBLE
                previous.visibility = View.VISIBLE
            }
        }
        // The learned icon is shown only when learned equals 1.
        learn_status_icon.visibility = if(currentWord.learned  == 1) View.VISIBLE else View.GONE
    }

    private fun requestWordsForLearning(){
        when (learningType) {
            TYPE_MY_VOCABULARY_WORDS -> {
                wordsList = App.repository.getMyVocabularyWordsFromDb() as ArrayList<Word>
                // The test screen can take words out meanwhile, so the kept position may lie past
                // the end.
                currentPosition = minOf(currentPosition, maxOf(wordsList.size - 1, 0))
            }
            TYPE_10_WORDS -> {
                // New random words are generated only while the flag is true, which it is by
                // default. Clearing it afterwards makes later starts reuse the same stored set.
                if(App.repository.sharedPreferences.getBoolean(IS_NEW_WORDS_AVAILABLE, true))
                    App.repository.generateRandomWordsInDB()
                App.repository.sharedPreferences.edit().putBoolean(IS_NEW_WORDS_AVAILABLE, false).apply()
                wordsList = App.repository.getCurrentWordsFromDB() as ArrayList<Word>
            }
        }
        changeFrameState()
        // NONE marks the current dot without resetting either neighbour.
        changeDotViewState(NONE)
    }

    private fun createDotView(): View {
        return LayoutInflater.from(this).inflate(R.layout.view_dot_blue, dots_container, false)
    }

    private fun initTextToSpeech() {
        try {
            // Requests the Google speech engine by package name. On successful init the language
            // is set to UK English on a separate thread. If the constructor throws, the error is
            // printed and textToSpeech stays null, so the voice button then does nothing.
            textToSpeech = TextToSpeech(this,
                TextToSpeech.OnInitListener { status ->
                    Thread(Runnable {
                        if (status == TextToSpeech.SUCCESS) {
                            textToSpeech?.language = Locale.UK
                        }
                    }).start()
                }, "com.google.android.tts"
            )
        }catch (e : Exception){
            e.printStackTrace()
        }
    }


    private fun textToSpeech(text : String){
        // QUEUE_FLUSH drops any speech still playing, so a repeated tap starts the word again.
        textToSpeech?.speak(text, TextToSpeech.QUEUE_FLUSH, null, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Releases the speech engine; it is created again in the next onCreate.
            textToSpeech?.shutdown()
        }catch (e : Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Like changeFrameState, an empty list has no word: no heart is shown for it.
        if(wordsList.isEmpty()) return super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.menu_favourite, menu)
        // A filled heart marks a word already in the vocabulary, an outlined one a word that is
        // not. invalidateOptionsMenu rebuilds the menu after every move or toggle.
        if(wordsList[currentPosition].addedToVocabulary == 1)
            menu?.findItem(R.id.add)?.setIcon(
                R.drawable.ic_favorite_white_24dp
            )
        else
            menu?.findItem(R.id.add)?.setIcon(
                R.drawable.ic_favorite_border_white_24dp
            )
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId){
            R.id.add ->{
                // Removing a word updates both the database and the in-memory Word. In vocabulary
                // mode the word also leaves the list and the position steps back one unless it is
                // already 0. With 3 words, removing index 2 shows index 1, and removing index 0
                // shows the new index 0. Removing the last word closes the screen.
                if(wordsList[currentPosition].addedToVocabulary == 1){
                    App.repository.removeWordFromVocabularyInDb(wordsList[currentPosition].id)
                    wordsList[currentPosition].addedToVocabulary = 0
                    if(learningType == TYPE_MY_VOCABULARY_WORDS){
                        wordsList.remove(wordsList[currentPosition])
                        if(currentPosition > 0){
                            currentPosition--
                        }
                        if(wordsList.size >  0){
                            changeFrameState()
                            changeDotViewState(NONE)
                            invalidateOptionsMenu()
                        }else{
                           finish()
                           return true
                        }
                    }
                }else{
                    // Adding keeps the word in the list in both modes; only its flag and the heart
                    // icon change.
                    App.repository.addWordToVocabularyInDb(wordsList[currentPosition].id)
                    wordsList[currentPosition].addedToVocabulary = 1
                }
                invalidateOptionsMenu()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }


    override fun onStart() {
        super.onStart()
        isActivityVisible = true
        // Reloads on every start, so returning from the test screen picks up words added or
        // removed there.
        requestWordsForLearning()
    }

    override fun onStop() {
        super.onStop()
        isActivityVisible = false
    }
}
