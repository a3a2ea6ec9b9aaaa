package unnamed

/**
 * set default long 0
 * @see [PrefProperty]
 */
object LongZero : PrefProperty<Long>(0)
