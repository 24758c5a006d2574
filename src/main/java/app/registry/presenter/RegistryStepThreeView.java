/*
 * View contract that gives the chosen password and a hook to end registration.
 */
package app.registry.presenter;

import app.base.mvp.ContextProvider;

public interface RegistryStepThreeView extends ContextProvider {
    String getPassword();
    void finishRegistry();
}
