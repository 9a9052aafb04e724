/*
 * Writes generic proxy rules into the config under modules\viper\generic-proxy\proxy-rules.
 * HydraProxyRules builds those rules from the connection type and the configured proxy rules.
 */
package unified.vpn.sdk

import android.content.Context

internal class ProxyRulesPatch(
    private val context: Context,
) : HydraConfigPatch {
    override suspend fun apply(
        patchHelper: JsonPatchHelper,
        configOptions: HydraConfigOptions,
        credentials: PartnerApiCredentials
    ) {
        patchHelper.patch(
            """modules\viper\generic-proxy\proxy-rules""",
            HydraProxyRules.generateGenericProxyRules(
                context,
                configOptions.type,
                configOptions.proxyRules
            )
        )
    }
}
