package app.model.account

import android.os.Parcel
import android.os.Parcelable

/**
 * 保存登录账号数据
 *
 * @property apiDomain API 域名
 * @property timestamp 时间戳
 * @property account 账号
 * @property password 密码
 * @property userName 用户名
 * @property userId 用户 id
 * @property token token
 * @property firstLogin 首次登录
 * @property origin 用户标志
 * @property coins 金币数
 */
class Account(
    var apiDomain: String = "",
    var timestamp: Long = System.currentTimeMillis(),
    var account: String = "",
    var password: String = "",
    var userName: String = "",
    var userId: Long = 0,
    var token: String = "",
    var firstLogin: Boolean = false,
    var origin: String = "",
    var coins: Coins = Coins()
) : Parcelable {


    /**
     * The write order must match createFromParcel exactly. firstLogin is stored as 1 or 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
         parcel.apply {
            writeString(apiDomain)
            writeLong(timestamp)
            writeString(account)
            writeString(password)
            writeString(userName)
            writeLong(userId)
            writeString(token)
            writeInt(if (firstLogin) 1 else 0)
            writeString(origin)
            writeParcelable(coins, flags)
        }

    }

    override fun describeContents() = 0

    class AccountCreator : Parcelable.Creator<Account> {

        override fun createFromParcel(parcel: Parcel): Account {
            // Starts from the constructor defaults, so any field not read below keeps its default.
            val account = Account()
            account.apply {
                apiDomain = parcel.readString()!!
                timestamp = parcel.readLong()
                // !! throws if the parcel yields a null string, because these properties are
                // non-null.
                this.account = parcel.readString()!!
                password = parcel.readString()!!
                userName = parcel.readString()!!
                userId = parcel.readLong()
                token = parcel.readString()!!
                firstLogin = parcel.readInt() == 1
                origin = parcel.readString()!!
                // The class loader of Coins is passed so that the nested Parcelable can be
                // unmarshalled.
                coins = parcel.readParcelable<Coins>(Coins::class.java.classLoader)!!
            }
            return account
        }

        override fun newArray(size: Int): Array<Account?> = arrayOfNulls(size)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Account> = AccountCreator()
    }
}
