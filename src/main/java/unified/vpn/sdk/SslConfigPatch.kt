/*
 * Overwrites the modules\tranceport\ssl section with a fixed TLS profile that ignores
 * configOptions and credentials. The server_auth value, cipher list, curves, signature algorithms,
 * ALPN settings and extended_ms_on flag all come from the Constants object.
 */
package unified.vpn.sdk

import android.text.TextUtils

import org.json.JSONObject

internal class SslConfigPatch : HydraConfigPatch {

    private object Constants {
        const val KEY_SERVER_AUTH = "server_auth"
        const val KEY_CIPHERS = "ciphers"
        const val KEY_CURVES = "curves"
        const val KEY_SIGALGS = "sigalgs"
        const val KEY_EXTENDED_MS_ON = "extended_ms_on"
        const val KEY_ALPN_ON = "alpn_on"
        const val KEY_ALPNNS = "alpns"

        const val DEFAULT_SERVER_AUTH = 2
        /**
         * Filled once by the init block when Constants is first accessed. It is a shared mutable
         * list, so anything added to it later changes every config generated afterwards.
         */
        val DEFAULT_CIPHERS: MutableList<String> = ArrayList()
        const val DEFAULT_CURVES = "P-256:P-384"
        const val DEFAULT_SIGALGS = "RSA+SHA1:ECDSA+SHA1:ECDSA+SHA256:RSA+SHA256:ECDSA+SHA384:RSA+SHA384"
        const val DEFAULT_ALPN_ON = 1
        const val DEFAULT_EXTENDED_MS_ON = 1
        const val DEFAULT_ALPNNS = "spdy/2,http/1.1,h2"

        init {
            DEFAULT_CIPHERS.add("ECDHE-RSA-AES256-GCM-SHA384")
            DEFAULT_CIPHERS.add("ECDHE-ECDSA-AES256-GCM-SHA384")
            DEFAULT_CIPHERS.add("DHE-RSA-AES256-GCM-SHA384")
            DEFAULT_CIPHERS.add("ECDHE-RSA-AES256-SHA")
            DEFAULT_CIPHERS.add("ECDHE-ECDSA-AES128-GCM-SHA256")
            DEFAULT_CIPHERS.add("DHE-RSA-AES256-SHA256")
            DEFAULT_CIPHERS.add("ECDHE-ECDSA-AES256-SHA384")
            DEFAULT_CIPHERS.add("ECDHE-RSA-AES128-GCM-SHA256")
            DEFAULT_CIPHERS.add("ECDHE-ECDSA-AES128-SHA256")
            DEFAULT_CIPHERS.add("ECDHE-RSA-AES128-SHA256")
            DEFAULT_CIPHERS.add("DHE-RSA-AES128-GCM-SHA256")
            DEFAULT_CIPHERS.add("ECDHE-ECDSA-AES128-SHA")
        }
    }

    override suspend fun apply(
        patchHelper: JsonPatchHelper,
        configOptions: HydraConfigOptions,
        credentials: PartnerApiCredentials
    ) {
        patchHelper.patch("""modules\tranceport\ssl""", generateSSL())
    }

    private fun generateSSL(): JSONObject = JSONObject().run {
        put(Constants.KEY_SERVER_AUTH, Constants.DEFAULT_SERVER_AUTH)
        // The ciphers are joined with colons into one string, so the first two give
        // ECDHE-RSA-AES256-GCM-SHA384:ECDHE-ECDSA-AES256-GCM-SHA384. The ALPN list below stays
        // comma-separated as stored.
        put(Constants.KEY_CIPHERS, TextUtils.join(":", Constants.DEFAULT_CIPHERS))
        put(Constants.KEY_CURVES, Constants.DEFAULT_CURVES)
        put(Constants.KEY_SIGALGS, Constants.DEFAULT_SIGALGS)
        put(Constants.KEY_ALPN_ON, Constants.DEFAULT_ALPN_ON)
        put(Constants.KEY_EXTENDED_MS_ON, Constants.DEFAULT_EXTENDED_MS_ON)
        put(Constants.KEY_ALPNNS, Constants.DEFAULT_ALPNNS)
        // run returns its last expression, so the filled object itself becomes the result.
        this
    }
}
