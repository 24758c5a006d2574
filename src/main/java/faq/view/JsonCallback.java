/*
 * Handles the FAQ request result. On success it hides the activity's loading indicator. If the
 * parsed FAQ is not null, it then builds a FaqAdapter over its contents and installs it on the
 * activity's expandable list with the group indicator removed. The response is cast to FAQ, so the
 * class given to the constructor must produce that type. onRetry does nothing.
 */
package faq.view;

import android.app.Activity;
import android.content.Context;
import android.widget.ExpandableListView;

import app.base.net.ResponseCallback;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.model.data.FAQ;

public class JsonCallback extends ResponseCallback {
    public final FaqPresenter presenter;

    public JsonCallback(FaqPresenter presenter, Context context, Class clazz) {
        super(context, clazz);
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(int code, Object response, String message) {
        FAQ result = (FAQ) response;
        // Loading is hidden before the null check, so it is cleared even when there is no FAQ to
        // show.
        presenter.getActivity().hideLoading();
        if (result != null) {
            Activity activity = presenter.getActivity();
            FaqAdapter adapter = new FaqAdapter(activity, result.contents);
            ExpandableListView listView = activity.findViewById(R.id.faqListView);
            listView.setGroupIndicator(null);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onRetry() {

    }
}
