// Stand-in for the SDK core's reconnect machinery and VPN errors (not in these sources): the base
// handler, the restart service, which keeps each start asked for, and the types they pass.
package unified.vpn.sdk

import android.os.Parcel
import android.os.Parcelable

abstract class ReconnectExceptionHandler(private val reconnectionAttemptLimit: Int) : Parcelable {
    /** Attached by the core before the handler is used. */
    lateinit var reconnectManager: ReconnectManager

    constructor(parcel: Parcel) : this(parcel.readInt())

    /** True while the attempt number is below the limit. */
    open fun canHandleException(
        vpnStartArguments: VpnSessionRequest,
        lastStartCredentials: CredentialsResponse?,
        vpnException: VpnException,
        vpnState: VpnState,
        attemptNumber: Int
    ): Boolean = attemptNumber < reconnectionAttemptLimit

    abstract fun handleException(
        arguments: VpnSessionRequest,
        lastStartCredentials: CredentialsResponse?,
        vpnException: VpnException,
        attemptNumber: Int
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(reconnectionAttemptLimit)
    }

    override fun describeContents(): Int = 0
}

class ReconnectManager {
    /** A start asked for: after delayMs, or on the next network change. */
    data class Start(val request: VpnSessionRequest, val delayMs: Long, val onNetworkChange: Boolean, val reason: String)

    val starts: MutableList<Start> = mutableListOf()

    fun vpnStart(request: VpnSessionRequest, reason: String) {
        starts.add(Start(request, 0, false, reason))
    }

    fun scheduleVpnStart(request: VpnSessionRequest, delayMs: Long, reason: String) {
        starts.add(Start(request, delayMs, false, reason))
    }

    fun scheduleVpnStartOnNetworkChange(request: VpnSessionRequest, reason: String, callback: CompletableCallback) {
        starts.add(Start(request, 0, true, reason))
    }
}

data class VpnSessionRequest(val killSwitchEnabled: Boolean)

class CredentialsResponse

enum class VpnState { IDLE, CONNECTING_VPN, CONNECTED }

open class VpnException : Exception {
    constructor(message: String) : super(message)
    constructor(cause: Throwable) : super(cause)
}

open class VpnTransportException : VpnException {
    val code: Int
    val transportErrors: String?

    constructor(code: Int, message: String, transportErrors: String?) : super(message) {
        this.code = code
        this.transportErrors = transportErrors
    }

    constructor(code: Int, message: String) : this(code, message, null)

    constructor(code: Int, cause: Throwable) : super(cause) {
        this.code = code
        this.transportErrors = null
    }
}

class NetworkChangeVpnException(message: String) : VpnException(message)

interface CompletableCallback {
    fun complete()

    companion object {
        @JvmField
        val EMPTY: CompletableCallback = object : CompletableCallback {
            override fun complete() {}
        }
    }
}
