package com.ralnono.kaizen.android

import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.ralnono.kaizen.android.constant.Singleton
import com.ralnono.kaizen.android.localdatabase.KaizenRoomDb
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Runs the main looper until done() holds, for at most timeoutMs (network and Room post from other threads). */
fun idleUntil(timeoutMs: Long = 5000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    return done()
}

/** Singleton and the dialog throttle live for the whole process: each test starts from a new process's state. */
fun resetProcessState() {
    Singleton.userObj = com.ralnono.kaizen.android.model.UserDetailResponse()
    Singleton.isUserLoggedIn = false
    Singleton.isDialogShowing = false
    Singleton.isTeamMemberNavigated = false
    Singleton.app_version_android = ""
    Singleton.createEmptyKaizenObject()
    // the database singleton would outlive the test's application and its files
    KaizenRoomDb::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    ShadowLooper.idleMainLooper()
}

/** The message of the bottom sheet that is showing, if any. */
fun FragmentActivity.shownSheetText(): String? {
    shadowOf(Looper.getMainLooper()).idle()
    return supportFragmentManager.fragments.filterIsInstance<DialogFragment>().lastOrNull()
        ?.view?.findViewById<android.widget.TextView>(R.id.tvMsg)?.text?.toString()
}
