// Stand-in for the Facebook SDK's LoginManager (a sign-in service, not rebuilt here).
// There is no Facebook session on this machine, so signing out has nothing to end.
package com.facebook.login;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Empty here; the SDK's logOut clears the current token and profile.
     */
    public void logOut() {
    }
}
