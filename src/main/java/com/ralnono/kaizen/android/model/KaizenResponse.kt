/*
 * Holds one kaizen record as parsed by Gson, with every property bound to a JSON key through its
 * SerializedName annotation. Category, plant and segment each arrive as an id plus a name, dates
 * come both raw and as "_str" text, and team members come as a nested list of TeamMembersResponse.
 */
package com.ralnono.kaizen.android.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, and a key missing
 * from the JSON keeps its default: 0, an empty string, true for both flags, or null for
 * team_members. Only id and display_id are val; every other property can be changed after parsing.
 */
data class KaizenResponse(
    @SerializedName("id")
    val id: Int = 0,

    @SerializedName("kaizen_id")
    var kaizen_id: Int = 0,

    @SerializedName("display_id")
    val display_id: String = "",

    @SerializedName("problem")
    var problem: String = "",

    @SerializedName("root_cause")
    var root_cause: String = "",

    @SerializedName("solution")
    var solution: String = "",

    @SerializedName("is_poka_yoke")
    var is_poka_yoke: Boolean = true,

    @SerializedName("category_id")
    var category_id: Int = 0,

    @SerializedName("category_name")
    var category_name: String = "",

    @SerializedName("plant_id")
    var plant_id: Int = 0,

    @SerializedName("plant_name")
    var plant_name: String = "",

    @SerializedName("segment_id")
    var segment_id: Int = 0,

    @SerializedName("segment_name")
    var segment_name: String = "",

    @SerializedName("after_photo")
    var after_photo: String = "",

    @SerializedName("before_photo")
    var before_photo: String = "",

    @SerializedName("pdf")
    var pdf: String = "",

    @SerializedName("benefits")
    var benefits: String = "",

    @SerializedName("month_of_execution")
    var month_of_execution: String = "",

    @SerializedName("year_of_execution")
    var year_of_execution: String = "",

    @SerializedName("machine_line")
    var machine_line: String = "",

    @SerializedName("status")
    var status: Int = 0,

    @SerializedName("created")
    var created: String = "",

    @SerializedName("updated")
    var updated: String = "",

    @SerializedName("submitted_on")
    var submitted_on: String = "",

    @SerializedName("created_str")
    var created_str: String = "",

    @SerializedName("updated_str")
    var updated_str: String = "",

    @SerializedName("submitted_on_str")
    var submitted_on_str: String = "",

    @SerializedName("is_horizontal_deployment")
    var is_horizontal_deployment: Boolean = true,

    @SerializedName("remarks")
    var remarks: String = "",

    @SerializedName("team_members")
    var team_members: ArrayList<TeamMembersResponse>? = null,
)
