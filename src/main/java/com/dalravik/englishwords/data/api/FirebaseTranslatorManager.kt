/*
 * Wraps Firebase ML on-device translation between Russian and English in a singleton. Each
 * translator property builds its options again on every read, so the model download and each
 * translation call obtain translators independently. Results come back asynchronously through Task
 * listeners, which the translate methods pass on to caller-supplied callbacks. No method waits for
 * the model download to finish, and nothing enforces calling it before translating.
 */
package com.dalravik.englishwords.data.api

import com.google.firebase.ml.naturallanguage.FirebaseNaturalLanguage
import com.google.firebase.ml.naturallanguage.translate.FirebaseTranslateLanguage
import com.google.firebase.ml.naturallanguage.translate.FirebaseTranslator
import com.google.firebase.ml.naturallanguage.translate.FirebaseTranslatorOptions

object FirebaseTranslatorManager {
    /**
     * Computed getter with no backing field, so every read rebuilds the options and requests a
     * translator again.
     */
    private val ruEnTranslator: FirebaseTranslator
        get() {
            // Create a Russian-English translator:
            val options = FirebaseTranslatorOptions.Builder()
                .setSourceLanguage(FirebaseTranslateLanguage.RU)
                .setTargetLanguage(FirebaseTranslateLanguage.EN)
                .build()
            return FirebaseNaturalLanguage.getInstance().getTranslator(options)
        }

    /**
     * Same pattern as ruEnTranslator with source and target swapped.
     */
    private val enRuTranslator: FirebaseTranslator
        get() {
            // Create an English-Russian translator:
            val options = FirebaseTranslatorOptions.Builder()
                .setSourceLanguage(FirebaseTranslateLanguage.EN)
                .setTargetLanguage(FirebaseTranslateLanguage.RU)
                .build()
            return FirebaseNaturalLanguage.getInstance().getTranslator(options)
        }

    /**
     * Download translator models.
     */
    fun downloadTranslatorsModelIfNeeded() {
        // Download results are ignored.
        ruEnTranslator.downloadModelIfNeeded()
            .addOnSuccessListener { }
            .addOnFailureListener { }
        // Started right after the first request without waiting for it, so the two downloads
        // proceed independently.
        enRuTranslator.downloadModelIfNeeded()
            .addOnSuccessListener { }
            .addOnFailureListener { }
    }

    fun translateTextRuEn(
        text:String,
        callbackSuccess: (String) -> Unit,
        callbackError:(Exception)->Unit

    ){
        // The translated string and any exception are forwarded unchanged, after this method has
        // already returned.
        ruEnTranslator.translate(text)
            .addOnSuccessListener { s ->
                callbackSuccess(s)
            }
            .addOnFailureListener { exception ->
                callbackError(exception)
            }
    }

    /**
     * Mirrors translateTextRuEn in the English-to-Russian direction and does not check that the
     * model download has completed.
     */
    fun translateTextEnRu(
        text:String,
        callbackSuccess: (String) -> Unit,
        callbackError:(Exception)-> Unit
    ){
        enRuTranslator.translate(text)
            .addOnSuccessListener { s ->
                callbackSuccess(s)
            }
            .addOnFailureListener { exception ->
                callbackError(exception)
            }
    }
}
