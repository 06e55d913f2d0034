package com.ralnono.kaizen.android.ui.activity

import android.net.Uri
import androidx.appcompat.widget.AppCompatImageView
import com.ralnono.kaizen.android.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.shouheng.compress.Compress
import me.shouheng.compress.concrete

// Compresses the before photo on the IO dispatcher, then stores and shows the result on the main thread.
internal suspend fun compressBeforePhoto(kaizenDetailActivity: KaizenDetailActivity) {
    // beforePhoto must be set before this runs; the !! throws if it is null.
    val result =
        Compress.with(kaizenDetailActivity.applicationContext, kaizenDetailActivity.beforePhoto!!)
            .setQuality(90)
            .concrete {}
            .get(Dispatchers.IO)
    // The field and image view are updated on the main thread, where views may be touched.
    withContext(Dispatchers.Main) {
        kaizenDetailActivity.beforePhoto = result
        kaizenDetailActivity.findViewById<AppCompatImageView>(R.id.imgBefore).setImageURI(Uri.fromFile(kaizenDetailActivity.beforePhoto!!))
    }
}
