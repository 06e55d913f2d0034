// Stand-in for the full-screen image viewer library (com.github.stfalcon-studio), which no registry
// here serves: a full-screen dialog that shows one image at a time through the caller's loader; a
// tap moves to the next image.
package com.stfalcon.imageviewer

import android.app.Dialog
import android.content.Context
import android.widget.ImageView

class StfalconImageViewer<T> private constructor(private val builder: Builder<T>) {
    private val imageView = ImageView(builder.context)
    private val dialog = Dialog(builder.context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    private var position = builder.startPosition
    private var transitionImage: ImageView? = builder.transitionView

    init {
        dialog.setContentView(imageView)
        // A tap steps to the next image and wraps to the first. The library pages by swiping and
        // animates opening and closing from the transition view, which this stub only keeps.
        imageView.setOnClickListener {
            if (builder.images.size > 1) {
                position = (position + 1) % builder.images.size
                showCurrent()
                builder.imageChangeListener?.invoke(position)
            }
        }
        showCurrent()
    }

    private fun showCurrent() {
        builder.loader(imageView, builder.images[position])
    }

    fun updateTransitionImage(imageView: ImageView?) {
        transitionImage = imageView
    }

    class Builder<T>(
        internal val context: Context,
        internal val images: List<T>,
        internal val loader: (ImageView, T) -> Unit
    ) {
        internal var startPosition = 0
        internal var transitionView: ImageView? = null
        internal var imageChangeListener: ((Int) -> Unit)? = null

        fun withStartPosition(position: Int): Builder<T> {
            startPosition = position
            return this
        }

        fun withTransitionFrom(imageView: ImageView?): Builder<T> {
            transitionView = imageView
            return this
        }

        fun withImageChangeListener(listener: (Int) -> Unit): Builder<T> {
            imageChangeListener = listener
            return this
        }

        fun show(): StfalconImageViewer<T> {
            val viewer = StfalconImageViewer(this)
            viewer.dialog.show()
            return viewer
        }
    }
}
