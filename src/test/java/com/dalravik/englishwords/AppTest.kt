package com.dalravik.englishwords

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalravik.englishwords.data.Word
import com.dalravik.englishwords.ui.screens.LearnWordsActivity
import com.dalravik.englishwords.ui.screens.MainActivity
import com.dalravik.englishwords.ui.screens.TestWordsActivity
import com.dalravik.englishwords.ui.screens.WordsListActivity
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Runs the app as it is joined: the launcher, the cards and the screens that they start. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val repository get() = App.repository
    val preferences get() = App.repository.sharedPreferences
    private val app get() = RuntimeEnvironment.getApplication()

    /** Frames wait for the clock, so that a running animation doesn't run the 5 s answer timer out at once. */
    @Before
    fun pauseFrames() = ShadowChoreographer.setPaused(true)

    fun idle(millis: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Builds the activity that [intent] names, with that intent, as Android would. */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> screen(intent: Intent): ActivityController<T> =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().also { idle() }

    fun startApp(): MainActivity = screen<MainActivity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!).get()

    fun <T : Activity> startedScreen(): ActivityController<T> = screen(shadowOf(app).nextStartedActivity)

    fun <T : Activity> started(): T = startedScreen<T>().get()

    fun <T : Activity> openCard(card: Int, main: MainActivity = startApp()): T {
        main.findViewById<View>(card).performClick()
        return started()
    }

    fun nothingStarted() = shadowOf(app).nextStartedActivity == null

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    fun dialogMessage() = dialog().findViewById<TextView>(android.R.id.message).text.toString()

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }

    fun RecyclerView.row(position: Int): View {
        idle()
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Opens my vocabulary and its add dialog, types [text] and taps translate. */
    fun translateInAddDialog(text: String): WordsListActivity {
        val list = openCard<WordsListActivity>(R.id.my_vocabulary)
        shadowOf(list).clickMenuItem(R.id.add)
        dialog().findViewById<EditText>(R.id.adding_word).setText(text)
        dialog().findViewById<View>(R.id.translate_text).performClick()
        idle()
        return list
    }

    fun word(english: String): Word = repository.getAllWordsFromDb().first { it.word == english }

    fun addToVocabulary(vararg english: String) = english.forEach { repository.addWordToVocabularyInDb(word(it).id) }

    /**
     * Learns a set of ten from the menu and opens its test, with three unlearned vocabulary words
     * outside the set for the wrong variants.
     */
    fun openTenWordsTest(): TestWordsActivity {
        val main = startApp()
        openCard<LearnWordsActivity>(R.id.learn_10_words, main)
        val set = repository.getCurrentWordsFromDB().map { it.word }
        addToVocabulary(*repository.getAllWordsFromDb().map { it.word }.filter { it !in set }.take(3).toTypedArray())
        return openCard(R.id.testing_10_words, main)
    }

    fun TestWordsActivity.dotDrawable(position: Int) = shadowOf(findViewById<ViewGroup>(R.id.dots_container)
        .getChildAt(position).findViewById<ImageView>(R.id.dot).drawable).createdFromResId

    /** Taps the right variant, or a wrong one, for the word that the test screen shows. */
    fun TestWordsActivity.answer(right: Boolean) {
        val translation = word(text(R.id.word_text)).translate
        val variant = VARIANTS.first { (text(it.first) == translation) == right }
        click(variant.second)
    }

    fun TestWordsActivity.further() {
        click(R.id.further)
        idle(300)
    }

    companion object {
        val VARIANTS = listOf(R.id.word_variant_1 to R.id.word_variant_1_btn, R.id.word_variant_2 to R.id.word_variant_2_btn,
            R.id.word_variant_3 to R.id.word_variant_3_btn, R.id.word_variant_4 to R.id.word_variant_4_btn)
    }
}
