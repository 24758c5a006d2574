/*
 * Contract for any object that can hand out an Android Context.
 */
package app.base.mvp;

import android.content.Context;

public interface  ContextProvider {
    Context getContext();
}
