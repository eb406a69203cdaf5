/*
 * Shows one of three word lists (all, learned or personal vocabulary), picked by an intent extra,
 * and lets the user search it, mark words in or out of the vocabulary, and hear a word spoken. In
 * vocabulary mode it also offers a dialog that translates a typed word and saves it. onCreate
 * reads the list type, starts text-to-speech, builds the views and loads words from App.repository
 * into the shared words list. The adapter callbacks, the search filter and the reload after adding
 * a word all read or change that one list.
 */
package com.dalravik.englishwords.ui.screens

import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalravik.englishwords.App
import com.dalravik.englishwords.NEED_SHOW_HELP_VIEW_IN_MY_VOCABULARY
import com.dalravik.englishwords.R
import com.dalravik.englishwords.TYPE_ALL_WORDS
import com.dalravik.englishwords.TYPE_LEARNED_WORDS
import com.dalravik.englishwords.TYPE_MY_VOCABULARY_WORDS
import com.dalravik.englishwords.WORD_LIST_TYPE
import com.dalravik.englishwords.data.Word
import com.dalravik.englishwords.data.api.FirebaseTranslatorManager
import com.dalravik.englishwords.ui.components.adapters.WordsListAdapter
import com.dalravik.englishwords.utils.DialogHelper
import com.dalravik.englishwords.utils.isCyrillic
import com.dalravik.englishwords.utils.showToastMessage
import kotlinx.android.synthetic.main.activity_words_list.*
import kotlinx.android.synthetic.main.dialog_add_word.*
import java.util.Locale

class WordsListActivity: AppCompatActivity() {

    /**
     * Current rows for this screen's type. It is replaced on every reload and changed in place by
     * the vocabulary toggles; search filters it into a separate list and leaves it untouched.
     */
    private var words = arrayListOf<Word>()
    /**
     * Overwritten in onCreate. If the intent has no extra it becomes "", so no when branch
     * matches: words stays empty and the toolbar title stays blank.
     */
    private var type = TYPE_ALL_WORDS

    var textToSpeech: TextToSpeech? = null
    /**
     * Set in onCreate to reload the list; the add-word dialog invokes it after saving so the new
     * entry appears.
     */
    var addWordCallback: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_words_list)

        type = intent.getStringExtra(WORD_LIST_TYPE) ?: ""

        // initView runs before requestAllWords, so the adapter is first built around the
        // still-empty list and filled by checkEmpty afterwards.
        initTextToSpeech()
        initView()

        requestAllWords()
        addWordCallback = { requestAllWords() }
    }

    private fun requestAllWords() {
        when(type) {
            // The repository result is cast because the field is an ArrayList, which the remove
            // call in onFavClick relies on.
            TYPE_ALL_WORDS -> words = App.repository.getAllWordsFromDb() as ArrayList<Word>
            TYPE_LEARNED_WORDS -> words = App.repository.getLearnedWordsFromDb() as ArrayList<Word>
            TYPE_MY_VOCABULARY_WORDS -> words = App.repository.getMyVocabularyWordsFromDb() as ArrayList<Word>
        }
        checkEmpty()
    }

    private fun updateData(data: ArrayList<Word>) {
        (content.adapter as WordsListAdapter).updateData(data)
    }

    /**
     * Pushes words to the adapter only when there are rows; an empty result just shows the
     * empty_list view.
     */
    private fun checkEmpty() {
        if (words.isNotEmpty()) {
            updateData(words)
            empty_list.visibility = View.GONE
        } else {
            empty_list.visibility = View.VISIBLE
        }
    }

    private fun initView() {

        setSupportActionBar(toolbar)

        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setDisplayShowHomeEnabled(true)

            var toolbarTitle: CharSequence = ""

            when(type) {
                TYPE_ALL_WORDS -> toolbarTitle = getString(R.string.search_words)
                TYPE_LEARNED_WORDS -> toolbarTitle = getString(R.string.learned_words)
                TYPE_MY_VOCABULARY_WORDS -> toolbarTitle = getString(R.string.my_vocabulary)
            }

            ab.title = toolbarTitle
        }

        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.color_white))
        toolbar.setNavigationOnClickListener {
            finish()
        }

        content.layoutManager = LinearLayoutManager(this)
        content.adapter = WordsListAdapter(
            data = words,
            onFavClick = { added, word ->
                if (added) {
                    App.repository.addWordToVocabularyInDb(word.id)

                    words.firstOrNull{
                        it.id == word.id
                    }?.addedToVocabulary = 1
                }
                else {
                    App.repository.removeWordFromVocabularyInDb(word.id)

                    // On the vocabulary screen an unmarked word no longer belongs in the list, so
                    // it is removed and the empty state is checked again; on the other screens
                    // only its flag is cleared.
                    if (type == TYPE_MY_VOCABULARY_WORDS) {
                        words.remove(word)
                        updateData(words)
                        checkEmpty()
                    } else {
                        words.firstOrNull {
                            it.id == word.id
                        }?.addedToVocabulary = 0
                    }
                }

            },
            onPlayClick = {
                textToSpeech(it.word)
            }
        )

        search_input.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(p0: Editable?) {}
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            // Case-sensitive substring match on the word or its translation. An empty query
            // matches every row. For example, "at" keeps "cat" and "what" but not "At". A new list
            // is passed so words keeps all rows for the next query.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                val filteredWords = words.filter {
                    it.word.contains(p0.toString()) || it.translate.contains(p0.toString())
                }
                updateData(arrayListOf<Word>().apply {
                    addAll(filteredWords)
                })
            }

        })

        // The help view shows only on the vocabulary screen while the preference is still true
        // (its default). Closing it, or pressing the add item, stores false so it stays hidden.
        if (type == TYPE_MY_VOCABULARY_WORDS && App.repository.sharedPreferences.getBoolean(NEED_SHOW_HELP_VIEW_IN_MY_VOCABULARY, true)) {
            close_help_view.setOnClickListener {
                help_view.visibility = View.GONE
                App.repository.sharedPreferences.edit().putBoolean(NEED_SHOW_HELP_VIEW_IN_MY_VOCABULARY, false).apply()
            }
            help_view.visibility = View.VISIBLE
        }
    }

    private fun initTextToSpeech() {
        try {
            // Requests the Google TTS engine. Once initialisation reports SUCCESS, the UK locale
            // is set on a new thread. If the constructor throws, textToSpeech stays null and play
            // taps do nothing.
            textToSpeech = TextToSpeech(this, TextToSpeech.OnInitListener {
                Thread(Runnable {
                    if (it == TextToSpeech.SUCCESS) {
                        textToSpeech?.language = Locale.UK
                    }
                }).start()
            }, "com.google.android.tts")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_add_word, menu)
        menu?.let{
            // The add item is visible only on the vocabulary screen.
            it.findItem(R.id.add)?.isVisible = type == TYPE_MY_VOCABULARY_WORDS
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.add -> {
                // Starting an add also dismisses the help hint for good, just as its close button
                // does.
                help_view.visibility = View.GONE
                App.repository.sharedPreferences.edit().putBoolean(NEED_SHOW_HELP_VIEW_IN_MY_VOCABULARY, false).apply()
                showAddWordDialog()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun showAddWordDialog() {
        val dialog = DialogHelper.customDialog(this, R.layout.dialog_add_word, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        dialog.adding_word.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(p0: Editable) {}

            override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {}

            // Any edit hides and clears the earlier translation, so a translation for the old text
            // can't be saved with new text. The translate button appears only when the input has
            // non-blank content.
            override fun onTextChanged(text: CharSequence, p1: Int, p2: Int, p3: Int) {
                if (text.toString().trim().isNotEmpty()) {
                    dialog.translate_text.visibility = View.VISIBLE
                } else {
                    dialog.translate_text.visibility = View.GONE
                }
                dialog.adding_translate_container.visibility = View.GONE
                dialog.adding_translate.setText("")
            }
        })

        dialog.translate_text.setOnClickListener {
            val word = dialog.adding_word.text.toString()
            // The trimmed input decides the direction: Cyrillic goes Russian to English, anything
            // else English to Russian. The untrimmed text is what gets sent to the translator.
            if (word.trim().isCyrillic()) {
                FirebaseTranslatorManager.translateTextRuEn(dialog.adding_word.text.toString(), callbackSuccess = {
                    dialog.adding_translate_container.visibility = View.VISIBLE
                    dialog.adding_translate.setText(it.trim().toLowerCase())
                },
                    callbackError = {
                        it.message?.let { message ->
                            showToastMessage(message)
                        }
                    })
            } else {
                FirebaseTranslatorManager.translateTextEnRu(dialog.adding_word.text.toString(), callbackSuccess = {
                    dialog.adding_translate_container.visibility = View.VISIBLE
                    dialog.adding_translate.setText(it.trim().toLowerCase())
                },
                    callbackError = {
                        it.message?.let { message ->
                            showToastMessage(message)
                        }
                    })
            }
        }

        dialog.close.setOnClickListener {
            dialog.dismiss()
        }

        dialog.add_word.setOnClickListener {
            // Both checks test the raw field text, so each field must hold at least one character
            // before saving.
            if (dialog.adding_word.text.isEmpty()) {
                DialogHelper.showDialogOk(this, null, getString(R.string.enter_word))
                return@setOnClickListener
            }

            if (dialog.adding_translate.text.isEmpty()) {
                DialogHelper.showDialogOk(this, null, getString(R.string.enter_translate))
                return@setOnClickListener
            }

            val word = dialog.adding_word.text.toString()

            // Maps the two fields to an English/Russian pair. For example, typing "кот" with
            // translation "cat" gives englishWord "cat" and translated "кот"; typing "cat" with
            // "кот" gives the same pair. Both values are trimmed and lower-cased.
            var englishWord = ""
            var translated = ""
            // Russian input: the translation field holds the English word
            if (word.trim().isCyrillic()) {
                translated = dialog.adding_word.text.toString().trim().toLowerCase()
                englishWord = dialog.adding_translate.text.toString().trim().toLowerCase()
            } else {
                translated = dialog.adding_translate.text.toString().trim().toLowerCase()
                englishWord = dialog.adding_word.text.toString().trim().toLowerCase()
            }

            // Looks up the English word first. If it is missing, a new row flagged manual and
            // already in the vocabulary is inserted. If it exists, only the first match is added
            // to the vocabulary and keeps its stored translation.
            val wordsInDB = App.repository.getWordsByEnglishWordFromDb(englishWord)
            if (wordsInDB.isEmpty()) {
                val word = Word()
                word.manually = 1
                word.addedToVocabulary = 1
                word.word = englishWord
                word.translate = translated

                App.repository.insertWordToDB(word)
            } else {
                App.repository.addWordToVocabularyInDb(wordsInDB[0].id)
            }

            addWordCallback?.invoke()
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun textToSpeech(text: String) {
        // QUEUE_FLUSH cuts off any word still being spoken, so the newest tap is heard at once.
        textToSpeech?.speak(text, TextToSpeech.QUEUE_FLUSH, null, null)
    }

    override fun onDestroy() {
        super.onDestroy()

        try {
            // Frees the speech engine when the screen is destroyed; a failure is only logged.
            textToSpeech?.shutdown()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
