package unnamed

/**
 * Custom {@link SharedPreferences} properties.
 */
object StringPrefProperty : PrefProperty<String>("")
