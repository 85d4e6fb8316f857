/*
 * Wraps one isShield flag, which is false unless set otherwise.
 */
package com.alrevo.run.message.model

data class ShieldBean(
        var isShield : Boolean = false
)
