package unified.vpn.sdk

/**
 * One patched config and the extras its template source wrote while reading it.
 */
data class MultiConfigEntry(val config: String, val stats: Map<String, Any?>)
