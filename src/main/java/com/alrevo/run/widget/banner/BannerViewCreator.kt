package com.alrevo.run.widget.banner

/**
 * Gives a new holder for each banner page.
 */
fun interface BannerViewCreator<VH> {
    fun createHolder(): VH?
}
