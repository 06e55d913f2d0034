// Stand-in for the image picker library's FileUtil (no registry here serves the library): copies
// picked content into a file in the app's cache.
package com.github.drjacky.imagepicker.util

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.File

object FileUtil {
    fun getTempFile(context: Context, uri: Uri): File? {
        val extension = context.contentResolver.getType(uri)
            ?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }
            ?: uri.lastPathSegment?.substringAfterLast('.', "")?.takeIf { it.isNotEmpty() }
            ?: "jpg"
        val input = context.contentResolver.openInputStream(uri) ?: return null
        val file = File.createTempFile("IMG_", ".$extension", context.cacheDir)
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file
    }
}
