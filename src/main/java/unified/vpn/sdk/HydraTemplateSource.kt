/*
 * Contract for supplying the Hydra config template as a string; implementations may return null or
 * throw IOException.
 */
package unified.vpn.sdk

import java.io.IOException

interface HydraTemplateSource {

    @Throws(IOException::class)
    fun read(clientInfo: ClientInfo, sessionConfig: SessionConfig, credentials: PartnerApiCredentials, extras: MutableMap<String, Any?>): String?

}
