/*
 * Tests HydraConfigProvider end to end. Each template source yields one MultiConfigEntry whose
 * config is patched with credentials, routes, proxy pools, DNS and proxy rules and categorization.
 * Entries whose template is empty or unparsable, whose patch fails, or which fail validation are
 * dropped. One test also checks that callers' patches, remote patches and a credentials config
 * reach the result. Every test builds its provider through provider(), which fixes each other
 * dependency and varies only the sources and the remote config.
 */
package unified.vpn.sdk

import android.content.Context
import android.util.Base64
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HydraConfigProviderTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val client = ClientInfo("carrier")
    private val servers = listOf(CredentialsServer("192.0.2.1"), CredentialsServer("192.0.2.2"))
    private val proxy = CredentialsProxy("192.0.2.9", 8443, "proxy.example", mapOf("Proxy-Authorization" to "Basic dXNlcg=="))
    private val credentials = PartnerApiCredentials("user", "secret", servers, listOf(proxy))

    private fun provider(
        sources: List<HydraTemplateSource>,
        remote: RemoteSdkConfigSource = RemoteSdkConfigSource()
    ) = HydraConfigProvider(
        client, context, ResourceReader(context), FireshieldConfigProvider(), ServerIpsRotator(),
        sources, HydraConfigValidator(), remote
    )

    /**
     * A source that returns the given template for any client, session and credentials, and writes
     * no extras.
     */
    private fun source(template: String?) = object : HydraTemplateSource {
        override fun read(clientInfo: ClientInfo, sessionConfig: SessionConfig, credentials: PartnerApiCredentials, extras: MutableMap<String, Any?>) = template
    }

    private fun file(vararg lines: String) =
        File.createTempFile("rules", ".txt", context.cacheDir).apply { writeText(lines.joinToString("\n")) }

    /**
     * Rule and categorization entries hold the path of a file written during patching; this reads
     * that file's lines back.
     */
    private fun lines(path: Any?) = File(path as String).readLines()

    @Test
    fun buildsPatchedConfigsFromEachTemplateSource() = runBlocking<Unit> {
        val session = SessionConfig(
            hydraTemplate = """{"modules":{"tranceport":{}}}""",
            config = FireshieldConfig(
                listOf("ip", "dns"), listOf(FireshieldCategory("safe", "bypass")),
                listOf(FireshieldCategoryRule("safe", listOf("a.example", "b.example")))
            ),
            dnsRules = listOf(
                TrafficRule("vpn", false, mapOf("ip" to "198.51.100.0/24")),
                TrafficRule.dns().bypass().fromFile(file("dns.example").path)
            ),
            proxyRules = listOf(TrafficRule("proxy", true, mapOf("port" to 80), file("one.example", "two.example").path))
        )
        // The config-API source is keyed by carrier id; its section meta ids 7 and 8 should come
        // back joined as "7,8" in that entry's stats.
        val remote = Config(mapOf(ConfigApiHydraTemplate.SECTION_SDK_HYDRA_TEMPLATE to ConfigSection("{\"sd\":{}}", SectionMeta(listOf("7", "8")))))
        val sources = listOf(HydraLocalTemplate(ResourceReader(context)), HydraSessionConfigTemplate(), ConfigApiHydraTemplate(mapOf("carrier" to remote)))

        // Entries are expected in source order: local template, session template, then config API,
        // so entries[2] is the config API's.
        val entries = provider(sources).provide(credentials, session, emptyList(), client)

        assertEquals(3, entries.size)
        assertEquals("7,8", entries[2].stats[ConfigApiHydraTemplate.EXTRA_CONFIG_ID])
        val config = JsonPatchHelper(entries[0].config)
        assertEquals("user", config.getPath("modules\\tranceport\\auth_string"))
        assertEquals("secret", config.getPath("modules\\tranceport\\hash"))
        assertEquals("1.0", config.getPath("modules\\tranceport\\app_version"))
        assertEquals(2, (config.getPath("modules\\tranceport\\ssl") as JSONObject).getInt("server_auth"))
        val sections = (config.getPath("sd\\routes\\default") as JSONObject).getJSONArray("sections")
        // There is one route section per credentials server, each with the server's address as its
        // first ip, in the order the servers were given.
        assertEquals(listOf("192.0.2.1", "192.0.2.2"), (0..1).map { sections.getJSONObject(it).getJSONArray("servers").getJSONObject(0).getJSONArray("ips").getString(0) })
        val pool = config.findArray("modules\\tranceport\\backend\\pools")!!.getJSONObject(0)
        // A credentials proxy switches the pool link to evssl_proxy; without a proxy it stays
        // evssl, as the next test checks.
        assertEquals("evssl_proxy", pool.getString("link"))
        assertEquals("dXNlcg==", pool.getJSONObject("proxy").getString("auth"))

        val dns = config.findArray("modules\\viper\\dns-proxy\\proxy-rules")!!
        // The file bypass rule comes first, then the session's vpn rule with its ip, and last a
        // proxy_peer rule that is not among the session's dnsRules.
        assertEquals(listOf("bypass", "vpn", "proxy_peer"), (0..2).map { dns.getJSONObject(it).getString("type") })
        assertEquals(listOf("dns.example"), lines(dns.getJSONObject(0).get("file")))
        assertEquals("198.51.100.0/24", dns.getJSONObject(1).getString("ip"))
        val generic = config.findArray("modules\\viper\\generic-proxy\\proxy-rules")!!
        // The proxy rule's file of two domains becomes two entries with one FQDN each; the rule's
        // port 80 is checked on the second.
        assertEquals(listOf("one.example", "two.example"), (0..1).map { generic.getJSONObject(it).getString("FQDN") })
        assertEquals(80, generic.getJSONObject(1).getInt("port"))

        assertEquals(JSONArray(listOf("ip", "dns")).toString(), config.getPath("modules\\viper\\categorization\\services").toString())
        assertEquals("bypass", config.findArray("modules\\viper\\categorization\\categories")!!.getJSONObject(0).getString("action"))
        val rule = config.findArray("modules\\viper\\categorization\\rules")!!.getJSONObject(0)
        assertEquals("safe", rule.getString("category"))
        assertEquals(listOf("a.example", "b.example"), lines(rule.get("file")))
    }

    @Test
    fun takesRawRoutesAndWritesNoProxyWithoutOne() = runBlocking<Unit> {
        val raw = PartnerApiCredentials("user", "secret", servers, hydraRoutes = HydraRoutes("""{"own":{"sections":[]}}"""))
        val config = JsonPatchHelper(provider(listOf(source("{\"a\":1}"))).provide(raw, SessionConfig(), emptyList(), client)[0].config)
        // Raw routes from the credentials replace sd\routes as given, rather than sections built
        // from the servers.
        assertEquals("""{"own":{"sections":[]}}""", config.getPath("sd\\routes").toString())
        assertEquals("evssl", config.findArray("modules\\tranceport\\backend\\pools")!!.getJSONObject(0).getString("link"))
        // SessionConfig() carries no Fireshield config, so CategorizationPatch returns before
        // writing anything.
        assertNull(config.getPath("modules\\viper\\categorization"))
    }

    @Test
    fun skipsEmptyBrokenFailingAndInvalidTemplates() = runBlocking<Unit> {
        // Each of these templates is expected to yield no entry: "{}", an empty string, null, and
        // text that does not parse.
        val broken = listOf(source("{}"), source(""), source(null), source("{not json"))
        assertTrue(provider(broken).provide(credentials, SessionConfig(), emptyList(), client).isEmpty())
        val failing = object : HydraConfigPatch {
            override suspend fun apply(patchHelper: JsonPatchHelper, configOptions: HydraConfigOptions, credentials: PartnerApiCredentials) =
                throw IllegalStateException("patch failed")
        }
        val good = provider(listOf(source("{\"a\":1}")))
        // A patch that throws drops that template's entry instead of making provide throw.
        assertTrue(good.provide(credentials, SessionConfig(), listOf(failing), client).isEmpty())
        // No servers means no routes, and HydraConfigValidator rejects a config whose sd\routes is
        // missing or empty.
        assertTrue(good.provide(credentials.copy(servers = emptyList()), SessionConfig(), emptyList(), client).isEmpty())
        // An empty username leaves auth_string empty, which the validator also rejects.
        assertTrue(good.provide(credentials.copy(username = ""), SessionConfig(), emptyList(), client).isEmpty())
        assertEquals(1, good.provide(credentials, SessionConfig(), emptyList(), client).size)
    }

    @Test
    fun appliesEachCallersPatch() = runBlocking<Unit> {
        val template = """{"modules":{"viper":{"categorization":{"services":["ip"]},"generic-proxy":{"plugin-chain":[{"name":"gnrprx","id":2}]}},"tranceport":{"n":{"keep":1,"x":1}}},
            "list":[{"id":1,"tags":[]},{"id":2,"tags":[]}]}"""
        val remoteJson = """{"modules":{"tranceport":{"n":{"x":2}},"new":{"a":1}}}"""
        // The credentials config is the remote JSON in base64, without padding or line breaks.
        val credentials = credentials.copy(config = CredentialsConfig(Base64.encodeToString(remoteJson.toByteArray(), Base64.NO_PADDING or Base64.NO_WRAP)))
        // The carrier's remote SDK config carries, under application\sd\patches, one operation
        // that sets modules\remote to true.
        val remotePatches = """{"application":{"sd":{"patches":${JsonPatch.create().set("modules", "remote", true).build()}}}}"""
        // find narrows arrayAdd to the list item whose id is 2; remove drops hash from the
        // transport module.
        val local = JsonPatch.create().arrayAdd("list", "tags", "t").find("id", 2).remove("modules\\tranceport", "hash").build()
        var seen: SessionConfig? = null
        val app = object : ConfigPatcher {
            override fun patch(patchHelper: JsonPatchHelper, credentials: PartnerApiCredentials, sessionConfig: SessionConfig) {
                seen = sessionConfig
                patchHelper.patch("app", "patched")
            }
        }
        val session = SessionConfig()
        // The "[broken" patch list is expected not to stop the patches after it from applying.
        val patches = listOf(
            HydraConfigFixingHandler(), HydraRemoteConfigHandler(), HydraRemotePatchHandler(Logger.create("test")),
            LocalConfigPatcher(Logger.create("test"), local), LocalConfigPatcher(Logger.create("test"), "[broken"), PatcherCredentialsHandler(app)
        )
        val entries = provider(listOf(source(template)), RemoteSdkConfigSource(mapOf("carrier" to remotePatches)))
            .provide(credentials, session, patches, client)

        val config = JsonPatchHelper(entries.single().config)
        assertEquals(0, config.findArray("modules\\viper\\categorization\\services")!!.length())
        assertEquals(1, config.findArray("modules\\viper\\generic-proxy\\plugin-chain")!!.length())
        // The remote config is merged into the template: n keeps "keep" while its x becomes 2, and
        // modules\new is added.
        assertEquals("""{"keep":1,"x":2}""", config.getPath("modules\\tranceport\\n").toString())
        assertEquals(1, (config.getPath("modules\\new") as JSONObject).getInt("a"))
        assertEquals(true, config.getPath("modules\\remote"))
        assertEquals("""[{"id":1,"tags":[]},{"id":2,"tags":["t"]}]""", config.getPath("list").toString())
        assertNull(config.getPath("modules\\tranceport\\hash"))
        assertEquals("patched", config.getPath("app"))
        // The caller's ConfigPatcher receives the very SessionConfig passed to provide, not a
        // copy.
        assertSame(session, seen)
    }
}
