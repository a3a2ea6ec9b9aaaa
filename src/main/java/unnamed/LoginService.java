/*
 * Marker service type adding nothing beyond CardInfoBase.
 */
package unnamed;

public interface LoginService extends CardInfoBase {
}
