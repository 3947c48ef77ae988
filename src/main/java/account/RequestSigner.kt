package account

import com.talsato.getinsfollow.server.utils.SignUtils
import org.json.JSONObject

object RequestSigner {
    /**
     * Fills a new JSON object with the builder and signs its text: "<hex signature>.<json>", the
     * signed_body that goes out with sign_version 1.
     */
    fun sign(builder: (JSONObject) -> Unit): String {
        // Each call starts from a new object, so a builder never sees fields from an earlier
        // request.
        val params = JSONObject()
        builder(params)
        return SignUtils.sign(1, params.toString())
    }

    fun signParams(builder: (JSONObject) -> Unit) = sign(builder)
}
