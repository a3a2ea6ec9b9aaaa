package unnamed

/**
 * Add this annotation to use a [PrefProperty] delegate
 * for a custom shared preference filename and key.
 */
@Target(AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.RUNTIME)
annotation class SpKey(
    /**
     * Name of the shared preferences file.
     */
    val fileName: String,
    /**
     * Key of the shared preference item.
     */
    val key: String
)
