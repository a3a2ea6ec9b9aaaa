/*
 * Service type giving the current network state as NetworkInfo2.
 */
package unnamed;

public interface NetworkService extends CardInfoBase {
NetworkInfo2 getNetworkInfo();
}
