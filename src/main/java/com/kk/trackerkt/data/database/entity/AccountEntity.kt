/*
 * Describes one stored account for Room's "account" table and, through the SerializedName keys,
 * for Gson. Every field has a non-null default, which matches the NOT NULL columns that
 * Migration_1_2 rebuilds, so a bare AccountEntity() is a complete row.
 */
package com.kk.trackerkt.data.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * accountId is the only primary key, so a second entity with the same id conflicts instead of
 * adding a row.
 */
@Entity(tableName = "account")
data class AccountEntity(
    /**
     * 默认的accountId是0
     */
    @SerializedName("accountId")
    @ColumnInfo(name = "account_id")
    @PrimaryKey
    val accountId: Long = 0,

    @SerializedName("accessToken")
    @ColumnInfo(name = "access_token")
    var accessToken: String = "",

    @SerializedName("refreshToken")
    @ColumnInfo(name = "refresh_token")
    var refreshToken: String = "",

    @SerializedName("aliyunPushId")
    @ColumnInfo(name = "aliyun_push_id")
    val aliyunPushId: String = "",

    @SerializedName("isAlreadyLogin")
    @ColumnInfo(name = "already_login")
    val alreadyLogin: Boolean = false,

    @SerializedName("isInfoComplete")
    @ColumnInfo(name = "info_complete")
    val infoComplete: Boolean = false,

    @SerializedName("isAgreeAgreement")
    @ColumnInfo(name = "agree_agreement")
    val agreeAgreement: Boolean = false,

    @SerializedName("expiredTime")
    @ColumnInfo(name = "expired_time")
    val expiredTime: Long = 0
) {
    /**
     * The three boolean flags are printed under their JSON key names (isAlreadyLogin and so on),
     * not under their property names.
     */
    override fun toString(): String {
        return "AccountEntity(" +
                "accountId=$accountId, " +
                "accessToken=$accessToken, " +
                "refreshToken=$refreshToken, aliyunPushId=$aliyunPushId, " +
                "isAlreadyLogin=$alreadyLogin, isInfoComplete=$infoComplete, isAgreeAgreement=$agreeAgreement, " +
                "expiredTime=$expiredTime" +
                ")"
    }
}
