/*
 * Builds styled text piece by piece. Each setText, appendLine or addSpace call first flushes the
 * pending piece: it appends that piece to the shared SpannableStringBuilder with a span for every
 * style recorded since, then resets all style fields. Setters such as setForegroundColor or setUrl
 * only record values for the pending piece. They must therefore come after the content call they
 * are meant for and before the next one. build flushes the last piece and returns the same builder
 * instance rather than a copy, so later calls keep appending to it.
 */
package app.device.probe

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Layout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.AlignmentSpan
import android.text.style.BackgroundColorSpan
import android.text.style.CharacterStyle
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.LeadingMarginSpan
import android.text.style.MaskFilterSpan
import android.text.style.RelativeSizeSpan
import android.text.style.ReplacementSpan
import android.text.style.ScaleXSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.SubscriptSpan
import android.text.style.SuperscriptSpan
import android.text.style.TypefaceSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.text.style.UpdateAppearance
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.IntRange

/**
 * 用于创建 [SpannableStringBuilder]. 可以连续调用方法添加样式, 调用顺序影响最终结果.
 */
class SpanBuilder {

  /**
   * Selects which apply method flushPending runs: text, image or space.
   */
  private var contentType = 0
  /**
   * Used as the flags of every span; reset restores SPAN_EXCLUSIVE_EXCLUSIVE.
   */
  private var spanFlags = 0
  /**
   * Transparent doubles as "not set", so a fully transparent color is never applied as a span.
   */
  @ColorInt private var foregroundColor = 0
  @ColorInt private var backgroundColor = 0
  /**
   * Only leadingMargin is checked against FLAG_UNSET; leadingMarginRest is passed along as it
   * stands.
   */
  private var leadingMargin = 0
  private var leadingMarginRest = 0
  /**
   * reset makes dip the default, but setAbsoluteSize defaults its dip argument to false, so
   * calling it without that argument means pixels.
   */
  private var absoluteSize = 0
  private var absoluteSizeInDip = false
  private var fontFamily: String? = null
  private var alignment: Layout.Alignment? = null
  private var relativeSize = 0f
  private var scaleX = 0f
  private var bold = false
  private var italic = false
  private var boldItalic = false
  private var strikethrough = false
  private var underline = false
  private var superscript = false
  private var subscript = false
  private var clickSpan: ClickableSpan? = null
  private var url: String? = null
  /**
   * Defaults to true after reset; false swaps the clickable and URL spans for wrappers that draw
   * without an underline.
   */
  private var defaultLinkStyle: Boolean = false
  private var blurRadius = 0f
  private var blurStyle: BlurMaskFilter.Blur? = null
  private var shadowRadius = 0f
  private var shadowDx = 0f
  private var shadowDy = 0f
  @ColorInt private var shadowColor = 0
  /**
   * Each extra span is set over the same range as the built-in ones.
   */
  private var extraSpans: Array<Any>? = null

  /**
   * Text Content
   */
  private var text: CharSequence = ""

  /**
   * Image Content
   */
  private var context: Context? = null
  private var bitmap: Bitmap? = null
  private var drawable: Drawable? = null
  private var uri: Uri? = null
  @DrawableRes
  private var resourceId = 0
  /**
   * Passed to every ImageSpan; reset does not touch it, so its value carries over between pieces.
   */
  private var imageAlignment = -1

  /**
   * Space Content
   */
  @IntRange(from = 0)
  private var spaceWidth = 0
  @ColorInt
  private var spaceColor = 0

  /**
   * The single output buffer; each flush appends to it and nothing ever clears it.
   */
  private val builder = SpannableStringBuilder()

  init {
    // Puts the unset markers in place so the first piece starts with default styles, overriding
    // the initial values above.
    reset()
  }

  /**
   * 将待定样式应用到之前 append 的字符串, 然后重置样式
   */
  private fun flushPending() {
    // A flush with empty pending text adds nothing, because applyText returns early.
    when (contentType) {
      SPAN_TYPE_TEXT -> applyText()
      SPAN_TYPE_IMAGE -> applyImage()
      SPAN_TYPE_SPACE -> applySpace()
    }
    // Resetting after every flush limits styles to one piece; text goes back to empty and the type
    // to text, so a second flush before new content adds nothing.
    reset()
  }

  private fun reset() {
    spanFlags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    foregroundColor = Color.TRANSPARENT
    backgroundColor = Color.TRANSPARENT
    leadingMargin = FLAG_UNSET
    leadingMarginRest = FLAG_UNSET
    absoluteSize = FLAG_UNSET
    absoluteSizeInDip = true
    fontFamily = null
    alignment = null
    relativeSize = FLAG_UNSET.toFloat()
    scaleX = FLAG_UNSET.toFloat()
    bold = false
    italic = false
    boldItalic = false
    strikethrough = false
    underline = false
    superscript = false
    subscript = false
    clickSpan = null
    url = null
    defaultLinkStyle = true
    blurRadius = FLAG_UNSET.toFloat()
    blurStyle = null
    shadowRadius = FLAG_UNSET.toFloat()
    shadowDx = 0f
    shadowDy = 0f
    shadowColor = Color.TRANSPARENT
    extraSpans = null
    text = ""
    contentType = SPAN_TYPE_TEXT
    context = null
    bitmap = null
    drawable = null
    uri = null
    resourceId = 0
    spaceWidth = FLAG_UNSET
    spaceColor = Color.TRANSPARENT
  }

  private fun applyImage() {
    // The placeholder gives the ImageSpan characters to cover. The image source is chosen in the
    // order bitmap, drawable, uri, resource id, and with none set the placeholder stays as plain
    // text. The bitmap, uri and resource branches require context.
    val start = builder.length
    builder.append(IMAGE_PLACEHOLDER)
    val stop = builder.length
    if (bitmap != null) {
      builder.setSpan(
          ImageSpan(context!!, bitmap!!, imageAlignment),
          start, stop,
          spanFlags
      )
    } else if (drawable != null) {
      builder.setSpan(
          ImageSpan(drawable!!, imageAlignment),
          start, stop,
          spanFlags
      )
    } else if (uri != null) {
      builder.setSpan(
          ImageSpan(context!!, uri!!, imageAlignment),
          start, stop,
          spanFlags
      )
    } else if (resourceId != 0) {
      builder.setSpan(
          ImageSpan(context!!, resourceId, imageAlignment),
          start, stop,
          spanFlags
      )
    }
  }

  private fun applySpace() {
    val start = builder.length
    // The placeholder characters are drawn by SpacerSpan instead, with the width and color given
    // to addSpace.
    builder.append(SPACER_PLACEHOLDER)
    val stop = builder.length
    builder.setSpan(
        SpacerSpan(spaceWidth, spaceColor),
        start, stop,
        spanFlags
    )
  }

  /**
   * 将待定样式应用到之前 append 的字符串
   */
  private fun applyText() {
    // Empty text adds no characters, so no spans are set for it.
    if (text.isEmpty()) {
      return
    }

    // 开始应用样式
    val start = builder.length
    builder.append(text)
    // 确定开始和结束点
    val stop = builder.length

    // 文字颜色
    if (foregroundColor != Color.TRANSPARENT) {
      builder.setSpan(
          ForegroundColorSpan(foregroundColor),
          start, stop,
          spanFlags
      )
    }
    // 背景颜色
    if (backgroundColor != Color.TRANSPARENT) {
      builder.setSpan(
          BackgroundColorSpan(backgroundColor),
          start, stop,
          spanFlags
      )
    }
    // 首行缩进
    if (leadingMargin != FLAG_UNSET) {
      builder.setSpan(
          LeadingMarginSpan.Standard(leadingMargin, leadingMarginRest),
          start, stop,
          spanFlags
      )
    }
    // 字体大小
    if (absoluteSize != FLAG_UNSET) {
      builder.setSpan(
          AbsoluteSizeSpan(absoluteSize, absoluteSizeInDip),
          start, stop,
          spanFlags
      )
    }
    // 字体种类
    fontFamily?.let {
      builder.setSpan(
          TypefaceSpan(it),
          start, stop,
          spanFlags
      )
    }
    // 对齐方式
    alignment?.let {
      builder.setSpan(
          AlignmentSpan.Standard(it),
          start, stop,
          spanFlags
      )
    }
    // 相对字体大小
    if (relativeSize != FLAG_UNSET.toFloat()) {
      builder.setSpan(
          RelativeSizeSpan(relativeSize),
          start, stop,
          spanFlags
      )
    }
    // 水平缩放
    if (scaleX != FLAG_UNSET.toFloat()) {
      builder.setSpan(
          ScaleXSpan(scaleX),
          start, stop,
          spanFlags
      )
    }
    // bold, italic and boldItalic each add their own StyleSpan, so several can be set together.
    if (bold) {
      builder.setSpan(
          StyleSpan(Typeface.BOLD),
          start, stop,
          spanFlags
      )
    }
    if (italic) {
      builder.setSpan(
          StyleSpan(Typeface.ITALIC),
          start, stop,
          spanFlags
      )
    }
    if (boldItalic) {
      builder.setSpan(
          StyleSpan(Typeface.BOLD_ITALIC),
          start, stop,
          spanFlags
      )
    }
    // 删除线
    if (strikethrough) {
      builder.setSpan(
          StrikethroughSpan(),
          start, stop,
          spanFlags
      )
    }
    // 下划线
    if (underline) {
      builder.setSpan(
          UnderlineSpan(),
          start, stop,
          spanFlags
      )
    }
    // 上标
    if (superscript) {
      builder.setSpan(
          SuperscriptSpan(),
          start, stop,
          spanFlags
      )
    }
    // 下标
    if (subscript) {
      builder.setSpan(
          SubscriptSpan(),
          start, stop,
          spanFlags
      )
    }

    // 点击
    clickSpan?.let {
      // With the default style the caller's span is set directly; otherwise a wrapper passes
      // clicks through and turns the underline off.
      if (defaultLinkStyle) {
        builder.setSpan(it, start, stop, spanFlags)
      } else {
        builder.setSpan(
            NoUnderlineClickableSpan(it),
            start,
            stop, spanFlags
        )
      }
    }

    // URL
    url?.let {
      if (defaultLinkStyle) {
        builder.setSpan(URLSpan(it), start, stop, spanFlags)
      } else {
        builder.setSpan(
            NoUnderlineUrlSpan(it),
            start,
            stop, spanFlags
        )
      }
    }

    // 模糊
    if (blurRadius != FLAG_UNSET.toFloat()) {
      builder.setSpan(
          MaskFilterSpan(BlurMaskFilter(blurRadius, blurStyle)),
          start, stop,
          spanFlags
      )
    }
    // 阴影
    if (shadowRadius != FLAG_UNSET.toFloat()) {
      // Applied only when a radius was set; the offsets default to 0 and the color to transparent.
      builder.setSpan(
          ShadowSpan(shadowRadius, shadowDx, shadowDy, shadowColor),
          start, stop,
          spanFlags
      )
    }

    // 扩展样式, 帮助开发者自行扩展
    extraSpans?.let {
      for (span in it) {
        builder.setSpan(span, start, stop, spanFlags)
      }
    }
  }

  fun setText(text: CharSequence): SpanBuilder {
    // Flushes the previous piece with its styles before this text becomes the pending piece.
    flushPending()
    contentType = SPAN_TYPE_TEXT
    this.text = text
    return this
  }

  fun appendLine(text: CharSequence): SpanBuilder {
    flushPending()
    contentType = SPAN_TYPE_TEXT
    // NEWLINE is appended so that the next piece starts on a new line.
    this.text = text.toString() + NEWLINE
    return this
  }

  /**
   * A space piece takes no text styles: applySpace sets only the SpacerSpan.
   */
  fun addSpace(
      @IntRange(from = 0) width: Int,
      @ColorInt color: Int = Color.TRANSPARENT
  ): SpanBuilder {
    // 将之前的样式确定下来
    flushPending()

    contentType = SPAN_TYPE_SPACE
    spaceWidth = width
    spaceColor = color
    return this
  }

  /**
   * 默认是 Span 是被默认 URL 样式加工过的, 即会出现现实下划线, 点击进行跳转事件的 Span
   *
   * @param defaultUrl 即是否需要默认样式, 如果为 false, 则去掉下划线
   */
  fun setDefaultLinkStyle(defaultUrl: Boolean): SpanBuilder {
    defaultLinkStyle = defaultUrl
    return this
  }

  /**
   * @param size 字体大小, 如果非 dip, 即会以像素为单位表示
   * @param dip  与
   * {@link AbsoluteSizeSpan} 的该参数一致
   */
  fun setAbsoluteSize(
      @IntRange(from = 0) size: Int,
      dip: Boolean = false
  ): SpanBuilder {
    // Takes effect at the next flush, on whichever piece is pending then.
    absoluteSize = size
    absoluteSizeInDip = dip
    return this
  }

  fun setClickableSpan(clickableSpan: ClickableSpan): SpanBuilder {
    clickSpan = clickableSpan
    return this
  }

  fun setUrl(url: String): SpanBuilder {
    this.url = url
    return this
  }

  fun setForegroundColor(@ColorInt color: Int): SpanBuilder {
    foregroundColor = color
    return this
  }

  fun build(): SpannableStringBuilder {
    // 将待定样式应用
    flushPending()
    return builder
  }

  /**
   * Wraps a caller's ClickableSpan so clicks still reach it; super applies the link color and
   * underline, and the underline is then switched off.
   */
  private class NoUnderlineClickableSpan(private val delegate: ClickableSpan) : ClickableSpan() {
    override fun onClick(widget: View) {
      delegate.onClick(widget)
    }

    override fun updateDrawState(ds: TextPaint) {
      super.updateDrawState(ds)
      ds.isUnderlineText = false
    }
  }

  /**
   * Keeps URLSpan's click handling and link color but draws without an underline.
   */
  private class NoUnderlineUrlSpan(url: String) : URLSpan(url) {
    override fun updateDrawState(ds: TextPaint) {
      super.updateDrawState(ds)
      ds.isUnderlineText = false
    }
  }

  /**
   * Gives every character in its range a paint shadow through setShadowLayer.
   */
  private class ShadowSpan(
    private val radius: Float,
    private val dx: Float,
    private val dy: Float,
    private val color: Int
  ) :
      CharacterStyle(), UpdateAppearance {
    override fun updateDrawState(tp: TextPaint) {
      tp.setShadowLayer(radius, dx, dy, color)
    }
  }

  /**
   * Replaces its characters with a gap of fixed pixel width, filled with color.
   */
  private class SpacerSpan(
    private val width: Int,
    private val color: Int
  ) : ReplacementSpan() {

    override fun getSize(
        paint: Paint,
        text: CharSequence,
        @IntRange(from = 0) start: Int,
        @IntRange(from = 0) end: Int,
        fmi: Paint.FontMetricsInt?
    ): Int {
      return width
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        @IntRange(from = 0) start: Int,
        @IntRange(from = 0) end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
      // Style and color are saved and restored because the same Paint goes on to draw the rest of
      // the line.
      val originStyle = paint.style
      val originColor = paint.color

      paint.style = Paint.Style.FILL
      paint.color = color

      // Fills from the line's top to its bottom, across width pixels starting at x; a transparent
      // color leaves the gap blank.
      canvas.drawRect(x, top.toFloat(), x + width, bottom.toFloat(), paint)

      paint.style = originStyle
      paint.color = originColor
    }
  }

  companion object {

    /**
     * orEmpty covers a missing property, in which case appendLine adds no line break.
     */
    private val NEWLINE = System.getProperty("line.separator").orEmpty()

    private const val SPAN_TYPE_TEXT = 0
    private const val SPAN_TYPE_IMAGE = 1
    private const val SPAN_TYPE_SPACE = 2

    /**
     * 表示该样式未设置
     */
    private const val FLAG_UNSET = -1

    private const val IMAGE_PLACEHOLDER = "<img>"
    private const val SPACER_PLACEHOLDER = "< >"
  }
}
