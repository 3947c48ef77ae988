/*
 * Marks every request it is applied to with is_debug set to false.
 */
package account

import org.json.JSONObject as JsonObject

object DebugFlagBuilder : Function1<JsonObject, Unit> {
    override fun invoke(params: JsonObject) {
        params.put("is_debug", false)
    }
}
