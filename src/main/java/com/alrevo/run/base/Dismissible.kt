/*
 * Declares one dismiss call for types that can be closed on request.
 */
package com.alrevo.run.base

interface Dismissible {
    fun dismiss()
}
