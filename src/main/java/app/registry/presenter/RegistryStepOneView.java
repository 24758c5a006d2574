/*
 * View contract that gives the typed account and a hook for the next step.
 */
package app.registry.presenter;

import app.base.mvp.ContextProvider;

public interface RegistryStepOneView extends ContextProvider {
    String getAccount();

    void proceed();
}
