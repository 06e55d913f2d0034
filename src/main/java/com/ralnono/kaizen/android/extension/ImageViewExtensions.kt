/*
 * Glide loaders for image views that share one set of options: placeholder and error drawables, a
 * 60000 ms (60 s) timeout, no transformation or animation, and caching of everything on disk. The
 * file type is found with a substring test on the URL, so GIFs are loaded as animated images. The
 * AppCompat version can show a local file as a thumbnail while the URL loads.
 */
package com.ralnono.kaizen.android.extension

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mikhaellopez.circularimageview.CircularImageView
import java.io.File

fun CircularImageView.loadImageFromURL(mContext:Context, url: String, placeholder: Int, error: Int = placeholder) {
    val requestOptions = RequestOptions()
    requestOptions
        .placeholder(placeholder)
        .error(error).timeout(60000).dontTransform()
        .diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()
    // The test matches ".gif" anywhere in the string. A URL containing ".svg" loads nothing, and
    // the view keeps its current image.
    if(url.contains(".gif")){
        Glide.with(mContext).asGif().load(url).apply(requestOptions).into(this)
    }else if(!url.contains(".svg")) {
        Glide.with(mContext).load(url).apply(requestOptions).into(this)
    }

}

fun AppCompatImageView.loadImageFromURL(mContext:Context, url: String?, placeholder: Int, error: Int = placeholder, file: File? = null) {
    val requestOptions = RequestOptions()
    requestOptions
        .placeholder(placeholder)
        .error(error).timeout(60000).dontTransform()
        .diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()

    if(url != null && url.contains(".gif")){
        Glide.with(mContext).asGif().load(url).apply(requestOptions).into(this)
    }else if(file != null){
        Glide.with(mContext).load(url).timeout(60000).apply(requestOptions)
            .thumbnail(Glide.with(this).load(file))
            .into(this)
    }else {
        Glide.with(mContext).load(url).timeout(60000).apply(requestOptions).into(this)
    }

}
