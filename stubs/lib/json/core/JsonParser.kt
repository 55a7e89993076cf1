// Stand-in for lib.json.core.JsonParser: hands on to Gson.
package lib.json.core

import com.google.gson.Gson

class JsonParser {
    /** Null for a null json. */
    fun <T> fromJson(json: String?, type: Class<T>): T? = Gson().fromJson(json, type)
}
