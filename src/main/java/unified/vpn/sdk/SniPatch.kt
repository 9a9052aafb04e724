/*
 * Writes per-key SNI lists into sd\SNIs only when configOptions.snis is non-empty. Each key maps
 * to a JSON array of its values in iteration order. Keys whose value is null are left out of the
 * object.
 */
package unified.vpn.sdk

import org.json.JSONArray
import org.json.JSONObject

internal class SniPatch : HydraConfigPatch {
    override suspend fun apply(
        patchHelper: JsonPatchHelper,
        configOptions: HydraConfigOptions,
        credentials: PartnerApiCredentials
    ) {
        if (!configOptions.snis.isEmpty()) {
            patchHelper.patch("""sd\SNIs""", generateSNIs(configOptions))
        }
    }

    private fun generateSNIs(configOptions: HydraConfigOptions): JSONObject {
        return JSONObject().apply {
            configOptions.snis.keys.forEach { dcnKey ->
                val sni = JSONArray()
                val sniValue = configOptions.snis[dcnKey]
                sniValue?.let { values ->
                    values.forEach {
                        sni.put(it)
                    }
                    put(dcnKey, sni)
                }
            }
        }
    }
}
