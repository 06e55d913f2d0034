package com.ralnono.kaizen.android

import android.app.Activity
import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.ralnono.kaizen.android.constant.Singleton
import com.ralnono.kaizen.android.localdatabase.KaizenRoomDb
import com.ralnono.kaizen.android.helper.PrefsHelper
import com.ralnono.kaizen.android.ui.activity.SplashScreenActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import portal.Portal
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

/**
 * Singleton and the dialog throttle live for the whole process: each test starts from a new process's
 * state, against a freshly seeded portal stand-in.
 */
fun resetProcessState(): Portal {
    val portal = Portal.start()
    Singleton.userObj = com.ralnono.kaizen.android.model.UserDetailResponse()
    Singleton.isUserLoggedIn = false
    Singleton.isDialogShowing = false
    Singleton.isTeamMemberNavigated = false
    Singleton.app_version_android = ""
    Singleton.createEmptyKaizenObject()
    // the database singleton would outlive the test's application and its files
    KaizenRoomDb::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    ShadowLooper.idleMainLooper()
    return portal
}

/** Starts the activity that the app asked for last, as Android would. */
fun startNextActivity(): ActivityController<Activity> {
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    @Suppress("UNCHECKED_CAST")
    return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
}

fun nextStartedClass(): String? = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()?.component?.className

/** A stored session for the seeded user, as a sign-in leaves it; the launch then opens the Dashboard. */
fun launchSignedIn(portal: Portal, userId: Int = 1, token: String = "session-$userId"): ActivityController<Activity> {
    portal.sessions[token] = userId
    PrefsHelper.putValue("user_token", token)
    PrefsHelper.putValue("is_logged", true)
    Robolectric.buildActivity(SplashScreenActivity::class.java).setup()
    idleUntil { nextStartedClass() != null }
    return startNextActivity()
}

/** Clicks a button of the bottom sheet that is showing. */
fun FragmentActivity.clickInSheet(id: Int) {
    supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().requireView().findViewById<android.view.View>(id).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** The message of the bottom sheet that is showing, if any. */
fun FragmentActivity.shownSheetText(): String? {
    shadowOf(Looper.getMainLooper()).idle()
    return supportFragmentManager.fragments.filterIsInstance<DialogFragment>().lastOrNull()
        ?.view?.findViewById<android.widget.TextView>(R.id.tvMsg)?.text?.toString()
}
