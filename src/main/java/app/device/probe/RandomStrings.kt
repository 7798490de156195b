package app.device.probe

import androidx.annotation.IntRange
import java.util.Random

object RandomStrings {

  /**
   * Get a random string.
   *
   * @param source Source to be used for the random string.
   * @return A random string.
   */
  @JvmStatic
  fun randomString(source: String, @IntRange(from = 0) length: Int): String {
    return randomStringFromChars(source.toCharArray(), length)
  }

  /**
   * Get a random string.
   *
   * @param source Source chars to be used for the random string.
   * @return A random string.
   */
  @JvmStatic
  fun randomStringFromChars(source: CharArray, @IntRange(from = 0) length: Int): String {
    // An empty source gives "" for any length, since Random.nextInt(0) would throw.
    return if (source.isEmpty()) {
      ""
    }
    else {
      val random = Random()
      val builder = StringBuilder(length)
      for (i in 0 until length) {
        // Indexes are drawn uniformly, so repeated chars weigh more, e.g. "aab" gives 'a' two
        // times in three.
        builder.append(source[random.nextInt(source.size)])
      }
      builder.toString()
    }
  }

  /**
   * Generate a random alphanumeric string.
   *
   * @return The generated random string.
   */
  @JvmStatic
  fun randomAlphanumeric(@IntRange(from = 0) length: Int): String {
    // 62 symbols, so length 8 gives 62^8, about 2.2e14, possible strings.
    return randomString(
        "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ", length
    )
  }
}
