package com.bradavel.app.ui.screens.details

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.bradavel.app.data.models.MovieDetailData
import com.bradavel.app.data.models.Subject

// Small functions that read and write Compose state values used by the movie detail screen.

private fun readFlag12(state: MutableState<Boolean>): Boolean = state.value
/**
 * Writing value marks any composition that read this state for recomposition, so these writers
 * also refresh the screen.
 */
private fun writeFlag13(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag16(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag17(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readDetail19(state: MutableState<MovieDetailData>): MovieDetailData = state.value
private fun writeDetail20(state: MutableState<MovieDetailData>, value: MovieDetailData) { state.value = value }
private fun readSubjects22(state: MutableState<List<Subject>>): List<Subject> = state.value
private fun writeSubjects23(state: MutableState<List<Subject>>, value: List<Subject>) { state.value = value }
private fun readText25(state: MutableState<String>): String = state.value
private fun writeText26(state: MutableState<String>, value: String) { state.value = value }
/**
 * Unlike the other helpers, this pair is internal, so other files in the module can share the same
 * count state.
 */
internal fun readCount28(state: MutableState<Int>): Int = state.value
internal fun writeCount29(state: MutableState<Int>, value: Int) { state.value = value }
/**
 * Takes read-only State, so derived state can be passed in; there is no matching writer.
 */
internal fun readSubjectMap30(state: State<Map<String, List<Subject>>>): Map<String, List<Subject>> = state.value
private fun readText32(state: MutableState<String>): String = state.value
private fun writeText33(state: MutableState<String>, value: String) { state.value = value }
private fun readText35(state: MutableState<String>): String = state.value
private fun writeText36(state: MutableState<String>, value: String) { state.value = value }
/**
 * Reading value during composition subscribes the caller, so every progress change recomposes it.
 */
private fun readSkeletonProgress(state: State<Float>): Float = state.value
private fun readFlag47(state: State<Boolean>): Boolean = state.value
private fun readFlag54(state: State<Boolean>): Boolean = state.value
private fun readFlag57(state: State<Boolean>): Boolean = state.value
private fun readFlag60(state: State<Boolean>): Boolean = state.value
private fun readFlag66(state: State<Boolean>): Boolean = state.value
private fun readFlag70(state: State<Boolean>): Boolean = state.value
private fun readFlag83(state: State<Boolean>): Boolean = state.value
