/*
 * A keyed preference property holding String values with an empty default.
 */
package unnamed

class StringKeyedPrefProperty : TypedPrefProperty<String>("")
