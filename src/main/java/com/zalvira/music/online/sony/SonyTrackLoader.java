package com.zalvira.music.online.sony;

import android.app.Activity;
import android.content.Intent;

import com.smartinterview.my.R;
import com.zalvira.music.Activity.Activity3.LoginActivity;
import com.zalvira.music.smartplayer.user.Callback;
import com.zalvira.music.smartplayer.user.HibyUser;
import com.zalvira.music.smartplayer.user.UserManager;
import com.zalvira.music.tools.ToastTool;

/**
 * The checks before a Sony track plays or a Sony account page opens: the user must be signed in
 * (else the login screen opens) and, to stream, be a member with days left.
 */
public class SonyTrackLoader {
    private static SonyTrackLoader instance;

    public interface LoginCallback {
        void isLogin();

        void onError(Throwable throwable);
    }

    /** Posted when the sign-in state of an online source changes. */
    public static class LoginStateEvent {
        private final String source;
        private final boolean loggedIn;

        public LoginStateEvent(String source, boolean loggedIn) {
            this.source = source;
            this.loggedIn = loggedIn;
        }

        public String getSource() {
            return source;
        }

        public boolean isLoggedIn() {
            return loggedIn;
        }
    }

    public static synchronized SonyTrackLoader getInstance() {
        if (instance == null) {
            instance = new SonyTrackLoader();
        }
        return instance;
    }

    /** Answers true when the signed-in user may stream the track: a member with days left. */
    public void checkTrackPlayable(Activity activity, String trackId, Callback<Boolean> callback) {
        HibyUser user = UserManager.getInstance().currentActiveUser();
        if (user == null) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
            callback.onSuccess(false);
            return;
        }
        user.updateSonyVipData(new Callback<SonyUserVipData>() {
            @Override
            public void onSuccess(SonyUserVipData result) {
                boolean member = result != null && result.getRemainingDays() > 0;
                if (!member) {
                    ToastTool.showToast(activity, R.string.sony_not_open);
                }
                callback.onSuccess(member);
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onError(throwable);
            }
        });
    }

    /** Calls back isLogin when a user is signed in; else opens the login screen. */
    public void checkLogin(Activity activity, LoginCallback callback) {
        if (UserManager.getInstance().currentActiveUser() != null) {
            callback.isLogin();
        } else {
            activity.startActivity(new Intent(activity, LoginActivity.class));
            callback.onError(new IllegalStateException("not logged in"));
        }
    }

    /** After an expired session: the user signs in again on the login screen. */
    public void reLogin(Activity activity, LoginCallback callback) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
        callback.onError(new IllegalStateException("session expired"));
    }

    /** True while the signed-in user's coupons are not cached yet, so callers ask for them. */
    public boolean needsRefresh() {
        return UserManager.getInstance().getCouponBeanList() == null;
    }
}
