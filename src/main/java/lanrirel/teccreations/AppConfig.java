package lanrirel.teccreations;

/**
 * HomeActivity's config, kept as JSON in the pref "appcondHomeactivity".
 */
public class AppConfig {
}
