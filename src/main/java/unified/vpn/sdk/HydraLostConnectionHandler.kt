/*
 * Handles Hydra broken-connection and connect errors, and network-change exceptions, that pass the
 * base class's limits. It does not retry on a timer; it asks the reconnect manager to start the
 * VPN again once the network changes. Parcel state is restored through the base class's parcel
 * constructor, which CREATOR calls.
 */
package unified.vpn.sdk

import android.os.Parcel
import android.os.Parcelable

class HydraLostConnectionHandler : ReconnectExceptionHandler {

    constructor(reconnectionAttemptLimit: Int) : super(reconnectionAttemptLimit)

    private constructor(parcel: Parcel) : super(parcel)

    override fun canHandleException(
        vpnStartArguments: VpnSessionRequest,
        lastStartCredentials: CredentialsResponse?,
        vpnException: VpnException,
        vpnState: VpnState,
        attemptNumber: Int
    ): Boolean {
        // This flag is set only for Hydra exceptions; the other exception types return early
        // below.
        var allowCode = false
        if (vpnException is HydraVpnTransportException) {
            val code = vpnException.code
            allowCode = code == HydraVpnTransportException.HYDRA_ERROR_BROKEN
                || code == HydraVpnTransportException.HYDRA_ERROR_CONNECT
        } else if (vpnException is NetworkChangeVpnException) {
            // Network-change exceptions skip the code check and depend only on the base class's
            // limits.
            return super.canHandleException(vpnStartArguments, lastStartCredentials, vpnException, vpnState, attemptNumber)
        } else {
            // Any other exception type is rejected without consulting the base class.
            return false
        }
        // For Hydra exceptions, both the base check and the code match must hold. The base check
        // runs even when the code does not match.
        return super.canHandleException(
            vpnStartArguments,
            lastStartCredentials,
            vpnException,
            vpnState,
            attemptNumber
        ) && allowCode
    }

    override fun handleException(
        arguments: VpnSessionRequest,
        lastStartCredentials: CredentialsResponse?,
        vpnException: VpnException,
        attemptNumber: Int
    ) {
        // The restart waits for a network change instead of a delay, and EMPTY is supplied as the
        // completion callback.
        reconnectManager.scheduleVpnStartOnNetworkChange(
            arguments,
            "a_error",
            CompletableCallback.EMPTY
        )
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HydraLostConnectionHandler> =
            object : Parcelable.Creator<HydraLostConnectionHandler> {
                override fun createFromParcel(parcel: Parcel): HydraLostConnectionHandler {
                    return HydraLostConnectionHandler(parcel)
                }

                override fun newArray(size: Int): Array<HydraLostConnectionHandler?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
