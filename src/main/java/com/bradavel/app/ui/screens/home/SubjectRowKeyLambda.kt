/*
 * Turns an index into a key by applying the key function to that subject.
 */
package com.bradavel.app.ui.screens.home

import com.bradavel.app.data.models.Subject

internal class SubjectRowKeyLambda(
    private val key: (Subject) -> Any,
    private val items: List<Subject>,
) : (Int) -> Any {
    override fun invoke(
        index: Int,
    ): Any = key(items[index])
}
