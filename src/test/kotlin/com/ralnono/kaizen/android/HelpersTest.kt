/*
 * Robolectric unit tests of the helper objects, each test standalone with no shared setup. They
 * cover Utils formatting, date parsing, durations, encryption and validation, PrefsHelper typed
 * storage, the closeKeyboard extension, Logger chunking and Bus event filtering. The expected
 * strings pin exact output formats, so a change to a pattern or to locale handling fails here.
 */
package com.ralnono.kaizen.android

import android.util.Log
import android.view.inputmethod.InputMethodManager
import com.ralnono.kaizen.android.extension.closeKeyboard
import com.ralnono.kaizen.android.helper.Logger
import com.ralnono.kaizen.android.helper.PrefsHelper
import com.ralnono.kaizen.android.rxevent.Bus
import com.ralnono.kaizen.android.rxevent.Event
import com.ralnono.kaizen.android.ui.activity.KZWebView
import com.ralnono.kaizen.android.util.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HelpersTest {

    @Test
    fun utilsFormatsNumbersAndServerDates() {
        // The default locale is set to US because the expected strings use a comma as thousands
        // separator, a dot as decimal point and AM/PM.
        Locale.setDefault(Locale.US)
        assertEquals("1,234,567.50", Utils.formatDecimal(1234567.5))
        assertEquals("0.00", Utils.formatDecimal(0.0))
        // The server string 2026-03-05 14:07:00 is parsed with the second pattern and printed with
        // the first, so hour 14 becomes 02 PM.
        assertEquals("05-03-2026 02:07 PM", Utils.formatDateTime("dd-MM-yyyy hh:mm a", "yyyy-MM-dd HH:mm:ss", "2026-03-05 14:07:00"))
        assertEquals("2026/03/05", Utils.changeDateFormat("05-03-2026", "dd-MM-yyyy", "yyyy/MM/dd"))
        // A date that does not parse yields an empty string instead of an exception.
        assertEquals("", Utils.changeDateFormat("not a date", "dd-MM-yyyy", "yyyy/MM/dd"))
        // Durations are in milliseconds: (2*60+5)*60000 is 125 minutes, shown as 2 hour 5 minutes,
        // and 1470 minutes shows as 1 day 0 hour 30 minutes, so a zero hour is still written.
        assertEquals("2 hour 5 minutes", Utils.getDuration(0, (2 * 60 + 5) * 60_000L))
        assertEquals("1 day 0 hour 30 minutes", Utils.getDuration(0, (24 * 60 + 30) * 60_000L))
        // Given three minutes in milliseconds and the current date, getTimeStamp reads 3 minutes
        // ago.
        assertEquals("3 minutes ago", Utils.getTimeStamp(3 * 60_000L, java.util.Date()))
    }

    @Test
    fun utilsEncryptsReversiblyAndValidates() {
        val secret = Utils.encryptIt("token-123")
        assertNotEquals("token-123", secret)
        // Encrypting the same text twice gives different output, so cipher texts cannot be
        // compared for equality, yet decryptIt still recovers the input.
        assertNotEquals(secret, Utils.encryptIt("token-123"))
        assertEquals("token-123", Utils.decryptIt(secret))
        // what is not cipher text comes back unchanged
        assertEquals("plain", Utils.decryptIt("plain"))

        assertTrue(Utils.isEmailValid("ana.ruiz@plant.com"))
        // A domain with no top-level part is rejected.
        assertFalse(Utils.isEmailValid("ana.ruiz@plant"))
        assertFalse(Utils.isValidPassword("ab"))
        // Between ab and abc, the shortest password accepted is three characters.
        assertTrue(Utils.isValidPassword("abc"))
        assertEquals(12.5, Utils.extractDouble("Rs 12.5"), 0.0)
        val photo = java.io.File.createTempFile("photo", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        // The expected Base64 text of the four written bytes keeps a trailing newline.
        assertEquals("AQIDBA==\n", Utils.getBase64Media(photo))
    }

    @Test
    fun prefsHelperKeepsEachTypeAndBlanksReadAsEmpty() {
        PrefsHelper.putValue("pi", Math.PI)
        PrefsHelper.putValue("count", 3)
        PrefsHelper.putValue("flag", true)
        // A whitespace-only value is stored to show that blank strings read back as empty, not as
        // the given default.
        PrefsHelper.putValue("blank", "   ")
        assertEquals(Math.PI, PrefsHelper.getValue("pi", 0.0), 0.0)
        assertEquals(2.5, PrefsHelper.getValue("missing", 2.5), 0.0)
        assertEquals(3, PrefsHelper.getValue("count", 0))
        assertTrue(PrefsHelper.getValue("flag", false))
        assertEquals("", PrefsHelper.getValue("blank", "x"))
        assertEquals("x", PrefsHelper.getValue("missing", "x"))
        // After removeAllPrefs a stored key reads as its default again.
        PrefsHelper.removeAllPrefs()
        assertEquals(0, PrefsHelper.getValue("count", 0))
    }

    @Test
    fun closeKeyboardLeavesAClosedKeyboardClosed() {
        // setup() drives the activity to resumed with no keyboard open before closeKeyboard runs.
        val activity = Robolectric.buildActivity(KZWebView::class.java).setup().get()
        activity.closeKeyboard()
        assertFalse(shadowOf(activity.getSystemService(InputMethodManager::class.java)).isSoftInputVisible)
    }

    @Test
    fun loggerSplitsLongMessagesIntoChunksOfAThousand() {
        ShadowLog.clear()
        Logger.w("a".repeat(2500), "T")
        val lines = ShadowLog.getLogsForTag("T")
        // A 2500-character message is logged as three warnings of 1000, 1000 and 500 characters,
        // each measured after its prefix is stripped.
        assertEquals(listOf(1000, 1000, 500), lines.map { it.msg.removePrefix("====== ").length })
        assertTrue(lines.all { it.type == Log.WARN })
    }

    @Test
    fun busDeliversOnlyLaterEventsOfTheListenedClass() {
        // An event published before subscribing is not delivered, and the String published later
        // is filtered out by listen, leaving only after.
        Bus.publish(Event.OnFetchUserDetails("before"))
        val got = mutableListOf<String>()
        val subscription = Bus.listen(Event.OnFetchUserDetails::class.java).subscribe { got.add(it.data) }
        Bus.publish("another type")
        Bus.publish(Event.OnFetchUserDetails("after"))
        subscription.dispose()
        assertEquals(listOf("after"), got)
    }
}
