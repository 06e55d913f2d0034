/*
 * Process-wide mutable state shared between screens: the current user details, the kaizen object
 * being worked on, and UI flags such as dialog, refresh and navigation markers, all held as plain
 * vars.
 */
package com.ralnono.kaizen.android.constant

import com.ralnono.kaizen.android.model.KaizenResponse
import com.ralnono.kaizen.android.model.UserDetailResponse

object Singleton {

    var userObj = UserDetailResponse()

    var isTeamMemberNavigated = false
    var isDashboardActivity = true
    var app_version_android = ""
    var app_version_url = "https://client.example"

    var isUserLoggedIn = false
    var editButtonIndex = 0
    var isDataToBeRefreshed = false
    var isDialogShowing = false

    var objKaizen = KaizenResponse()

    /**
     * Replaces the object instead of clearing it, so references held elsewhere keep the old data;
     * the team member list starts empty.
     */
    fun createEmptyKaizenObject() {
        objKaizen = KaizenResponse()
        objKaizen.team_members = ArrayList()
    }
}
