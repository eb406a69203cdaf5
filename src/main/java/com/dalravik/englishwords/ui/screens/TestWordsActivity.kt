/*
 * A timed multiple-choice quiz screen: it loads a word list for the testing type passed in the
 * intent, shuffles it, and shows each word with four translations, namely its own and three random
 * ones. A five-second timer runs for each word, and an answer or a timeout scores it, colours the
 * frame and reveals the right translation. The "further" button slides the next word in. After the
 * last answer, a result dialog appears one second later. onCreate must load words before building
 * the indicator and start the timer setup before the first frame, because showing a frame starts
 * the timer.
 */
package com.dalravik.englishwords.ui.screens

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.graphics.drawable.TransitionDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.speech.tts.TextToSpeech
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.dalravik.englishwords.App
import com.dalravik.englishwords.IS_NEW_WORDS_AVAILABLE
import com.dalravik.englishwords.R
import com.dalravik.englishwords.TESTING_TYPE
import com.dalravik.englishwords.TYPE_10_WORDS
import com.dalravik.englishwords.TYPE_LEARNED_WORDS
import com.dalravik.englishwords.TYPE_MY_VOCABULARY_WORDS
import com.dalravik.englishwords.data.Word
import com.dalravik.englishwords.utils.DialogHelper

import kotlinx.android.synthetic.main.activity_test_words.*

import java.util.Locale

class TestWordsActivity : AppCompatActivity() {

    /**
     * Chooses the word source, title, indicator style and dialog text; onCreate replaces it with
     * the intent extra, or an empty string when the extra is absent, which matches none of the
     * types.
     */
    private var testingType: String = TYPE_10_WORDS
    /**
     * Created while the activity is constructed on the main thread, so the timeout runnable it
     * posts runs on the main looper.
     */
    private val handler = Handler()
    /**
     * Both this and the animator below stay null until initTimer, so startTimer and stopTimer do
     * nothing before then.
     */
    private var runnable: Runnable? = null
    private var progressBarAnimation: ObjectAnimator? = null
    private var currentWord: Word = Word()
    private var allWordsForChecking: ArrayList<Word> = arrayListOf()
    /**
     * Index into allWordsForChecking of the word now asked; also indexes dotsList.
     */
    private var currentPosition = 0
    /**
     * Wrong and timed-out answers both add one; any nonzero count at the end shows the failure
     * dialog.
     */
    private var mistakesCount: Int = 0
    /**
     * Result of the most recently answered word, read after currentPosition has advanced to colour
     * the previous dot.
     */
    private var previousCheckedStatus: Int = CHECKED_STATUS_NONE
    private var random3WordsForChecking: ArrayList<Word> = arrayListOf()
    /**
     * The four choices for the current word; changeFrameState reads indices 0 to 3, so it needs at
     * least four entries.
     */
    private val finalWordsForChecking: ArrayList<Word> = arrayListOf()
    /**
     * Filled only for TYPE_10_WORDS, with one dot per word in question order.
     */
    private val dotsList = arrayListOf<View>()
    var textToSpeech: TextToSpeech? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_words)
        // An absent extra becomes an empty string, which leads to an empty word list and an empty
        // title.
        testingType = intent.getStringExtra(TESTING_TYPE) ?: ""
        requestWordsForChecking()
        initView()
        initTextToSpeech()
        initIndicatorView()
        initTimer()
        prepareWordsForChecking(true)
    }

    private fun requestWordsForChecking() {
        allWordsForChecking = when (testingType) {
            TYPE_10_WORDS -> App.repository.getCurrentWordsFromDB() as ArrayList<Word>
            TYPE_LEARNED_WORDS -> App.repository.getLearnedWordsFromDb() as ArrayList<Word>
            TYPE_MY_VOCABULARY_WORDS -> App.repository.getMyVocabularyWordsFromDb() as ArrayList<Word>
            else -> arrayListOf()
        }
        // Shuffled once here, so the question order differs on each visit but stays fixed during
        // the test.
        allWordsForChecking.shuffle()
    }

    private fun initView() {
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            it.title = when (testingType) {
                TYPE_10_WORDS -> getString(R.string.checking_10_words)
                TYPE_LEARNED_WORDS -> getString(R.string.checking_learned_words)
                TYPE_MY_VOCABULARY_WORDS -> getString(R.string.checking_vocabulary)
                else -> ""
            }
        }


        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.color_white))
        toolbar.setNavigationOnClickListener {
            finish()
        }

        progress_bar_timer.progressDrawable =
            ContextCompat.getDrawable(this, R.drawable.progressbar_timer)

        // Each choice stops the timer before scoring, so the pending timeout cannot score the same
        // word a second time.
        word_variant_1_btn.setOnClickListener {
            stopTimer()
            checkWord(word_variant_1.text.toString())
        }
        word_variant_2_btn.setOnClickListener {
            stopTimer()
            checkWord(word_variant_2.text.toString())
        }
        word_variant_3_btn.setOnClickListener {
            stopTimer()
            checkWord(word_variant_3.text.toString())
        }
        word_variant_4_btn.setOnClickListener {
            stopTimer()
            checkWord(word_variant_4.text.toString())
        }
        further.setOnClickListener {
            // Disabled at once, so a second tap during the 150 ms slide cannot advance twice; the
            // next frame in NONE state keeps it off until an answer.
            further.isEnabled = false
            // After the last word has been answered, this button has been relabelled "finish" and
            // closes the screen instead of advancing.
            if (currentPosition == allWordsForChecking.size - 1) {
                finish()
            } else {
                currentPosition++
                prepareWordsForChecking(false)
                changeIndicatorViewState()
            }
        }
    }

    /**
     * Disables all four choices so only one answer counts per word, then compares ignoring case
     * and surrounding spaces, so " Cat" matches "cat".
     */
    private fun checkWord(chosenWord: String) {
        word_variant_1_btn.isEnabled = false
        word_variant_2_btn.isEnabled = false
        word_variant_3_btn.isEnabled = false
        word_variant_4_btn.isEnabled = false
        if (chosenWord.trim().toLowerCase() == currentWord.translate.trim().toLowerCase()) {
            // A correct answer is stored as learned right away, per word, not when the test ends.
            App.repository.markWordAsLearnedInDB(currentWord.id)
            changeFrameState(CHECKED_STATUS_TRUE)
            previousCheckedStatus = CHECKED_STATUS_TRUE

        } else {
            mistakesCount++
            changeFrameState(CHECKED_STATUS_FALSE)
            previousCheckedStatus = CHECKED_STATUS_FALSE
        }
        // Enables advancing, but on the last word it is switched off again until the delayed
        // result below has run.
        further.isEnabled = true
        if (currentPosition == allWordsForChecking.size - 1) {
            further.isEnabled = false
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    if (mistakesCount > 0) {
                        showDialog(false)
                    } else {
                        // Only a flawless ten-word test sets the flag that new words are
                        // available.
                        if (testingType == TYPE_10_WORDS) {
                            App.repository.sharedPreferences.edit()
                                .putBoolean(IS_NEW_WORDS_AVAILABLE, true).apply()
                        }
                        showDialog(true)
                    }
                    // Relabelling and re-enabling happen after the dialog, so the final tap on the
                    // button reaches finish().
                    further_text.text = getString(R.string.finish)
                    further.isEnabled = true
                }
            }, 1000)
        }
    }

    /**
     * Both outcomes use the same dialog layout; success sets a type-specific message, failure
     * hides the image and states the mistake count.
     */
    private fun showDialog(testComplete: Boolean) {
        // The dialog is shown from a delayed callback, which can run after the screen has started
        // finishing or was destroyed.
        if (!this.isFinishing && !this.isDestroyed) {
            if (testComplete) {
                val dialog = DialogHelper.customDialog(
                    this,
                    R.layout.dialog_checked_test,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )

                val title = dialog.findViewById<TextView>(R.id.title)
                title.text = getString(R.string.congratulations)
                val text = dialog.findViewById<TextView>(R.id.text)
                text.text = when (testingType) {
                    TYPE_10_WORDS -> getString(R.string.test_complete_new_words_available)
                    TYPE_LEARNED_WORDS -> getString(R.string.test_completed)
                    TYPE_MY_VOCABULARY_WORDS -> getString(R.string.test_completed)
                    else -> ""
                }
                val btn = dialog.findViewById<TextView>(R.id.btn_close)
                btn.setOnClickListener {
                    dialog.dismiss()
                }
                dialog.show()
            } else {
                val dialog = DialogHelper.customDialog(
                    this,
                    R.layout.dialog_checked_test,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                val title = dialog.findViewById<TextView>(R.id.title)
                title.text = getString(R.string.failure)
                val text = dialog.findViewById<TextView>(R.id.text)
                // Fills the mistake count, then a blank line, then the localized hint; for example
                // three mistakes puts 3 in the first slot.
                text.text = String.format(
                     "Допущено ошибок: %s\n\n%s",
                     mistakesCount,
                     getString(R.string.learn_better_and_try_again)
                )
                val img = dialog.findViewById<RelativeLayout>(R.id.image)
                img.visibility = View.GONE

                val btn = dialog.findViewById<TextView>(R.id.btn_close)
                btn.setOnClickListener {
                    dialog.dismiss()
                }
                dialog.show()
            }
        }
    }

    /**
     * Always rewrites the word and all four choices from current state, then applies the status.
     * NONE resets the frame, enables choices, starts the timer and speaks the word. TRUE and FALSE
     * fade the background to green or red over 300 ms and show the correct translation.
     */
    fun changeFrameState(status: Int) {

        word_text.text = currentWord.word
        word_variant_1.text = finalWordsForChecking[0].translate
        word_variant_2.text = finalWordsForChecking[1].translate
        word_variant_3.text = finalWordsForChecking[2].translate
        word_variant_4.text = finalWordsForChecking[3].translate

        when (status) {
            CHECKED_STATUS_NONE -> {
                frame.setBackgroundResource(R.drawable.shape_rectangle_white_transp_rounded)
                translate_text.visibility = View.GONE
                translate_text.text = ""
                word_variant_1_btn.isEnabled = true
                word_variant_2_btn.isEnabled = true
                word_variant_3_btn.isEnabled = true
                word_variant_4_btn.isEnabled = true
                further.isEnabled = false
                startTimer()
                textToSpeech(currentWord.word)
            }
            CHECKED_STATUS_FALSE -> {
                frame.setBackgroundResource(R.drawable.transition_white_red_rounded)
                (frame.background as TransitionDrawable).startTransition(300)
                translate_text.visibility = View.VISIBLE
                translate_text.text = currentWord.translate
            }
            CHECKED_STATUS_TRUE -> {
                frame.setBackgroundResource(R.drawable.transition_white_green_rounded)
                (frame.background as TransitionDrawable).startTransition(300)
                translate_text.visibility = View.VISIBLE
                translate_text.text = currentWord.translate
            }
        }
    }

    private fun initTimer() {
        // A large maximum lets the bar move smoothly; over the 5000 ms linear run, at 2500 ms
        // progress is 50000, half the bar.
        progress_bar_timer.max = 100000
        progressBarAnimation = ObjectAnimator.ofInt(
            progress_bar_timer,
            "progress",
            0,
            100000
        ).also {
            it.duration = TIMER_DURATION
            it.interpolator = LinearInterpolator()
        }

        // When the time runs out, the answer counts as wrong
        runnable = object : Runnable {
            override fun run() {
                // Passes an empty choice as the answer when the timer expires.
                checkWord("")
            }
        }
    }

    private fun startTimer() {
        // The bar animation and the timeout share TIMER_DURATION, so the bar fills just as the
        // word is scored.
        progressBarAnimation?.start()
        handler.postDelayed(runnable, TIMER_DURATION)
    }

    private fun stopTimer() {
        // Cancelling leaves the bar at the point reached, which shows how long the answer took.
        progressBarAnimation?.cancel()
        handler.removeCallbacks(runnable)
    }

    /**
     * Picks the word at currentPosition and builds its four shuffled choices. The first load draws
     * the frame directly; later loads slide the frame out to the left by its width in 150 ms, then
     * move it to the right edge and slide it back while the new content is drawn.
     */
    private fun prepareWordsForChecking(isFirstLoading: Boolean) {
        currentWord = allWordsForChecking[currentPosition]
        random3WordsForChecking =
            App.repository.get3RandomWordsForTesting() as ArrayList<Word>
        finalWordsForChecking.clear()
        finalWordsForChecking.add(currentWord)
        finalWordsForChecking.addAll(random3WordsForChecking)
        finalWordsForChecking.shuffle()

        if (isFirstLoading) {
            changeFrameState(CHECKED_STATUS_NONE)
            changeIndicatorViewState()
        } else {
            // The layout transition is removed for the slide and restored only after the new
            // content is set.
            frame.layoutTransition = null
            val animator = frame.animate().also {
                it.translationX(
                    -frame.width.toFloat()
                ).duration =
                    150
                it.setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        frame.x = frame.width.toFloat()
                        // frame.animate() hands back the same animator object for the view, so the
                        // listener is cleared first; otherwise the return slide would end by
                        // calling this method again, over and over.
                        it.setListener(null)
                        frame.animate().translationX(
                            0F
                        ).start()
                        changeFrameState(CHECKED_STATUS_NONE)
                        frame.layoutTransition = LayoutTransition()
                        // Rebuilds the menu so the favourite icon shows the new current word's
                        // state.
                        invalidateOptionsMenu()
                    }
                })
            }
            animator.start()
        }
    }

    /**
     * Inflates with the container for its layout params but does not attach; the caller adds the
     * dot.
     */
    private fun createDotView(): View {
        return LayoutInflater.from(this)
            .inflate(R.layout.view_dot_blue, dots_container, false)
    }

    /**
     * The ten-word test gets one dot per word; the other types get a text counter instead, for
     * example "1/25" for a list of 25.
     */
    private fun initIndicatorView() {
        when (testingType) {
            TYPE_10_WORDS -> {
                for (pos in 0 until allWordsForChecking.size) {
                    val dot = createDotView()
                    dots_container.addView(dot)
                    dotsList.add(dot)
                }
            }
            TYPE_LEARNED_WORDS -> {
                left_words_count.text =
                    String.format("%s/%s", currentPosition + 1, allWordsForChecking.size)
            }
            TYPE_MY_VOCABULARY_WORDS -> {
                left_words_count.text =
                    String.format("%s/%s", currentPosition + 1, allWordsForChecking.size)
            }
        }
    }

    /**
     * Must run after currentPosition advances and after checkWord set previousCheckedStatus. The
     * current dot turns orange at 1.5 times its size; the previous dot shrinks back and turns
     * green, red or blue by that status.
     */
    private fun changeIndicatorViewState() {
        when (testingType) {
            TYPE_10_WORDS -> {
                dotsList[currentPosition].findViewById<ImageView>(R.id.dot)
                    .animate()
                    .scaleX(1.5F)
                    .scaleY(1.5F)
                    .setDuration(100)
                    .start()
                dotsList[currentPosition].findViewById<ImageView>(R.id.dot)
                    .setImageResource(R.drawable.shape_circle_orange)

                if (currentPosition > 0) {
                    dotsList[currentPosition - 1].findViewById<ImageView>(R.id.dot).animate()
                        .scaleX(1F)
                        .scaleY(1F)
                        .setDuration(100)
                        .start()
                    when (previousCheckedStatus) {
                        CHECKED_STATUS_FALSE ->
                            dotsList[currentPosition - 1].findViewById<ImageView>(R.id.dot)
                                .setImageResource(R.drawable.shape_circle_red)

                        CHECKED_STATUS_TRUE ->
                            dotsList[currentPosition - 1].findViewById<ImageView>(R.id.dot)
                                .setImageResource(R.drawable.shape_circle_green)

                        else ->
                            dotsList[currentPosition - 1].findViewById<ImageView>(R.id.dot)
                                .setImageResource(R.drawable.shape_circle_blue)
                    }
                }
            }
            TYPE_LEARNED_WORDS -> {
                left_words_count.text =
                    String.format("%s/%s", currentPosition + 1, allWordsForChecking.size)
            }
            TYPE_MY_VOCABULARY_WORDS -> {
                left_words_count.text =
                    String.format("%s/%s", currentPosition + 1, allWordsForChecking.size)
            }
        }
    }

    /**
     * Requests the Google speech engine by package name. Once it is ready, the listener work runs
     * on a separate thread that sets UK English and speaks the current word. Any exception from
     * creating the engine is only printed.
     */
    private fun initTextToSpeech() {
        try {
            textToSpeech =
                TextToSpeech(this, TextToSpeech.OnInitListener { status ->
                    Thread(Runnable {
                        if (status == TextToSpeech.SUCCESS) {
                            textToSpeech?.language = Locale.UK
                            // The first word was asked for before the engine was ready, so it is
                            // spoken now.
                            textToSpeech(currentWord.word)
                        }
                    }).start()
                }, "com.google.android.tts")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * QUEUE_FLUSH drops any speech still playing so only the newest word is heard; API 21 and
     * above use the four-argument speak.
     */
    private fun textToSpeech(text: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textToSpeech?.speak(text, TextToSpeech.QUEUE_FLUSH, null, null)
        } else {
            textToSpeech?.speak(text, TextToSpeech.QUEUE_FLUSH, null)
        }
    }

    /**
     * Shutting down the engine releases it; an exception there is printed and not rethrown.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending answer timeout, so that it can't score a word on this dead screen.
        stopTimer()
        try {
            textToSpeech?.shutdown()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Draws a filled heart when the current word is in the vocabulary and an outlined one
     * otherwise.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_favourite, menu)
        if (currentWord.addedToVocabulary == 1)
            menu?.findItem(R.id.add)?.setIcon(R.drawable.ic_favorite_white_24dp)
        else
            menu?.findItem(R.id.add)?.setIcon(R.drawable.ic_favorite_border_white_24dp)

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Toggles the current word in the vocabulary in both the database and the in-memory word, then
     * rebuilds the menu to swap the icon.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.add -> {
                if (currentWord.addedToVocabulary == 1) {
                    App.repository.removeWordFromVocabularyInDb(currentWord.id)
                    currentWord.addedToVocabulary = 0
                } else {
                    App.repository.addWordToVocabularyInDb(currentWord.id)
                    currentWord.addedToVocabulary = 1
                }
                invalidateOptionsMenu()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Answer states for the frame and indicator, and the answer time limit in milliseconds.
     */
    companion object {
        private const val CHECKED_STATUS_FALSE = 1
        private const val CHECKED_STATUS_TRUE = 2
        private const val CHECKED_STATUS_NONE = 0
        private const val TIMER_DURATION = 5000L
    }
}
