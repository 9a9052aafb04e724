/*
 * Tests the hydra reconnect handlers on both the instance and its Parcel copy, so a handler's
 * limit and rules must survive the round trip. Each case asks whether a handler takes an exception
 * at a given attempt and, if it does, which start it requests.
 */
package unified.vpn.sdk

import android.os.Parcel
import android.os.Parcelable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReconnectHandlersTest {
    private val request = VpnSessionRequest(killSwitchEnabled = false)

    /** The handler itself and its copy read back from a Parcel, as the core passes it. */
    private fun <T : ReconnectExceptionHandler> withCopy(handler: T, creator: Parcelable.Creator<T>): List<T> {
        val parcel = Parcel.obtain()
        handler.writeToParcel(parcel, 0)
        // Rewind before reading; otherwise the creator would read from the end of the written
        // data.
        parcel.setDataPosition(0)
        return listOf(handler, creator.createFromParcel(parcel)).also { parcel.recycle() }
    }

    /** Drives the handler as the core does; the start it asked for, or null when it refused. */
    private fun start(
        handler: ReconnectExceptionHandler,
        exception: VpnException,
        attempt: Int,
        request: VpnSessionRequest = this.request
    ): ReconnectManager.Start? {
        // A fresh ReconnectManager for each call, so starts.single() sees only this call's start.
        handler.reconnectManager = ReconnectManager()
        if (!handler.canHandleException(request, null, exception, VpnState.CONNECTING_VPN, attempt)) {
            return null
        }
        handler.handleException(request, null, exception, attempt)
        // single() also fails the test if the handler asked for no start or for more than one.
        return handler.reconnectManager.starts.single()
    }

    @Test
    fun internalErrorHandlerRetriesCodes183And185AfterTwoSeconds() {
        for (handler in withCopy(HydraInternalErrorHandler(2), HydraInternalErrorHandler.CREATOR)) {
            // With a limit of 2, attempt 1 is accepted; 2000 is the two-second wait named in the
            // test.
            assertEquals(ReconnectManager.Start(request, 2000, false, "a_error"), start(handler, VpnTransportException(183, "internal"), 1))
            assertNotNull(start(handler, HydraVpnTransportException(185, "can't send"), 0))
            assertNull(start(handler, VpnTransportException(181, "broken"), 0))
            assertNull(start(handler, NetworkChangeVpnException("network"), 0))
            // Attempt 2 reaches the limit of 2 and is refused.
            assertNull(start(handler, VpnTransportException(183, "internal"), 2))
        }
    }

    @Test
    fun lostConnectionHandlerWaitsForNetworkChange() {
        for (handler in withCopy(HydraLostConnectionHandler(2), HydraLostConnectionHandler.CREATOR)) {
            assertEquals(ReconnectManager.Start(request, 0, true, "a_error"), start(handler, HydraVpnTransportException(181, "broken"), 1))
            assertNotNull(start(handler, HydraVpnTransportException(182, "connect"), 0))
            assertNotNull(start(handler, NetworkChangeVpnException("network"), 1))
            assertNull(start(handler, HydraVpnTransportException(183, "internal"), 0))
            // Code 181 in a plain VpnTransportException is refused here, while the internal-error
            // handler accepts a plain one with code 183.
            assertNull(start(handler, VpnTransportException(181, "not hydra's"), 0))
            assertNull(start(handler, HydraVpnTransportException(181, "broken"), 2))
            assertNull(start(handler, NetworkChangeVpnException("network"), 2))
        }
    }

    @Test
    fun permanentHandlerRestartsAtOnceWhenKillSwitchIsOn() {
        val killSwitch = VpnSessionRequest(killSwitchEnabled = true)
        for (handler in withCopy(HydraPermanentVpnTunnelExceptionHandler(), HydraPermanentVpnTunnelExceptionHandler.CREATOR)) {
            assertEquals(ReconnectManager.Start(killSwitch, 0, false, "a_error"), start(handler, VpnException("any"), 9, killSwitch))
            // With the kill switch off, the handler refuses even at attempt 0.
            assertNull(start(handler, VpnException("any"), 0))
        }
    }
}
