/*
 * Reads the next string from a Parcel and throws a NullPointerException if it is null.
 */
package apkinstall

import android.os.Parcel

internal val Parcel.readNonNullString: String get() = readString()!!
