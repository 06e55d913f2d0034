/*
 * Inflates the activity_kz_webview layout and hides the action bar after enabling up navigation;
 * it loads no content and keeps no state.
 */
package com.ralnono.kaizen.android.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ralnono.kaizen.android.R

class KZWebView : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kz_webview)

        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.hide()
        }
    }
}
