/*
 * Lets the user pick one of a few built-in avatar drawables and returns its resource id to the
 * caller as an activity result. The launcher starts it for a result with a user-only flag.
 * onCreate reads the flag, builds resIds, then builds the views and the confirm handler. In
 * user-only mode a single image is shown. Otherwise a horizontal list appears, and tapping an item
 * moves selectedPosition and redraws the borders. Confirm puts the chosen id in the result and
 * finishes, and getSelectedResId reads it back.
 */
package com.kk.trackerkt.ui.common.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.view.setDebounceClickListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.kk.android.tracker.jllt.R
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.synthetic.main.activity_avatar_choose.*

class AvatarChooseActivity : BaseToolbarActivity() {

    private var chooseUserOnly = false
    // Index into resIds, or -1 before initResIds runs. It is shared with the adapter to decide
    // which item gets a border.
    private var selectedPosition: Int = -1
    // Also used as the adapter's data list, so it must be set before setupContent builds
    // AvatarAdapter.
    private lateinit var resIds: ArrayList<Int>

    private fun setupNavigation() {
        confirm_btn.setDebounceClickListener {
            // Range check, so the result only ever holds a real resource id.
            if (selectedPosition >= 0 && selectedPosition < resIds.size) {
                val resId = resIds[selectedPosition]
                val intent = Intent()
                intent.putExtra(AvatarChooseActivity.KEY_RES_ID, resId)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    private fun initResIds() {
        // Preselects the first entry, so confirm works without a tap.
        selectedPosition = 0
        val defAvatar = R.mipmap.user_def_photo
        resIds = if (chooseUserOnly) {
            arrayListOf(defAvatar)
        } else {
            arrayListOf(R.mipmap.category_def_photo,
                defAvatar,
                R.mipmap.account_def_photo,
                R.mipmap.member_def_photo)
        }
    }

    private fun setupContent() {
        if (chooseUserOnly) {
            title_tv.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            image_iv.visibility = View.VISIBLE
            // User-only mode has exactly one entry, so index 0 is always valid here.
            image_iv.setImageResource(resIds[selectedPosition])
        } else {
            title_tv.gravity = Gravity.START
            recycler_view.visibility = View.VISIBLE
            recycler_view.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            recycler_view.adapter = AvatarAdapter()
        }
        updateConfirmButton()
    }

    private fun updateConfirmButton() {
        // Only false for -1, which the flow never leaves after initResIds.
        confirm_btn.isEnabled = selectedPosition >= 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Calls BaseToolbarActivity's override, which inflates this layout into the toolbar
        // content container.
        super.setContentView(R.layout.activity_avatar_choose)
        // Runs after the base onCreate, so it replaces the secondary background set there.
        setContentBackground(getColor(R.color.color_bg_primary))
        intent?.run {
            chooseUserOnly = getBooleanExtra(AvatarChooseActivity.KEY_CHOOSE_USER_ONLY, false)
        }
        // Order matters: setupContent reads resIds[selectedPosition] and hands resIds to the
        // adapter.
        initResIds()
        setupContent()
        setupNavigation()
    }

    private inner class AvatarAdapter
        : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_avatar, resIds) {

        private val borderWidth = resources.getDimensionPixelSize(R.dimen.border_width)

        init {
            setOnItemClickListener { _, _, position ->
                selectedPosition = position
                // Rebinds every item so the old border goes and the new one shows. For example,
                // after tapping position 2 of 4, only item 2 gets borderWidth.
                notifyDataSetChanged()
                updateConfirmButton()
            }
        }

        override fun convert(helper: BaseViewHolder, item: Int) {
            val imageView = helper.getView<CircleImageView>(R.id.image_iv)
            imageView.setImageResource(item)
            // Compares against the holder's current position, so only the selected row is drawn
            // with a border.
            if (selectedPosition == helper.layoutPosition) {
                imageView.borderWidth = borderWidth
            } else {
                imageView.borderWidth = 0
            }
        }
    }

    companion object Launcher {

        private const val KEY_RES_ID = "KEY_RES_ID"

        private const val KEY_CHOOSE_USER_ONLY = "KEY_CHOOSE_USER_ONLY"

        fun start(activity: Activity, userOnly: Boolean) {
            val intent = Intent(activity, AvatarChooseActivity::class.java)
            intent.putExtra(AvatarChooseActivity.KEY_CHOOSE_USER_ONLY, userOnly)
            // Both launchers use the same request code, so the caller checks it in
            // onActivityResult before calling getSelectedResId.
            activity.startActivityForResult(intent, 5001)
        }

        fun startFromFragment(fragment: Fragment, userOnly: Boolean) {
            val intent = Intent(fragment.context, AvatarChooseActivity::class.java)
            intent.putExtra(AvatarChooseActivity.KEY_CHOOSE_USER_ONLY, userOnly)
            fragment.startActivityForResult(intent, 5001)
        }

        fun getSelectedResId(data: Intent): Int {
            // Returns 0 when the extra is absent.
            return data.getIntExtra(AvatarChooseActivity.KEY_RES_ID, 0)
        }
    }
}
