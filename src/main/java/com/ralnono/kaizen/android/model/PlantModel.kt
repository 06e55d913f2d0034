/*
 * Holds one plant's name and id read by Gson.
 */
package com.ralnono.kaizen.android.model

import com.google.gson.annotations.SerializedName

/**
 * isSelected starts false and plant_id starts at -1.
 */
data class PlantModel (
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("id")
    val id: Int = 0,
    var isSelected:Boolean=false,
    var plant_id:Int=-1


)
