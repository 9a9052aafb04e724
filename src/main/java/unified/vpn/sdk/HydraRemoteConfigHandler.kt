/*
 * Merges a remote config patch carried in the credentials into the config held by JsonPatchHelper.
 * The data is base64-decoded into UTF-8 JSON and applied key by key. If the credentials have no
 * config or no data, nothing changes.
 */
package unified.vpn.sdk

import android.util.Base64
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

internal class HydraRemoteConfigHandler : HydraConfigPatch {

    @Throws(JSONException::class, IOException::class)
    override suspend fun apply(patchHelper: JsonPatchHelper, configOptions: HydraConfigOptions, credentials: PartnerApiCredentials) {
        val config = credentials.config ?: return
        val rawTemplate = config.data ?: return
        // The decode flags accept input without padding or line wraps. Data that is not a JSON
        // object throws JSONException.
        val patch = JSONObject(String(Base64.decode(rawTemplate, Base64.NO_PADDING or Base64.NO_WRAP or Base64.NO_CLOSE), Charsets.UTF_8))
        patchObject(patchHelper, patch, "")
    }

    /**
     * Merges the patch into the existing config, descending into objects present on both sides
     */
    @Throws(JSONException::class)
    private fun patchObject(patchHelper: JsonPatchHelper, patch: JSONObject, startPath: String) {
        val patchIterator = patch.keys()
        while (patchIterator.hasNext()) {
            val key = patchIterator.next()
            val value = patch[key]
            val path = StringBuilder(startPath)
            path.append(key)
            // The path is the parent prefix plus the key, and it is looked up in the current
            // config.
            val current = patchHelper.getPath(path.toString())
            // A key missing from the config gets the whole patch value.
            if (current == null) {
                patchHelper.patch(path.toString(), value)
                continue
            }
            if (current is JSONObject) {
                if (value is JSONObject) {
                    // Nested keys are joined with a backslash. For example, patch {"a":{"b":1}}
                    // over an existing object at "a" patches path "a\b", and keys under "a" that
                    // the patch lacks are kept.
                    patchObject(patchHelper, value, path.append('\\').toString())
                } else {
                    // If the existing value is an object but the patch value is not, the object is
                    // replaced outright.
                    patchHelper.patch(path.toString(), value)
                }
            } else {
                patchHelper.patch(path.toString(), value)
            }
        }
    }
}
