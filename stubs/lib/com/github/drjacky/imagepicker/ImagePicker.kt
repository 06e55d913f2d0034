// Stand-in for the image picker library (com.github.drjacky:imagepicker), which no registry here
// serves: it offers camera or gallery in a dialog and hands the chosen intent to the caller.
package com.github.drjacky.imagepicker

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import androidx.appcompat.app.AlertDialog

class ImagePicker {
    class Builder(private val activity: Activity) {
        private var cropX = 0f
        private var cropY = 0f
        private var mimeTypes = arrayOf("image/*")

        fun crop(x: Float, y: Float): Builder {
            cropX = x
            cropY = y
            return this
        }

        fun galleryMimeTypes(types: Array<String>): Builder {
            mimeTypes = types
            return this
        }

        fun createIntentFromDialog(onResult: (Intent) -> Unit) {
            AlertDialog.Builder(activity)
                .setItems(arrayOf<CharSequence>("Camera", "Gallery")) { _, which ->
                    val intent = if (which == 0) {
                        Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    } else {
                        Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                            .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                    }
                    // The chosen option goes straight out as a bare camera or gallery intent. The
                    // library instead returns an intent to its own picker activity, which also
                    // does the cropping.
                    onResult(intent.putExtra(EXTRA_CROP_X, cropX).putExtra(EXTRA_CROP_Y, cropY))
                }
                .show()
        }
    }

    companion object {
        const val RESULT_ERROR = Activity.RESULT_FIRST_USER
        const val EXTRA_ERROR = "extra.error"
        const val EXTRA_CROP_X = "extra.crop_x"
        const val EXTRA_CROP_Y = "extra.crop_y"

        fun with(activity: Activity) = Builder(activity)

        fun getError(data: Intent?): String = data?.getStringExtra(EXTRA_ERROR) ?: "Unknown error"
    }
}
