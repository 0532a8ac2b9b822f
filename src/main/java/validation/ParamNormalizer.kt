package validation

/**
 * Brings the app's event params into the form Firebase Analytics accepts and names its built-in events' params
 * the standard way ("id"/"n" of a game become item_id/item_name).
 */
object ParamNormalizer {
    private val STANDARD_KEYS = mapOf("id" to "item_id", "n" to "item_name", "from" to "item_list_name")

    /** "gameId" -> "game_id", "cat-group" -> "cat_group", "1st" -> "p_1st"; at most 40 characters. */
    fun normalizeKey(key: String): String {
        var name = key.replace(Regex("([a-z0-9])([A-Z])"), "$1_$2").lowercase().replace(Regex("[^a-z0-9_]"), "_")
        if (name.isEmpty() || !name[0].isLetter()) name = "p_$name"
        return name.take(AnalyticsValidator.MAX_NAME_LENGTH)
    }

    fun normalizeParams(eventId: String, params: Map<String, String>): Map<String, String> {
        val result = LinkedHashMap<String, String>()
        if (AnalyticsValidator.getBuiltInEventName(eventId) == "screen_view") result["screen_name"] = eventId
        for ((key, value) in params) {
            val name = if (AnalyticsValidator.getBuiltInEventName(eventId) == "select_item") STANDARD_KEYS[key] ?: key else key
            if (result.size < AnalyticsValidator.MAX_PARAMS) result[name] = (value ?: "").take(AnalyticsValidator.MAX_VALUE_LENGTH)
        }
        return result
    }
}
