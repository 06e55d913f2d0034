// Stand-in for the image compression library (me.shouheng.compress), which no registry here
// serves: writes a JPEG of the given image file at the set quality into the app's cache.
package me.shouheng.compress

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.File

class Compress private constructor(private val context: Context, private val file: File) {
    private var quality = 100

    fun setQuality(quality: Int): Compress {
        this.quality = quality
        return this
    }

    inner class Concrete {
        suspend fun get(dispatcher: CoroutineDispatcher): File = withContext(dispatcher) {
            val bitmap = BitmapFactory.decodeFile(file.absolutePath)
            val result = File.createTempFile("compressed_", ".jpg", context.cacheDir)
            result.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
            result
        }
    }

    companion object {
        fun with(context: Context, file: File) = Compress(context, file)
    }
}

fun Compress.concrete(block: Compress.Concrete.() -> Unit): Compress.Concrete = Concrete().apply(block)
