/*
 * A keyed preference property holding Boolean values, defaulting to false.
 */
package unnamed

class BooleanPrefProperty : TypedPrefProperty<Boolean>(false)
