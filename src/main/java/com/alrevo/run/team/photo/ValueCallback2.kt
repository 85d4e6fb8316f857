/*
 * A callback with a single method that receives one value of type T.
 */
package com.alrevo.run.team.photo

interface ValueCallback2<T> {
    abstract fun accept(value : T)
}
