/*
 * Lets the user pick one of four map apps installed on the device and hands it a driving route to
 * a latitude/longitude point. showMapChooser asks findInstalledMaps for parallel lists of display
 * names and string resource ids. It shows the names in a sheet, then maps the chosen position back
 * through the id list to one launch helper. Each helper builds that app's URI scheme string and
 * starts an intent only when some activity resolves it. It returns the URI either way, and that
 * URI is reported with the chosen name. Baidu and Amap get the raw coordinates, Tencent always
 * gets GCJ-02, and Google gets GCJ-02 only when AppConfig turns conversion on.
 */
package com.kk.trackerkt.ui.device.status

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.util.Pair
import androidx.fragment.app.FragmentActivity
import app.geo.coords.CoordTransform
import com.kk.android.tracker.jllt.R
import com.kk.trackerkt.AppConfig
import com.kk.trackerkt.data.stat.StatReporter
import com.kk.trackerkt.ui.common.helper.DialogHelper

object MapNavigator {
    /** The object itself, for callers that reach it as `MapNavigator.instance`. */
    val instance: MapNavigator get() = this

    /**
     * The destination is expected as "lat,lng". launchBaiduRoute tags it as wgs84, so no
     * conversion happens here.
     */
    fun navigateBaiduDriving(context: Context, destination: String): String = launchBaiduRoute(context, destination, "driving")

    fun showMapChooser(activity: FragmentActivity, latitude: Double, longitude: Double) {
        val packageNames = findInstalledMaps(activity)
        // findInstalledMaps always fills both halves of the pair, and the two lists always have
        // the same length.
        val appNames = packageNames.first!!
        val nameResIds = packageNames.second!!

        // Empty when none of the four map packages is found.
        if (appNames.isEmpty()) {
            DialogHelper.showNoMapAppDialog(activity.supportFragmentManager)
        } else {
            DialogHelper.showItemsSheet(activity, appNames) { selectedItem, position ->
                val protocol: String? = when (nameResIds[position]) {
                    R.string.map_baidu -> navigateBaiduDriving(activity, "$latitude,$longitude")
                    R.string.map_gaode -> openAmapRoute(activity, latitude, longitude)
                    R.string.map_google -> openGoogleMaps(activity, latitude, longitude)
                    R.string.map_tencent -> openQqMapRoute(activity, latitude, longitude)
                    else -> null
                }
                // The protocol is the URI string the helper built. It is null only for an id not
                // matched above.
                StatReporter.recordEvent(selectedItem.toString(), protocol)
            }
        }
    }

    /**
     * Checks the apps in the fixed order Baidu, Gaode, Google, Tencent. It appends each app's name
     * and resource id together, so index i means the same app in both lists.
     */
    private fun findInstalledMaps(context: Context): Pair<Array<String>, List<Int>> {
        val appNameList = mutableListOf<String>()
        val nameResIdList = mutableListOf<Int>()

        if (isPackageInstalled(context, "com.baidu.BaiduMap")) {
            appNameList.add(context.getString(R.string.map_baidu))
            nameResIdList.add(R.string.map_baidu)
        }
        if (isPackageInstalled(context, "com.autonavi.minimap")) {
            appNameList.add(context.getString(R.string.map_gaode))
            nameResIdList.add(R.string.map_gaode)
        }
        if (isPackageInstalled(context, "com.google.android.apps.maps")) {
            appNameList.add(context.getString(R.string.map_google))
            nameResIdList.add(R.string.map_google)
        }
        if (isPackageInstalled(context, "com.tencent.map")) {
            appNameList.add(context.getString(R.string.map_tencent))
            nameResIdList.add(R.string.map_tencent)
        }

        val items = appNameList.toTypedArray<String>()
        return Pair.create<Array<String>, List<Int>>(items, nameResIdList)
    }

    /**
     * Scans the whole installed-application list for an exact package-name match. The list is
     * fetched again for each of the four checks.
     */
    private fun isPackageInstalled(context: Context, pkgName: String): Boolean {
        if (pkgName.isEmpty()) {
            return false
        }
        val packageManager = context.packageManager
        val packages = packageManager.getInstalledApplications(0)
        for (info in packages) {
            if (pkgName == info.packageName) {
                return true
            }
        }
        return false
    }

    fun openGoogleMaps(context: Context, latitude: Double, longitude: Double): String {
        var target = "$latitude,$longitude"
        // Without conversion, the target is the raw "lat,lng" text. With it, the GCJ-02 pair is
        // joined the same way.
        if(AppConfig.isCoordinateConversionEnabled()) {
            val latLng = CoordTransform.wgs84ToGcj02(latitude, longitude)
            target = latLng[0].toString() + "," + latLng[1]
        }
        // Mode "d" asks for driving. avoid is null, so no avoid parameter is added.
        return launchGoogleNavigation(context, target, "d", null)
    }

    fun openQqMapRoute(context: Context, latitude: Double, longitude: Double): String {
        // Tencent always gets converted coordinates, whatever the AppConfig setting.
        val latLng = CoordTransform.wgs84ToGcj02(latitude, longitude)
        val toCoord = latLng[0].toString() + "," + latLng[1]

        // With no start coordinate, launchQqMapRoute adds fromcoord=CurrentLocation. The empty
        // referer is left out.
        return launchQqMapRoute(context, "drive", null, null, null, toCoord, "")
    }

    fun openAmapRoute(context: Context, latitude: Double, longitude: Double): String {
        // Latitude and longitude go to Amap unconverted. dev is "1" and t is "0".
        return launchAmapRoute(context, context.getString(R.string.app_name), null, null, null, null, null, latitude.toString(), longitude.toString(), null, "1", "0")
    }

    fun launchAmapRoute(context: Context, sourceApp: String?, sid: String?, slat: String?, slon: String?, sname: String?, did: String?, dlat: String?, dlon: String?, dname: String?,
                        dev: String?, t: String?): String {
        // sid, slat, slon, sname, did and dname are added only when non-empty. dlat, dlon, dev and
        // t are always appended.
        val sbUri = StringBuilder("androidamap://route/plan?sourceApplication=")
        sbUri.append(sourceApp)
        if (!sid.isNullOrEmpty()) {
            sbUri.append("&sid=").append(sid)
        }
        if (!slat.isNullOrEmpty()) {
            sbUri.append("&slat=").append(slat)
        }
        if (!slon.isNullOrEmpty()) {
            sbUri.append("&slon=").append(slon)
        }
        if (!sname.isNullOrEmpty()) {
            sbUri.append("&sname=").append(sname)
        }
        if (!did.isNullOrEmpty()) {
            sbUri.append("&did=").append(did)
        }

        if (!dname.isNullOrEmpty()) {
            sbUri.append("&dname=").append(dname)
        }
        // For example, dlat "31.2", dlon "121.5", dev "1" and t "0" end the URI with
        // "&dlat=31.2&dlon=121.5&dev=1&t=0".
        sbUri.append("&dlat=").append(dlat)
        sbUri.append("&dlon=").append(dlon)
        sbUri.append("&dev=").append(dev)
        sbUri.append("&t=").append(t)

        val strUri = sbUri.toString()
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.data = Uri.parse(strUri)
        // When no activity handles the scheme, nothing starts, but the URI is still returned for
        // reporting.
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        }
        return strUri
    }

    private fun launchQqMapRoute(context: Context, navType: String, from: String?, fromCoord: String?, to: String?, toCoord: String, referer: String): String {
        // An empty navType falls back to "drive".
        val type = if (navType.isEmpty()) "drive" else navType
        val sbUri = StringBuilder("qqmap://map/routeplan?type=").append(type)

        if (!from.isNullOrEmpty()) {
            sbUri.append("&from=").append(from)
        }
        // A missing start coordinate is never left out. It becomes the CurrentLocation keyword.
        if (!fromCoord.isNullOrEmpty()) {
            sbUri.append("&fromcoord=").append(fromCoord)
        } else {// no start coordinate given: start from the current location
            sbUri.append("&fromcoord=CurrentLocation")
        }
        if (!to.isNullOrEmpty()) {
            sbUri.append("&to=").append(to)
        }
        if (toCoord.isNotEmpty()) {
            sbUri.append("&tocoord=").append(toCoord)
        }
        if (referer.isNotEmpty()) {
            sbUri.append("&referer=").append(referer)
        }
        val strUri = sbUri.toString()

        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.data = Uri.parse(strUri)
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        }
        return strUri
    }

    private fun launchBaiduRoute(context: Context, destination: String, mode: String): String {
        return launchBaiduMap(context, "", destination, mode, "", null, null,
                null, null, null, "wgs84")
    }

    private fun launchBaiduMap(context: Context, origin: String, destination: String,
                               navMode: String?, region: String, originRegion: String?,
                               destRegion: String?, sy: String?, index: String?,
                               target: String?, coordType: String): String {
        var mode = navMode
        // A null or empty mode falls back to "driving".
        if (mode == null || mode.isEmpty()) {
            mode = "driving"
        }
        val sbUri = StringBuilder("baidumap://map/direction?mode=").append(mode)
        if (origin.isNotEmpty()) {
            sbUri.append("&origin=").append(origin)
        }
        if (destination.isNotEmpty()) {
            sbUri.append("&destination=").append(destination)
        }
        if (region.isNotEmpty()) {
            sbUri.append("&region=").append(region)
        }

        if (!originRegion.isNullOrEmpty()) {
            sbUri.append("&origin_region=").append(originRegion)
        }
        if (!destRegion.isNullOrEmpty()) {
            sbUri.append("&destination_region=").append(destRegion)
        }
        if (!sy.isNullOrEmpty()) {
            sbUri.append("&sy=").append(sy)
        }
        if (!index.isNullOrEmpty()) {
            sbUri.append("&index=").append(index)
        }
        if (!target.isNullOrEmpty()) {
            sbUri.append("&target=").append(target)
        }
        if (coordType.isNotEmpty()) {
            sbUri.append("&coord_type=").append(coordType)
        }

        val strUri = sbUri.toString()
        val intent = Intent()
        intent.data = Uri.parse(strUri)
        // resolveActivity returns null when no installed app claims this intent. The URI is still
        // returned.
        val activity = intent.resolveActivity(context.packageManager)
        if (activity != null) {
            context.startActivity(intent)
        }
        return strUri
    }

    private fun launchGoogleNavigation(context: Context, dest: String, mode: String, avoid: String?): String {
        // For example, dest "31.2,121.5" with mode "d" gives
        // "google.navigation:q=31.2,121.5&mode=d".
        val sbUri = StringBuilder("google.navigation:")
        if (dest.isNotEmpty()) {
            sbUri.append("q=").append(dest)
        }
        if (mode.isNotEmpty()) {
            sbUri.append("&mode=").append(mode)
        }

        if (!avoid.isNullOrEmpty()) {
            sbUri.append("&avoid=").append(avoid)
        }

        val strUri = sbUri.toString()
        val intent = Intent(Intent.ACTION_VIEW)
        // Tying the intent to the Google Maps package means only that app can resolve it. Without
        // Google Maps installed, nothing is started.
        intent.setPackage("com.google.android.apps.maps")
        intent.data = Uri.parse(strUri)
        val activity = intent.resolveActivity(context.packageManager)
        if (activity != null) {
            context.startActivity(intent)
        }
        return strUri
    }
}
