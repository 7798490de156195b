/*
 * A full-size, clickable vertical panel that shows an image, title, description and button chosen
 * by an integer type. configure first resets the colors and makes every child visible, then the
 * branch for the type sets resources and hides the parts it does not use. hide only sets the panel
 * to GONE. Types 9 to 11 and any other unmatched value keep the reset state with whatever image
 * and texts were set before.
 */
package com.kk.trackerkt.ui.placeholder

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.kk.android.tracker.jllt.R

class PlaceholderView(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val imageView: ImageView
    private val titleView: TextView
    private val descriptionView: TextView
    private val confirmButton: Button

    init {
        // Filling the parent while clickable means that, once visible, the panel takes touches
        // meant for the views beneath it.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        orientation = LinearLayout.VERTICAL
        isClickable = true
        isFocusable = true

        View.inflate(context, R.layout.view_placeholder, this)
        imageView = findViewById(R.id.placeholder_image_iv)
        titleView = findViewById(R.id.placeholder_title_tv)
        descriptionView = findViewById(R.id.placeholder_desc_tv)
        confirmButton = findViewById(R.id.placeholder_confirm_btn)

        // The panel starts hidden, and nothing shows until configure is called.
        visibility = View.GONE
    }

    /**
     * 隐藏
     */
    fun hide() {
        visibility = View.GONE
    }

    /**
     * 配置
     */
    fun configure(placeholderType: Int, clickListener: View.OnClickListener) {
        // Colors are reset on every call because types 3 and 13 override the background or the
        // description color.
        visibility = View.VISIBLE
        setBackgroundColor(ContextCompat.getColor(context, R.color.placeholder_background))
        titleView.setTextColor(ContextCompat.getColor(context, R.color.green_388E3C))
        descriptionView.setTextColor(ContextCompat.getColor(context, R.color.placeholder_desc_text))

        // Every child is made visible again because configure is reused on the same view: type 1
        // hides the title, and a later type 0 must show it again.
        imageView.visibility = View.VISIBLE
        titleView.visibility = View.VISIBLE
        descriptionView.visibility = View.VISIBLE
        confirmButton.visibility = View.VISIBLE

        // A value with no branch, such as 9, 10 or 11, keeps all four children visible with the
        // content left from earlier calls.
        when (placeholderType) {

            // Types 0 and 5 show all four parts, differing in image, texts and button label.
            0 -> {
                imageView.setImageResource(R.mipmap.placeholder_network)
                titleView.setText(R.string.placeholder_network_title)
                descriptionView.setText(R.string.placeholder_network_desc)
                confirmButton.setText(R.string.placeholder_retry)
            }

            // Types 1, 2 and 4 show only the image and the description.
            1 -> {
                titleView.visibility = View.GONE
                confirmButton.visibility = View.GONE
                imageView.setImageResource(R.mipmap.placeholder_empty)
                descriptionView.setText(R.string.placeholder_no_data_desc)
            }

            2 -> {
                titleView.visibility = View.GONE
                confirmButton.visibility = View.GONE
                imageView.setImageResource(R.mipmap.placeholder_empty)
                descriptionView.setText(R.string.placeholder_no_device_desc)
            }

            // Type 3 keeps the title but swaps the placeholder background for a white page
            // background.
            3 -> {
                setBackgroundColor(ContextCompat.getColor(context, R.color.page_bg_white))
                confirmButton.visibility = View.GONE
                imageView.setImageResource(R.mipmap.placeholder_no_result)
                titleView.setText(R.string.placeholder_search_title)
                descriptionView.setText(R.string.placeholder_search_desc)
            }

            4 -> {
                titleView.visibility = View.GONE
                confirmButton.visibility = View.GONE
                imageView.setImageResource(R.mipmap.placeholder_no_message)
                descriptionView.setText(R.string.placeholder_no_message_desc)
            }

            5 -> {
                imageView.setImageResource(R.mipmap.placeholder_failed)
                titleView.setText(R.string.placeholder_device_info_title)
                descriptionView.setText(R.string.placeholder_device_info_desc)
                confirmButton.setText(R.string.placeholder_back)
            }

            6 -> {
                confirmButton.visibility = View.GONE
                imageView.setImageResource(R.mipmap.placeholder_upgrading)
                titleView.setText(R.string.placeholder_upgrading_title)
                descriptionView.setText(R.string.placeholder_upgrading_desc)
            }

            // Types 7 and 12 show only the image and title, and differ only in the title text.
            7 -> {
                descriptionView.visibility = View.GONE
                confirmButton.visibility = View.GONE
                imageView.setImageResource(R.mipmap.placeholder_success)
                titleView.setText(R.string.placeholder_upgrade_success_title)
            }

            8 -> {
                confirmButton.visibility = View.GONE
                imageView.setImageResource(R.mipmap.placeholder_failed)
                titleView.setText(R.string.placeholder_upgrade_failed_title)
                descriptionView.setText(R.string.placeholder_upgrade_failed_desc)
            }

            12 -> {
                descriptionView.visibility = View.GONE
                confirmButton.visibility = View.GONE
                imageView.setImageResource(R.mipmap.placeholder_success)
                titleView.setText(R.string.placeholder_bind_success_title)
            }

            // Type 13 gives the description the title's green color and keeps the button.
            13 -> {
                descriptionView.setTextColor(ContextCompat.getColor(context, R.color.green_388E3C))
                titleView.visibility = View.GONE
                imageView.setImageResource(R.mipmap.placeholder_error)
                descriptionView.setText(R.string.placeholder_error_desc)
                confirmButton.setText(R.string.placeholder_retry)
            }
        }

        // The listener is set for every type but can only be reached where the button stays
        // visible: types 0, 5 and 13 and unmatched values.
        confirmButton.setOnClickListener(clickListener)
    }
}
