/*
 * Builds a TransportConfig named "hydra" from the class specs of the Hydra transport factory and
 * credentials source; each create call returns a new instance.
 */
package unified.vpn.sdk

import com.anchorfree.toolkit.clz.ClassSpec

/**
 * @deprecated No longer required. Will be handled by sdk
 */
@Deprecated("No longer required. Will be handled by sdk")
object HydraTransportConfig {
    @Deprecated("No longer required. Will be handled by sdk")
    @JvmStatic
    fun create(): TransportConfig {
        return TransportConfig(
            "hydra",
            ClassSpec.createClassSpec(HydraTransportFactory::class.java),
            ClassSpec.createClassSpec(HydraCredentialsSource::class.java)
        )
    }
}
