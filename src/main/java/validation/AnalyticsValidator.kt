/*
 * Checks an event id and its params against fixed limits. Names must be 1 to 40 characters, start
 * with a letter, hold only letters, digits and underscores, and avoid the reserved prefixes. An
 * event may carry at most 25 params, and values at most 100 characters. A bad event name or too
 * many params are errors that make Result invalid, while bad param names and long values only add
 * warnings. A fixed table maps some app event ids onto built-in event names.
 */
package validation

import analytics.Tracker
import com.google.firebase.FirebaseApp

/**
 * Checks an event against Firebase Analytics' limits before TrackCallbackImpl logs it, and maps the app's event
 * ids that have a Firebase built-in counterpart.
 */
object AnalyticsValidator {
    /**
     * ParamNormalizer trims keys, values and param counts to these same three limits, so changing
     * one here changes both classes.
     */
    const val MAX_NAME_LENGTH = 40
    const val MAX_VALUE_LENGTH = 100
    const val MAX_PARAMS = 25
    private val NAME = Regex("[A-Za-z][A-Za-z0-9_]*")
    private val RESERVED_PREFIXES = listOf("firebase_", "google_", "ga_")

    /**
     * Several ids share one built-in name, for example five clicks map to select_item, so the name
     * cannot be mapped back to its id. Ids not in the table give null and are not built-in.
     */
    private val BUILT_IN_EVENTS = mapOf(
        "application_start" to "app_open",
        "homeCreate" to "screen_view",
        "categoryCreate" to "screen_view",
        "hotCreate" to "screen_view",
        "historyCreate" to "screen_view",
        "settingCreate" to "screen_view",
        "homeBannerClick" to "select_item",
        "homeCatGameClick" to "select_item",
        "catGameClick" to "select_item",
        "hotItemClick" to "select_item",
        "historyGameClick" to "select_item",
        "detailsSimilarClick" to "select_item",
        "login" to "login",
        "share" to "share"
    )

    class Result(val errors: List<String>, val warnings: List<String>) {
        fun isValid() = errors.isEmpty()
    }

    /** Analytics is on when Firebase has been set up in this process (a default FirebaseApp exists). */
    fun isEnabled(): Boolean = Tracker.appContext != null && FirebaseApp.getApps(Tracker.appContext).isNotEmpty()

    fun validate(eventId: String, params: Map<String, String>): Result {
        val errors = ArrayList<String>()
        val warnings = ArrayList<String>()
        // For example, "homeCreate" passes, "1stOpen" fails the pattern, and "firebase_open"
        // matches the pattern but fails the prefix check.
        nameProblem(eventId)?.let { errors.add("event name '$eventId' $it") }
        if (params.size > MAX_PARAMS) errors.add("${params.size} params, at most $MAX_PARAMS are kept")
        for ((key, value) in params) {
            nameProblem(key)?.let { warnings.add("param name '$key' $it") }
            if (value != null && value.length > MAX_VALUE_LENGTH) warnings.add("param '$key' longer than $MAX_VALUE_LENGTH characters")
        }
        return Result(errors, warnings)
    }

    fun isBuiltInEvent(eventId: String) = BUILT_IN_EVENTS.containsKey(eventId)

    fun getBuiltInEventName(eventId: String): String? = BUILT_IN_EVENTS[eventId]

    /**
     * The checks run in order and only the first problem is reported. A 41-character name
     * containing a dash is reported for its length, not for its characters.
     */
    private fun nameProblem(name: String): String? = when {
        name.isEmpty() || name.length > MAX_NAME_LENGTH -> "must have 1 to $MAX_NAME_LENGTH characters"
        !NAME.matches(name) -> "must start with a letter and hold only letters, digits and underscores"
        RESERVED_PREFIXES.any { name.startsWith(it) } -> "uses a reserved prefix"
        else -> null
    }
}
