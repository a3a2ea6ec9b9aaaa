/*
 * Receives the prefetched number result for a given one-key type.
 */
package unnamed;

/**
 * 预取手机号结果回调
 *
 */
public interface PhoneNumberCallback {
    void onFetchPhoneNumber(int type, PreNumberResult result);
}
