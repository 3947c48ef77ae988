/*
 * Error filter that never claims a non-ok response, so each is reported normally.
 */
package account

import org.json.JSONObject as JsonObject

internal object DefaultErrorFilter : Function1<JsonObject, Boolean> {
    override fun invoke(json: JsonObject): Boolean = false
}
