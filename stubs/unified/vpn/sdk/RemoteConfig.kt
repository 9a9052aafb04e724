// Stand-in for the remote config service and the SDK core's remote config API (not in these
// sources): each source answers from the sections or configs it was given.
package unified.vpn.sdk

/** Hands back the remote SDK config JSON it holds for a carrier. */
class RemoteSdkConfigSource(private val configs: Map<String, String> = emptyMap()) {
    fun getConfig(carrierId: String): String? = configs[carrierId]
}

open class SectionDescriptor(val id: String)

class SectionMeta(val ids: List<String>?)

class ConfigSection(val content: String?, val meta: SectionMeta?)

class ConfigSections(private val sections: Map<String, ConfigSection>) {
    fun getSection(descriptor: SectionDescriptor): ConfigSection? = sections[descriptor.id]
}

/** One carrier's remote config: fetch answers with the sections it holds for the ids asked. */
class Config(private val sections: Map<String, ConfigSection>) {
    suspend fun fetch(sections: List<SectionDescriptor>, extras: Map<String, String>): ConfigSections =
        ConfigSections(sections.mapNotNull { d -> this.sections[d.id]?.let { d.id to it } }.toMap())
}

/** The core's Fireshield config provider; the transport reads the config from the session. */
class FireshieldConfigProvider

/** The app's own patch of a config, handed in by the app. */
interface ConfigPatcher {
    fun patch(patchHelper: JsonPatchHelper, credentials: PartnerApiCredentials, sessionConfig: SessionConfig)
}
