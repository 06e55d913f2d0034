/*
 * Robolectric tests that start screens directly through open after resetting process state. The
 * splash test checks the preferences it writes and its Download folder, and that it moves to login
 * only after two seconds when signed out. The other test opens each remaining screen and checks
 * one key view. For the dashboard, those are the name and completed count taken from
 * Singleton.userObj.
 */
package com.ralnono.kaizen.android

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralnono.kaizen.android.constant.Singleton
import com.ralnono.kaizen.android.helper.PrefsHelper
import com.ralnono.kaizen.android.model.UserDetailResponse
import com.ralnono.kaizen.android.ui.activity.DashboardActivity
import com.ralnono.kaizen.android.ui.activity.IncompleteKaizenActivity
import com.ralnono.kaizen.android.ui.activity.KZWebView
import com.ralnono.kaizen.android.ui.activity.LoginActivity
import com.ralnono.kaizen.android.ui.activity.SplashScreenActivity
import com.ralnono.kaizen.android.ui.activity.SubmittedKaizenActivity
import com.ralnono.kaizen.android.ui.activity.TeamMembersActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    @Before
    fun setUp() {
        resetProcessState()
    }

    @Test
    fun splashSavesPreferencesAndShowsLoginAfterTwoSecondsWhenSignedOut() {
        val splash = open(SplashScreenActivity::class.java).get()
        assertEquals("en", PrefsHelper.getValue("preflangCode", ""))
        assertEquals("ANDROID_DEVICE_ID", PrefsHelper.getValue("deviceID", ""))
        assertEquals("1.0", PrefsHelper.getValue("preferenceVersion", ""))
        assertTrue(File(splash.filesDir, "Download").isDirectory)
        // Nothing is started before the delay has passed.
        assertNull(shadowOf(splash).nextStartedActivity)

        // Advancing the main looper by exactly two seconds fires the delayed move to login, and
        // the splash finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun everyOtherScreenOpensWithItsLayout() {
        // The dashboard copies name and complete_kaizens_count from this user into its text views.
        Singleton.userObj = UserDetailResponse(id = 7, name = "Ana Ruiz", incomplete_kaizens_count = 2, complete_kaizens_count = 5)
        val dashboard = open(DashboardActivity::class.java).get()
        assertEquals("Ana Ruiz", dashboard.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("5", dashboard.findViewById<TextView>(R.id.tvCompletedCount).text.toString())
        val pending = open(IncompleteKaizenActivity::class.java).get()
        assertNotNull(pending.findViewById<RecyclerView>(R.id.rvPendingKaizen).adapter)
        val submitted = open(SubmittedKaizenActivity::class.java).get()
        assertNotNull(submitted.findViewById<RecyclerView>(R.id.rvSubmittedKaizen).adapter)
        val members = open(TeamMembersActivity::class.java).get()
        assertNotNull(members.findViewById<RecyclerView>(R.id.rvTeamMembers).adapter)
        val web = open(KZWebView::class.java).get()
        // The web view screen is only checked for having a content view.
        assertNotNull(web.findViewById<View>(android.R.id.content))
        // A condition that never holds keeps the looper idling for the full 500 ms, so work posted
        // by the opened screens runs inside this test.
        idleUntil(500) { false }
    }
}
