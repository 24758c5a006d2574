/*
 * Adds no members to ContextProvider; AccountState uses it as its provider type.
 */
package app.verify.account;

import app.base.mvp.ContextProvider;

public interface AccountContract extends ContextProvider {
}
