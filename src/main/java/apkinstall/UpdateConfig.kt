/*
 * Carries the texts, resource ids, flags and APK path that UpdateDialog reads, and can be passed
 * between components as a Parcelable. writeToParcel and the Parcel constructor must use the same
 * field order: tag, seven strings, two resource ids, four flags as bytes, then apkPath. Changing
 * one order without the other shifts every later value. listener, downloadProgress and
 * indeterminate are not parceled, so a copy rebuilt from a parcel holds their defaults.
 */
package apkinstall

import android.os.Parcel
import android.os.Parcelable
import androidx.core.app.NotificationCompat
import app.update.ApkUpdateListener

class UpdateConfig : Parcelable {
    /**
     * Fixed at construction; UpdateDialog puts it on every broadcast it sends and ignores download
     * events whose tag differs.
     */
    val tag: String
    var title: String = ""
    var description: String = ""
    var whatsNew: String = ""
    var updateText: String = ""
    var retryText: String = ""
    var completedText: String = ""
    var closeText: String = ""
    var apkPath: String = ""
    var layoutResId: Int = 0
    var themeResId: Int = 0
    var mandatory: Boolean = false
    var autoDownload: Boolean = false
    /**
     * When null, UpdateDialog can be cancelled with Back; otherwise it becomes uncancelable and
     * routes keys through DialogKeyListener.
     */
    var listener: InstallDialogHost? = null
    /**
     * Told of the update and close buttons and of the dismiss; not written to a parcel either.
     */
    var updateListener: ApkUpdateListener? = null
    var cancelableOnTouchOutside: Boolean = false
    var autoInstall: Boolean = false

    /**
     * Download progress (percent) and whether it is indeterminate, for a download notification.
     */
    var downloadProgress: Long = 0
    var indeterminate: Boolean = false

    /**
     * A mandatory dialog shows again once the APK is downloaded.
     */
    fun resetForce(force: Boolean) {
        mandatory = force
    }

    /**
     * No download notification is posted (the app declares no notification channel), so null.
     */
    fun createNotification(): NotificationCompat.Builder? = null

    constructor(tag: String) {
        this.tag = tag
    }

    constructor(parcel: Parcel) {
        tag = parcel.readNonNullString
        title = parcel.readNonNullString
        description = parcel.readNonNullString
        whatsNew = parcel.readNonNullString
        updateText = parcel.readNonNullString
        retryText = parcel.readNonNullString
        completedText = parcel.readNonNullString
        closeText = parcel.readNonNullString
        layoutResId = parcel.readInt()
        themeResId = parcel.readInt()
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        mandatory = parcel.readByte() != 0.toByte()
        autoDownload = parcel.readByte() != 0.toByte()
        cancelableOnTouchOutside = parcel.readByte() != 0.toByte()
        autoInstall = parcel.readByte() != 0.toByte()
        apkPath = parcel.readNonNullString
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tag)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(whatsNew)
        parcel.writeString(updateText)
        parcel.writeString(retryText)
        parcel.writeString(completedText)
        parcel.writeString(closeText)
        parcel.writeInt(layoutResId)
        parcel.writeInt(themeResId)
        parcel.writeByte(if (mandatory) 1 else 0)
        parcel.writeByte(if (autoDownload) 1 else 0)
        parcel.writeByte(if (cancelableOnTouchOutside) 1 else 0)
        parcel.writeByte(if (autoInstall) 1 else 0)
        parcel.writeString(apkPath)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field through which Android
     * rebuilds instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<UpdateConfig> {
        override fun createFromParcel(parcel: Parcel): UpdateConfig {
            return UpdateConfig(parcel)
        }

        override fun newArray(size: Int): Array<UpdateConfig?> {
            return arrayOfNulls(size)
        }
    }
}
