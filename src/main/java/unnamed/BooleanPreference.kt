package unnamed

/**
 * A boolean preference under the property's name, false when missing.
 * @see [PrefProperty]
 */
object BooleanPreference : PrefProperty<Boolean>(false)
