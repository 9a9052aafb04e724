/*
 * A content provider that registers the Hydra transport when it is created. On each call it
 * registers BplFileConfigPatcher as a start-config patcher and then hands the call to the base
 * class.
 */
package unified.vpn.sdk

import android.os.Bundle
import com.anchorfree.toolkit.clz.ClassSpec
import java.util.concurrent.Executors

class HydraTransportInitProvider : BaseSDKContentProvider() {
    override fun onCreate(): Boolean {
        getContext()?.let {
            SdkInitProvider.registerTransport(it, HydraTransportConfig.create())
        }
        return true
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val resourceReader = context?.let { ResourceReader(it) }
        // Each call creates a new executor and shuts it down as soon as the registration call
        // returns.
        val executor = Executors.newSingleThreadExecutor()
        // Without a context there is no config source, so registration is skipped, but the call
        // still goes to the base class.
        val configSource = if (resourceReader == null) null else UnifiedSdkConfigSource(
            executor,
            resourceReader
        )
        configSource?.registerStartConfigPatchers(
            BPL_START_CONFIG_PATCHER, ClassSpec.createClassSpec(
                BplFileConfigPatcher::class.java
            )
        )
        executor.shutdown()
        return super.call(method, arg, extras)
    }

    companion object {
        /**
         * The key BplFileConfigPatcher is registered under.
         */
        const val BPL_START_CONFIG_PATCHER = "transport:hydra"
    }
}
