/*
 * Holds the plant, segment and category lists read by Gson under those JSON keys.
 */
package com.ralnono.kaizen.android.model

import com.google.gson.annotations.SerializedName

/**
 * Any list whose key is absent stays null, so callers must check before use.
 */
data class GeneralResponse(
    @SerializedName("plant")
    val plant: List<PlantModel>? = null,
    @SerializedName("segment")
    val segment: List<SegmentModel>? = null,
    @SerializedName("category")
    val category: List<CategoryModel>? = null,
)
