/*
 * Binds each address search result to a row of the list_item_address_search layout, putting the
 * place name in one text view and its full address in the other.
 */
package com.kk.trackerkt.ui.device.area.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.kk.android.tracker.jllt.R
import com.kk.trackerkt.ui.device.area.entity.AddressEntity

class DeviceAreaAddressSearchAdapter : BaseQuickAdapter<AddressEntity, BaseViewHolder>(R.layout.list_item_address_search) {
    override fun convert(helper: BaseViewHolder, item: AddressEntity){
        helper.setText(R.id.name_tv,item.name)
        helper.setText(R.id.address_tv,item.address)
    }
}
