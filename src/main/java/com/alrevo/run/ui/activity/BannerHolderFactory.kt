/*
 * Supplies the equipment banner with page holders: each createHolder call returns a new
 * EquipmentBannerHolder built with the item list's size.
 */
package com.alrevo.run.ui.activity

import com.alrevo.run.model.EquipmentItemList
import com.alrevo.run.widget.banner.BannerViewCreator

internal class BannerHolderFactory(private val items: List<EquipmentItemList>):BannerViewCreator<EquipmentItemActivity.EquipmentBannerHolder> {

    override fun createHolder(): EquipmentItemActivity.EquipmentBannerHolder? {
        return EquipmentItemActivity.EquipmentBannerHolder(items.size)
    }

}
