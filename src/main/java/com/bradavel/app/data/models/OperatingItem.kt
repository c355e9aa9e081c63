/*
 * Holds one operating section; its banner, filters, subjects, live list, custom data and text
 * fields may each be null.
 */
package com.bradavel.app.data.models

data class OperatingItem(
    val opId: String?,
    val title: String?,
    val type: String?,
    val banner: BannerParent?,
    val filters: List<FilterItem>?,
    val subjects: List<Subject>?,
    val liveList: List<LiveItem>?,
    val customData: CustomData?
)
