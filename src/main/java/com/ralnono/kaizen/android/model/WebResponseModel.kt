/*
 * Holds one server reply as Gson fills it: a success flag with its messages or error code, plus
 * optional user data and Android app-version fields.
 */
package com.ralnono.kaizen.android.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor and Gson leaves these
 * defaults on keys the JSON lacks.
 */
data class WebResponseModel(
    @SerializedName("successMsg") val successMsg: String = "",
    var mData: String = " ",
    var token: String = " ",
    @SerializedName("errorCode") var errorCode: String = " ",
    @SerializedName("errorMsg") var errorMsg: String = " ",
    @SerializedName("success") var success: Boolean = false,
    @SerializedName("update_time") var update_time: String = "",
    @SerializedName("user_data") var user_data: UserDetailResponse? = null,
    @SerializedName("app_version_android") var app_version_android: String = "",
    @SerializedName("app_version_url") var app_version_url: String = "",
)
