package com.alrevo.run

import com.alrevo.run.model.User

/**
 * A singleton function on User that passes each invocation to handleUser, whose body is empty.
 */
internal object UserConsumer : (User) -> Unit {
    fun handleUser(t: User) {
    }

    override fun invoke(t: User) {
        handleUser(t)
    }
}
