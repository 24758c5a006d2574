/*
 * View contract that gives the contact and hooks for the captcha step and the next step.
 */
package app.registry.presenter;

import app.base.mvp.ContextProvider;

public interface RegistryStepTwoView extends ContextProvider {
    String getContact();
    void finishCaptchaStep();
    void goToNextStep();
}
