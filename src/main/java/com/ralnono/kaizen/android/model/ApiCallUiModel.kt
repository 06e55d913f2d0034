/*
 * Holds whether an API call is running, starting as true, and its id.
 */
package com.ralnono.kaizen.android.model

data class ApiCallUiModel  constructor(
    var isRunning: Boolean = true,
    var apiId: Int = 0
)
