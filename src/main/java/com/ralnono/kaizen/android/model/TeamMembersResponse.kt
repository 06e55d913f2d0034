/*
 * One team member as Gson reads it; since every parameter has a default, JSON keys that are absent
 * keep 0 or an empty string.
 */
package com.ralnono.kaizen.android.model

import com.google.gson.annotations.SerializedName

data class TeamMembersResponse(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("first_name")
    val first_name: String = "",
    @SerializedName("last_name")
    val last_name: String = "",
    @SerializedName("employee_id")
    val employee_id: String = "",
    @SerializedName("username")
    val username: String = "",
)
