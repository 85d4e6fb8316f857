/*
 * Data class holding only the is_red flag, compared by that value.
 */
package com.alrevo.run.model

data class MessageNotifyBean(
    var is_red: Boolean
)
