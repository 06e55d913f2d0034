/*
 * Robolectric tests, each starting from resetProcessState: the alert helpers share one 10-second
 * gate and show a one-button sheet, showProgressLoader adds its overlay to dlMain once and then
 * only toggles it, and ApiViewModel delivers a call's end state and error to the LiveData read
 * when that call started, even after a second call has run.
 */
package com.ralnono.kaizen.android

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.ralnono.kaizen.android.api.ApiViewModel
import com.ralnono.kaizen.android.constant.Constant
import com.ralnono.kaizen.android.dialogs.SuccessDialogFragment
import com.ralnono.kaizen.android.extension.showCustomAlert
import com.ralnono.kaizen.android.extension.showProgressLoader
import com.ralnono.kaizen.android.extension.showSuccessAlert
import com.ralnono.kaizen.android.model.ApiCallUiModel
import com.ralnono.kaizen.android.ui.activity.KZWebView
import com.ralnono.kaizen.android.ui.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import portal.Portal
import java.net.ServerSocket
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AlertsAndLoaderTest {
    private lateinit var portal: Portal

    @Before
    fun setUp() {
        portal = resetProcessState()
    }

    @Test
    fun oneAlertSheetPerTenSecondsWithADismissButton() {
        val activity = open(KZWebView::class.java).get()
        fun sheets() = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>()
        activity.showCustomAlert("Alert", "First")
        // Both fall inside the gate opened by the first alert, so neither adds a sheet, whatever
        // its kind.
        activity.showSuccessAlert("Success", "Dropped")
        activity.showCustomAlert("Alert", "Dropped")
        assertEquals("First", activity.shownSheetText())
        assertEquals(1, sheets().size)
        val sheet = sheets().single().requireView()
        assertEquals("Alert", sheet.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("Dismiss", sheet.findViewById<TextView>(R.id.tvYes).text.toString())
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.tvNo).visibility)
        activity.clickInSheet(R.id.tvYes)
        assertTrue(sheets().isEmpty())

        // Ten seconds of main-looper time runs the delayed reset of Singleton.isDialogShowing, so
        // the next alert is accepted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        activity.showSuccessAlert("Success", "Saved")
        assertEquals("Saved", activity.shownSheetText())
        // single() also proves the dismissed sheet is gone and no second one was added.
        assertTrue(sheets().single() is SuccessDialogFragment)
    }

    @Test
    fun progressLoaderCoversDlMainAndIsReused() {
        val login = open(LoginActivity::class.java).get()
        val dlMain = login.findViewById<ViewGroup>(R.id.dlMain)
        login.showProgressLoader(true)
        // Found by R.id.clPb, so the inflated progress layout carries that id, which
        // showProgressLoader's reuse branch looks for.
        val overlay = login.findViewById<View>(R.id.clPb)
        assertEquals(dlMain, overlay.parent)
        assertNotNull(overlay.findViewById<View>(R.id.ivGifProgress))
        login.showProgressLoader(false)
        assertEquals(View.GONE, overlay.visibility)
        login.showProgressLoader(true)
        assertEquals(View.VISIBLE, overlay.visibility)
        // Exactly one clPb child after two show calls: the second did not inflate another overlay.
        assertEquals(1, (0 until dlMain.childCount).count { dlMain.getChildAt(it).id == R.id.clPb })
    }

    @Test
    fun aCallsEndAndErrorReachTheStateAndErrorReadWhenItStarted() {
        val apiViewModel = ApiViewModel()
        // Port 0 lets the OS pick a free port; closing the socket leaves it with no listener, so
        // call 2 fails to connect.
        val closedPort = ServerSocket(0).use { it.localPort }
        val running = apiViewModel.callRunning
        // the portal answers the sign-in only after a second call has started and failed
        val signIn = synchronized(portal) {
            val signIn = apiViewModel.apiCallForApiId(1, Constant.LOGIN_URL, mapOf("username" to "ana", "password" to "wrong-password"))
            val errors = apiViewModel.onError
            apiViewModel.apiCallForApiId(2, "http://127.0.0.1:$closedPort/", emptyMap())
            // (false, 2): call 2 has ended while the sign-in is still unanswered.
            assertTrue(idleUntil { running.value == ApiCallUiModel(false, 2) })
            signIn to errors
        }
        assertTrue(idleUntil { signIn.first.value != null })
        // Delivers main-looper work still pending, so values posted for call 1 arrive before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ApiCallUiModel(false, 1), running.value)
        assertEquals("Invalid username or password.", signIn.second.value?.msg)
    }
}
