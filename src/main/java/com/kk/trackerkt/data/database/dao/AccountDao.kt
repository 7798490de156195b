/*
 * Holds account rows, written through an insert-then-update upsert or through targeted column
 * updates. An account counts as logged in only while its login, info-complete and agreement flags
 * are all 1, and the three logged-in queries share that filter.
 */
package com.kk.trackerkt.data.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.kk.trackerkt.data.database.entity.AccountEntity

/**
 * 账户信息 [AccountDao]
 *
 */
@Dao
abstract class AccountDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insertAccount(account: AccountEntity): Long

    @Update
    abstract suspend fun updateAccount(account: AccountEntity)

    /**
     * 如果数据库中有目标实体，则更新，否则，插入。
     */
    @Transaction
    open suspend fun insertOrUpdateAccount(account: AccountEntity) {
        // With IGNORE, Room returns -1 when the row conflicts with a stored one, so only then is
        // the stored row overwritten by the update; both steps share one transaction.
        if (insertAccount(account) == -1L) {
            updateAccount(account)
        }
    }

    @Query("DELETE FROM account WHERE account_id = :accountId")
    abstract suspend fun deleteAccount(accountId: Long)

    /**
     * Emits null when no account passes all three flags, for example right after
     * updateAlreadyLogin sets false, since Room stores the Boolean as 0.
     */
    @Query("SELECT * FROM account WHERE already_login = 1 AND info_complete = 1 AND agree_agreement = 1 LIMIT 1")
    abstract fun getLoggedInAccountLive(): LiveData<AccountEntity>

    @Query("SELECT * FROM account WHERE already_login = 1 AND info_complete = 1 AND agree_agreement = 1 LIMIT 1")
    abstract suspend fun getLoggedInAccount(): AccountEntity?

    /**
     * 获取已登录的用户ID
     *
     * @see getLoggedInAccountLive
     */
    @Query("SELECT account_id FROM account WHERE already_login = 1 AND info_complete = 1 AND agree_agreement = 1 LIMIT 1")
    abstract fun getLoggedInAccountIdLive(): LiveData<Long?>

    @Query("UPDATE account SET already_login = :alreadyLogin WHERE account_id = :accountId")
    abstract suspend fun updateAlreadyLogin(accountId: Long, alreadyLogin: Boolean)

    @Query("UPDATE account SET agree_agreement = :agreeAgreement WHERE account_id = :accountId")
    abstract suspend fun updateAgreeAgreement(accountId: Long, agreeAgreement: Boolean)

    /**
     * Only the two token columns change; nothing happens if the id has no row.
     */
    @Query("UPDATE account SET access_token = :accessToken, refresh_token = :refreshToken WHERE account_id = :accountId")
    abstract suspend fun updateTokens(accountId: Long, accessToken: String, refreshToken: String)

}
