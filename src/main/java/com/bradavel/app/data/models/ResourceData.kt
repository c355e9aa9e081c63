/*
 * Holds seasons as a nullable list, so callers must handle null as well as empty.
 */
package com.bradavel.app.data.models

data class ResourceData(val seasons: List<Season>?)
