package com.kk.trackerkt.ui.device.status

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.annotation.CheckResult
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import app.device.probe.FileUtils
import app.device.probe.ImageUtils
import app.log.withTag
import com.kk.trackerkt.R
import com.yalantis.ucrop.UCrop
import java.io.File
import java.io.IOException

/**
 * Only Activity and Fragment hosts are handled; start throws for anything else.
 */
class ImagePicker private constructor(private val host: Any) { // Activity or Fragment

    /**
     * Builder that accept Activity or Fragment as parameters.
     */
    companion object Builder {
        private val TAG = "UI-" + ImagePicker::class.java.simpleName

        /**
         * Current [Activity]. Must not null.
         *
         * @param activity [AppCompatActivity].
         */
        @CheckResult
        fun fromActivity(activity: AppCompatActivity): ImagePicker {
            return ImagePicker(activity)
        }

        /**
         * Fragment instance which launch image picker.
         *
         * @param fragment [Fragment].
         */
        @CheckResult
        fun fromFragment(fragment: Fragment): ImagePicker {
            return ImagePicker(fragment)
        }
    }

    /**
     * These codes must stay distinct from each other and from REQUEST_CROP, since onActivityResult
     * dispatches on them.
     */
    private val REQUEST_PICK_IMAGE = 7002

    private val REQUEST_CAMERA = 7001

    private val REQUEST_CROP = UCrop.REQUEST_CROP

    private val MODE_CAMERA = 1 // By camera
    private val MODE_GALLERY = 2 // By gallery (default)

    // Variables for state persistence during Activity result
    private lateinit var cameraTempUri: Uri
    /**
     * Set only in start(), so results must be delivered to the same instance that called start(),
     * or this property is still uninitialized.
     */
    private lateinit var context: Context

    private var listener: PickCallback? = null

    // Default mode is GALLERY (MODE_GALLERY)
    private var mode: Int = MODE_GALLERY
    /**
     * Passed to the crop as the maximum result size, with a fixed 1:1 aspect ratio.
     */
    private var maxWidth: Int = 400
    private var maxHeight: Int = 400

    /**
     * Creates an empty file, replacing an existing one. Returns null if it can't be created.
     */
    private fun createTempFile(parentFile: File, fileName: String): File? {
        val ret = File(parentFile, fileName)
        // Delete the file if it already exists from a previous session
        if (ret.exists()) {
            // The file name is fixed, so each session reuses and overwrites the same temporary
            // file.
            ret.delete()
        }
        try {
            ret.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
        return ret
    }

    private fun startCrop(uri: Uri) {
        val file: File? = createTempFile(getTempDirectory(context), "CROP_TEMP_FILE.png")
        val destination = Uri.fromFile(file)

        val options = UCrop.Options()
        // PNG is lossless, so Bitmap compression ignores the quality setting below.
        options.setCompressionFormat(Bitmap.CompressFormat.PNG) // Lossless
        options.setMaxScaleMultiplier(5f)
        options.setCompressionQuality(100)
        options.setHideBottomControls(true)
        // Enable circular crop to produce a circular image
        options.setCircleDimmedLayer(true)
        options.setShowCropGrid(true)
        options.setShowCropFrame(true)

        val ucrop = UCrop.of(uri, destination)
            .withAspectRatio(1f, 1f)
            .withMaxResultSize(maxWidth, maxHeight)
            .withOptions(options)

        // Launch crop from the appropriate host
        if (host is AppCompatActivity) {
            // Starting from the matching host makes the crop result arrive in that host's
            // onActivityResult.
            ucrop.start(host)
        } else if (host is Fragment) {
            ucrop.start(context, host)
        }
    }

    /**
     * Call this to create an image-picking Intent.
     */
    private fun createPickIntent(): Intent {
        val pickIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        // Data and type are set together because setting only one clears the other.
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        return pickIntent
    }

    private fun getTempDirectory(context: Context): File {
        // externalCacheDir is null when external storage is unavailable.
        return context.externalCacheDir ?: context.cacheDir
    }

    /**
     * Call this to create a camera-capturing Intent.
     */
    private fun createCameraIntent(context: Context): Intent? {
        val tempFile = createTempFile(getTempDirectory(this.context), "CAMERA_TEMP_FILE.jpg")
        if (tempFile != null) {
            this.cameraTempUri = getFileUri(context, tempFile)

            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraTempUri)

            return intent
        }
        return null
    }

    /**
     * Gets the Uri for a file, handling FileProvider for Android N+ ([Build.VERSION_CODES.N]).
     */
    private fun getFileUri(context: Context, file: File): Uri {
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
            }
            else -> Uri.fromFile(file)
        }
    }

    private fun getMimeType(uri: Uri): String? {
        return context.contentResolver.getType(uri)
    }


    /**
     * Call this on the host's result callback to pass data from an Intent.
     *
     * @param requestCode Request code from [Activity.onActivityResult] or [Fragment.onActivityResult].
     * @param resultCode Result code from callbacks.
     * @param data Intent with data from callbacks.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    REQUEST_CAMERA -> {
                        // Camera returned, launch crop with the temporary URI
                        startCrop(cameraTempUri)
                        return
                    }
                    REQUEST_PICK_IMAGE -> {
                        if (data?.data == null) {
                            return // Nothing selected or we're on an un-supported device
                        }

                        val uri = data.data!!
                        val mineType = getMimeType(uri)

                        // A null type, or any type other than PNG or JPEG, is reported as
                        // unsupported.
                        if (mineType == "image/png" || mineType == "image/jpeg") {
                            // Image selected, launch crop
                            startCrop(uri)
                            return
                        } else {
                            // Not supported image mimetype.
                            listener?.onError(context.getString(R.string.image_picker_file_format_unsupported))
                            return
                        }
                    }
                    REQUEST_CROP -> {
                        // The crop result is only processed when a callback is set
                        val callback = listener ?: return

                        // Crop result returned successfully
                        if (data == null) {
                            withTag(TAG).warn("data is null, what happen?")
                            callback.onError(context.getString(R.string.image_picker_crop_image_error))
                            return
                        }

                        // Start post processing: Compress if necessary and apply a circle mask
                        val fileUri = UCrop.getOutput(data)

                        if (fileUri == null) {
                            withTag(TAG).warn("fileUri is null, what happen?")
                            callback.onError(context.getString(R.string.image_picker_crop_image_error))
                            return
                        }

                        // The crop destination was built with Uri.fromFile, so its path is a
                        // filesystem path.
                        val path: String = fileUri.path!!
                        val file = File(path)
                        val sizeLimit = 1024 * 500 // 500KB limit

                        // 1024 * 500 = 512000 bytes.
                        if (file.length() > sizeLimit) {
                            // File is too large, perform compression
                            var bmp = ImageUtils.decodeFile(file)!!
                            ImageUtils.saveCompressed(bmp, sizeLimit.toLong(), path, true)
                        }

                        // The file is decoded again because compression may have rewritten it; the
                        // circle-masked bitmap then overwrites it as PNG, whatever the source
                        // format.
                        var bmp = ImageUtils.decodeFile(file)!!
                        bmp = ImageUtils.toCircleDefault(bmp, true)!!
                        val bytes = ImageUtils.toByteArray(bmp, Bitmap.CompressFormat.PNG)
                        FileUtils.writeBytes(file, bytes)

                        callback.onSuccess(path)
                        return
                    }
                    else -> return
                }
            }
            UCrop.RESULT_ERROR -> {
                if (data != null) {
                    val cropError = UCrop.getError(data)
                    withTag(TAG).error("crop image failed: ", cropError)
                }
                // The listener is notified even when no error detail came back.
                listener?.onError(context.getString(R.string.image_picker_crop_image_error))
                return
            }
            else -> return // Operation cancelled
        }
    }

    /**
     * Set callback that will deliver the crop result data.
     *
     * @param listener [PickCallback]
     */
    @CheckResult
    fun withCallback(listener: PickCallback): ImagePicker {
        this.listener = listener
        return this
    }

    /**
     * Start picking image from camera or gallery.
     */
    fun start() {
        // The context is resolved at start time; requireContext throws if the Fragment is not
        // attached.
        context = when (host) {
            is Activity -> host
            is Fragment -> host.requireContext()
            else -> throw IllegalArgumentException("Activity and Fragment at least one is required")
        }

        // Launch based on the selected mode
        if (mode == MODE_CAMERA) {
            val intent = createCameraIntent(context)
            if (intent == null) {
                listener?.onError(context.getString(R.string.image_picker_create_file_error))
            } else {
                launchIntent(intent, REQUEST_CAMERA)
            }
        } else {
            // Any mode other than MODE_CAMERA picks from the gallery.
            launchIntent(createPickIntent(), REQUEST_PICK_IMAGE)
        }
    }

    /**
     * Helper to launch either Activity for result or Fragment for result.
     */
    private fun launchIntent(intent: Intent, requestCode: Int) {
        when (host) {
            is Activity -> host.startActivityForResult(intent, requestCode)
            is Fragment -> host.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Set [ImagePicker] mode. Default is to pick image from gallery.
     *
     * @param mode [MODE_CAMERA] to open by taking a camera. [MODE_GALLERY] is to open from picking gallery.
     */
    @CheckResult
    fun withMode(mode: Int): ImagePicker {
        // Not validated: only 1 selects the camera, every other value means gallery.
        this.mode = mode
        return this
    }

    /** Callback interface for picker result. */
    interface PickCallback {
        /**
         * Callback when crop result returned successfully, delivery cropped image path which is temporary.
         * You should save the file and **make sure to delete file when it's done**.
         *
         * @param path Temporary file path.
         */
        fun onSuccess(path: String)

        /**
         * Callback when picker operation failed.
         *
         * @param errorMessage Localized error message.
         */
        fun onError(errorMessage: String)
    }
}
