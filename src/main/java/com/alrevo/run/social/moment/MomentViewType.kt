package com.alrevo.run.social.moment

/**
 * The view types MomentsAdapter gives each kind of moment row.
 */
object MomentViewType {
    @JvmStatic fun images(): Int = 0
    @JvmStatic fun retweet(): Int = 1
    @JvmStatic fun event(): Int = 3
    @JvmStatic fun news(): Int = 4
    @JvmStatic fun activity(): Int = 5
}
