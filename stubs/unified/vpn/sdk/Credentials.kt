// Stand-in for the SDK core's client and credentials data (not in these sources): the fields the
// transport reads, and a rotator that walks the credentials' servers.
package unified.vpn.sdk

data class ClientInfo(val carrierId: String)

data class CredentialsServer(val address: String)

data class CredentialsProxy(val address4: String, val port: Int, val sni: String, val headers: Map<String, String> = emptyMap())

/** Hydra routes the backend sent as raw JSON. */
data class HydraRoutes(val rawConfig: String?)

/** A config the backend sent with the credentials; data is base64 JSON. */
data class CredentialsConfig(val data: String?)

data class PartnerApiCredentials(
    val username: String?,
    val password: String?,
    val servers: List<CredentialsServer> = emptyList(),
    val proxy: List<CredentialsProxy> = emptyList(),
    val hydraRoutes: HydraRoutes? = null,
    val config: CredentialsConfig? = null
)

/** Each call returns the credentials' servers starting one further along than the call before. */
class ServerIpsRotator {
    private var offset = 0

    fun rotate(credentials: PartnerApiCredentials): List<CredentialsServer> {
        val servers = credentials.servers
        if (servers.isEmpty()) {
            return servers
        }
        val start = offset++ % servers.size
        return servers.drop(start) + servers.take(start)
    }
}
