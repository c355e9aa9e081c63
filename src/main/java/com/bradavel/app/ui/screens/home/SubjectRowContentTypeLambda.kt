/*
 * Maps an index to a content type by applying the given function to the subject at that position.
 */
package com.bradavel.app.ui.screens.home

import com.bradavel.app.data.models.Subject

internal class SubjectRowContentTypeLambda(
    private val contentType: (Subject) -> Any?,
    private val items: List<Subject>,
) : (Int) -> Any? {
    override fun invoke(
        index: Int,
    ): Any? = contentType(items[index])
}
