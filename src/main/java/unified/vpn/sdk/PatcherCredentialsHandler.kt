/*
 * Delegates to an optional ConfigPatcher with the credentials and session config. With a null
 * patcher this step does nothing.
 */
package unified.vpn.sdk

internal class PatcherCredentialsHandler(
    private val patcher: ConfigPatcher?
) : HydraConfigPatch {
    override suspend fun apply(
        patchHelper: JsonPatchHelper,
        configOptions: HydraConfigOptions,
        credentials: PartnerApiCredentials
    ) {
        patcher?.patch(patchHelper, credentials, configOptions.sessionConfig)
    }
}
