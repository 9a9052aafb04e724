/*
 * Collects the settings for a HydraConfigOptions through chained setters. Each setter returns the
 * same builder. createConfigOptions then hands the collected values over in one step. A session
 * config must be set before that call. The other fields fall back to empty collections, null, or
 * an empty type.
 */
package unified.vpn.sdk

class ConfigOptionsBuilder {

    private var type: String = ""
    /**
     * No setter fills snis, so the options always get an empty map from this builder.
     */
    private val snis: MutableMap<String, MutableList<String>> = mutableMapOf()
    private val routes: MutableMap<String, MutableList<String>> = mutableMapOf()
    private var fireshieldConfig: FireshieldConfig? = null
    private val dnsRules: MutableList<TrafficRule> = mutableListOf()
    private val proxyRules: MutableList<TrafficRule> = mutableListOf()
    private val proxies: MutableList<CredentialsProxy> = mutableListOf()
    private var hydraRoutes: String? = null
    private var sessionConfig: SessionConfig? = null
    private var patchData: String? = null

    fun setSessionConfig(sessionConfig: SessionConfig?): ConfigOptionsBuilder {
        this.sessionConfig = sessionConfig
        return this
    }

    fun setPatchData(patchData: String?): ConfigOptionsBuilder {
        this.patchData = patchData
        return this
    }

    fun setType(type: String): ConfigOptionsBuilder {
        this.type = type
        return this
    }

    fun setHydraRoutes(hydraRoutes: String?): ConfigOptionsBuilder {
        this.hydraRoutes = hydraRoutes
        return this
    }

    fun addRoute(tag: String, ipOrDomain: String): ConfigOptionsBuilder {
        // Entries are grouped by tag and appended, so adding ("a", "x") and then ("a", "y") gives
        // a -> [x, y]. Duplicates are kept.
        routes.getOrPut(tag, { mutableListOf() }).add(ipOrDomain)
        return this
    }

    /**
     * The builder's own mutable collections are passed, not snapshots, so later changes to the
     * builder can reach options already created.
     */
    fun createConfigOptions(): HydraConfigOptions {
        return HydraConfigOptions(
            type = type,
            snis = snis,
            routes = routes,
            proxy = proxies,
            fireshieldConfig = fireshieldConfig,
            dnsRules = dnsRules,
            proxyRules = proxyRules,
            sessionConfig = requireNotNull(sessionConfig),
            hydraRoutes = hydraRoutes,
            patchData = patchData
        )
    }

    fun setFireshieldConfig(fireshieldConfig: FireshieldConfig?): ConfigOptionsBuilder {
        this.fireshieldConfig = fireshieldConfig
        return this
    }

    /**
     * Replaces the previous proxies rather than adding to them.
     */
    fun setProxies(proxies: List<CredentialsProxy>): ConfigOptionsBuilder {
        this.proxies.clear()
        this.proxies.addAll(proxies)
        return this
    }

    /**
     * Passing null clears any earlier rules and leaves the list empty.
     */
    fun setDnsRules(rules: List<TrafficRule>?): ConfigOptionsBuilder {
        this.dnsRules.clear()
        rules?.let { this.dnsRules.addAll(it) }
        return this
    }

    fun setProxyRules(rules: List<TrafficRule>?): ConfigOptionsBuilder {
        this.proxyRules.clear()
        rules?.let { this.proxyRules.addAll(it) }
        return this
    }
}
