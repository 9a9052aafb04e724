/*
 * Builds a list of JSON edit operations through a fluent chain. Each of set, arrayAdd, merge and
 * remove appends one object with path, key and action to jsonArray and returns the same instance.
 * Every one of them except remove also carries a value. find attaches a where condition to the
 * last appended operation. build serializes the accumulated array. The instance keeps growing
 * after build, so a later build call returns everything added so far, not just newer operations.
 */
package unified.vpn.sdk

import org.json.JSONArray
import org.json.JSONObject

/**
 * Config patcher helper class.
 */
class JsonPatch {

    companion object {
        @JvmStatic
        fun create(): JsonPatch {
            return JsonPatch()
        }
    }

    /**
     * Exposed to Java as a plain field. It holds the operations in insertion order, which is the
     * order build emits them and the order find depends on.
     */
    @JvmField
    val jsonArray = JSONArray()

    fun set(path: String, key: String, anyObj: Any): JsonPatch {
        jsonArray.put(
                JSONObject().apply {
                    put("path", path)
                    put("key", key)
                    put("action", "set")
                    put("value", anyObj)
                }
        )
        return this
    }

    fun arrayAdd(path: String, key: String, anyObj: Any): JsonPatch {
        jsonArray.put(
                JSONObject().apply {
                    put("path", path)
                    put("key", key)
                    put("action", "array-add")
                    put("value", anyObj)
                }
        )
        return this
    }

    /**
     * Adds where-field and where-value to the most recently added operation, so it must follow
     * set, arrayAdd, merge or remove. On an empty patch the index is -1 and getJSONObject throws.
     */
    fun find(whereKey: String, value: Any): JsonPatch {
        jsonArray.getJSONObject(
                jsonArray.length() - 1
        ).apply {
            put("where-field", whereKey)
            put("where-value", value)
        }
        return this
    }

    fun merge(path: String, key: String, value: JSONObject): JsonPatch {
        jsonArray.put(
                JSONObject().apply {
                    put("path", path)
                    put("key", key)
                    put("action", "object-merge")
                    put("value", value)
                }
        )
        return this
    }

    fun remove(path: String, key: String): JsonPatch {
        jsonArray.put(
                JSONObject().apply {
                    put("action", "remove")
                    put("path", path)
                    put("key", key)
                }
        )
        return this
    }

    /**
     * The output is a JSON array string, for example [{"path":"a","key":"b","action":"remove"}]
     * after a single remove("a", "b").
     */
    fun build(): String = jsonArray.toString()
}
