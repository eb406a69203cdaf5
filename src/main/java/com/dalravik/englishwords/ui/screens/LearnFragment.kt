/*
 * Builds the word-learning hub screen: a column of cards, each tinted with a two-colour gradient,
 * that open LearnWordsActivity, TestWordsActivity or WordsListActivity with an extra naming which
 * word set to use. onViewCreated runs initView once to set the gradients, the card widths and the
 * click handlers. onStart runs updateTitles every time the fragment becomes visible, so counts and
 * the new-words label follow App.repository after the user returns from one of those activities.
 * Some cards check the repository when tapped and show a DialogHelper message instead of
 * launching. The fragment keeps no fields; every value it shows is read from the repository's
 * shared preferences or word lists when needed.
 */
package com.dalravik.englishwords.ui.screens

import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.dalravik.englishwords.App
import com.dalravik.englishwords.IS_NEW_WORDS_AVAILABLE
import com.dalravik.englishwords.LEARNING_TYPE
import com.dalravik.englishwords.R
import com.dalravik.englishwords.TESTING_TYPE
import com.dalravik.englishwords.TYPE_10_WORDS
import com.dalravik.englishwords.TYPE_ALL_WORDS
import com.dalravik.englishwords.TYPE_LEARNED_WORDS
import com.dalravik.englishwords.TYPE_MY_VOCABULARY_WORDS
import com.dalravik.englishwords.WORD_LIST_TYPE
import com.dalravik.englishwords.utils.DialogHelper

class LearnFragment : Fragment() {

    /**
     * The layout is inflated with attachToRoot false because the fragment manager adds the
     * returned view to container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_learn_words, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs here, not in onCreateView, because it calls requireView(), which only
        // returns a view after onCreateView has returned one.
        initView()
    }

    private fun initView() {
        // If activity is null, the safe calls skip getSize and displaySize stays at 0 by 0, so
        // every card width computed below becomes (0 * 0.8).toInt() = 0.
        val windowManager = activity?.windowManager
        val display = windowManager?.defaultDisplay
        val displaySize = Point()
        display?.getSize(displaySize)

        // Cards are stretched to 80% of this width once laid out
        val screenWidth = displaySize.x

        // Each card's background ImageView gets a bottom-left to top-right gradient; the
        // eight-digit strings are ARGB, so Color.parseColor also reads an alpha value from them.
        requireView().findViewById<ImageView>(R.id.learn_10_words_gradient).setImageDrawable(
            GradientDrawable(GradientDrawable.Orientation.BL_TR, intArrayOf(Color.parseColor("#b3318674"), Color.parseColor("#b339E586")))
        )

        val learn10WordsCard: CardView = requireView().findViewById(R.id.learn_10_words)

        // The width is replaced only after the first layout pass, and the listener captures
        // screenWidth from initView, so the value is the one read when the view was created.
        learn10WordsCard.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {
                val layoutParams = requireView().findViewById<CardView>(R.id.learn_10_words).layoutParams
                // The width is 80% of the screen, truncated to whole pixels, for example (1080 *
                // 0.8).toInt() = 864.
                layoutParams.width = (screenWidth * 0.8).toInt()
                requireView().findViewById<CardView>(R.id.learn_10_words).layoutParams = layoutParams
                // Assigning layoutParams requests a new layout, which would fire onGlobalLayout
                // again; removing the listener here makes the resize happen once per view.
                requireView().findViewById<CardView>(R.id.learn_10_words).viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        // Learning ten words has no precondition, so this card always launches.
        learn10WordsCard.setOnClickListener {
            startActivity(
                Intent(activity, LearnWordsActivity::class.java)
                    .putExtra(LEARNING_TYPE, TYPE_10_WORDS)
            )
        }

        requireView().findViewById<ImageView>(R.id.testing_10_words_gradient).setImageDrawable(
            GradientDrawable(GradientDrawable.Orientation.BL_TR, intArrayOf(Color.parseColor("#b31EA2E8"), Color.parseColor("#b36D4EDC")))
        )

        val testing10WordsCard: CardView = requireView().findViewById(R.id.testing_10_words)

        testing10WordsCard.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {
                val layoutParams = requireView().findViewById<CardView>(R.id.testing_10_words).layoutParams
                layoutParams.width = (screenWidth * 0.8).toInt()
                requireView().findViewById<CardView>(R.id.testing_10_words).layoutParams = layoutParams
                requireView().findViewById<CardView>(R.id.testing_10_words).viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        testing10WordsCard.setOnClickListener {
            // The default true means a missing key also blocks testing, so this card stays blocked
            // until false is stored under IS_NEW_WORDS_AVAILABLE.
            if (App.repository.sharedPreferences.getBoolean(IS_NEW_WORDS_AVAILABLE, true)) {
                DialogHelper.showDialogOk(activity!!, null, testing10WordsCard.context.getString(R.string.at_first_learn_words))
                // The early return skips startActivity, so only the dialog appears.
                return@setOnClickListener
            }

            startActivity(
                Intent(activity, TestWordsActivity::class.java)
                    .putExtra(TESTING_TYPE, TYPE_10_WORDS)
            )
        }

        requireView().findViewById<ImageView>(R.id.my_vocabulary_gradient).setImageDrawable(
            GradientDrawable(GradientDrawable.Orientation.BL_TR, intArrayOf(Color.parseColor("#b3B62A7D"), Color.parseColor("#b38158AE")))
        )

        val myVocabularyCard: CardView = requireView().findViewById(R.id.my_vocabulary)

        myVocabularyCard.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {
                val layoutParams = requireView().findViewById<CardView>(R.id.my_vocabulary).layoutParams
                layoutParams.width = (screenWidth * 0.8).toInt()
                requireView().findViewById<CardView>(R.id.my_vocabulary).layoutParams = layoutParams
                requireView().findViewById<CardView>(R.id.my_vocabulary).viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        // The vocabulary list opens without an emptiness check, so it can show an empty list,
        // while the learn and check cards below refuse to open on an empty vocabulary.
        myVocabularyCard.setOnClickListener {
            startActivity(
                Intent(activity, WordsListActivity::class.java)
                    .putExtra(WORD_LIST_TYPE, TYPE_MY_VOCABULARY_WORDS)
            )
        }

        requireView().findViewById<ImageView>(R.id.learn_my_vocabulary_words_gradient).setImageDrawable(
            GradientDrawable(GradientDrawable.Orientation.BL_TR, intArrayOf(Color.parseColor("#b382B5DE"), Color.parseColor("#b39278B7")))
        )

        val learnMyVocabularyWordsCard: CardView = requireView().findViewById(R.id.learn_my_vocabulary_words)

        learnMyVocabularyWordsCard.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {
                val layoutParams = requireView().findViewById<CardView>(R.id.learn_my_vocabulary_words).layoutParams
                layoutParams.width = (screenWidth * 0.8).toInt()
                requireView().findViewById<CardView>(R.id.learn_my_vocabulary_words).layoutParams = layoutParams
                requireView().findViewById<CardView>(R.id.learn_my_vocabulary_words).viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        learnMyVocabularyWordsCard.setOnClickListener {
            // The list is fetched fresh on each tap, so words added or removed in another screen
            // since this fragment was created are taken into account.
            if (App.repository.getMyVocabularyWordsFromDb().isEmpty()) {
                DialogHelper.showDialogOk(activity!!, null, learnMyVocabularyWordsCard.context.getString(R.string.havent_got_vocabulary_words))
                return@setOnClickListener
            }

            startActivity(
                Intent(activity, LearnWordsActivity::class.java)
                    .putExtra(LEARNING_TYPE, TYPE_MY_VOCABULARY_WORDS)
            )
        }

        requireView().findViewById<ImageView>(R.id.checking_my_vocabulary_gradient).setImageDrawable(
            GradientDrawable(GradientDrawable.Orientation.BL_TR, intArrayOf(Color.parseColor("#b3E81EB7"), Color.parseColor("#b3DC6E4E")))
        )

        val checkingMyVocabularyCard: CardView = requireView().findViewById(R.id.checking_my_vocabulary)

        checkingMyVocabularyCard.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {
                val layoutParams = requireView().findViewById<CardView>(R.id.checking_my_vocabulary).layoutParams
                layoutParams.width = (screenWidth * 0.8).toInt()
                requireView().findViewById<CardView>(R.id.checking_my_vocabulary).layoutParams = layoutParams
                requireView().findViewById<CardView>(R.id.checking_my_vocabulary).viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        checkingMyVocabularyCard.setOnClickListener {
            // The guard is the same as on the learn-vocabulary card: testing needs at least one
            // vocabulary word, otherwise the havent_got_vocabulary_words dialog appears.
            if (App.repository.getMyVocabularyWordsFromDb().isEmpty()) {
                DialogHelper.showDialogOk(activity!!, null, checkingMyVocabularyCard.context.getString(R.string.havent_got_vocabulary_words))
                return@setOnClickListener
            }

            startActivity(
                Intent(activity, TestWordsActivity::class.java)
                    .putExtra(TESTING_TYPE, TYPE_MY_VOCABULARY_WORDS)
            )
        }

        requireView().findViewById<ImageView>(R.id.learned_words_vocabulary_gradient).setImageDrawable(
            GradientDrawable(GradientDrawable.Orientation.BL_TR, intArrayOf(Color.parseColor("#b3E81EB7"), Color.parseColor("#b3DC6E4E")))
        )

        val learnedWordsVocabularyCard: CardView = requireView().findViewById(R.id.learned_words_vocabulary)

        learnedWordsVocabularyCard.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {
                val layoutParams = requireView().findViewById<CardView>(R.id.learned_words_vocabulary).layoutParams
                layoutParams.width = (screenWidth * 0.8).toInt()
                requireView().findViewById<CardView>(R.id.learned_words_vocabulary).layoutParams = layoutParams
                requireView().findViewById<CardView>(R.id.learned_words_vocabulary).viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        // Like the vocabulary list, the learned-words list opens even when it has no words.
        learnedWordsVocabularyCard.setOnClickListener {
            startActivity(
                Intent(activity, WordsListActivity::class.java)
                    .putExtra(WORD_LIST_TYPE, TYPE_LEARNED_WORDS)
            )
        }

        requireView().findViewById<ImageView>(R.id.testing_learned_words_gradient).setImageDrawable(
            GradientDrawable(GradientDrawable.Orientation.BL_TR, intArrayOf(Color.parseColor("#b3FFA17F"), Color.parseColor("#b358A254")))
        )

        val testingLearnedWordsCard: CardView = requireView().findViewById(R.id.testing_learned_words)

        testingLearnedWordsCard.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {
                val layoutParams = requireView().findViewById<CardView>(R.id.testing_learned_words).layoutParams
                layoutParams.width = (screenWidth * 0.8).toInt()
                requireView().findViewById<CardView>(R.id.testing_learned_words).layoutParams = layoutParams
                requireView().findViewById<CardView>(R.id.testing_learned_words).viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        testingLearnedWordsCard.setOnClickListener {
            // Testing learned words needs at least one learned word; when getLearnedWordsFromDb()
            // returns an empty list, the dialog appears instead.
            if (App.repository.getLearnedWordsFromDb().isEmpty()) {
                DialogHelper.showDialogOk(activity!!, null, testingLearnedWordsCard.context.getString(R.string.havent_got_learned_words))
                return@setOnClickListener
            }

            startActivity(
                Intent(activity, TestWordsActivity::class.java)
                    .putExtra(TESTING_TYPE, TYPE_LEARNED_WORDS)
            )
        }

        requireView().findViewById<ImageView>(R.id.search_words_gradient).setImageDrawable(
            GradientDrawable(GradientDrawable.Orientation.BL_TR, intArrayOf(Color.parseColor("#b31EA2E8"), Color.parseColor("#b36D4EDC")))
        )

        // This card gets no layout listener, so unlike the other cards it keeps the width set in
        // the layout resource.
        val searchWordsCard: CardView = requireView().findViewById(R.id.search_words)

        searchWordsCard.setOnClickListener {
            startActivity(
                Intent(activity, WordsListActivity::class.java)
                    .putExtra(WORD_LIST_TYPE, TYPE_ALL_WORDS)
            )
        }
    }

    /**
     * Refreshes the new-words label and the count texts; the repository is queried once per word
     * set and each count is reused on every card that shows that set.
     */
    private fun updateTitles() {
        // This reads the same key with the same default as the testing guard, so the label is
        // visible exactly when the ten-word test card would refuse to launch.
        if (App.repository.sharedPreferences.getBoolean(IS_NEW_WORDS_AVAILABLE, true)) {
            requireView().findViewById<TextView>(R.id.new_words_available).visibility = View.VISIBLE

        } else {
            requireView().findViewById<TextView>(R.id.new_words_available).visibility = View.GONE
        }

        // Only the sizes are used, so a list of 7 vocabulary words gives 7 on all three vocabulary
        // cards.
        val myVocabularyWordsCount = App.repository.getMyVocabularyWordsFromDb().size
        val learnedWordsCount = App.repository.getLearnedWordsFromDb().size
        // %s formats the Int through its toString and appends the same fixed suffix for every
        // count, so a count of 0 gives "0 слов".
        requireView().findViewById<TextView>(R.id.my_vocabulary_words_count).text = String.format("%s слов", myVocabularyWordsCount)
        requireView().findViewById<TextView>(R.id.learned_words_vocabulary_count).text = String.format("%s слов", learnedWordsCount)
        requireView().findViewById<TextView>(R.id.checking_learned_words_count).text = String.format("%s слов", learnedWordsCount)
        requireView().findViewById<TextView>(R.id.learn_my_vocabulary_words_count).text = String.format("%s слов", myVocabularyWordsCount)
        requireView().findViewById<TextView>(R.id.checking_my_vocabulary_count).text = String.format("%s слов", myVocabularyWordsCount)
        // The search count is fixed text and is not read from the repository, unlike the other
        // counts.
        requireView().findViewById<TextView>(R.id.search_words_count).text = "11095 слов"
    }

    /**
     * onStart runs after onViewCreated and again each time the fragment returns to the foreground,
     * for example when LearnWordsActivity finishes, so the counts are refreshed without recreating
     * the view.
     */
    override fun onStart() {
        super.onStart()
        updateTitles()
    }
}
