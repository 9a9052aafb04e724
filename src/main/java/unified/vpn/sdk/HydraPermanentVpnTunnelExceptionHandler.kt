/*
 * Restarts the VPN at once whenever the session request has the kill switch enabled, whatever the
 * exception, state or attempt number. The base attempt limit is set to 0, but canHandleException
 * is overridden without calling super, so that limit is never checked here.
 */
package unified.vpn.sdk

import android.os.Parcel
import android.os.Parcelable

class HydraPermanentVpnTunnelExceptionHandler : ReconnectExceptionHandler {

    constructor() : super(0)

    private constructor(parcel: Parcel) : super(parcel)

    override fun canHandleException(
        vpnStartArguments: VpnSessionRequest,
        lastStartCredentials: CredentialsResponse?,
        vpnException: VpnException,
        vpnState: VpnState,
        attemptNumber: Int
    ): Boolean {
        // With the kill switch off, this handler never claims an exception.
        return vpnStartArguments.killSwitchEnabled
    }

    override fun handleException(
        arguments: VpnSessionRequest,
        lastStartCredentials: CredentialsResponse?,
        vpnException: VpnException,
        attemptNumber: Int
    ) {
        // Starts immediately, with no delay and no wait for a network change.
        reconnectManager.vpnStart(arguments, "a_error")
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HydraPermanentVpnTunnelExceptionHandler> =
            object : Parcelable.Creator<HydraPermanentVpnTunnelExceptionHandler> {
                override fun createFromParcel(parcel: Parcel): HydraPermanentVpnTunnelExceptionHandler {
                    return HydraPermanentVpnTunnelExceptionHandler(parcel)
                }

                override fun newArray(size: Int): Array<HydraPermanentVpnTunnelExceptionHandler?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
