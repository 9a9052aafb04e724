package unified.vpn.sdk

import android.content.Context

import com.anchorfree.toolkit.utils.ObjectHelper

/**
 * ContentProvider that loads the Hydra library when the application starts.
 * ContentProvider is used here since it is created by the Android framework before
 * Activities and Broadcast Receivers are instantiated.
 *  https://developer.android.com/reference/android/content/ContentProvider
 */
internal class HydraVpnTransportInitProvider : BaseSDKContentProvider() {

    /**
     * Any failure to load the library is logged and swallowed, and true is still returned, so
     * application startup never fails because of Hydra.
     */
    override fun onCreate(): Boolean {
        try {
            // requireNonNull fails fast if the provider has no context yet; that failure lands in
            // the catch below.
            HydraApi.instance.loadHydraLibrary(ObjectHelper.requireNonNull(context))
        } catch (e: Exception) {
            LOGGER.error(e)
        }
        return true
    }

    companion object {
        val LOGGER = Logger.create("HydraVpnTransportInitProvider")
    }
}
