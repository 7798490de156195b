/*
 * Models a user both as parsed JSON and as a Room row in the user table, with JSON keys and column
 * names mapped apart. For example, sex is stored as gender and accountIcon as user_icon. Derived
 * flags read the birthday and gender codes.
 */
package com.kk.trackerkt.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.database.entity.AccountEntity

/**
 * account_id is both this table's primary key and a foreign key to AccountEntity. Each account
 * therefore has at most one user row, a user can be inserted only once its account row exists, and
 * deleting the account deletes that row.
 */
@Entity(
    tableName = "user",
    foreignKeys = [ForeignKey(
        entity = AccountEntity::class,
        parentColumns = ["account_id"],
        childColumns = ["account_id"],
        onDelete = ForeignKey.CASCADE
    )]
)
/**
 * isBirthdayMissing treats Long.MIN_VALUE, not the default 0, as no birthday, so a fresh instance
 * reports its birthday of 0 as present.
 */
data class UserEntity(

    @SerializedName("accountId")
    @PrimaryKey
    @ColumnInfo(name = "account_id")
    var accountId: Long = 0,   // 用户ID

    @SerializedName("userName")
    @ColumnInfo(name = "user_name")
    var userName: String = "",    // 用户名

    @SerializedName("accountIcon")
    @ColumnInfo(name = "user_icon")
    var userIcon: String = "",    // 用户肖像

    @SerializedName("phoneNumber")
    @ColumnInfo(name = "phone_number")
    var phoneNumber: String = "", // 电话号码

    @SerializedName("email")
    @ColumnInfo(name = "email")
    var email: String = "",  // 电子邮件

    @SerializedName("birthday")
    @ColumnInfo(name = "birthday")
    var birthday: Long = 0,  // 出生日期

    @SerializedName("sex")
    @ColumnInfo(name = "gender")
    var gender: Int = 0,     // 性别

    @SerializedName("maxDeviceNumber")
    @ColumnInfo(name = "max_device_count")
    var maxDeviceCount: Int = 0  // 一个账号所绑定设备最大个数

) {
    /**
     * 用户出生的时间戳是不是 Long.MIN_VALUE
     *
     * @return 是否是没有时间戳的生日
     */
    val isBirthdayMissing get() = birthday == Long.MIN_VALUE

    /**
     * 是否是女性
     *
     * @return 性别是否是女性
     */
    val isGenderFemale get() = gender == 2

    /**
     * 是否是男性
     *
     * @return 性别是否是男性
     */
    val isGenderMale get() = gender == 1

    override fun toString(): String {
        return "UserEntity(accountId=$accountId, userName=$userName, userIcon=$userIcon, phoneNumber=$phoneNumber, email=$email, birthday=$birthday, gender=$gender, maxDeviceCount=$maxDeviceCount)"
    }
}
