/*
 * Robolectric tests of the dashboard screen. setUp gives each test a fresh Portal, and the test
 * launches the dashboard signed in against it. The tests cover the alert for an empty submitted
 * list and check that Add New clears the shared Singleton.objKaizen before the detail screen
 * starts. They also cover the update prompt that appears once when the portal reports a newer app
 * version, and a sign-out that keeps only the language preference and reaches the portal exactly
 * once.
 */
package com.ralnono.kaizen.android

import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.ralnono.kaizen.android.constant.Singleton
import com.ralnono.kaizen.android.helper.PrefsHelper
import com.ralnono.kaizen.android.ui.activity.KaizenDetailActivity
import com.ralnono.kaizen.android.ui.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import portal.Portal

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    private lateinit var portal: Portal

    @Before
    fun setUp() {
        // Each test reads the calls, sessions and version fields of the Portal returned here.
        portal = resetProcessState()
    }

    @Test
    fun aZeroCountShowsItsAlertAndAddNewOpensABlankKaizen() {
        // With userId 4 the submitted button shows the no-kaizens sheet instead of opening a list,
        // so nextStartedClass stays null.
        val dashboard = launchSignedIn(portal, userId = 4).get() as FragmentActivity
        dashboard.findViewById<View>(R.id.btnViewSubmitted).performClick()
        assertEquals("You have no submitted kaizens.", dashboard.shownSheetText())
        assertNull(nextStartedClass())

        // A stale problem is planted in the shared kaizen first, so the asserts below show that
        // Add New replaces it with a blank kaizen whose id is 0.
        Singleton.objKaizen.problem = "left over"
        dashboard.findViewById<View>(R.id.btnAddNewKaizen).performClick()
        assertEquals(KaizenDetailActivity::class.java.name, nextStartedClass())
        assertEquals("", Singleton.objKaizen.problem)
        assertEquals(0, Singleton.objKaizen.id)
    }

    @Test
    fun aNewPortalVersionPromptsOnceAndDownloadNowOpensItsUrl() {
        portal.appVersion = "1.1"
        val controller = launchSignedIn(portal)
        val dashboard = controller.get() as FragmentActivity
        assertEquals("A new version of the app is available. Please update to continue.", dashboard.shownSheetText())
        // Pausing and resuming must not stack a second prompt; a single fragment in the manager
        // means the version check did not show its sheet again.
        controller.pause().resume()
        assertEquals(1, dashboard.supportFragmentManager.fragments.size)

        dashboard.clickInSheet(R.id.tvYes)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(portal.appVersionUrl, intent.dataString)
    }

    @Test
    fun signOutClearsThePreferencesButTheLanguageAndShowsLogin() {
        val controller = launchSignedIn(portal)
        controller.get().findViewById<View>(R.id.btnLogout).performClick()
        // the screen is made anew with the sheet open, as on a rotation; the old one no longer listens
        val dashboard = controller.recreate().get() as FragmentActivity
        dashboard.findViewById<View>(R.id.btnLogout).performClick()
        assertEquals("Are you sure you want to sign out?", dashboard.shownSheetText())
        dashboard.clickInSheet(R.id.tvYes)

        assertEquals(LoginActivity::class.java.name, nextStartedClass())
        assertFalse(PrefsHelper.getValue("is_logged", false))
        assertEquals("", PrefsHelper.getValue("user_token", ""))
        assertEquals("", PrefsHelper.getValue("deviceID", ""))
        assertEquals("en", PrefsHelper.getValue("preflangCode", ""))
        // Sign-out reaches the portal in the background, so the test idles until the call and the
        // session removal appear.
        assertTrue(idleUntil { "auth/sign-out" in portal.calls })
        assertTrue(idleUntil { "session-1" !in portal.sessions })
        // idleUntil with a condition that never holds keeps idling for its whole 300 ms limit, so
        // a duplicate sign-out call would have time to arrive before the count.
        idleUntil(300) { false }
        assertEquals(1, portal.calls.count { it == "auth/sign-out" })
    }
}
