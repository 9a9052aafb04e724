/*
 * Applies remotely supplied JSON patches from the Hydra config options through the patch helper.
 * Only the array found at application.sd.patches is applied. If a key is missing at any level,
 * nothing is patched.
 */
package unified.vpn.sdk

import android.text.TextUtils
import java.io.IOException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class HydraRemotePatchHandler(private val logger: Logger) : HydraConfigPatch {

    @Throws(JSONException::class, IOException::class)
    override suspend fun apply(
        patchHelper: JsonPatchHelper,
        configOptions: HydraConfigOptions,
        credentials: PartnerApiCredentials
    ) {
        val data = configOptions.patchData
        if (!TextUtils.isEmpty(data)) {
            try {
                // Malformed JSON throws here, and the catch below logs the error instead of
                // letting it propagate.
                val root = data?.let { JSONObject(it) }
                if (root != null) {
                    root.optJSONObject("application")?.optJSONObject("sd")?.optJSONArray("patches")?.let { patches: JSONArray ->
                        patchHelper.patch(patches)
                    }
                }
            } catch (throwable: Throwable) {
                logger.error(throwable)
            }
        }
    }
}
