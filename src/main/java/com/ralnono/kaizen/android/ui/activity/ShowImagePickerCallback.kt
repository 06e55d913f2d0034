/*
 * Adapts an ActivityResultLauncher into a plain (Intent) -> Unit function, so each invocation
 * launches the given picker intent.
 */
package com.ralnono.kaizen.android.ui.activity

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher

internal class ShowImagePickerCallback(private val launcher: ActivityResultLauncher<Intent>) : (Intent) -> Unit {
    override fun invoke(it: Intent) {
        launcher.launch(it)
    }
}
