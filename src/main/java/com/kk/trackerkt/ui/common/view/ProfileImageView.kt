/*
 * Shows a circular profile image that, when tapped, offers three sources: a camera-gated
 * ImagePicker, the same picker in another mode, or a built-in avatar list. Picker results come
 * back through its callback as a file path. Avatar results arrive through onActivityResult as a
 * drawable resource. selectedImagePath then gives the caller one file path either way, writing the
 * resource out to a cached PNG when no file was picked. init(activity, fragmentManager) must run
 * before the chooser can open.
 */
package com.kk.trackerkt.ui.common.view

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.device.probe.FileUtils
import app.device.probe.FsUtils
import app.device.probe.ImageUtils
import app.view.setDebounceClickListener
import app.log.withTag
import com.kk.framework.core.permission.PermissionChecker
import com.kk.trackerkt.R
import com.kk.trackerkt.ui.common.activity.AvatarChooseActivity
import com.kk.trackerkt.ui.common.helper.DialogHelper
import com.kk.trackerkt.ui.common.helper.ToastHelper
import com.kk.trackerkt.ui.device.status.ImagePicker
import com.kk.trackerkt.ui.extensions.setUrlWithoutCache
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File

class ProfileImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int = 0
) : CircleImageView(context, attrs, defStyle) {

    companion object {
        private val TAG = "UI-" + ProfileImageView::class.java.simpleName
    }

    private lateinit var imageView: ImageView
    private lateinit var localContext: Context

    private var chooseUserOnly = false
    private var chooser: ImagePicker? = null
    private var autoShowImageAfterSelected = true

    private var fragment: Fragment? = null
    private var activity: AppCompatActivity? = null
    private var fragmentManager: FragmentManager? = null
    private var selectedPath: String? = null
    private var tempImagePath: String? = null
    private var defaultImageRes: Int = 0

    var onImageSelectedListener: (() -> Unit)? = null

    init {
        init(context)
    }

    private fun init(context: Context) {
        this.localContext = context
        // imageView is this view, so setImageResource calls on it go through the override below.
        this.imageView = this

        // Taps open the chooser by default, so every new view is clickable.
        setAllowImageChoose(true)
    }

    // The View has a (hidden) method of this form that nothing outside calls; the activities forward here.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The picker sees every result first, and request code 5001 is then read as an avatar-list
        // result.
        chooser?.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 5001
            && resultCode == Activity.RESULT_OK
            && data != null
        ) {
            // Clearing both paths makes selectedImagePath fall back to writing the chosen resource
            // to a PNG.
            selectedPath = null
            tempImagePath = null
            // default image
            defaultImageRes = AvatarChooseActivity.Launcher.getSelectedResId(data)
            if (autoShowImageAfterSelected) {
                // This calls the override, which records the resource again and clears the temp
                // path. With auto-show off, the resource is stored but not displayed.
                imageView.setImageResource(defaultImageRes)
            }
            notifyImageSelected()
        }
    }

    private fun notifyImageSelected() {
        onImageSelectedListener?.invoke()
    }

    /**
     * showImageChooser logs a warning and returns until this sets activity and fragmentManager.
     */
    fun init(activity: AppCompatActivity, fragmentManager: FragmentManager) {
        this.activity = activity
        this.fragmentManager = fragmentManager
    }

    fun showImageChooser() {
        if ((activity == null && fragment == null) || fragmentManager == null) {
            withTag(TAG).warn("please call init() first")
            return
        }
        // The picker and its callback are built only once, on the first open, and are reused
        // afterwards.
        if (chooser == null) {
            chooser = if (activity != null) ImagePicker.Builder.fromActivity(
                activity!!
            ) else ImagePicker.Builder.fromFragment(fragment!!)
            chooser!!.withCallback(object : ImagePicker.PickCallback {
                override fun onError(errorReason: String) {
                    ToastHelper.showToast(errorReason)
                    withTag(TAG).debug("errorReason = %s", errorReason)
                }

                override fun onSuccess(imagePath: String) {
                    // A picked file takes precedence over any avatar in selectedImagePath until
                    // another avatar result clears it.
                    selectedPath = imagePath
                    tempImagePath = null
                    if (autoShowImageAfterSelected) {
                        imageView.setUrlWithoutCache(imagePath)
                    }
                    notifyImageSelected()
                    withTag(TAG).debug("imagePath = %s", imagePath)
                }
            })
        }
        // Sheet position 0 opens the picker with mode 1, position 1 with mode 2, and position 2
        // opens the avatar list. Any other position is ignored.
        DialogHelper.showTextChoiceSheet(localContext, { _, position ->
            if (position == 0) {
                // Without the camera permission, only a toast is shown and no permission request
                // is made here.
                if (PermissionChecker.isGranted(localContext, Manifest.permission.CAMERA)) {
                    // apply returns the same instance, so the reassignment keeps the chooser and
                    // its callback.
                    chooser = chooser?.apply { withMode(1) }
                    chooser?.start()
                } else {
                    ToastHelper.showToastResource(R.string.common_permission_camera_no_enough)
                }
            } else if (position == 1) {
                chooser = chooser?.apply { withMode(2) }
                chooser?.start()
            } else if (position == 2) {
                if (activity != null) {
                    AvatarChooseActivity.Launcher.start(activity!!, chooseUserOnly)
                } else {
                    AvatarChooseActivity.Launcher.startFromFragment(fragment!!, chooseUserOnly)
                }
            }
        })
    }

    fun setAutoShowImageAfterSelected(autoShow: Boolean) {
        autoShowImageAfterSelected = autoShow
    }

    fun setChooseUserOnly(chooseUserOnly: Boolean) {
        this.chooseUserOnly = chooseUserOnly
    }

    /**
     * The picked file path comes first. Otherwise a PNG of defaultImageRes is written once and its
     * path cached until the resource changes. An empty string is the last resort.
     */
    val selectedImagePath: String
        get() {
            if (selectedPath == null) {
                if (tempImagePath == null) {
                    tempImagePath = writeDefaultImageToFile(localContext, defaultImageRes)
                }
                if (tempImagePath != null) {
                    return tempImagePath!!
                }
            } else {
                return selectedPath!!
            }
            return ""
        }

    fun setAllowImageChoose(allowImageChoose: Boolean) {
        if (allowImageChoose) {
            setDebounceClickListener { showImageChooser() }
        } else {
            // Removing the listener and clickability makes taps do nothing.
            setOnClickListener(null)
            setClickable(false)
        }
    }

    override fun setImageResource(@DrawableRes resId: Int) {
        super.setImageResource(resId)

        // Because the cached temp path is dropped, the next selectedImagePath writes a fresh PNG.
        // selectedPath is left as is, so an earlier picked file still wins.
        defaultImageRes = resId
        tempImagePath = null
    }

    private fun getTempDir(context: Context): File {
        val tempDir = context.externalCacheDir
        // The internal cache is used when externalCacheDir returns null.
        return tempDir ?: context.cacheDir
    }

    private fun writeDefaultImageToFile(context: Context, @DrawableRes imageRes: Int): String {
        val imageBMP = ImageUtils.decodeResource(context, imageRes)
        val imageData = ImageUtils.toByteArray(imageBMP, Bitmap.CompressFormat.PNG)
        // The file name is fixed, so each write replaces the same file in the chosen cache
        // directory.
        val tempImageFile = File(getTempDir(context), "DEFAULT_TEMP_FILE.png")
        FsUtils.recreateFile(tempImageFile)
        FileUtils.writeBytes(tempImageFile, imageData)
        return tempImageFile.absolutePath
    }
}
