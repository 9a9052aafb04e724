/*
 * Checks the hydra module's start-up and glue classes under Robolectric. A Before step creates the
 * manifest's load and init providers and calls init, and each test then inspects the registries
 * and objects that start left behind. The tests cover transport registration, the BPL start-config
 * patcher choosing a bypass file, the bypass-interface patch, and HydraApi passing calls through
 * to AFHydra.
 */
package unified.vpn.sdk

import android.content.Context
import android.net.Uri
import com.anchorfree.relinker.ReLinker
import java.io.File
import java.net.NetworkInterface
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val init = "unified.vpn.sdk.transports.hydra.init"

    /** Android creates the manifest's providers when they are first acquired; the core then calls init. */
    @Before
    fun startApp() {
        val resolver = context.contentResolver
        // The load provider is acquired before init, and each client is closed at once; the test
        // needs only the provider to exist.
        listOf("unified.vpn.sdk.transports.hydra.load", init).forEach { resolver.acquireContentProviderClient(it)!!.close() }
        resolver.call(Uri.parse("content://$init"), "init", null, null)
    }

    @Test
    fun providersRegisterTransportAndLoadEngineOnce() {
        // After a further init provider is created, the library list must still hold a single
        // "hydra".
        Robolectric.setupContentProvider(HydraVpnTransportInitProvider::class.java)
        val hydra = SdkInitProvider.transports.getValue("hydra")
        assertEquals(HydraTransportFactory::class.java, hydra.transportFactory.type)
        assertEquals(HydraCredentialsSource::class.java, hydra.credentialsSource.type)
        assertEquals(BplFileConfigPatcher::class.java, UnifiedSdkConfigSource.startConfigPatchers.getValue("transport:hydra").type)
        assertEquals(listOf("hydra"), ReLinker.loadedLibraries)
    }

    @Test
    fun bplPatcherAddsBypassRuleFromFirstNonEmptyFile() {
        val patcher = UnifiedSdkConfigSource.startConfigPatchers
            .getValue(HydraTransportInitProvider.BPL_START_CONFIG_PATCHER).type.getDeclaredConstructor().newInstance()
        val storage = DepsLocator.instance().provide(KeyValueStorage::class.java)
        val bus = DepsLocator.instance().provide(EventBus::class.java)
        // The first file is empty, so with the clients empty, first and second, the patcher must
        // pass over it and take files[1].
        val files = listOf("", "first.example", "second.example").map { text ->
            File.createTempFile("bpl", ".txt", context.cacheDir).apply { writeText(text) }
        }
        val clients = listOf("empty", "first", "second").map { ClientInfo(it) }
        clients.zip(files).forEach { (client, file) -> RemoteFilePrefs(storage, client.carrierId, "bpl", bus).storeFilePath(file.path) }
        val session = SessionConfig(hydraTemplate = "{}")

        UnifiedSdkConfigSource.clients.apply { clear(); addAll(clients) }
        assertEquals(listOf(TrafficRule.dns().bypass().fromFile(files[1].absolutePath)), patcher.patch(context, session).dnsRules)

        // Here "none" has no stored path and "empty" points at the empty file, so no rule is
        // added; the patcher still returns a new SessionConfig with the template kept.
        UnifiedSdkConfigSource.clients.apply { clear(); add(ClientInfo("none")); add(clients[0]) }
        val unchanged = patcher.patch(context, session)
        assertNotSame(session, unchanged)
        assertEquals("{}", unchanged.hydraTemplate)
        assertTrue(unchanged.dnsRules.isEmpty())
    }

    @Test
    fun bypassPatchWritesAnInterfaceThatIsUp() = runBlocking<Unit> {
        val helper = JsonPatchHelper("{}")
        val options = ConfigOptionsBuilder().setSessionConfig(SessionConfig()).createConfigOptions()
        BypassInterfaceConfigPatch(context).apply(helper, options, PartnerApiCredentials("user", "secret"))
        // The expected name is picked the same way here: the first interface that is up, not
        // loopback and not virtual. It is null when no interface matches.
        val expected = NetworkInterface.getNetworkInterfaces().toList().firstOrNull { it.isUp && !it.isLoopback && !it.isVirtual }?.name
        assertEquals(expected, helper.getPath("modules\\viper\\dns-proxy\\bypass-ifname"))
        assertEquals(expected, helper.getPath("modules\\viper\\generic-proxy\\bypass-ifname"))
        // The int's low byte comes first: 0x0101A8C0 gives C0=192 and A8=168, then 1 and 1.
        assertArrayEquals(byteArrayOf(192.toByte(), 168.toByte(), 1, 1), BypassInterfaceConfigPatch.toIPByteArray(0x0101A8C0))
    }

    @Test
    fun hydraApiReachesTheEngine() {
        val api = HydraApi.instance
        assertTrue(api.startHydra("{\"a\":1}", true, false, false, "/cache", null, object : HydraHeaderListener {}))
        assertEquals("{\"a\":1}", AFHydra.config)
        assertEquals(AFHydra.STATE_RUNNING, api.getInfo())
        api.updateRules("[]")
        api.notifyNetworkChange(NetworkStatus.GenericNetworkType.WIFI)
        // WIFI's code is 1, so AFHydra.network should hold 1 after notifyNetworkChange.
        assertEquals("[]" to 1, AFHydra.rules to AFHydra.network)
        AFHydra.connections.addAll(listOf(HydraConnInfo(1, "a"), HydraConnInfo(2, "b")))
        // getConnectionInfo(2) keeps only the connections whose type is 2.
        assertEquals(listOf(HydraConnInfo(2, "b")), api.getConnectionInfo(2))
        assertEquals(0, api.stopHydra())
        assertEquals(AFHydra.STATE_IDLE, api.getInfo())
        // AFHydra.getVersion returns null here, and HydraApi is expected to turn that into an
        // empty string.
        assertEquals("", api.getVersion())
    }
}
