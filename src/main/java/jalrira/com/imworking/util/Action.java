/*
 * Generic one-argument callback whose call method receives a value of type T and returns nothing.
 */
package jalrira.com.imworking.util;

public interface Action<T> {
    void call(T t);
}
