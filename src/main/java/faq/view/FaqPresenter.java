/*
 * Presenter for the FAQ screen that hands out its view's context as the FAQ activity. The cast
 * requires that context to be a FaqActivity.
 */
package faq.view;

import app.api.account.PasswordPlaceholder;
import app.base.mvp.ContextHolder;
import com.transsion.xuanniao.lib.account.faq.FaqActivity;

public class FaqPresenter extends ContextHolder<FaqView> {
    public PasswordPlaceholder passwordPlaceholder = new PasswordPlaceholder();
    public FaqActivity getActivity() {
        return (FaqActivity) contextProvider.getContext();
    }
}
