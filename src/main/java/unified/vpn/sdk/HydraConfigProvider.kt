/*
 * Builds a list of configuration entries, one for each template source that yields a usable
 * result. It rotates the server IPs from the credentials and folds them, the session settings and
 * the remote patch data into a single options object. Each template is parsed into a
 * JsonPatchHelper. The built-in patches are applied to it, then the caller's patches, all against
 * the same options. Only results that the validator accepts are returned, each paired with the
 * stats map its source filled in while reading.
 */
package unified.vpn.sdk

import android.content.Context
import android.text.TextUtils
import androidx.annotation.VisibleForTesting
import java.io.File
import kotlin.coroutines.cancellation.CancellationException

public class HydraConfigProvider public constructor(
    private val clientInfo: ClientInfo,
    private val context: Context,
    private val resourceReader: ResourceReader,
    private val fireshieldConfigProvider: FireshieldConfigProvider,
    private val serverIpsRotator: ServerIpsRotator,
    private var templateSources: List<HydraTemplateSource>,
    private val configValidator: HydraConfigValidator,
    private val remoteSdkConfigSource: RemoteSdkConfigSource
) {

    /**
     * The cache directory is shared by the DNS rules and categorization patches that each call
     * builds.
     */
    private val root: File = context.getCacheDir()

    @Throws(Exception::class)
    public suspend fun provide(
        credentials: PartnerApiCredentials,
        sessionConfig: SessionConfig,
        patches: List<HydraConfigPatch>,
        clientInfo: ClientInfo
    ): List<MultiConfigEntry> {
        // This overload only fixes the type to TYPE_PROXY_PEER.
        return provide(TYPE_PROXY_PEER, credentials, sessionConfig, patches, clientInfo)
    }

    @Throws(Exception::class)
    public suspend fun provide(
        type: String,
        credentials: PartnerApiCredentials,
        sessionConfig: SessionConfig,
        patches: List<HydraConfigPatch>,
        clientInfo: ClientInfo
    ): List<MultiConfigEntry> {
        // Rotation runs on every call, and the order of the returned servers becomes the order of
        // the routes.
        val ips = serverIpsRotator.rotate(credentials)
        return generateConfig(
            type = type,
            credentials = credentials,
            sessionConfig = sessionConfig,
            providerPatches = patches,
            targetIps = ips,
            clientInfo = clientInfo
        )
    }

    @Throws(Exception::class)
    private suspend fun generateConfig(
        type: String,
        credentials: PartnerApiCredentials,
        sessionConfig: SessionConfig,
        providerPatches: List<HydraConfigPatch>,
        targetIps: List<CredentialsServer>,
        clientInfo: ClientInfo
    ): List<MultiConfigEntry> {
        val multiconfigs: MutableList<MultiConfigEntry> = java.util.ArrayList<MultiConfigEntry>()
        val configOptions: HydraConfigOptions =
            ConfigOptionsBuilder()
                .setType(type)
                .apply {
                    // Each server address adds one route tagged "default", in list order, so an
                    // empty list adds no routes.
                    targetIps.forEach { ip ->
                        addRoute(
                            tag = "default",
                            ipOrDomain = ip.address
                        )
                    }
                }
                .setFireshieldConfig(sessionConfig.config)
                .setSessionConfig(sessionConfig)
                .setDnsRules(sessionConfig.dnsRules)
                .setProxyRules(sessionConfig.proxyRules)
                .setProxies(credentials.proxy)
                .setPatchData(remoteSdkConfigSource.getConfig(clientInfo.carrierId))
                .apply {
                    // Hydra routes are set only when the credentials carry them, so otherwise the
                    // builder keeps its own default.
                    credentials.hydraRoutes?.let { credentialsHydraRoutes ->
                        setHydraRoutes(hydraRoutes = credentialsHydraRoutes.rawConfig)
                    }
                }
                .createConfigOptions()
        // The built-in patches are recreated on every call and shared across all template sources.
        val internalPatches: List<HydraConfigPatch> =
            getHydraConfigPatches()

        templateSources.forEach { templateSource ->
            val stats = mutableMapOf<String, Any?>()
            val template = templateSource.read(clientInfo, sessionConfig, credentials, stats)
            // Null, empty and "{}" templates are skipped without logging.
            if (template != null && templateValid(template)) {
                val patchHelper: JsonPatchHelper = try {
                    JsonPatchHelper(template)
                } catch (ex: Throwable) {
                    LOGGER.error(ex)
                    return@forEach
                }

                try {
                    // The built-in patches run before the provider patches, so the provider
                    // patches see the JSON already changed by them.
                    internalPatches.forEach { patch ->
                        patch.apply(
                            patchHelper = patchHelper,
                            configOptions = configOptions,
                            credentials = credentials
                        )
                    }
                    providerPatches.forEach { patch ->
                        patch.apply(
                            patchHelper = patchHelper,
                            configOptions = configOptions,
                            credentials = credentials
                        )
                    }
                } catch (ex: CancellationException) {
                    // Cancellation is rethrown so the coroutine stops instead of treating it as a
                    // failure of one template.
                    throw ex
                } catch (ex: Throwable) {
                    // Any other patch failure drops only this template.
                    LOGGER.error(ex)
                    return@forEach
                }

                // Entries that fail validation are dropped silently, so the result can be empty
                // even when every source returned a template.
                if (configValidator.isValid(patchHelper)) {
                    multiconfigs.add(MultiConfigEntry(patchHelper.getPatched(), stats))
                }
            }
        }

        return multiconfigs
    }

    private fun templateValid(template: String): Boolean {
        // For example, "" and "{}" both return false.
        return "{}" != template && !TextUtils.isEmpty(template)
    }

    private fun getHydraConfigPatches(): List<HydraConfigPatch> {
        val patches = java.util.ArrayList<HydraConfigPatch>()
        // The order of this list is the order in which the patches are applied.
        patches.add(ConfigVersionPatch(context))
        patches.add(AuthConfigPatch())
        patches.add(ProxyRulesPatch(context))
        patches.add(DnsRulesPatch(context, clientInfo, root, remoteSdkConfigSource))
        patches.add(CategorizationPatch(context, root, fireshieldConfigProvider, resourceReader))
        patches.add(SslConfigPatch())
        patches.add(RoutesPatch())
        patches.add(SniPatch())
        patches.add(BypassInterfaceConfigPatch(context))
        return patches
    }

    public companion object {
        @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
        public const val TYPE_PROXY_PEER: String = "proxy_peer"
        private val LOGGER: Logger = Logger.create("HydraConfigProvider")
    }
}
