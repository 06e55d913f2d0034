/*
 * Holds one segment read by Gson, with an integer type besides the fields categories also have.
 */
package com.ralnono.kaizen.android.model

import com.google.gson.annotations.SerializedName

/**
 * active defaults to true, isSelected to false and segment_id to -1.
 */
data class SegmentModel (
    @SerializedName("seq_number")
    val seq_number: Int = 0,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("active")
    val active: Boolean = true,
    @SerializedName("type")
    val type: Int = 0,
    var isSelected:Boolean=false,
    var segment_id:Int=-1

)
