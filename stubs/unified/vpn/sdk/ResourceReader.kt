// Stand-in for the SDK core's resource reader (not in these sources).
package unified.vpn.sdk

import android.content.Context
import java.io.IOException

class ResourceReader(private val context: Context) {
    @Throws(IOException::class)
    fun readRaw(id: Int): String = context.resources.openRawResource(id).bufferedReader().use { it.readText() }
}
