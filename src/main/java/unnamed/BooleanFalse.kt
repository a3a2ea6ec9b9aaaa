package unnamed

/**
 * set default boolean False
 * @see [PrefProperty]
 */
object BooleanFalse : PrefProperty<Boolean>(false)
