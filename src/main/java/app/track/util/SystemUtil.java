package app.track.util;

/**
 * The name the app's request body (http/game/Params.kt) uses for {@link SystemUtil2}'s device and version helpers.
 */
public class SystemUtil extends SystemUtil2 {
}
