package app.login;

import app.base.mvp.ContextProvider;

/**
 * 登录现实
 */
public interface LoginView extends ContextProvider {

    /**
     * 获取手机号
     *
     * @return 手机号
     */
    String getPhone();

    /**
     * 获取密码
     *
     * @return 密码
     */
    String getPassword();

    /**
     * 获取邮箱
     *
     * @return 邮箱
     */
    String getEmail();

    /**
     * 获取用户名
     *
     * @return 用户名
     */
    String getUsername();

    /**
     * 获取验证码
     *
     * @return 验证码
     */
    String getCaptchaCode();

    /**
     * Called only after the account is fetched and login is marked done.
     */
    void navigateHome();

    void showCaptchaSent();

    /**
     * Shown instead of navigating home when the account has no phone.
     */
    void showBindPhone();
}
