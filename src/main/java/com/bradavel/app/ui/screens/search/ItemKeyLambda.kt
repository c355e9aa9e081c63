package com.bradavel.app.ui.screens.search

import com.bradavel.app.data.models.Subject
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

class ItemKeyLambda(
    private val key: Function2<Int, Subject, Any>,
    private val items: List<Subject>,
) : Lambda<Any>(1), Function1<Int, Any> {
    /**
     * Adapts a per-item key function to the index-only form; index must be within items.
     */
    override operator fun invoke(index: Int): Any = key.invoke(index, items[index])
}
