/*
 * Returns the Hydra config template from the bundled raw resource hydra2 and ignores every
 * argument; read failures surface as IOException.
 */
package unified.vpn.sdk

import java.io.IOException
import unified.vpn.sdk.transports.hydra.R

internal class HydraLocalTemplate(
        private val resourceReader: ResourceReader
) : HydraTemplateSource {

    @Throws(IOException::class)
    override fun read(clientInfo: ClientInfo, sessionConfig: SessionConfig, credentials: PartnerApiCredentials, extras: MutableMap<String, Any?>): String {
        return resourceReader.readRaw(R.raw.hydra2)
    }
}
