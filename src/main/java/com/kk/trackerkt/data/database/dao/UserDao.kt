/*
 * Room DAO for the user table, keyed by account_id: insertOrUpdateUser upserts a whole row,
 * getUser and getUserLiveData read it once or as observable data, and the single-column UPDATE
 * queries change one field of an existing row.
 */
package com.kk.trackerkt.data.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.kk.trackerkt.data.model.UserEntity

/**
 * USERテーブルへのアクセス
 */
@Dao
abstract class UserDao {

    @Transaction
    open suspend fun insertOrUpdateUser(userEntity: UserEntity) {
        // IGNORE makes the insert return -1 instead of failing when the key already exists; that
        // case falls through to a full update by primary key within the same transaction.
        val result = insertUser(userEntity)
        if (result == -1L) {
            updateUser(userEntity)
        }
    }

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insertUser(userEntity: UserEntity): Long

    /**
     * LIMIT 1 keeps the result to one row even if several share account_id.
     */
    @Query("SELECT * FROM user WHERE account_id = :accountId LIMIT 1")
    abstract suspend fun getUser(accountId: Long): UserEntity?

    @Query("SELECT * FROM user WHERE account_id = :accountId LIMIT 1")
    abstract fun getUserLiveData(accountId: Long): LiveData<UserEntity?>

    /**
     * These updates change nothing when the account has no row yet, so insertOrUpdateUser must
     * create it first.
     */
    @Query("UPDATE user SET birthday = :birthday WHERE account_id = :accountId")
    abstract suspend fun updateBirthday(accountId: Long, birthday: Long)

    @Query("UPDATE user SET email = :email WHERE account_id = :accountId")
    abstract suspend fun updateEmail(accountId: Long, email: String)

    @Query("UPDATE user SET gender = :gender WHERE account_id = :accountId")
    abstract suspend fun updateGender(accountId: Long, gender: Int)

    @Query("UPDATE user SET user_icon = :userIcon WHERE account_id = :accountId")
    abstract suspend fun updateUserIcon(accountId: Long, userIcon: String)

    @Query("UPDATE user SET user_name = :userName WHERE account_id = :accountId")
    abstract suspend fun updateUserName(accountId: Long, userName: String)

    @Query("UPDATE user SET phone_number = :phoneNumber WHERE account_id = :accountId")
    abstract suspend fun updatePhoneNumber(accountId: Long, phoneNumber: String)

    @Update
    abstract suspend fun updateUser(userEntity: UserEntity)
}
