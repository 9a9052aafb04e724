/*
 * Writes the partner credentials' username and password into two auth fields under
 * modules\tranceport of the Hydra config through the patch helper; the config options argument is
 * not read.
 */
package unified.vpn.sdk

import java.io.IOException
import org.json.JSONException

class AuthConfigPatch : HydraConfigPatch {

    @Throws(JSONException::class, IOException::class)
    override suspend fun apply(
        patchHelper: JsonPatchHelper,
        configOptions: HydraConfigOptions,
        credentials: PartnerApiCredentials
    ) {
        // Apply available credentials to the transport auth fields
        patchHelper.patch("modules\\tranceport\\auth_string", credentials.username)
        patchHelper.patch("modules\\tranceport\\hash", credentials.password)
    }
}
