// Stand-in for the SDK toolkit's null helpers (not in these sources).
package com.anchorfree.toolkit.utils

object ObjectHelper {
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T> castToNonNull(value: T?): T = value as T

    @JvmStatic
    fun <T> requireNonNull(value: T?): T = value ?: throw NullPointerException()
}
