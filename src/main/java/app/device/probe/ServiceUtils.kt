package app.device.probe

import android.app.ActivityManager
import android.content.Context

/**
 * To check whether certain service is running.
 */
object ServiceUtils {

  /**
   * Check whether the target service is running.
   *
   * @param context   The context.
   * @param cls   The service class.
   * @return True if the service is running, false otherwise.
   */
  @JvmStatic
  fun isServiceRunning(context: Context, cls: Class<*>): Boolean {
    // Class.name uses '$' for nested classes, e.g. "a.B$C", matching the running-service class
    // name.
    return isServiceRunningByName(context, cls.name)
  }

  /**
   * Check whether the target service is running.
   *
   * @param context   The context.
   * @param className   Class name of the service.
   * @return True if the service is running, false otherwise.
   */
  @JvmStatic
  fun isServiceRunningByName(context: Context, className: String): Boolean {
    var result = false
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
    if (activityManager != null) {
      // Integer.MAX_VALUE removes the cap on the list size. Since API 26 this returns only the
      // caller's own services.
      val list = activityManager.getRunningServices(Integer.MAX_VALUE)
      if (!list.isNullOrEmpty()) {
        for (service in list) {
          // This is an exact match on the fully qualified class name; the service's package is not
          // compared.
          if (className == service.service.className) {
            result = true
            break
          }
        }
      }
    }
    return result
  }
}
