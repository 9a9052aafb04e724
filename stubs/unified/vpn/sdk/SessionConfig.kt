// Stand-in for the SDK core's session config (not in these sources): the template, traffic rules
// and Fireshield config a session starts with.
package unified.vpn.sdk

import android.content.Context
import java.io.File

class SessionConfig(
    val hydraTemplate: String? = null,
    val config: FireshieldConfig? = null,
    val dnsRules: List<TrafficRule> = emptyList(),
    val proxyRules: List<TrafficRule> = emptyList()
) {
    fun edit(): Builder = Builder(this)

    class Builder(private val source: SessionConfig) {
        private val dnsRules = source.dnsRules.toMutableList()

        fun addDnsRule(rule: TrafficRule): Builder {
            dnsRules.add(rule)
            return this
        }

        fun build(): SessionConfig = SessionConfig(source.hydraTemplate, source.config, dnsRules, source.proxyRules)
    }
}

/** A rule for the traffic of a set of domains (read from a file) or of another kind. */
data class TrafficRule(
    val mode: String,
    val isDomains: Boolean,
    val opts: Map<String, Any> = emptyMap(),
    val path: String? = null
) {
    fun getFile(context: Context, root: File): File? = path?.let { File(it) }

    fun getDomains(context: Context): List<String>? = path?.let { File(it).readLines().filter(String::isNotBlank) }

    class Builder {
        private var mode = ""

        fun bypass(): Builder {
            mode = "bypass"
            return this
        }

        fun fromFile(path: String): TrafficRule = TrafficRule(mode, true, emptyMap(), path)
    }

    companion object {
        @JvmStatic
        fun dns(): Builder = Builder()
    }
}

data class FireshieldCategory(val name: String, val action: String)

data class FireshieldCategoryRule(val category: String, val domains: List<String>)

data class FireshieldConfig(
    val services: List<String>,
    val categories: List<FireshieldCategory>,
    val categoryRules: List<FireshieldCategoryRule>
)
