/*
 * Reports whether the active network is connected, using the deprecated NetworkInfo API. It gives
 * false when there is no ConnectivityManager or no active network.
 */
package network

import android.net.ConnectivityManager
import androidx.core.content.ContextCompat
import com.syretor.android.framework.SyretorApplication

object NetworkUtils {

    @Suppress("DEPRECATION")
    fun isConnected(): Boolean {
        val manager = ContextCompat.getSystemService(SyretorApplication.getContext(), ConnectivityManager::class.java)
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
