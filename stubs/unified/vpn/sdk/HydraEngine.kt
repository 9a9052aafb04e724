// Stand-in for the native Hydra engine and its performance test (a device-side library that can't
// be had here): it keeps what it is given and answers from that; it opens no tunnel.
package unified.vpn.sdk

interface HydraHeaderListener

data class HydraConnInfo(val type: Int, val address: String)

class NetworkStatus {
    enum class GenericNetworkType(private val value: Int) {
        NONE(0), WIFI(1), MOBILE(2);

        fun code(): Int = value
    }
}

object AFHydra {
    const val STATE_IDLE = 0
    const val STATE_RUNNING = 1

    var config: String? = null
        private set
    var rules: String? = null
        private set
    var network: Int = -1
        private set
    private var running = false
    private val log = StringBuilder()
    val connections: MutableList<HydraConnInfo> = mutableListOf()
    /** Connections scanned against each rules file, as the host gives them. */
    val scannedConnections: MutableMap<String, Int> = mutableMapOf()
    private var scannedBeforeSession = 0

    fun getVersion(): String? = null

    fun start(
        listener: HydraHeaderListener,
        config: String,
        needProtect: Boolean,
        useSmooth: Boolean,
        useAssist: Boolean,
        cachePath: String,
        cert: String?
    ): Boolean {
        this.config = config
        running = true
        log.append("start\n")
        return true
    }

    fun stop(): Int {
        running = false
        log.append("stop\n")
        return 0
    }

    fun info(): Int = if (running) STATE_RUNNING else STATE_IDLE

    fun error(): Int = 0

    fun updateRules(rules: String) {
        this.rules = rules
    }

    fun updateNetwork(code: Int) {
        network = code
    }

    fun getConnectionInfo(type: Int): List<HydraConnInfo?>? = connections.filter { it.type == type }

    fun getConnectionLog(): String? = log.toString()

    fun getCurrentScannedConnections(): Int = getTotalScannedConnections() - scannedBeforeSession

    fun getTotalScannedConnections(): Int = scannedConnections.values.sum()

    fun getTotalScannedConnectionsFile(file: String): Int = scannedConnections[file] ?: 0

    fun resetScannedConnections() {
        scannedBeforeSession = getTotalScannedConnections()
    }

    fun crash() {
        throw IllegalStateException("engine crash requested")
    }
}

object Ptm {
    var target: String? = null
        private set

    fun startPtm(ip: String, config: String) {
        target = ip
    }

    fun abortPtm() {
        target = null
    }
}
