/*
 * Stand-in for the hot-patch library (Tencent Tinker, not served) under the name the app calls.
 * Patching is off in this build (tinkerFlags 0): no patch is ever loaded or applied.
 */
package unnamed;

/** The library's default patch-upgrade step (UpgradePatch), handed over at install. */
public class DefaultUpgradeLink {
}
