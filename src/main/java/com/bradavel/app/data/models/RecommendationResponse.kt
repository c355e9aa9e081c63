/*
 * Pairs an integer code with RecData, which may be null and carries the recommended subjects.
 */
package com.bradavel.app.data.models

data class RecommendationResponse(val code: Int, val data: RecData?)
