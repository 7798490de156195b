/*
 * Shows up to three wearer avatars for a list of devices, after removing one device by its number.
 * setEntities filters the list and bindAvatars picks a layout by count. With one entity, the
 * single image is shown and a debounced tap on the view passes that entity to
 * onItemSelectedListener. With two, the middle and right images are shown. With three or more, the
 * left, middle and right images show the first three and no click is bound. The four image views
 * come from a layout that is inflated once at construction.
 */
package com.kk.trackerkt.ui.device.traffic.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.AttrRes
import com.kk.trackerkt.R
import com.kk.trackerkt.R.id as ViewIds
import com.kk.trackerkt.data.model.DeviceEntity
import com.kk.trackerkt.ui.extensions.setUrl
import app.view.setDebounceClickListener
import de.hdodenhof.circleimageview.CircleImageView

class DeviceTrafficAvatarArrayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The layout is inflated into this FrameLayout, so findViewById finds the four CircleImageView
     * slots as children.
     */
    init {
        inflate(context, R.layout.view_device_traffic_avatar_array, this)
    }

    var onItemSelectedListener: ((DeviceEntity) -> Unit)? = null

    /**
     * The click listener is cleared first, so a tap bound for a single entity does not survive a
     * later rebind with two or more entities or with none.
     */
    private fun bindAvatars(entities: List<DeviceEntity>) {
        setOnClickListener(null)

        // INVISIBLE keeps the view's space in the parent while it shows nothing.
        if (entities.isEmpty()) {
            visibility = INVISIBLE
        } else {
            visibility = VISIBLE

            // Reset
            findViewById<CircleImageView>(ViewIds.image_single_iv).visibility = INVISIBLE
            // All four slots are hidden before each bind, so slots from an earlier, larger list do
            // not stay visible.
            findViewById<CircleImageView>(ViewIds.image_right_iv).visibility = INVISIBLE
            findViewById<CircleImageView>(ViewIds.image_middle_iv).visibility = INVISIBLE
            findViewById<CircleImageView>(ViewIds.image_left_iv).visibility = INVISIBLE

            when (entities.size) {
                1 -> {
                    findViewById<CircleImageView>(ViewIds.image_single_iv).visibility = VISIBLE

                    // Bind avatar
                    findViewById<CircleImageView>(ViewIds.image_single_iv).setUrl(entities[0].wearerEntity?.wearerIcon, R.mipmap.wearer_avatar_default)

                    // Bind click callback
                    setDebounceClickListener {
                        onItemSelectedListener?.also { it(entities[0]) }
                    }
                }
                2 -> {
                    findViewById<CircleImageView>(ViewIds.image_middle_iv).visibility = VISIBLE
                    findViewById<CircleImageView>(ViewIds.image_right_iv).visibility = VISIBLE

                    // Bind avatar
                    findViewById<CircleImageView>(ViewIds.image_middle_iv).setUrl(entities[0].wearerEntity?.wearerIcon, R.mipmap.wearer_avatar_default)
                    findViewById<CircleImageView>(ViewIds.image_right_iv).setUrl(entities[1].wearerEntity?.wearerIcon, R.mipmap.wearer_avatar_default)
                }
                else -> {
                    findViewById<CircleImageView>(ViewIds.image_left_iv).visibility = VISIBLE
                    findViewById<CircleImageView>(ViewIds.image_middle_iv).visibility = VISIBLE
                    findViewById<CircleImageView>(ViewIds.image_right_iv).visibility = VISIBLE

                    // Bind avatar
                    findViewById<CircleImageView>(ViewIds.image_left_iv).setUrl(entities[0].wearerEntity?.wearerIcon, R.mipmap.wearer_avatar_default)
                    findViewById<CircleImageView>(ViewIds.image_middle_iv).setUrl(entities[1].wearerEntity?.wearerIcon, R.mipmap.wearer_avatar_default)
                    findViewById<CircleImageView>(ViewIds.image_right_iv).setUrl(entities[2].wearerEntity?.wearerIcon, R.mipmap.wearer_avatar_default)
                }
            }
        }
    }

    /**
     * For example, four devices with one matching deviceNoToFilter give three avatars. If the only
     * device matches, the filtered list is empty and the view turns INVISIBLE.
     */
    fun setEntities(entityList: List<DeviceEntity>, deviceNoToFilter: String) {
        val filtered = entityList.filter {
            it.deviceNo != deviceNoToFilter
        }
        bindAvatars(filtered)
    }
}
