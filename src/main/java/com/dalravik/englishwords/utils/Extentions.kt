/*
 * Small extension and top-level helpers used across the app: a long toast, Glide load chains, dp
 * and pixel conversion, hiding the soft keyboard, a Cyrillic check and HTML-to-text conversion.
 * The Glide helpers work as a pair: GlideRequest starts a RequestBuilder for a URL, then one load
 * extension sets caching and shape, optionally attaches a listener and puts the result into an
 * ImageView. None of them keep state between calls.
 */
package com.dalravik.englishwords.utils

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Html
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions

//Context
fun Context.showToastMessage(message: String){
    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}

//Glide
fun GlideRequest(context: Context, url: String): RequestBuilder<Drawable> {
    return Glide
        .with(context)
        .load(url)
}

/**
 * Caches only the fetched source data on disk and crops the image to a circle. The scope-function
 * apply calls listener on the builder when one is given, then hands the same builder on to into.
 */
fun RequestBuilder<Drawable>.loadAsCircle(imageView: ImageView, listener: RequestListener<Drawable>? = null) {
    this.apply(
        RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .circleCrop())
        .apply { listener?.let { listener(it) } }
        .into(imageView)
}

/**
 * DiskCacheStrategy.ALL keeps both the source and the transformed image on disk.
 */
fun RequestBuilder<Drawable>.loadAsRectangle(imageView: ImageView, listener: RequestListener<Drawable>? = null) {
    this.apply(
        RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL))
        .apply { listener?.let { listener(it) } }
        .into(imageView)
}

/**
 * Skips both disk and memory caching, so a file that changes under the same path is loaded again
 * each time; corners are rounded by radius pixels.
 */
fun RequestBuilder<Drawable>.loadFromFileWithRoundedCorners(imageView: ImageView, radius: Int, listener: RequestListener<Drawable>? = null) {
    this.apply(
        RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true))
            .apply(RequestOptions.bitmapTransform(RoundedCorners(radius)))
        .apply { listener?.let { listener(it) } }
        .into(imageView)
}

/**
 * Same caching as loadAsRectangle, with the rounded-corner transform applied on top.
 */
fun RequestBuilder<Drawable>.loadAsRectangleWithRoundedCorners(imageView: ImageView, radius: Int, listener: RequestListener<Drawable>? = null) {
    this.apply(
        RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL))
        .apply(RequestOptions.bitmapTransform(RoundedCorners(radius)))
        .apply { listener?.let { listener(it) } }
        .into(imageView)
}

//Dimension
fun dpFromPx(context: Context, px: Float): Float {
    // Divides by screen density; at density 2.0, 100 px gives 50 dp.
    return px / context.resources.displayMetrics.density
}

fun pxFromDp(context: Context, dp: Float): Float {
    // Inverse of dpFromPx; at density 2.0, 24 dp gives 48 px.
    return dp * context.resources.displayMetrics.density
}

//Hide keyboard
fun Activity.hideKeyboard() {
    val view: View? = currentFocus
    // With no focused view there is no window token to pass, so nothing is hidden.
    if (view != null) {
        val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

fun Fragment.hideKeyboard() {
    view?.let {
        // Needs the fragment to be attached to an activity, otherwise !! throws. It uses the root
        // view's token rather than a focused child's token.
        val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(it.rootView.windowToken, 0)
    }
}

fun String.isCyrillic(): Boolean {
    // Returns true at the first character found in either listed set; an empty string, or one with
    // no such character, returns false.
    for (i in 0 until length) {
        val ch = this[i]
        
        if ("АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЬЮЯ".contains(ch) || "абвгдежзийклмнопрстуфхцчшщьюя".contains(ch)) {
            return true
        }
    }
    
    return false
}

fun String.htmlToText(): String {
    // FROM_HTML_MODE_COMPACT exists only from API 24, so older devices use the single-argument
    // form. In both branches the markup is dropped and only the text is kept.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        return Html.fromHtml(this, Html.FROM_HTML_MODE_COMPACT).toString()
    } else {
        return Html.fromHtml(this).toString()
    }
}
