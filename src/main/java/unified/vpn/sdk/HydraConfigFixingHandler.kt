/*
 * Edits a Hydra JSON config in place through JsonPatchHelper, addressing nodes by
 * backslash-separated paths. apply first makes sure the generic-proxy plugin chain holds the
 * "gnrprx" plugin, then empties a categorization services list that contains only "ip".
 * configOptions and credentials are not read.
 */
package unified.vpn.sdk

import java.io.IOException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class HydraConfigFixingHandler : HydraConfigPatch {
    @Throws(JSONException::class, IOException::class)
    override suspend fun apply(
        patchHelper: JsonPatchHelper,
        configOptions: HydraConfigOptions,
        credentials: PartnerApiCredentials
    ) {
        ensurePluginChainHasDefault(patchHelper)
        ensureServices(patchHelper)
    }

    // A services list holding only "ip" is replaced by an empty one
    @Throws(JSONException::class)
    private fun ensureServices(patchHelper: JsonPatchHelper) {
        val services: Any? = patchHelper.getPath("modules\\viper\\categorization\\services")
        // A missing or non-array value leaves the config unchanged.
        if (services !is JSONArray) {
            return
        }
        // Example: ["ip"] becomes []; ["ip","dns"] and ["dns"] stay as they are.
        if (services.length() == 1 && services.get(0) == "ip") {
            patchHelper.patch(
                "modules\\viper\\categorization\\services",
                JSONArray()
            )
        }
    }

    // Adds the default generic proxy plugin to the chain when it is absent
    @Throws(JSONException::class)
    private fun ensurePluginChainHasDefault(patchHelper: JsonPatchHelper) {
        var pluginChain: JSONArray? = patchHelper.findArray("modules\\viper\\generic-proxy\\plugin-chain")
        // A missing chain starts empty, so the default plugin becomes its only entry.
        if (pluginChain == null) {
            pluginChain = JSONArray()
        }

        var hasDefault = false
        // Entries that are not objects are skipped. Example: [{"name":"a"}] has no match, so
        // {"name":"gnrprx","id":2} is appended.
        for (i in 0 until pluginChain.length()) {
            val pluginCfg = pluginChain.optJSONObject(i)
            if (pluginCfg != null) {
                val name = pluginCfg.optString("name")
                if ("gnrprx" == name) {
                    hasDefault = true
                    break
                }
            }
        }

        if (!hasDefault) {
            pluginChain.put(createPluginObj())
        }
        // Written back even when nothing was added.
        patchHelper.patch(
            "modules\\viper\\generic-proxy\\plugin-chain",
            pluginChain
        )
    }

    @Throws(JSONException::class)
    private fun createPluginObj(): JSONObject {
        val pluginJson = JSONObject()
        pluginJson.put("name", "gnrprx")
        pluginJson.put("id", 2)
        return pluginJson
    }
}
