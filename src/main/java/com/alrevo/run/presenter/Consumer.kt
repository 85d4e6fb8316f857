/*
 * Single-method callback interface that hands one value of type T to its implementer.
 */
package com.alrevo.run.presenter

interface Consumer<T> {
    fun accept(t: T)
}
