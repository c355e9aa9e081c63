/*
 * Wraps a nullable list of CustomItem entries; absent lists stay null.
 */
package com.bradavel.app.data.models

data class CustomData(
    val items: List<CustomItem>?
)
