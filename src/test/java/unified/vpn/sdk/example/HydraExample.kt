package unified.vpn.sdk.example

import android.content.Context
import android.net.Uri
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unified.vpn.sdk.ClientInfo
import unified.vpn.sdk.CredentialsServer
import unified.vpn.sdk.FireshieldConfigProvider
import unified.vpn.sdk.HydraConfigProvider
import unified.vpn.sdk.HydraConfigValidator
import unified.vpn.sdk.HydraLocalTemplate
import unified.vpn.sdk.HydraTransportInitProvider
import unified.vpn.sdk.PartnerApiCredentials
import unified.vpn.sdk.RemoteSdkConfigSource
import unified.vpn.sdk.ResourceReader
import unified.vpn.sdk.SdkInitProvider
import unified.vpn.sdk.ServerIpsRotator
import unified.vpn.sdk.SessionConfig
import unified.vpn.sdk.TrafficRule
import unified.vpn.sdk.UnifiedSdkConfigSource

/**
 * The module's start as Android runs it: the providers are created from the manifest, the SDK
 * core calls the init provider, and configs are built from the bundled template.
 * Run: mvn -B test -Dtest=HydraExample
 */
@RunWith(RobolectricTestRunner::class)
class HydraExample {
    @Test
    fun run() {
        val context: Context = RuntimeEnvironment.getApplication()
        val resolver = context.contentResolver
        // Acquiring each authority creates its provider, load before init; the clients are closed
        // at once.
        for (authority in listOf("unified.vpn.sdk.transports.hydra.load", "unified.vpn.sdk.transports.hydra.init")) {
            resolver.acquireContentProviderClient(authority)!!.close()
        }
        // The same init call the SDK core makes on the init provider.
        resolver.call(Uri.parse("content://unified.vpn.sdk.transports.hydra.init"), "init", null, null)
        println("registered transports: ${SdkInitProvider.transports.values}")
        // Prints null if no patcher is registered under that key.
        println("start-config patcher: " + UnifiedSdkConfigSource.startConfigPatchers[HydraTransportInitProvider.BPL_START_CONFIG_PATCHER])

        val client = ClientInfo("example-carrier")
        val resourceReader = ResourceReader(context)
        // One source, the bundled template, and a remote config source built with no map.
        val provider = HydraConfigProvider(
            client, context, resourceReader, FireshieldConfigProvider(), ServerIpsRotator(),
            listOf(HydraLocalTemplate(resourceReader)), HydraConfigValidator(), RemoteSdkConfigSource()
        )
        // One domain a line; the trailing newline ends the last line.
        val bypassList = File(context.cacheDir, "bypass.txt").apply { writeText("example.com\nexample.org\n") }
        // A DNS rule that bypasses the domains listed in that file.
        val session = SessionConfig().edit().addDnsRule(TrafficRule.dns().bypass().fromFile(bypassList.path)).build()
        // Two servers, so the config's routes should get two sections.
        val credentials = PartnerApiCredentials(
            "user", "secret", listOf(CredentialsServer("192.0.2.10"), CredentialsServer("192.0.2.11"))
        )
        // provide is a suspend function, hence runBlocking; no extra patches are passed.
        val entries = runBlocking { provider.provide(credentials, session, emptyList(), client) }
        // Entries that fail validation are left out, so this may print nothing.
        entries.forEach { println("config:\n" + JSONObject(it.config).toString(2)) }
    }
}
