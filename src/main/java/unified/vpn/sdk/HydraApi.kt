/*
 * Wraps the AFHydra and Ptm calls behind one shared instance, so callers reach the Hydra engine
 * through a single object. Loading the "hydra" library is kept separate in loadHydraLibrary, which
 * guards it with a volatile flag checked both before and inside a lock. Null strings and lists
 * returned by AFHydra are turned into empty values. Integer results are passed through unchanged.
 */
package unified.vpn.sdk

import android.content.Context
import com.anchorfree.relinker.ReLinker
import com.anchorfree.toolkit.utils.ObjectHelper

internal class HydraApi private constructor() {
    fun getVersion(): String {
        return AFHydra.getVersion() ?: ""
    }

    fun loadHydraLibrary(context: Context) {
        // Double-checked: the unlocked read skips the lock once the library is loaded, and the
        // second read inside the lock stops two threads that both passed the first check from
        // loading it twice.
        if (!isHydraLibLoaded) {
            synchronized(HydraTransport::class.java) {
                if (!isHydraLibLoaded) {
                    ReLinker.loadLibrary(context, "hydra")
                    // Set only after loadLibrary returns, so if loading throws, the flag stays
                    // false and a later call tries again.
                    isHydraLibLoaded = true
                }
            }
        }
    }

    fun startHydra(
        config: String,
        needProtect: Boolean,
        useSmooth: Boolean,
        useAssist: Boolean,
        cachePath: String,
        cert: String?,
        listener: HydraHeaderListener
    ): Boolean {
        return AFHydra.start(
            listener,
            config,
            needProtect,
            useSmooth,
            useAssist,
            cachePath,
            ObjectHelper.castToNonNull(cert)
        )
    }

    fun stopHydra(): Int {
        return AFHydra.stop()
    }

    fun getInfo(): Int {
        return AFHydra.info()
    }

    fun getError(): Int {
        return AFHydra.error()
    }

    fun updateRules(rules: String) {
        AFHydra.updateRules(rules)
    }

    fun notifyNetworkChange(networkType: NetworkStatus.GenericNetworkType) {
        AFHydra.updateNetwork(networkType.code())
    }

    /**
     * A null result becomes an empty list, so callers never receive null, though single entries
     * may still be null.
     */
    fun getConnectionInfo(type: Int): List<HydraConnInfo?> {
        return AFHydra.getConnectionInfo(type) ?: listOf()
    }

    fun getConnectionLog(): String {
        return AFHydra.getConnectionLog() ?: ""
    }

    val sessionScannedConnectionsCount: Int
        get() = AFHydra.getCurrentScannedConnections()

    val scannedConnectionsCount: Int
        get() = AFHydra.getTotalScannedConnections()

    fun getScannedConnectionsCount(file: String): Int {
        return AFHydra.getTotalScannedConnectionsFile(file)
    }

    fun resetScannedConnectionsCount() {
        AFHydra.resetScannedConnections()
    }

    fun startPerformanceTest(ip: String, config: String) {
        Ptm.startPtm(ip, config)
    }

    fun abortPerformanceTest() {
        Ptm.abortPtm()
    }

    fun crashHydraVpn() {
        Logger.create("crashVPN").debug("NativeX (crashVpn) called in HydraApi")
        AFHydra.crash()
    }

    companion object {
        /**
         * Lets Java code read the instance through a static getter instead of going through
         * Companion.
         */
        @JvmStatic
        val instance: HydraApi = HydraApi()

        /**
         * Volatile so the unlocked check sees a write made under the lock by another thread.
         */
        @Volatile
        private var isHydraLibLoaded = false
    }
}
