package com.ralnono.kaizen.android

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.ralnono.kaizen.android.constant.Singleton
import com.ralnono.kaizen.android.localdatabase.KaizenRoomDb
import com.ralnono.kaizen.android.helper.PrefsHelper
import com.ralnono.kaizen.android.localdatabase.viewmodel.ViewModel
import com.ralnono.kaizen.android.ui.activity.LoginActivity
import com.ralnono.kaizen.android.ui.activity.SplashScreenActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import portal.Portal
import java.time.Duration
import org.robolectric.shadows.ShadowLooper

/** Runs the main looper until done() holds, for at most timeoutMs (network and Room post from other threads). */
fun idleUntil(timeoutMs: Long = 5000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done() && System.currentTimeMillis() < end) {
        // one frame at a time, so that layout passes and posted work run as on a device
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        Thread.sleep(10)
    }
    return done()
}

/**
 * Singleton and the dialog throttle live for the whole process: each test starts from a new process's
 * state, against a freshly seeded portal stand-in.
 */
fun resetProcessState(): Portal {
    // an activity left open by an earlier test would still answer the Bus events of this one
    openActivities.forEach { runCatching { it.pause().stop().destroy() } }
    openActivities.clear()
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

private val openActivities = mutableListOf<ActivityController<out Activity>>()

/** Starts an activity as Android would; resetProcessState() closes it. */
fun <T : Activity> open(activityClass: Class<T>, intent: Intent? = null): ActivityController<T> =
    Robolectric.buildActivity(activityClass, intent).setup().also { openActivities.add(it) }

/** Starts the activity that the app asked for first, as Android would. */
fun startNextActivity(): ActivityController<Activity> {
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    @Suppress("UNCHECKED_CAST")
    return open(Class.forName(intent.component!!.className) as Class<Activity>, intent)
}

fun nextStartedClass(): String? = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()?.component?.className

/** A stored session for the seeded user, as a sign-in leaves it; the launch then opens the Dashboard. */
fun launchSignedIn(portal: Portal, userId: Int = 1, token: String = "session-$userId"): ActivityController<Activity> {
    portal.sessions[token] = userId
    PrefsHelper.putValue("user_token", token)
    PrefsHelper.putValue("is_logged", true)
    open(SplashScreenActivity::class.java)
    idleUntil { nextStartedClass() != null }
    return startNextActivity()
}

/** The reference lists in Room, stored as opening LoginActivity stores them. */
fun storeReferenceLists() {
    open(LoginActivity::class.java)
    val viewModel = ViewModel(RuntimeEnvironment.getApplication())
    var filled = 0
    viewModel.allPlant.observeForever { if (it.isNotEmpty()) filled = filled or 1 }
    viewModel.allSegment.observeForever { if (it.isNotEmpty()) filled = filled or 2 }
    viewModel.allCategory.observeForever { if (it.isNotEmpty()) filled = filled or 4 }
    check(idleUntil { filled == 7 })
}

/** Opens a list from the Dashboard and returns its first row once the portal's rows are shown. */
fun openListRow(portal: Portal, button: Int, list: Int): View {
    launchSignedIn(portal).get().findViewById<View>(button).performClick()
    val recycler = startNextActivity().get().findViewById<RecyclerView>(list)
    check(idleUntil { (recycler.adapter?.itemCount ?: 0) > 0 })
    recycler.measure(0, 0)
    recycler.layout(0, 0, 1000, 2000)
    return recycler.findViewHolderForAdapterPosition(0)!!.itemView
}

/** Clicks a button of the bottom sheet that is showing. */
fun FragmentActivity.clickInSheet(id: Int) {
    shadowOf(Looper.getMainLooper()).idle()
    supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().requireView().findViewById<android.view.View>(id).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** The message of the bottom sheet that is showing, if any. */
fun FragmentActivity.shownSheetText(): String? {
    shadowOf(Looper.getMainLooper()).idle()
    return supportFragmentManager.fragments.filterIsInstance<DialogFragment>().lastOrNull()
        ?.view?.findViewById<android.widget.TextView>(R.id.tvMsg)?.text?.toString()
}
