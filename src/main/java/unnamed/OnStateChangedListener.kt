/*
 * Callback interface taking two UiManager values, named as the from and to top nodes.
 */
package unnamed

interface OnStateChangedListener {
    fun onChanged(fromTopNode: UiManager, toTopNode: UiManager)
}
