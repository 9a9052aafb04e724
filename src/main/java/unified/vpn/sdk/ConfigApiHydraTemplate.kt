/*
 * Fetches the Hydra template text for the client's carrier from a config source picked out of a
 * map by carrier id. It blocks the calling thread until the suspending fetch finishes. It also
 * stores the section's meta ids in the caller's extras map, joined with commas. An unknown
 * carrier, a missing section or any thrown error all give null.
 */
package unified.vpn.sdk

import kotlinx.coroutines.runBlocking

class ConfigApiHydraTemplate(private val configs: Map<String, Config>) :
    HydraTemplateSource {

    override fun read(
        clientInfo: ClientInfo,
        sessionConfig: SessionConfig,
        credentials: PartnerApiCredentials,
        extras: MutableMap<String, Any?>
    ): String? {
        return runBlocking {
            try {
                var result: String? = null
                // If the map has no entry for this carrier id, the chain stops and result stays
                // null.
                configs[clientInfo.carrierId]
                    ?.fetch(
                        sections = listOf(HydraTemplateSection),
                        extras = mapOf()
                    )?.apply {
                        val section = getSection(HydraTemplateSection)
                        // This is written even when the section or its ids are missing, which
                        // stores a null value under the key.
                        extras[EXTRA_CONFIG_ID] = section?.meta?.ids?.joinToString(",")
                        result = section?.content
                    }
                result
            } catch (th: Throwable) {
                null
            }
        }
    }

    object HydraTemplateSection : SectionDescriptor(
        id = SECTION_SDK_HYDRA_TEMPLATE
    )

    companion object {

        const val SECTION_SDK_HYDRA_TEMPLATE = "sdk_hydra_template"
        const val EXTRA_CONFIG_ID = "hydra_template_config_id"
    }
}
