/*
 * Holds one category read by Gson from its JSON keys, plus a selection flag.
 */
package com.ralnono.kaizen.android.model

import com.google.gson.annotations.SerializedName

/**
 * isSelected starts false and category_id starts at -1 until something sets them.
 */
data class CategoryModel(
    @SerializedName("seq_number")
    val seq_number: Int = 0,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("active")
    val active: Boolean = true,
    var isSelected:Boolean=false,
    var category_id:Int=-1
)
