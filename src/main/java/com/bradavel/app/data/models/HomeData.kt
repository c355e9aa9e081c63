/*
 * Wraps a nullable list of OperatingItem entries for home data.
 */
package com.bradavel.app.data.models

data class HomeData(
    val operatingList: List<OperatingItem>?
)
