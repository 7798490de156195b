/*
 * A map marker that shows either a wearer avatar for one device or a count for a group, with a
 * tint chosen from the devices' state. markerType is read from XML in init before inflation.
 * initView then rotates the background shape and counter-rotates the foreground by the same angle,
 * so the content stays upright. setEntities and setHighlightedEntities both go through
 * bindEntities. bindEntities stores the list for the debounced click, picks the tint and ring,
 * then calls onViewLoadFinishListener once the count is set or the avatar load starts. Listeners
 * therefore need to be set before the setters are called.
 */
package com.kk.trackerkt.ui.map.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat
import app.imageloader.ImageLoader
import app.imageloader.callback.LoadStartCallback
import app.view.setDebounceClickListener
import com.kk.android.tracker.jllt.R
import com.kk.framework.core.ui.view.RoundedTextView
import com.kk.framework.core.ui.view.RoundedView
import com.kk.trackerkt.data.model.DeviceEntity
import de.hdodenhof.circleimageview.CircleImageView

/**
 * 地图标记设备View
 */
class MapDeviceMarkerView @JvmOverloads constructor(context: Context,
                                                    attrs: AttributeSet? = null,
                                                    @AttrRes defStyleAttr: Int = 0)
            : FrameLayout(context, attrs, defStyleAttr) {

    // marker出现的方向
    private val markerType: Int
    /**
     * Holds the list from the last bind, or an empty list once the highlight is cleared. This is
     * what the click listener receives.
     */
    private var entities: List<DeviceEntity> = emptyList()

    // View加载完成的回调(头像)
    var onViewLoadFinishListener: (() -> Unit)? = null
    var onClickViewListener: ((List<DeviceEntity>) -> Unit)? = null

    init {
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.MapDeviceMarkerView)
        try {
            // Reads the first attribute of the styleable. If it is absent, the value defaults to
            // 3, which leaves both views unrotated.
            markerType = typeArray.getInt(0, 3)
        } finally {
            // The finally block returns the TypedArray even if the read throws. markerType must be
            // assigned before initView, which reads it.
            typeArray.recycle()
        }
        initView(context)
        initClickListener()
    }

    // ------------------------------------------------------------------------
    // functions
    // ------------------------------------------------------------------------
    private fun initClickListener() {
        this.setDebounceClickListener {
            onClickViewListener?.invoke(entities)
        }
    }

    private fun initView(context: Context) {
        // inflate Layout
        val contentView = LayoutInflater.from(context).inflate(R.layout.view_map_marker_layout, null)
        addView(contentView)

        val backgroundView = contentView.findViewById<View>(R.id.background_view)
        val foregroundView = contentView.findViewById<View>(R.id.foreground_view)


        // Each case turns the foreground opposite to the background; for example, case 0 gives
        // +90° and -90°. Values outside 0–3 match no case and leave the rotations unchanged.
        when (markerType) {
            0 -> {
                backgroundView.rotation = 90f
                foregroundView.rotation = -90f
            }
            1 -> {
                backgroundView.rotation = 180f
                foregroundView.rotation = -180f
            }
            2 -> {
                backgroundView.rotation = -90f
                foregroundView.rotation = 90f
            }
            3 -> {
                backgroundView.rotation = 0f
                foregroundView.rotation = 0f
            }
        }
    }

    private fun bindEntities(entityList: MutableList<DeviceEntity>, isHighlight: Boolean) {
        this.entities = entityList
        // A single overridden device is enough to select the override tint. all() returns true for
        // an empty list, so an empty list counts as all in arrears.
        val isStatusOverride = entityList.find { it.isStatusOverride } != null
        val isArrears = entityList.all { it.isArrears }


        // 背景颜色
        if (isHighlight) {
            // When highlighted, only the background tint changes. The arrears ring keeps whatever
            // visibility an earlier bind gave it.
            val backgroundView = findViewById<FrameLayout>(R.id.background_view)
            backgroundView.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.map_device_icon_background_highlight))
        } else {
            // 前景圈
            val foregroundView = findViewById<RoundedView>(R.id.arrears_foreground_view)
            // The ring is hidden first and only shown again when no device is overridden. For
            // example, [overridden, normal] gets the override tint with no ring.
            foregroundView.visibility = View.GONE

            val backgroundView = findViewById<FrameLayout>(R.id.background_view)
            if (isStatusOverride) {
                backgroundView.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.map_device_icon_background_override))
            } else {
                // 同时判断是否都是欠费
                if (isArrears) {
                    foregroundView.visibility = View.VISIBLE
                    // When every device is in arrears, the ring shows with the normal tint.
                    // Otherwise it shows with the default tint.
                    backgroundView.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.map_device_icon_background_normal))
                } else {
                    foregroundView.visibility = View.VISIBLE
                    backgroundView.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.map_device_icon_background_default))
                }
            }
        }

        // 头像
        val imageView = findViewById<CircleImageView>(R.id.icon_iv)
        // Both the avatar and the counter are reset on every bind, so only the branch chosen below
        // shows either of them.
        imageView.visibility = View.GONE

        // 数量
        val textView = findViewById<RoundedTextView>(R.id.count_tv)
        textView.visibility = View.GONE

        // 集合逻辑
        if (entityList.count() > 1) {
            textView.visibility = View.VISIBLE
            val count = entityList.count().toString()
            textView.text = count

            // 加载完成
            onViewLoadFinishListener?.invoke()
        } else {
            imageView.visibility = View.VISIBLE

            // An empty list has no wearer, so it is treated like a missing one. Only
            // setHighlightedEntities screens out empty lists.
            val wearerEntity = entityList.firstOrNull()?.wearerEntity
            // A missing wearer or icon gives an empty url: the load still starts (a null one never
            // does, and the marker would never be added), and the error or placeholder icon is shown.
            val url = wearerEntity?.wearerIcon.orEmpty()
            val builder = ImageLoader.createOptionsInView(imageView, url)
            builder.setErrorId(R.mipmap.ic_map_location)
            builder.setPlaceholderId(R.mipmap.ic_map_location)
            // The finish listener fires when the load starts, not when the image arrives. Errors
            // and placeholders both use the same location icon.
            builder.setCallback(object : LoadStartCallback {
                override fun onStart() {
                    // 通知View加载完成
                    onViewLoadFinishListener?.invoke()
                }
            })
            builder.load()
        }
    }

    // ------------------------------------------------------------------------
    // api functions
    // ------------------------------------------------------------------------
    fun setHighlightedEntities(entityList: MutableList<DeviceEntity>) {
        // Only a non-empty list is bound with the highlight tint.
        if (entityList.size > 0) {
            this.visibility = View.VISIBLE
            bindEntities(entityList, true)
        } else {
            // INVISIBLE keeps the marker's layout space, unlike GONE. Clearing entities makes a
            // later click pass an empty list, while the visuals from the last bind stay in place.
            this.visibility = View.INVISIBLE
            this.entities = emptyList()
        }
    }

    fun setEntities(entityList: MutableList<DeviceEntity>) {
        // No empty check is made here, so an empty list reaches bindEntities and takes the avatar
        // branch.
        this.visibility = View.VISIBLE
        bindEntities(entityList, false)
    }

}
