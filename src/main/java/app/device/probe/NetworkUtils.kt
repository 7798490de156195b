package app.device.probe

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.annotation.RequiresPermission

/**
 * To query network connection.
 *
 * Requires Permission:
 * * `android.permission.ACCESS_NETWORK_STATE`
 */
object NetworkUtils {

  /**
   * Returns null when there is no ConnectivityManager, no active network, or any exception,
   * including a missing permission.
   */
  @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
  private fun getActiveNetworkCapabilities(context: Context): NetworkCapabilities? {
    var result: NetworkCapabilities? = null
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    if (cm != null) {
      try {
        val network = cm.activeNetwork
        if (network != null) {
          result = cm.getNetworkCapabilities(network)
        }
      }
      catch (e: Exception) {
        // any failure is treated as no active network
      }
    }
    return result
  }

  /**
   * Get network connection type.
   *
   * @return 0 if not connected, 1 for Wi-Fi, 2 for cellular, 3 for Ethernet.
   */
  @JvmStatic
  @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
  fun getNetworkType(context: Context): Int {
    var result = 0
    val capabilities = getActiveNetworkCapabilities(context)
    if (capabilities != null) {
      // Transports are checked in this order, so a network with both Wi-Fi and cellular reports 1.
      if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
        result = 1
      }
      else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
        result = 2
      }
      else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
        result = 3
      }
    }
    // Any other transport, e.g. Bluetooth, leaves the result at 0.
    return result
  }

  /**
   * Check whether network is connected.
   *
   * @return True if network is connected, false otherwise.
   */
  @JvmStatic
  @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
  fun isNetworkConnected(context: Context): Boolean {
    val capabilities = getActiveNetworkCapabilities(context)
    // Only Wi-Fi, cellular and Ethernet count. Whether the network reaches the internet is not
    // checked.
    return capabilities != null && (
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        )
  }

  /**
   * Check whether the device is connected to Wi-Fi network.
   *
   * @return True if network is connected to Wi-Fi network, false otherwise.
   */
  @JvmStatic
  @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
  fun isWifiConnected(context: Context): Boolean {
    // Wi-Fi wins in getNetworkType, so this is true whenever the active network has a Wi-Fi
    // transport.
    return getNetworkType(context) == 1
  }
}
