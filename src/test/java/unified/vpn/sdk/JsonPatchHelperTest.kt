/*
 * Checks JsonPatchHelper's path reads and writes, and its operation list, against exact JSON
 * output.
 */
package unified.vpn.sdk

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class JsonPatchHelperTest {
    @Test
    fun readsAndWritesByPath() {
        val helper = JsonPatchHelper("""{"a":{"b":[1],"c":"x"}}""")
        assertEquals("x", helper.getPath("a\\c"))
        assertEquals(1, helper.findArray("a\\b")!!.length())
        // c holds a string, so the walk to d fails and getPath returns null.
        assertNull(helper.getPath("a\\c\\d"))
        assertNull(helper.findArray("a\\c"))
        helper.patch("a\\new\\deep", 2)
        // A null value removes c rather than storing null.
        helper.patch("a\\c", null)
        assertEquals("""{"a":{"b":[1],"new":{"deep":2}}}""", helper.getPatched())
    }

    @Test(expected = JSONException::class)
    fun rejectsTemplateThatDoesNotParse() {
        // The template is an array, not an object, so the constructor throws.
        JsonPatchHelper("[1]")
    }

    @Test
    fun appliesOperationListInOrder() {
        val helper = JsonPatchHelper("""{"o":{"m":{"a":1},"r":1},"l":[{"k":"x","v":1},{"k":"y","v":1}]}""")
        val patches = JsonPatch.create()
            .set("o", "s", "set")
            .arrayAdd("o", "arr", 1).arrayAdd("o", "arr", 2)
            .merge("o", "m", JSONObject().put("b", 2))
            .remove("o", "r")
            .set("l", "v", 5).find("k", "y")
            .set("missing", "k", 1)
        helper.patch(JSONArray(patches.build()))
        assertEquals(
            """{"o":{"m":{"a":1,"b":2},"s":"set","arr":[1,2]},"l":[{"k":"x","v":1},{"k":"y","v":5}]}""",
            helper.getPatched()
        )
    }
}
