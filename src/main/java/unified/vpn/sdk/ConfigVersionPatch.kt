/*
 * Reads the app's version name from the package manager and sets it as the transport module's
 * app_version.
 */
package unified.vpn.sdk

import android.content.Context

/**
 * Writes the application's version name into the transport module.
 */
internal class ConfigVersionPatch(private val context: Context) : HydraConfigPatch {
    override suspend fun apply(
        patchHelper: JsonPatchHelper,
        configOptions: HydraConfigOptions,
        credentials: PartnerApiCredentials
    ) {
        // Flags 0 requests no extra package data; only versionName is read.
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        patchHelper.patch("""modules\tranceport\app_version""", info.versionName)
    }
}
