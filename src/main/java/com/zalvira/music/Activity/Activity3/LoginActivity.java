/*
 * Reads the two fields and hands them to the user manager's login call. On success it posts a
 * signed-in event over EventBus and closes the screen. On failure it shows the error's message as
 * a toast and leaves the screen open for another try.
 */
package com.zalvira.music.Activity.Activity3;

import android.os.Bundle;
import android.widget.EditText;

import com.smartinterview.my.R;
import com.zalvira.music.Activity.BaseActivity;
import com.zalvira.music.online.sony.SonyTrackLoader;
import com.zalvira.music.smartplayer.user.Callback;
import com.zalvira.music.smartplayer.user.HibyUser;
import com.zalvira.music.smartplayer.user.UserManager;
import com.zalvira.music.tools.ToastTool;

import org.greenrobot.eventbus.EventBus;

/** Sign-in with e-mail and password against the account service; on success the screen closes. */
public class LoginActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setStatusBarHeight($(R.id.login_status_bar));
        EditText emailText = $(R.id.login_email);
        EditText passwordText = $(R.id.login_password);
        $(R.id.login_back).setOnClickListener(v -> finish());
        // The e-mail is trimmed, but the password is sent exactly as typed, so leading or trailing
        // spaces stay part of it.
        $(R.id.login_button).setOnClickListener(v -> UserManager.getInstance()
                .login(emailText.getText().toString().trim(), passwordText.getText().toString()).call(new Callback<HibyUser>() {
                    @Override
                    public void onSuccess(HibyUser user) {
                        // Posted before finish, for the track loader's subscribers; its arguments
                        // are the source key "sony" and the new signed-in state, true.
                        EventBus.getDefault().post(new SonyTrackLoader.LoginStateEvent("sony", true));
                        finish();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        ToastTool.showToast(LoginActivity.this, throwable.getMessage());
                    }
                }));
    }
}
