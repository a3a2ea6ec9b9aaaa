/*
 * Single type extending both AuthRequestHandler and AuthRequester without adding members.
 */
package unnamed;

public interface CombinedAuthListener extends AuthRequestHandler, AuthRequester {
}
