package unnamed

/**
 * 泛型带key的属性
 */
abstract class TypedPrefProperty<T>(defaultValue: T) : PrefKeyedProperty<T>(defaultValue, FileConfigs.prefixNameAdapter)
