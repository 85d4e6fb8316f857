package com.alrevo.run.mine.listener

/**
 * Base of the MVP views: a presenter hands itself to its view through setPresenter.
 */
interface ValueCallback2<P> {
    fun setPresenter(presenter: P)
}
