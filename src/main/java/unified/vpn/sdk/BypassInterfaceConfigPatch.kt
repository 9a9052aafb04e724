/*
 * Patches the Hydra config so the viper DNS proxy and generic proxy bypass through one named
 * network interface. The name is looked up on each apply call. The Wi-Fi interface that owns the
 * DHCP-assigned address is tried first, while the supplicant is connected or still obtaining an
 * address. Otherwise the first interface that is up, not loopback and not virtual is used. When no
 * interface qualifies, the config is left unchanged.
 */
package unified.vpn.sdk

import android.content.Context
import android.net.DhcpInfo
import android.net.NetworkInfo
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import java.io.IOException
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.net.UnknownHostException
import java.util.Enumeration
import org.json.JSONException

class BypassInterfaceConfigPatch(val context: Context) : HydraConfigPatch {

    @Throws(JSONException::class, IOException::class)
    override suspend fun apply(
        patchHelper: JsonPatchHelper,
        configOptions: HydraConfigOptions,
        credentials: PartnerApiCredentials
    ) {
        // A null name skips both patches, so the bypass-ifname keys keep whatever the template
        // already held.
        getInterfaceName()?.let { ifname ->
            // Apply interface name to bypass proxy
            patchHelper.patch("modules\\viper\\dns-proxy\\bypass-ifname", ifname)
            patchHelper.patch("modules\\viper\\generic-proxy\\bypass-ifname", ifname)
        }
    }

    @Throws(SocketException::class, UnknownHostException::class)
    fun getInterfaceName(): String? {
        val wifiManager =
            context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

        val wifiInfo = wifiManager.connectionInfo
        if (wifiInfo != null) {
            // OBTAINING_IPADDR is accepted along with CONNECTED, so a Wi-Fi link still waiting for
            // its address can be chosen; its DHCP address may not be usable yet, in which case the
            // code falls through to the scan below.
            val state = WifiInfo.getDetailedStateOf(wifiInfo.supplicantState)
            if (state == NetworkInfo.DetailedState.CONNECTED
                || state == NetworkInfo.DetailedState.OBTAINING_IPADDR
            ) {
                val dhcpInfo: DhcpInfo = wifiManager.dhcpInfo
                // The DHCP address arrives packed in an Int, so it is unpacked into four bytes
                // before InetAddress can build an address from it.
                val addr: ByteArray = toIPByteArray(dhcpInfo.ipAddress)
                val ipAddress = InetAddress.getByAddress(addr)
                val intf: NetworkInterface? = NetworkInterface.getByInetAddress(ipAddress)
                // The Wi-Fi interface is returned only if it passes the same filter as the scan
                // below; otherwise that scan is used.
                if (intf != null && !intf.isLoopback && intf.isUp && !intf.isVirtual) {
                    return intf.name
                }
            }
        }

        // In the fallback, the first match in enumeration order wins, so on a device with several
        // active links the result depends on the order the system reports them.
        val interfaces: Enumeration<NetworkInterface> = NetworkInterface.getNetworkInterfaces()
        while (interfaces.hasMoreElements()) {
            val intf = interfaces.nextElement()
            if (!intf.isLoopback && intf.isUp && !intf.isVirtual) {
                return intf.name
            }
        }
        return null
    }

    companion object {
        /**
         * Takes the lowest byte first, so 0x04030201 becomes [1, 2, 3, 4]. Shifting and then
         * toByte keeps only the low eight bits of each part.
         */
        fun toIPByteArray(addr: Int): ByteArray {
            val bytes = ByteArray(4)
            bytes[0] = (addr and 0xFF).toByte()
            bytes[1] = (addr ushr 8).toByte()
            bytes[2] = (addr ushr 16).toByte()
            bytes[3] = (addr ushr 24).toByte()
            return bytes
        }
    }
}
