/*
 * Robolectric tests that drive the splash and login screens against the in-memory Portal, which
 * `setUp` reseeds before each test and which records every endpoint it is called on. A sign-in
 * fills the two text fields and clicks the login button. The tests then idle the main looper until
 * the result shows, and check it in four places: the next activity the app started, the text of
 * the bottom sheet on screen, the `PrefsHelper` keys, and the Portal's `calls` and `sessions`.
 */
package com.ralnono.kaizen.android

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.ralnono.kaizen.android.helper.PrefsHelper
import com.ralnono.kaizen.android.localdatabase.viewmodel.ViewModel
import com.ralnono.kaizen.android.ui.activity.DashboardActivity
import com.ralnono.kaizen.android.ui.activity.LoginActivity
import com.ralnono.kaizen.android.ui.activity.SplashScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import portal.Portal
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private lateinit var portal: Portal

    @Before
    fun setUp() {
        // `resetProcessState` closes activities left open by earlier tests, reseeds the Portal,
        // resets `Singleton` and drops the Room instance, so test order does not matter.
        portal = resetProcessState()
    }

    /**
     * Only sets the text and clicks; it does not idle, so callers must wait for any network answer
     * themselves.
     */
    private fun signIn(login: LoginActivity, username: String, password: String) {
        login.findViewById<EditText>(R.id.edtEmail).setText(username)
        login.findViewById<EditText>(R.id.edtPassword).setText(password)
        login.findViewById<TextView>(R.id.btnLogin).performClick()
    }

    @Test
    fun launchWithAStoredSessionFetchesTheUserAndOpensTheDashboard() {
        // `launchSignedIn` maps "session-1" to user 1 in `portal.sessions`, stores that token with
        // `is_logged`, opens the splash screen and then starts the activity the splash asked for.
        val dashboard = launchSignedIn(portal).get()
        assertTrue(dashboard is DashboardActivity)
        // `calls` holds each path with "/mobile/api/" removed, so the user-details request shows
        // up as "auth/user-details".
        assertTrue("auth/user-details" in portal.calls)
        assertEquals("Ana Ruiz", dashboard.findViewById<TextView>(R.id.tvName).text.toString())
        // The Portal's `userJson` computes both counts from its kaizens: those with status 0 where
        // the user is a team member count as pending, those with status 1 as completed.
        assertEquals("1", dashboard.findViewById<TextView>(R.id.tvPendingCount).text.toString())
        assertEquals("1", dashboard.findViewById<TextView>(R.id.tvCompletedCount).text.toString())
    }

    @Test
    fun launchWithASessionThePortalRefusesEndsOnLogin() {
        // "expired" has no entry in `portal.sessions`, so the Portal refuses every endpoint that
        // needs a session with `success` false.
        PrefsHelper.putValue("user_token", "expired")
        PrefsHelper.putValue("is_logged", true)
        open(SplashScreenActivity::class.java)
        // `idleUntil` returns false after its five-second timeout, so asserting on it turns a hang
        // into a plain failure.
        assertTrue(idleUntil { nextStartedClass() != null })
        assertEquals(LoginActivity::class.java.name, nextStartedClass())
    }

    @Test
    fun tooShortUsernameOrPasswordShowsItsAlertAndSendsNothing() {
        val login = open(LoginActivity::class.java).get()
        signIn(login, "a", "kaizen1")
        assertEquals("Please enter a valid username.", login.shownSheetText())
        // Moves the main looper's clock on by ten seconds, so that delayed work posted for the
        // first alert has run before the second attempt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        signIn(login, "ana", "ka")
        assertEquals("Please enter a valid password.", login.shownSheetText())
        // The condition never holds, so this is a fixed 300 ms wait. It gives any request that
        // validation failed to stop time to reach the Portal before the check.
        idleUntil(300) { false }
        assertFalse("auth/login" in portal.calls)
    }

    @Test
    fun wrongPasswordShowsThePortalsMessage() {
        val login = open(LoginActivity::class.java).get()
        signIn(login, "ana", "wrong-password")
        assertTrue(idleUntil { login.shownSheetText() != null })
        assertEquals("Invalid username or password.", login.shownSheetText())
        // `is_logged` defaults to false here, so the assertion also fails if a wrong password
        // wrote true.
        assertFalse(PrefsHelper.getValue("is_logged", false))
    }

    @Test
    fun rightPasswordSavesTheSessionAndOpensTheDashboard() {
        val login = open(LoginActivity::class.java).get()
        signIn(login, "ben", "kaizen2")
        assertTrue(idleUntil { nextStartedClass() != null })
        assertTrue(PrefsHelper.getValue("is_logged", false))
        // The Portal's `login` maps a random UUID token to the user's id. The stored `user_token`
        // must be that exact key, and "ben" must map to id 2.
        assertEquals(2, portal.sessions[PrefsHelper.getValue("user_token", "")])
        assertTrue(PrefsHelper.getValue("user", "").contains("\"username\":\"ben\""))

        // Opens the activity from the intent the login screen started, as Android would.
        val dashboard = startNextActivity().get()
        assertTrue(dashboard is DashboardActivity)
        assertEquals("Ben Okafor", dashboard.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("1", dashboard.findViewById<TextView>(R.id.tvPendingCount).text.toString())
        assertEquals("0", dashboard.findViewById<TextView>(R.id.tvCompletedCount).text.toString())
    }

    @Test
    fun openingLoginStoresTheReferenceListsOnlyWhenTheyChanged() {
        open(LoginActivity::class.java)
        val viewModel = ViewModel(RuntimeEnvironment.getApplication())
        // Index 0 holds plant, 1 segment and 2 category. Each observer overwrites its slot
        // whenever Room emits.
        val sizes = IntArray(3)
        viewModel.allPlant.observeForever { sizes[0] = it.size }
        viewModel.allSegment.observeForever { sizes[1] = it.size }
        viewModel.allCategory.observeForever { sizes[2] = it.size }
        assertTrue(idleUntil { sizes.toList() == listOf(2, 3, 3) })
        assertEquals(portal.updateTime, PrefsHelper.getValue("general_data_updated_time", ""))

        // Clearing the record isolates the calls made by the second opening.
        portal.calls.clear()
        open(LoginActivity::class.java)
        assertTrue(idleUntil { "general-data-updated-time" in portal.calls })
        // Extra idle time lets a "general-data" request show up if one was made, so the exact-list
        // check below can catch it.
        idleUntil(500) { false }
        // The stored update time now equals the Portal's, so only the time check may be sent.
        assertEquals(listOf("general-data-updated-time"), portal.calls)
    }
}
