package unified.vpn.sdk

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads and edits a JSON config by paths whose keys are joined with a backslash, such as
 * modules\viper\dns-proxy. The constructor throws JSONException when the template does not parse.
 */
class JsonPatchHelper @Throws(JSONException::class) constructor(template: String) {

    /**
     * The template must be a JSON object; an array such as "[1]" throws JSONException.
     */
    private val root = JSONObject(template)

    /**
     * The value at path, or null when any key on the way is missing or not an object.
     */
    fun getPath(path: String): Any? {
        val keys = keys(path)
        // A path that is empty, or made only of backslashes, reads the whole root.
        if (keys.isEmpty()) {
            return root
        }
        var node: JSONObject = root
        for (key in keys.dropLast(1)) {
            node = node.optJSONObject(key) ?: return null
        }
        // A key set to JSON null gives JSONObject.NULL here, not null.
        return node.opt(keys.last())
    }

    fun findArray(path: String): JSONArray? = getPath(path) as? JSONArray

    /**
     * Sets value at path, creating the missing objects on the way; a null value removes the key.
     */
    @Throws(JSONException::class)
    fun patch(path: String, value: Any?) {
        // The path must name at least one key; with none, keys.last() throws
        // NoSuchElementException.
        val keys = keys(path)
        var node: JSONObject = root
        for (key in keys.dropLast(1)) {
            // A value on the way that is not an object is replaced by a new object. For example,
            // a\c\d on {"a":{"c":"x"}} drops "x".
            node = node.optJSONObject(key) ?: JSONObject().also { node.put(key, it) }
        }
        node.put(keys.last(), value)
    }

    /**
     * Applies, in order, the operations JsonPatch builds. With where-field, path names an array and
     * the operation acts on each object in it whose field equals where-value.
     */
    @Throws(JSONException::class)
    fun patch(patches: JSONArray) {
        for (i in 0 until patches.length()) {
            val op = patches.getJSONObject(i)
            val target = getPath(op.getString("path"))
            if (op.has("where-field")) {
                // An operation with where-field whose path is missing or is not an array is
                // skipped.
                val array = target as? JSONArray ?: continue
                val field = op.getString("where-field")
                // Values are compared as strings, so a where-value of 2 matches both the id 2 and
                // the id "2".
                val value = op.get("where-value").toString()
                for (j in 0 until array.length()) {
                    val item = array.optJSONObject(j)
                    if (item != null && item.opt(field)?.toString() == value) {
                        apply(item, op)
                    }
                }
            } else if (target is JSONObject) {
                // Without where-field, a path that does not name an object is skipped without an
                // error.
                apply(target, op)
            }
        }
    }

    fun getPatched(): String = root.toString()

    private fun apply(node: JSONObject, op: JSONObject) {
        val key = op.getString("key")
        // An unknown action changes nothing.
        when (op.getString("action")) {
            "set" -> node.put(key, op.get("value"))
            "array-add" -> (node.optJSONArray(key) ?: JSONArray().also { node.put(key, it) }).put(op.get("value"))
            "object-merge" -> {
                val merged = node.optJSONObject(key) ?: JSONObject().also { node.put(key, it) }
                val value = op.getJSONObject("value")
                // The merge is shallow: a nested object in value replaces the one already stored,
                // without merging into it.
                value.keys().forEach { merged.put(it, value.get(it)) }
            }
            "remove" -> node.remove(key)
        }
    }

    /**
     * Empty pieces are dropped, so "a\\b" and "\a\b\" both give the keys a and b.
     */
    private fun keys(path: String): List<String> = path.split('\\').filter { it.isNotEmpty() }
}
