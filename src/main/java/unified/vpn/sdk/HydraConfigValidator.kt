package unified.vpn.sdk

import android.text.TextUtils
import org.json.JSONObject

/**
 * Accepts a config only when it can start a session: it carries credentials and at least one route.
 */
class HydraConfigValidator {
    fun isValid(patchHelper: JsonPatchHelper): Boolean {
        val auth = patchHelper.getPath("modules\\tranceport\\auth_string") as? String
        val routes = patchHelper.getPath("sd\\routes") as? JSONObject
        // TextUtils.isEmpty is true for null, so a missing or non-string auth_string fails, and so
        // does an empty routes object.
        return !TextUtils.isEmpty(auth) && routes != null && routes.length() > 0
    }
}
