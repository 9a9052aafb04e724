package unified.vpn.sdk

import android.content.Context
import java.io.File

/**
 * Overwrites the DNS proxy rules with rules built from the connection type and the session's DNS
 * rules; the twin of ProxyRulesPatch.
 */
internal class DnsRulesPatch(
    private val context: Context,
    clientInfo: ClientInfo,
    private val root: File,
    remoteSdkConfigSource: RemoteSdkConfigSource
) : HydraConfigPatch {
    override suspend fun apply(
        patchHelper: JsonPatchHelper,
        configOptions: HydraConfigOptions,
        credentials: PartnerApiCredentials
    ) {
        // This replaces the template's whole proxy-rules value; rules already in the template are
        // not kept.
        patchHelper.patch(
            """modules\viper\dns-proxy\proxy-rules""",
            HydraProxyRules.generateDnsProxyRules(context, root, configOptions.type, configOptions.dnsRules)
        )
    }
}
