/*
 * Parses a caller-supplied JSON array of patch operations and hands it to patchHelper, skipping
 * null or empty input. Any parse or patch failure is logged and not rethrown.
 */
package unified.vpn.sdk

import android.text.TextUtils

import org.json.JSONArray

internal class LocalConfigPatcher(
    private val logger: Logger,
    private val localConfigPatches: String?
) : HydraConfigPatch {
    override suspend fun apply(
        patchHelper: JsonPatchHelper,
        configOptions: HydraConfigOptions,
        credentials: PartnerApiCredentials
    ) {
        try {
            if (!TextUtils.isEmpty(localConfigPatches)) {
                val patches = JSONArray(localConfigPatches)
                patchHelper.patch(patches)
            }
        } catch (ex: Throwable) {
            logger.error(ex)
        }
    }
}
