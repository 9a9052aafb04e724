// Stand-in for the SDK core's registries and storage (not in these sources): it keeps what is
// registered with it where the host and the transport can read it.
package unified.vpn.sdk

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import bolts.Task
import com.anchorfree.toolkit.clz.ClassSpec
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

/** A provider that is only started by Android; its data methods answer nothing. */
abstract class BaseSDKContentProvider : ContentProvider() {
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0
}

data class TransportConfig(val name: String, val transportFactory: ClassSpec<*>, val credentialsSource: ClassSpec<*>)

object SdkInitProvider {
    val transports: MutableMap<String, TransportConfig> = ConcurrentHashMap()

    @JvmStatic
    fun registerTransport(context: Context, config: TransportConfig) {
        transports[config.name] = config
    }
}

interface IStartConfigPatcher {
    fun patch(context: Context, sessionConfig: SessionConfig): SessionConfig
}

class UnifiedSdkConfigSource(private val executor: Executor, resourceReader: ResourceReader) {
    fun loadRegisteredClients(): Task<List<ClientInfo>> = Task.call({ clients.toList() }, executor)

    fun registerStartConfigPatchers(key: String, spec: ClassSpec<out IStartConfigPatcher>) {
        startConfigPatchers[key] = spec
    }

    companion object {
        val clients: MutableList<ClientInfo> = CopyOnWriteArrayList()
        val startConfigPatchers: MutableMap<String, ClassSpec<out IStartConfigPatcher>> = ConcurrentHashMap()
    }
}

/** Hands out one instance of each dependency, made on first request. */
class DepsLocator private constructor() {
    private val deps = ConcurrentHashMap<Class<*>, Any>()

    fun <T : Any> provide(cls: Class<T>): T = cls.cast(deps.getOrPut(cls) { cls.getDeclaredConstructor().newInstance() })

    companion object {
        private val INSTANCE = DepsLocator()

        @JvmStatic
        fun instance(): DepsLocator = INSTANCE
    }
}

class KeyValueStorage {
    private val values = ConcurrentHashMap<String, String>()

    fun getString(key: String, defaultValue: String): String = values[key] ?: defaultValue

    fun putString(key: String, value: String) {
        values[key] = value
    }
}

class EventBus

/** Where a carrier's remote file of the given name is stored. */
class RemoteFilePrefs(private val storage: KeyValueStorage, carrierId: String, name: String, bus: EventBus) {
    private val key = "remote_file:$carrierId:$name"

    fun filePath(): String = storage.getString(key, "")

    fun storeFilePath(path: String) {
        storage.putString(key, path)
    }
}
