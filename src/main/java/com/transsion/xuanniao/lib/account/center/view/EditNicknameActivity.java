/*
 * Lets the user edit a nickname: the current value arrives in the "nickname" intent extra, Save
 * checks the field and asks EditNicknamePresenter to send the update, and onNicknameSaved returns
 * the entered text as a RESULT_OK extra and closes the screen. The presenter is linked to this
 * activity in onCreate and unlinked in onDestroy.
 */
package com.transsion.xuanniao.lib.account.center.view;

import app.account.presenter.EditNicknamePresenter;
import app.account.presenter.EditNicknameView;
import app.ui.dialog.DebouncedClickListener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.comm.widget.InputView;

public class EditNicknameActivity extends BaseActivity implements EditNicknameView {

    public InputView nicknameInput;
    public EditNicknamePresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_edit_nickname);
        presenter = new EditNicknamePresenter();
        // The presenter reaches this activity through contextProvider; onDestroy sets it back to
        // null.
        presenter.contextProvider = this;

        nicknameInput = findViewById(R.id.nickNameInput);
        String nickname = getIntent().getStringExtra("nickname");
        // A missing or empty extra leaves the field as the layout sets it.
        if (null != nickname && nickname.length() > 0) {
            nicknameInput.setText(nickname);
        }
        findViewById(R.id.back).setOnClickListener(new ButtonClickListener());
        findViewById(R.id.save).setOnClickListener(new ButtonClickListener());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.contextProvider = null;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getNickname() {
        return nicknameInput.getText();
    }

    @Override
    public void onNicknameSaved() {
        Intent intent = new Intent();
        // The text goes back untrimmed, under the same key the screen was opened with.
        intent.putExtra("nickname", nicknameInput.getText());
        setResult(RESULT_OK, intent);
        finish();
    }

    public class ButtonClickListener extends DebouncedClickListener{

        public final EditNicknameActivity activity;

        public ButtonClickListener(){
            activity = EditNicknameActivity.this;
        }
        @Override
        public void onDebouncedClick(View view) {
            if (view.getId() == R.id.back) {
                activity.finish();
            } else if (view.getId() == R.id.save) {
                // Whitespace alone, such as "  ", trims to length 0, so it shows a toast and sends
                // no request.
                if (activity.nicknameInput.getText().trim().length() ==0){
                    activity.showToast(activity.getString(R.string.xn_nickName_empty_note));
                }else{
                    activity.presenter.requestNicknameUpdate();
                }

            }
        }
    }
}
