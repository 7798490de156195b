package app.device.probe

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.CellInfo
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoWcdma
import android.telephony.TelephonyManager
import androidx.annotation.RequiresPermission
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import app.log.withTag
import app.log.withTag
import java.util.Locale

object LocationUtils {

  private val TAG = "Core-${LocationUtils::class.java.simpleName}"

  // region Basic

  /**
   * Check whether location information is obtainable.
   *
   * @return True if location is obtainable, false otherwise.
   */
  @JvmStatic
  fun hasLocationPermission(context: Context): Boolean {
    // Either grant is enough, so an app holding only coarse location gets true.
    return (
        // coarse location
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
          == PackageManager.PERMISSION_GRANTED
            // fine location
            || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
          == PackageManager.PERMISSION_GRANTED
        )
  }

  /**
   * Open location service settings.
   *
   * @param activity    The caller.
   * @param requestCode If >= 0, this code will be returned in `onActivityResult()` when the
   * activity exits.
   */
  @JvmStatic
  fun openLocationSettings(activity: Activity, requestCode: Int) {
    // A negative requestCode opens the screen without an onActivityResult callback.
    activity.startActivityForResult(
        Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
        requestCode
    )
  }

  // endregion

  // region GPS

  /**
   * Check whether GPS location service is enabled.
   *
   * @return True if GPS service is enabled, false otherwise.
   */
  @JvmStatic
  fun isGpsProviderEnabled(context: Context): Boolean {
    val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
    return lm?.isProviderEnabled(LocationManager.GPS_PROVIDER) ?: false
  }

  /**
   * Check whether location service is enabled.
   *
   * @return True if location service is enabled, false otherwise.
   */
  @JvmStatic
  fun isLocationEnabled(context: Context): Boolean {
    // LocationManager.isLocationEnabled exists from API 28. Older releases read the LOCATION_MODE
    // secure setting instead.
    return if (Build.VERSION.SDK_INT >= 28) {
      val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
      lm != null && lm.isLocationEnabled
    }
    else {
      // Starts as OFF, so a failed read reports location as disabled.
      var locationMode = Settings.Secure.LOCATION_MODE_OFF
      try {
        locationMode = Settings.Secure.getInt(
            context.contentResolver, Settings.Secure.LOCATION_MODE
        )
      }
      catch (e: Exception) {
        e.printStackTrace()
      }
      locationMode != Settings.Secure.LOCATION_MODE_OFF
    }
  }

  /**
   * Get cell tower IDs, including MCC, MNC, TAC/LAC and CID.
   *
   * MCC is first taken from [TelephonyManager.getNetworkOperator] and then replaced by the
   * value of the registered cell, if available.
   *
   * @return MCC, MNC, TAC/LAC and CID, or null if nothing is obtained.
   */
  @JvmStatic
  @RequiresPermission(Manifest.permission.ACCESS_FINE_LOCATION)
  fun getCellTowerIds(context: Context): IntArray? {
    val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
    return if (tm != null) {
      // Int.MAX_VALUE marks a field as not found, and isValidCellValue rejects it on every API
      // level.
      var mnc = Int.MAX_VALUE
      var mcc = Int.MAX_VALUE
      val mobileTypeMnc = tm.networkOperator
      // The operator string is MCC followed by MNC, e.g. "310260" gives MCC 310. A shorter string
      // leaves MCC unset.
      if (mobileTypeMnc.length >= 3) {
        // the first three digits of the operator are the MCC
        mcc = mobileTypeMnc.substring(0, 3).toInt()
      }

      val tac: Int
      val cellId: Int
      val cellInfos = try {
        tm.allCellInfo
      }
      catch (e: SecurityException) {
        TAG.withTag().debug("ACCESS_COARSE_LOCATION permission is not granted")
        null
      }
      // Without cell info, TAC and CID stay unset, so the result is null even when MCC is known.
      if (cellInfos == null) {
        tac = Int.MAX_VALUE
        cellId = Int.MAX_VALUE
      }
      else {
        var tmpTac = Int.MAX_VALUE
        var tmpCellId = Int.MAX_VALUE
        for (info in cellInfos) {
          // Only registered (serving) cells are used; neighbour cells are skipped.
          if (!info.isRegistered) continue

          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (info is CellInfoLte) {
              val identity = info.cellIdentity
              mcc = identity.mcc
              mnc = identity.mnc
              tmpTac = identity.tac
              tmpCellId = identity.ci
            }
            else if (info is CellInfoWcdma) {
              val identity = info.cellIdentity
              mcc = identity.mcc
              mnc = identity.mnc
              tmpTac = identity.lac
              tmpCellId = identity.cid
            }
            else if (info is CellInfoCdma) {
              val identity = info.cellIdentity
              // CDMA identities have no MCC, so MCC keeps the value parsed from the operator
              // string. System ID, network ID and base station ID fill the MNC, TAC and CID slots.
              mnc = identity.systemId
              tmpTac = identity.networkId
              tmpCellId = identity.basestationId
            }
            else if (info is CellInfoGsm) {
              val identity = info.cellIdentity
              mcc = identity.mcc
              mnc = identity.mnc
              tmpTac = identity.lac
              tmpCellId = identity.cid
            }
          }
          else {
            if (info is CellInfoCdma) {
              val identity = info.cellIdentity
              mnc = identity.systemId
              tmpTac = identity.networkId
              tmpCellId = identity.basestationId
            }
            else if (info is CellInfoGsm) {
              val identity = info.cellIdentity
              mcc = identity.mcc
              mnc = identity.mnc
              tmpTac = identity.lac
              tmpCellId = identity.cid
            }
          }
          // The loop stops at the first registered cell whose MNC, TAC and CID are all valid.
          // Otherwise a later registered cell can overwrite them. MCC is not part of this check.
          if (isValidCellValue(mnc) && isValidCellValue(tmpTac) && isValidCellValue(tmpCellId)) {
            break
          }
        }
        tac = tmpTac
        cellId = tmpCellId
      }
      // All four values must be valid; one missing field discards the whole set.
      if (isValidCellValue(mcc) && isValidCellValue(mnc)
          && isValidCellValue(tac) && isValidCellValue(cellId)
      ) {
        intArrayOf(mcc, mnc, tac, cellId)
      }
      else {
        null
      }
    }
    else {
      null
    }
  }

  /**
   * On API 29+ this compares against CellInfo.UNAVAILABLE, which equals Int.MAX_VALUE, so the
   * unset marker is rejected either way.
   */
  private fun isValidCellValue(value: Int): Boolean {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      value != CellInfo.UNAVAILABLE
    }
    else {
      value != Integer.MAX_VALUE
    }
  }

  /**
   * Acquire location information which is acquired by GPS.
   *
   * @return A double array containing latitude and longitude, null if none is obtained.
   */
  @JvmStatic
  @RequiresPermission(anyOf = [Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION])
  fun getGpsLocation(context: Context): DoubleArray? {
    var result: DoubleArray? = null
    val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
    if (lm != null) {
      // Only enabled providers are listed, so a disabled GPS is skipped before any lookup.
      if (lm.getProviders(true).contains(LocationManager.GPS_PROVIDER)) {
        try {
          // This reads the cached fix only and makes no new location request, so the fix may be
          // stale or null.
          val location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER)
          if (location != null) {
            result = doubleArrayOf(0.0, 0.0)
            result[0] = location.latitude
            result[1] = location.longitude
          }
        }
        catch (e: SecurityException) {
          TAG.withTag().debug("ACCESS_FINE_LOCATION permission is not granted")
        }
      }
      else {
        TAG.withTag().debug("GPS provider is disabled")
      }
    }
    return result
  }

  // endregion

  // region Passive or Network

  /**
   * Acquire location information, which is acquired by Passive or Network provider.
   *
   * @return A double array containing latitude and longitude, null if none is obtained.
   */
  @JvmStatic
  @RequiresPermission(anyOf = [Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION])
  fun getPassiveOrNetworkLocation(context: Context): DoubleArray? {
    var result: DoubleArray? = null
    val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
    if (lm != null) {
      val providers = lm.getProviders(true)
      if (providers.contains(LocationManager.PASSIVE_PROVIDER)) {
        try {
          val location = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
          if (location != null) {
            result = doubleArrayOf(0.0, 0.0)
            result[0] = location.latitude
            result[1] = location.longitude
          }
        }
        catch (e: SecurityException) {
          TAG.withTag().debug("ACCESS_COARSE_LOCATION permission is not granted")
        }
      }
      else {
        TAG.withTag().debug("Passive provider is disabled")
      }
      // Both providers are read in turn. When both have a fix, the network fix overwrites the
      // passive one.
      if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
        try {
          val location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
          if (location != null) {
            result = doubleArrayOf(0.0, 0.0)
            result[0] = location.latitude
            result[1] = location.longitude
          }
        }
        catch (e: SecurityException) {
          TAG.withTag().debug("ACCESS_COARSE_LOCATION permission is not granted")
        }
      }
      else {
        TAG.withTag().debug("Network provider is disabled")
      }
    }
    return result
  }

  // endregion

  // region All

  /**
   * Get location coordinates, which are last known location.
   *
   * GPS location precedes approximate location.
   *
   * @return A double array containing latitude and longitude, null if none is obtained.
   */
  @JvmStatic
  @RequiresPermission(anyOf = [Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION])
  fun getLastKnownLocation(context: Context): DoubleArray? {
    // GPS is tried first; the passive/network lookup runs only when GPS gives nothing.
    var result = getGpsLocation(context)
    if (result == null) {
      result = getPassiveOrNetworkLocation(context)
    }
    return result
  }

  // endregion

  // region Wi-Fi

  /**
   * Get Wi-Fi BSSID (MAC address) list.
   *
   * @return A list of Wi-Fi BSSID and associative obtainable signal strength.
   */
  @JvmStatic
  @RequiresPermission(Manifest.permission.ACCESS_WIFI_STATE)
  fun getWifiScanResults(context: Context): List<Pair<String, Int>> {
    val bssidList = mutableListOf<Pair<String, Int>>()
    val wifi = context.getSystemService(Context.WIFI_SERVICE) as? WifiManager
    if (wifi != null) {
      try {
        // This returns the last cached scan results; no scan is started here.
        val scanResults = wifi.scanResults
        if (scanResults != null) {
          for (item in scanResults) {
            // BSSIDs are uppercased with Locale.US so the text does not depend on the device
            // locale. Level is the signal strength in dBm.
            bssidList.add(Pair.create(item.BSSID.uppercase(Locale.US), item.level))
          }
        }
      }
      catch (e: SecurityException) {
        TAG.withTag().debug("ACCESS_FINE_LOCATION or ACCESS_WIFI_STATE permission is not granted")
      }
    }
    // Never null; an empty list covers no results, no WifiManager and no permission.
    return bssidList
  }

  // endregion
}
