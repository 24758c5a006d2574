/*
 * Generic holder exposing one public ContextProvider reference to code that needs a Context.
 */
package app.base.mvp;

public class ContextHolder<V extends ContextProvider> {
    public V contextProvider;
}
