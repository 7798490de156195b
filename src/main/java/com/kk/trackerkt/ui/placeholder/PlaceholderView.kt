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
        // Clickable and focusable so the full-size placeholder takes touches instead of the
        // content under it.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        orientation = LinearLayout.VERTICAL
        isClickable = true
        isFocusable = true

        View.inflate(context, 2131493022, this)
        imageView = findViewById(R.id.placeholder_image_iv)
        titleView = findViewById(R.id.placeholder_title_tv)
        descriptionView = findViewById(R.id.placeholder_desc_tv)
        confirmButton = findViewById(R.id.placeholder_confirm_btn)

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
        // The view is reused, so colours and visibilities are reset on every call; per-type
        // changes from an earlier call don't carry over.
        visibility = View.VISIBLE
        setBackgroundColor(ContextCompat.getColor(context, 2131099976))
        titleView.setTextColor(ContextCompat.getColor(context, 2131099999))
        descriptionView.setTextColor(ContextCompat.getColor(context, 2131100003))

        imageView.visibility = View.VISIBLE
        titleView.visibility = View.VISIBLE
        descriptionView.visibility = View.VISIBLE
        confirmButton.visibility = View.VISIBLE

        // Types without a branch keep all four views visible, with the image and texts left from
        // the previous call or from the layout.
        when (placeholderType) {

            0 -> {
                imageView.setImageResource(2131624019)
                titleView.setText(2131755507)
                descriptionView.setText(2131755506)
                confirmButton.setText(2131755107)
            }

            // Types 1, 2 and 4 show only the image and the description.
            1 -> {
                titleView.visibility = View.GONE
                confirmButton.visibility = View.GONE
                imageView.setImageResource(2131624016)
                descriptionView.setText(2131755503)
            }

            2 -> {
                titleView.visibility = View.GONE
                confirmButton.visibility = View.GONE
                imageView.setImageResource(2131624016)
                descriptionView.setText(2131755504)
            }

            3 -> {
                // Type 3 replaces the default background set above.
                setBackgroundColor(ContextCompat.getColor(context, 2131099977))
                confirmButton.visibility = View.GONE
                imageView.setImageResource(2131624015)
                titleView.setText(2131755501)
                descriptionView.setText(2131755500)
            }

            4 -> {
                titleView.visibility = View.GONE
                confirmButton.visibility = View.GONE
                imageView.setImageResource(2131624018)
                descriptionView.setText(2131755505)
            }

            5 -> {
                imageView.setImageResource(2131624017)
                titleView.setText(2131755509)
                descriptionView.setText(2131755508)
                confirmButton.setText(2131755106)
            }

            6 -> {
                confirmButton.visibility = View.GONE
                imageView.setImageResource(2131624022)
                titleView.setText(2131755514)
                descriptionView.setText(2131755513)
            }

            7 -> {
                // Types 7 and 12 show only the image and the title.
                descriptionView.visibility = View.GONE
                confirmButton.visibility = View.GONE
                imageView.setImageResource(2131624021)
                titleView.setText(2131755515)
            }

            8 -> {
                confirmButton.visibility = View.GONE
                imageView.setImageResource(2131624017)
                titleView.setText(2131755512)
                descriptionView.setText(2131755511)
            }

            12 -> {
                descriptionView.visibility = View.GONE
                confirmButton.visibility = View.GONE
                imageView.setImageResource(2131624021)
                titleView.setText(2131755502)
            }

            13 -> {
                // Type 13 gives the description the same colour as the title.
                descriptionView.setTextColor(ContextCompat.getColor(context, 2131099999))
                titleView.visibility = View.GONE
                imageView.setImageResource(2131624020)
                descriptionView.setText(2131755510)
                confirmButton.setText(2131755107)
            }
        }

        // Set for every type, including those that hide the button.
        confirmButton.setOnClickListener(clickListener)
    }
}
