/*
 * View contract for the FAQ screen; it adds nothing to the context provider.
 */
package faq.view;

import app.base.mvp.ContextProvider;

public interface FaqView extends ContextProvider {
}
