package com.bradavel.app.ui.screens.search

import com.bradavel.app.data.models.Subject
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class ItemContentTypeLambda(
    private val items: List<Subject>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        // The item is read but no content type is assigned.
        items[index]
        // Null for every index, so all items share one content type.
        return null
    }
}
