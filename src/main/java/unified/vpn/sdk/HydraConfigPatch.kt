/*
 * One suspending step that edits a Hydra config through JsonPatchHelper, possibly throwing JSON or
 * IO errors.
 */
package unified.vpn.sdk

import java.io.IOException
import org.json.JSONException

interface HydraConfigPatch {
    @Throws(JSONException::class, IOException::class)
    suspend fun apply(
        patchHelper: JsonPatchHelper,
        configOptions: HydraConfigOptions,
        credentials: PartnerApiCredentials
    )
}
