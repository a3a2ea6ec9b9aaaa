package unnamed

/**
 * set default boolean true
 * @see [PrefProperty]
 */
object BooleanTrue : PrefProperty<Boolean>(true)
