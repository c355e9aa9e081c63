package com.bradavel.app.data.models

import com.google.gson.JsonElement

/**
 * Takes a bare string or an object's "url"; JSON null (also as the "url" value) or arrays give
 * null.
 */
fun parseStringOrUrl(element: JsonElement?): String? {
    if (element == null) return null
    if (element.isJsonPrimitive) return element.asString
    if (element.isJsonObject) return element.asJsonObject.get("url")?.takeUnless { it.isJsonNull }?.asString
    return null
}

fun parseObjectValue(element: JsonElement?, key: String): String? {
    if (element != null && element.isJsonObject) {
        return element.asJsonObject.get(key)?.takeUnless { it.isJsonNull }?.asString
    }
    return null
}
