package com.alrevo.run.util

import com.alrevo.run.widget.StateLayout

/**
 * Load state of a value: ERROR when it is missing, EMPTY for an empty collection or text,
 * otherwise SUCCESS.
 */
object StateUtils {
    fun checkState(value: Any?): StateLayout.LoadState = when {
        value == null -> StateLayout.LoadState.ERROR
        value is Collection<*> && value.isEmpty() -> StateLayout.LoadState.EMPTY
        value is CharSequence && value.isEmpty() -> StateLayout.LoadState.EMPTY
        else -> StateLayout.LoadState.SUCCESS
    }
}
