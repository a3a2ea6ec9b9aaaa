package unnamed

/**
 * set default int 0
 * @see [PrefProperty]
 */
object IntegerZero : PrefProperty<Int>(0)
