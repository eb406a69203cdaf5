/*
 * A FrameLayout whose height stays at a fixed ratio to whatever width its parent gives it. Every
 * constructor reaches extractCustomAttrs, either directly or through the three-argument one. That
 * method sets the two ratio terms from XML, and onMeasure reads them, so the ratio is settled
 * before the first layout pass.
 */
package com.dalravik.englishwords.ui.components.views

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.dalravik.englishwords.R

class StableAspectFrameLayout : FrameLayout {

    /**
     * Both ratio terms default to 1, giving a square, when no attributes are passed or the XML
     * leaves them out. Only onMeasure reads them.
     */
    private var aspectWidth = 1
    private var aspectHeight = 1

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The one- and two-argument constructors delegate here with defStyle 0, so they also parse the
     * custom attributes.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        extractCustomAttrs(context, attrs)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        extractCustomAttrs(context, attrs)
    }

    private fun extractCustomAttrs(context: Context, attrs: AttributeSet?) {
        // Construction from code passes null attrs, which keeps the 1:1 default.
        if (attrs == null) {
            return
        }
        val attributes = context.resources.obtainAttributes(attrs, R.styleable.StableAspectFrameLayout)
        try {
            aspectWidth = attributes.getInteger(R.styleable.StableAspectFrameLayout_aspectWidth, 1)
            aspectHeight = attributes.getInteger(R.styleable.StableAspectFrameLayout_aspectHeight, 1)
        } finally {
            // Recycling in finally returns the TypedArray even if reading an attribute throws.
            attributes.recycle()
        }
    }

    // Measures once to get the width, then fixes the height to width * aspectHeight / aspectWidth.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // This first pass only lets FrameLayout resolve measuredWidth from the parent's spec. The
        // height it works out here is discarded.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The second pass fixes both sizes as EXACTLY, so children are measured against the final
        // box. For example, width 300 at 16:9 gives 300*9/16 = 168.75, which rounds to 169.
        super.onMeasure(
                View.MeasureSpec.makeMeasureSpec(
                        measuredWidth,
                        View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(
                        Math.round((measuredWidth.toFloat() * aspectHeight.toFloat() / aspectWidth.toFloat())),
                        View.MeasureSpec.EXACTLY)
        )
    }
}
