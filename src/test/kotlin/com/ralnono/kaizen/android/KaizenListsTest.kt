/*
 * Robolectric tests of the pending and submitted kaizen lists, each opened from a signed-in
 * dashboard through openListRow, which gives back a row view. They check the row texts built from
 * the portal's kaizens and the endpoint each list calls. They also check that tapping a pending
 * row puts that kaizen into Singleton.objKaizen before the detail screen starts.
 */
package com.ralnono.kaizen.android

import android.view.View
import android.widget.TextView
import com.ralnono.kaizen.android.constant.Singleton
import com.ralnono.kaizen.android.ui.activity.KaizenDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import portal.Portal
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class KaizenListsTest {
    private lateinit var portal: Portal

    @Before
    fun setUp() {
        portal = resetProcessState()
        // The US locale keeps AM/PM in the expected dates.
        Locale.setDefault(Locale.US)
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun pendingListShowsThePortalsKaizensAndARowOpensItForEditing() {
        val row = openListRow(portal, R.id.btnViewPending, R.id.rvPendingKaizen)
        assertEquals("KZ-0101", row.text(R.id.tvRefVal))
        assertEquals("Oil leak at press 4", row.text(R.id.tvProblemVal))
        assertEquals("Quality", row.text(R.id.tvCategoryVal))
        // The created date is shown in dd-MM-yyyy hh:mm a form, so 14:07 reads 02:07 PM.
        assertEquals("05-03-2026 02:07 PM", row.text(R.id.tvCreatedOnVal))
        assertEquals("Problem :", row.text(R.id.tvProblem))
        assertTrue("kaizens/in-completed" in portal.calls)

        row.findViewById<View>(R.id.clMain).performClick()
        assertEquals(KaizenDetailActivity::class.java.name, nextStartedClass())
        // The tapped row's kaizen, id 101, becomes the shared kaizen the detail screen edits.
        assertEquals(101, Singleton.objKaizen.id)
    }

    @Test
    fun submittedListShowsTheSubmittedDate() {
        val row = openListRow(portal, R.id.btnViewSubmitted, R.id.rvSubmittedKaizen)
        assertEquals("KZ-0102", row.text(R.id.tvRefVal))
        assertEquals("01-04-2026 09:30 AM", row.text(R.id.tvCreatedOnVal))
        assertEquals("02-04-2026 04:45 PM", row.text(R.id.tvSubmittedOnVal))
        assertTrue("kaizens/completed" in portal.calls)
    }
}
