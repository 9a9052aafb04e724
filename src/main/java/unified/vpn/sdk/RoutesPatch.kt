/*
 * Fills in the server routes and the backend connection pool of the Hydra config. apply uses a
 * prebuilt routes JSON string when one is set. Otherwise it generates per-key route sections from
 * configOptions.routes, where each section pairs one route IP with every configured proxy. It then
 * always writes a single-entry backend pool whose link type depends on whether any proxy exists.
 */
package unified.vpn.sdk

import android.text.TextUtils

import org.json.JSONArray
import org.json.JSONObject

internal class RoutesPatch : HydraConfigPatch {
    override suspend fun apply(
        patchHelper: JsonPatchHelper,
        configOptions: HydraConfigOptions,
        credentials: PartnerApiCredentials
    ) {
        val hydraRoutes = configOptions.hydraRoutes
        if (!TextUtils.isEmpty(hydraRoutes)) {
            // A non-empty hydraRoutes string is parsed as-is, and invalid JSON throws
            // JSONException out of apply.
            patchHelper.patch("""sd\routes""", if (hydraRoutes != null) JSONObject(hydraRoutes) else null)
        } else {
            patchHelper.patch("""sd\routes""", generateRoutes(configOptions))
        }
        patchHelper.patch("""modules\tranceport\backend\pools""", generateBackendPool(configOptions))
    }

    private fun generateBackendPool(options: HydraConfigOptions): JSONArray {
        val pools = JSONArray()

        JSONObject().apply {
            put("impl", "remote")
            put("id", 0)
            put("ip", "0.0.0.0")
            put("port", 443)
            put("prealloc", 8)
            put("preconnect", 8)
            put("allocate", 8)
            put("state_ring_sz", 24)
            put("frame_size", 5824)
            // With no proxies the link is plain evssl. Otherwise only the first proxy is described
            // under "proxy", and further entries are not used here.
            if (options.proxy.isEmpty()) {
                put("link", "evssl")
            } else {
                put("link", "evssl_proxy")
                JSONObject().apply {
                    val server = options.proxy[0]
                    put("addr", server.address4)
                    put("port", server.port)
                    put("sni", server.sni)
                    val header = server.headers["Proxy-Authorization"]
                    header?.let {
                        // Takes the second space-separated token of the header, so a value of
                        // "Basic abc" puts "abc" as auth.
                        val parts = it.split(Regex(" "), 0).dropLastWhile { it.isEmpty() }.toTypedArray()
                        put("auth", parts[1])
                    }
                }.also {
                    put("proxy", it)
                }
            }
        }.also {
            pools.put(it)
        }

        return pools
    }

    private fun generateRoutes(options: HydraConfigOptions): JSONObject {
        return JSONObject().apply {
            // A key whose routes value is null still gets an entry, with an empty sections array.
            options.routes.keys.forEach { dcnKey ->
                JSONObject().apply {

                    val sections = getSections(options, dcnKey)
                    put("sections", sections)
                }.also {
                    put(dcnKey, it)
                }
            }
        }
    }

    private fun getProxyArray(options: HydraConfigOptions): JSONArray {
        val sections = JSONArray()
        options.proxy.forEach { proxy ->
            JSONObject().apply {
                put("addr", proxy.address4)
                put("port", proxy.port)
                put("sni", proxy.sni)
            }.also { sections.put(it) }
        }
        return sections
    }

    private fun getSections(options: HydraConfigOptions, dcnKey: String): JSONArray {
        val sections = JSONArray()
        // Produces one section per route value. A key mapped to [a, b] yields two sections, each
        // holding one server with that IP and sni_tag ["default"], plus the full proxy list.
        val routeValues = options.routes[dcnKey]
        routeValues?.forEach { route ->
            val array = JSONArray().apply {
                put(route)
            }
            val server = JSONObject().apply {
                put("ips", array)
            }
            val sniTag = JSONArray().apply {
                put("default")
            }
            server.put("sni_tag", sniTag)

            val servers = JSONArray()
            servers.put(server)


            JSONObject().apply {
                put("servers", servers)
                put("proxies", getProxyArray(options))
            }.also {
                sections.put(it)
            }
        }
        return sections
    }
}
