/*
 * Describes an available app update read from JSON and moves it between Android components as a
 * Parcelable. writeToParcel and the creator share one fixed order of seven fields, with ints and
 * strings interleaved, and both must keep it. Two derived flags compare upgradeType with 1 and
 * fileType with 2.
 */
package com.kk.trackerkt.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 版本更新对象
 */
data class UpgradeEntity(
    @SerializedName("upgradeType")
    val upgradeType: Int = 0,

    @SerializedName("versionCode")
    val versionCode: Int = 0,  // 版本号

    @SerializedName("versionName")
    val versionName: String = "",    // app版本名称

    @SerializedName("fileType")
    val fileType: Int = 0,

    /**
     * 更新文件地址
     */
    @SerializedName("fileUrl")
    val fileUrl: String = "",

    /**
     * 更新文件签名
     */
    @SerializedName("fileSign")
    val fileSign: String = "",

    /**
     * 当前最新全量包签名
     */
    @SerializedName("latestApkSign")
    val latestApkSign: String = ""
) : Parcelable {
    val isUpgradeType1 get() = upgradeType == 1

    val isFileType2 get() = fileType == 2

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "UpgradeEntity(upgradeType=$upgradeType, versionCode=$versionCode, versionName=$versionName, fileType=$fileType, fileUrl=$fileUrl, fileSign=$fileSign, latestApkSign=$latestApkSign)"
    }

    /**
     * The order is int, int, string, int, string, string, string, and any change must be mirrored
     * in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(upgradeType)
        parcel.writeInt(versionCode)
        parcel.writeString(versionName)
        parcel.writeInt(fileType)
        parcel.writeString(fileUrl)
        parcel.writeString(fileSign)
        parcel.writeString(latestApkSign)
    }

    class UpgradeEntityCreator : Parcelable.Creator<UpgradeEntity> {
        /**
         * Every string field is asserted non-null with !!, so reading a parcel where one of them
         * is null throws instead of building an entity.
         */
        override fun createFromParcel(parcel: Parcel): UpgradeEntity {
            return UpgradeEntity(
                upgradeType = parcel.readInt(),
                versionCode = parcel.readInt(),
                versionName = parcel.readString()!!,
                fileType = parcel.readInt(),
                fileUrl = parcel.readString()!!,
                fileSign = parcel.readString()!!,
                latestApkSign = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<UpgradeEntity?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UpgradeEntity> = UpgradeEntityCreator()
    }
}
