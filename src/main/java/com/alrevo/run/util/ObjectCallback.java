/*
 * Single-method callback that returns a result as an untyped Object, which the receiver casts to
 * whatever it expects.
 */
package com.alrevo.run.util;

public interface ObjectCallback {
    void onResult(Object obj);
}
