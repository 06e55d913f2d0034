/*
 * Shows the splash screen, reads the saved logged-in flag into Singleton.isUserLoggedIn, and then
 * chooses the next step. After a two-second delay it opens LoginActivity only when the flag is
 * false; when it is true, it calls fetchUserDetails(true) instead. It also creates a Download
 * folder under the app's files directory and saves the device id, language code and app version to
 * preferences.
 */
package com.ralnono.kaizen.android.ui.activity

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.ralnono.kaizen.android.R
import com.ralnono.kaizen.android.application.Kaizen
import com.ralnono.kaizen.android.constant.Constant
import com.ralnono.kaizen.android.constant.Singleton
import com.ralnono.kaizen.android.extension.fetchUserDetails
import com.ralnono.kaizen.android.extension.getPref
import com.ralnono.kaizen.android.extension.savePref
import java.io.File

class SplashScreenActivity : AppCompatActivity() {
    // Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        //Set up Action bar
        supportActionBar?.setDisplayHomeAsUpEnabled(true) // set back button
        supportActionBar?.hide()
        // LoginActivity sets this preference after a successful sign-in; it defaults to false on
        // first launch.
        Singleton.isUserLoggedIn = getPref(Constant.PREF_IS_LOGGED, false)

        Handler().postDelayed({
            // The flag is read when the delayed callback runs, not when it is posted; if the user
            // is logged in, the callback does nothing.
            if (!Singleton.isUserLoggedIn) {
                val mainIntent = Intent(this, LoginActivity::class.java)
                startActivity(mainIntent)
                this.finish()
            }
        }, 2000L)
        val filePath =
            File(Kaizen.getContext().filesDir?.absoluteFile.toString() + "/Download")
        if (!filePath.exists()) {
            // mkdir creates only the last folder in the path, and its result is not checked.
            filePath.mkdir()
        }
        setDeviceId()
        setVersionNumber()
        if (Singleton.isUserLoggedIn) {
            fetchUserDetails(true)
        }
    }

    // Device Id
    private fun setDeviceId() {
        savePref(Constant.PREF_DEVICE_ID, "ANDROID_DEVICE_ID")
        savePref(Constant.PREF_LANGUAGE_CODE, "en")
    }

    // Version Number
    private fun setVersionNumber() {
        var versionNumber = ""
        try {
            val pInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
            versionNumber = pInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // The version stays an empty string if the package lookup throws.
        savePref(Constant.PREF_APP_VERSION, versionNumber)
    }
}
