package com.dranotix.prepurchase.util

/**
 * A LiveData value that is handled once: a re-created view does not replay it.
 */
class Event<out T>(private val content: T) {

    private var consumed = false

    val contentIfNotConsumed: T?
        get() = if (consumed) null else content.also { consumed = true }
}
