/*
 * When the keyboard's search action fires, hides the soft keyboard and consumes the event. Every
 * other action returns false, so the TextView's default handling runs; the activity given to the
 * constructor is not stored.
 */
package app.login.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.transsion.xuanniao.lib.login.view.CountrySelectActivity;

public class SearchEditorListener implements TextView.OnEditorActionListener {

  public SearchEditorListener(CountrySelectActivity activity) {
  }

  @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
      InputMethodManager imm =
          (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      // getSystemService may return null, in which case hiding is skipped instead of throwing.
      if (imm != null) {
        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
      }
      return true;
    }
    return false;
  }
}
