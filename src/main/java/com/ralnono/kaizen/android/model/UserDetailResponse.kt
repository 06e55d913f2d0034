/*
 * User profile that fetchUserDetails parses with Gson into Singleton.userObj and sign-out resets
 * to a fresh instance; every parameter has a default, so absent JSON keys stay 0 or empty.
 */
package com.ralnono.kaizen.android.model

import com.google.gson.annotations.SerializedName

data class UserDetailResponse(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("first_name")
    val first_name: String = "",
    @SerializedName("last_name")
    val last_name: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("username")
    val username: String = "",
    @SerializedName("employee_id")
    val employee_id: String = "",
    @SerializedName("segment_id")
    val segment_id: Int = 0,
    @SerializedName("incomplete_kaizens_count")
    val incomplete_kaizens_count: Int = 0,
    @SerializedName("complete_kaizens_count")
    val complete_kaizens_count: Int = 0,
)
