/*
 * Builds the session config for a start, adding a DNS bypass rule taken from a locally stored
 * bypass-list file if one exists. It creates a config source on its own single-thread executor and
 * blocks until the registered clients load. It then looks up each client's file path through
 * RemoteFilePrefs, keyed by carrier id and "bpl". The finally block shuts the executor down on
 * every exit path.
 */
package unified.vpn.sdk

import android.content.Context
import java.io.File
import java.util.concurrent.Executors

class BplFileConfigPatcher : IStartConfigPatcher {
    override fun patch(context: Context, sessionConfig: SessionConfig): SessionConfig {
        val executor = Executors.newSingleThreadExecutor()
        try {
            val storage = DepsLocator.instance().provide(KeyValueStorage::class.java)
            val bus = DepsLocator.instance().provide(EventBus::class.java)

            val resourceReader = ResourceReader(context)
            val configSource = UnifiedSdkConfigSource(executor, resourceReader)

            val clientsTask = configSource.loadRegisteredClients()
            // This blocks the calling thread; if it is interrupted, the catch below returns the
            // original config unchanged.
            clientsTask.waitForCompletion()
            val registeredClients: List<ClientInfo>? = clientsTask.result

            val builder = sessionConfig.edit()

            // If the result is null, the loop is skipped and the config is rebuilt with no added
            // rule.
            if (registeredClients != null) {
                for (client in registeredClients) {
                    val prefs = RemoteFilePrefs(storage, client.carrierId, "bpl", bus)

                    File(prefs.filePath()).let { file ->
                        // The first non-empty bypass list found wins
                        if (file.exists() && file.length() > 0) {
                            return builder.addDnsRule(TrafficRule.dns().bypass().fromFile(file.absolutePath)).build()
                        }
                    }
                }
            }

            return builder.build()
        } catch (t: InterruptedException) {
            return sessionConfig
        } finally {
            executor.shutdown()
        }
    }
}
