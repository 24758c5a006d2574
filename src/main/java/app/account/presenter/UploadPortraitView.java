/*
 * Provides the picked avatar file and learns when saving ends.
 */
package app.account.presenter;

import app.base.mvp.ContextProvider;

import java.io.File;

public interface UploadPortraitView extends ContextProvider {

    File getAvatarFile();

    void onAvatarSaved();
}
