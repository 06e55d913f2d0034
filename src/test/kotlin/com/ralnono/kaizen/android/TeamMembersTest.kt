/*
 * Tests the team-member picker against the Portal. `setUp` registers "session-1" for user 1 and
 * stores it as the token, so "team-members/list/all" passes the session check. The test seeds
 * `Singleton.objKaizen` with two chosen members and an empty third slot, then opens the picker for
 * that slot. It checks the Portal-side search (a lowercase substring of first name, last name,
 * name or employee id), the no-data view, the clear icon, and that tapping a row writes the member
 * into the slot and closes the picker.
 */
package com.ralnono.kaizen.android

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.ralnono.kaizen.android.constant.Singleton
import com.ralnono.kaizen.android.model.TeamMembersResponse
import com.ralnono.kaizen.android.ui.activity.TeamMembersActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import portal.Portal

@RunWith(RobolectricTestRunner::class)
class TeamMembersTest {
    private lateinit var portal: Portal

    @Before
    fun setUp() {
        portal = resetProcessState()
        portal.sessions["session-1"] = 1
        com.ralnono.kaizen.android.helper.PrefsHelper.putValue("user_token", "session-1")
    }

    @Test
    fun pickerLeavesOutChosenMembersSearchesAndPutsThePickIntoTheKaizen() {
        // The argument-less entry is the empty slot that the pick must fill.
        Singleton.objKaizen.team_members = arrayListOf(
            TeamMembersResponse(1, "Ana", "Ruiz", "E1001", "ana"),
            TeamMembersResponse(2, "Ben", "Okafor", "E1002", "ben"),
            TeamMembersResponse()
        )
        // Selects which slot of `team_members` the picker writes to; the assertion on index 2
        // below depends on it.
        Singleton.editButtonIndex = 2
        val picker = open(TeamMembersActivity::class.java).get()
        val list = picker.findViewById<RecyclerView>(R.id.rvTeamMembers)
        val noData = picker.findViewById<View>(R.id.tvNoData)
        val search = picker.findViewById<EditText>(R.id.edtSearch)
        // The list fills after a network round trip, so the test polls the adapter count instead
        // of checking once.
        assertTrue(idleUntil { list.adapter!!.itemCount == 2 })

        search.setText("E200")
        assertTrue(idleUntil { list.adapter!!.itemCount == 1 })
        // The cancel view is expected once the search field holds text.
        assertEquals(View.VISIBLE, picker.findViewById<View>(R.id.tvCancel).visibility)

        search.setText("nobody")
        assertTrue(idleUntil { noData.visibility == View.VISIBLE })
        assertEquals(View.GONE, list.visibility)

        // The close icon is expected to empty the search, bringing the full two-row list back.
        picker.findViewById<View>(R.id.ivCloseIcon).performClick()
        assertTrue(idleUntil { list.visibility == View.VISIBLE && list.adapter!!.itemCount == 2 })
        search.setText("dara")
        assertTrue(idleUntil { list.adapter!!.itemCount == 1 })

        // Without a measure and layout pass the RecyclerView creates no view holders, and
        // `findViewHolderForAdapterPosition` would return null.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.clMain).performClick()
        // The one member matching "dara" is expected to have id 4 and to replace the empty slot.
        assertEquals(4, Singleton.objKaizen.team_members!![2].id)
        assertTrue(Singleton.isTeamMemberNavigated)
        assertTrue(picker.isFinishing)
    }
}
