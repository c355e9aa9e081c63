/*
 * Pairs the integer se with the integer maxEp as one immutable value.
 */
package com.bradavel.app.data.models

data class Season(
    val se: Int,
    val maxEp: Int,
)
