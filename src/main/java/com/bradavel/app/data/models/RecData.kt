/*
 * Wraps a list of recommended Subject items; the list itself may be null.
 */
package com.bradavel.app.data.models

data class RecData(val items: List<Subject>?)
