/*
 * Generic one-method callback that delivers a single result of type T.
 */
package unnamed;

public interface Receiver<T>{
    void receive(T result);
}
