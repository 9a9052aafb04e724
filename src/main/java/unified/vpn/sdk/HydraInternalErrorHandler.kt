/*
 * Retries a Hydra VPN start after a fixed two-second delay when the failure is a transport
 * exception with one of two Hydra internal error codes. The base ReconnectExceptionHandler check
 * must pass first. The attempt limit is the only state that goes through a Parcel, so the parcel
 * constructor reads exactly the one int that writeToParcel writes.
 */
package unified.vpn.sdk

import android.os.Parcel
import android.os.Parcelable
import java.util.concurrent.TimeUnit

class HydraInternalErrorHandler(private val reconnectionAttemptLimit: Int) :
    ReconnectExceptionHandler(reconnectionAttemptLimit), Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(reconnectionAttemptLimit)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun canHandleException(
        vpnStartArguments: VpnSessionRequest,
        lastStartCredentials: CredentialsResponse?, vpnException: VpnException,
        vpnState: VpnState, attemptNumber: Int
    ): Boolean {
        // The base check runs first. The `is` test then smart-casts the exception, so the private
        // overload below can read its code.
        return super.canHandleException(vpnStartArguments, lastStartCredentials, vpnException, vpnState, attemptNumber)
                && vpnException is VpnTransportException && canHandleException(vpnException)
    }

    private fun canHandleException(vpnException: VpnTransportException): Boolean {
        return vpnException.code == HydraVpnTransportException.HYDRA_ERROR_CANT_SEND
                || vpnException.code == HydraVpnTransportException.HYDRA_ERROR_INTERNAL
    }

    override fun handleException(
        arguments: VpnSessionRequest,
        lastStartCredentials: CredentialsResponse?,
        vpnException: VpnException,
        attemptNumber: Int
    ) {
        // The request is passed on unchanged and rescheduled after TimeUnit.SECONDS.toMillis(2),
        // which is 2000 ms.
        reconnectManager.scheduleVpnStart(arguments, TimeUnit.SECONDS.toMillis(2), "a_error")
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<HydraInternalErrorHandler> {
        override fun createFromParcel(parcel: Parcel): HydraInternalErrorHandler {
            return HydraInternalErrorHandler(parcel)
        }

        override fun newArray(size: Int): Array<HydraInternalErrorHandler?> {
            return arrayOfNulls(size)
        }
    }
}
