/*
 * Bundles the inputs each HydraConfigPatch receives alongside the JSON helper; fireshieldConfig,
 * hydraRoutes and patchData may be null.
 */
package unified.vpn.sdk

data class HydraConfigOptions(
    val type: String,
    val snis: Map<String, List<String>>,
    val routes: Map<String, List<String>>,
    val proxy: List<CredentialsProxy>,
    val fireshieldConfig: FireshieldConfig?,
    val dnsRules: List<TrafficRule>,
    val proxyRules: List<TrafficRule>,
    val sessionConfig: SessionConfig,
    val hydraRoutes: String?,
    val patchData: String?
)
