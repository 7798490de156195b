/*
 * Bitmap helpers that encode to bytes, JPEG-compress to a size limit before saving, decode
 * resources and files, and crop a bitmap into a circle with an optional border.
 */
package app.device.probe

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.IntRange
import java.io.ByteArrayOutputStream
import java.io.File

@Suppress("UNUSED")
object ImageUtils {
    @JvmStatic
    fun toByteArray(bitmap: Bitmap, format: Bitmap.CompressFormat): ByteArray {
        val bos = ByteArrayOutputStream()
        // Quality 100 matters only for lossy formats; PNG ignores it.
        bitmap.compress(format, 100, bos)
        return bos.toByteArray()
    }

    @JvmStatic
    fun saveCompressed(src: Bitmap, maxSize: Long, savePath: String, recycle: Boolean) {
        val bos = ByteArrayOutputStream()
        var maxQ = 100
        // Tries quality 100, 90, …, 10 and stops at the first result that fits. For example, with
        // maxSize 50 000: 120 000 bytes at 100, 80 000 at 90, then 45 000 at 80, so it stops. If
        // none fits, the quality-10 output is saved anyway.
        while (maxQ > 0) {
            bos.reset()
            src.compress(Bitmap.CompressFormat.JPEG, maxQ, bos)
            maxQ -= 10
            if (bos.size().toLong() <= maxSize) break
        }
        // Recycling here is fine because the encoded bytes are already held in bos.
        if (recycle) src.recycle()
        val bytes = bos.toByteArray()
        FileUtils.writeBytesToPath(savePath, bytes)
    }

    @JvmStatic
    fun decodeResource(context: Context, @DrawableRes id: Int): Bitmap {
        return BitmapFactory.decodeResource(context.resources, id)
    }

    @JvmStatic
    fun decodeFile(file: File): Bitmap? {
        return BitmapFactory.decodeFile(file.absolutePath)
    }

    private fun isEmpty(bitmap: Bitmap): Boolean {
        // A zero-width or zero-height bitmap has nothing to draw, so toCircle returns null for it.
        return bitmap.width == 0 || bitmap.height == 0
    }

    /**
     * @param src 源图
     * @param borderWidth 边框尺寸
     * @param borderColor 边框颜色
     * @param recycle 是否回收源图
     */
    @JvmStatic
    fun toCircle(
        src: Bitmap,
        @IntRange(from = 0) borderWidth:
        Int, @ColorInt borderColor: Int, recycle: Boolean
    ): Bitmap? {
        if (isEmpty(src)) return null
        val width = src.width
        val height = src.height
        // "radius" is really the circle's diameter, the shorter side. For 200x100 it is 100, with
        // halfRadius 50.
        val radius = Math.min(width, height).toFloat()
        val halfRadius = radius / 2
        val target = Bitmap.createBitmap(width, height, src.config)
        // Inset by ((200-100)/2, 0), the rect becomes the centred square 50..150 x 0..100.
        val srcRectF = RectF(0f, 0f, width.toFloat(), height.toFloat())
        val matrix = Matrix()
        val shader = BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val canvas = Canvas(target)
        // 往内偏移使半径适应位图
        srcRectF.inset((width - radius) / 2, (height - radius) / 2)
        // 设置要绘制位图的区域为srcRectF
        matrix.setTranslate(srcRectF.left, srcRectF.top)
        // 以srcRectF的左上角为(0, 0)坐标点创建一个适应位图radius的缩放矩阵
        matrix.preScale(radius / width, radius / height)
        // 设置缩放矩阵
        shader.setLocalMatrix(matrix)
        // The matrix maps bitmap point (x, y) to (50 + 0.5x, y), so the whole 200x100 image is
        // squeezed into the square rather than cropped.
        paint.shader = shader
        // 绘制圆形
        canvas.drawRoundRect(srcRectF, halfRadius, halfRadius, paint)
        // 绘制边框
        if (borderWidth > 0) {
            paint.shader = null
            paint.color = borderColor
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = borderWidth.toFloat()
            // A stroke is centred on its path, so pulling the radius in by half the border width
            // keeps the whole border inside the circle.
            canvas.drawCircle(width / 2f, height / 2f, halfRadius - borderWidth / 2f, paint)
        }
        if (recycle) src.recycle()
        return target
    }

    @JvmStatic
    fun toCircleDefault(src: Bitmap, recycle: Boolean): Bitmap? {
        // No border, and colour 0 is never used because borderWidth is 0.
        return toCircle(src, 0, 0, recycle)
    }
}
