/*
 * Holds a dialog's visibility, text, colours, API id and error code; it starts hidden.
 */
package com.ralnono.kaizen.android.model

/**
 * msg and title default to a single space, not an empty string.
 */
data class DialogModel(
    var show: Boolean = false,
    var msg: String = " ",
    var title: String = " ",
    var titleColor: Int = 0,
    var btnColor: Int =0,
    var apiId: Int = 0,
    var errorcode: Int = 0
)
