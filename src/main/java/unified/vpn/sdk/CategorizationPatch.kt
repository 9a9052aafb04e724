package unified.vpn.sdk

import android.content.Context
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * Writes the session's Fireshield services, categories and category rules into the categorization
 * module; each rule's domains go to a file under root, one a line. Without a FireshieldConfig
 * nothing is patched.
 */
internal class CategorizationPatch(
    context: Context,
    private val root: File,
    fireshieldConfigProvider: FireshieldConfigProvider,
    resourceReader: ResourceReader
) : HydraConfigPatch {
    override suspend fun apply(
        patchHelper: JsonPatchHelper,
        configOptions: HydraConfigOptions,
        credentials: PartnerApiCredentials
    ) {
        val config = configOptions.fireshieldConfig ?: return
        val categories = JSONArray()
        config.categories.forEach { categories.put(JSONObject().put("name", it.name).put("action", it.action)) }
        val rules = JSONArray()
        // The index names the file, so rule 0 goes to categorization-0.txt, and a later apply
        // overwrites that file.
        config.categoryRules.forEachIndexed { index, rule ->
            val file = File(root, "categorization-$index.txt")
            // There is no trailing newline, and an empty domain list writes an empty file.
            file.writeText(rule.domains.joinToString("\n"))
            rules.put(JSONObject().put("category", rule.category).put("file", file.absolutePath))
        }
        // The services are written as given, with no check against the categories.
        patchHelper.patch("""modules\viper\categorization\services""", JSONArray(config.services))
        patchHelper.patch("""modules\viper\categorization\categories""", categories)
        patchHelper.patch("""modules\viper\categorization\rules""", rules)
    }
}
