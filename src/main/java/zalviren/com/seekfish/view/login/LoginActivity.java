/*
 * Handles sign-in. If a user is already stored as logged in, onCreate copies the saved token into
 * NetWorkManager, forwards any incoming extras to MainActivity and closes itself. Otherwise it
 * inflates the form and wires its clicks. Phone login checks the number, shows the progress
 * spinner and passes mobile and password to LoginController, reacting here only to failure. The
 * social icons start ShareSdk logins for QQ, Weibo and WeChat, while password recovery and
 * registration open as fragments layered over the whole content area through addFragment.
 */
package zalviren.com.seekfish.view.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import zalviren.com.seekfish.R;
import zalviren.com.seekfish.base.BaseActivity;
import zalviren.com.seekfish.base.BaseFragment;
import zalviren.com.seekfish.bean.UserBean;
import zalviren.com.seekfish.helper.ShareSdkLoginApi;
import zalviren.com.seekfish.helper.UserHelper;
import zalviren.com.seekfish.net.NetWorkManager;
import zalviren.com.seekfish.util.RegularUtil;
import zalviren.com.seekfish.util.ToastUtil;
import zalviren.com.seekfish.utils.OneKeyShareUtil;
import zalviren.com.seekfish.view.MainActivity;
import zalviren.com.seekfish.view.login.controller.LoginController;
import zalviren.com.seekfish.view.login.fragment.FindPasswordFragment;
import zalviren.com.seekfish.view.login.fragment.RegisterFragment;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "foo@example.com:hello", "bar@example.com:world"
    };
    private AutoCompleteTextView mPhone;
    private EditText mPasswordView;
    private View mProgressView;
    private View mLoginFormView;
    private TextView erroe_tv;
    private Button mEmailSignInButton;
    private TextView find_password;
    private TextView register_account;
    private TextView read_user_agreement_tv;
    private ImageView qq_login_iv;
    private ImageView sina_login_iv;
    private ImageView wechat_login_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UserHelper.isLogin()) {
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            // The token is set before MainActivity starts so that requests made from there already
            // carry it.
            NetWorkManager.token = UserHelper.getCurrentUserFromSP().getToken();
            // Extras are copied only when present, so whatever data launched this activity reaches
            // MainActivity unchanged.
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            startActivity(intent);
            finish();
        } else {
            // Only the logged-out path inflates a layout; findview and initListener depend on
            // these views, so they must follow setContentView.
            setContentView(R.layout.activity_login);
            findview();
            initListener();
        }
    }

    private void findview() {
        mPhone = (AutoCompleteTextView) findViewById(R.id.phone);
        mPasswordView = (EditText) findViewById(R.id.password);
        mLoginFormView = findViewById(R.id.phone_login_form);
        mProgressView = findViewById(R.id.login_progress);
        erroe_tv = (TextView) findViewById(R.id.error_tv);
        mEmailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        find_password = (TextView) findViewById(R.id.find_password);
        register_account = (TextView) findViewById(R.id.register_account);
        read_user_agreement_tv = (TextView) findViewById(R.id.read_user_agreement_tv);
        qq_login_iv = (ImageView) findViewById(R.id.qq_login_iv);
        sina_login_iv = (ImageView) findViewById(R.id.sina_login_iv);
        wechat_login_iv = (ImageView) findViewById(R.id.wechat_login_iv);
        find_password.setOnClickListener(this);
        register_account.setOnClickListener(this);
        read_user_agreement_tv.setOnClickListener(this);
        mEmailSignInButton.setOnClickListener(this);
        qq_login_iv.setOnClickListener(this);
        sina_login_iv.setOnClickListener(this);
        wechat_login_iv.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // JPush is told about resume and pause in matching lifecycle callbacks.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    private void initListener() {
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Any editor action hides a stale error. Only the login action id or IME_NULL (for
                // example, Enter on a hardware keyboard) submits, and returning true consumes the
                // event.
                erroe_tv.setVisibility(View.INVISIBLE);
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
    }

    private void attemptLogin() {
        erroe_tv.setVisibility(View.INVISIBLE);
        // Only the phone number is validated. The password is sent exactly as typed, including
        // when it is empty.
        String phone = mPhone.getText().toString();
        String password = mPasswordView.getText().toString();
        boolean cancel = false;
        View focusView = null;
        // An empty number shows the required-field message; a non-empty one rejected by
        // RegularUtil.isMobileNumber shows the invalid-format string. Either way, focus moves to
        // the phone field.
        if (TextUtils.isEmpty(phone)) {
            cancel = true;
            erroe_tv.setVisibility(View.VISIBLE);
            erroe_tv.setText(getString(R.string.error_field_required));
            focusView = mPhone;
            focusView.requestFocus();
        } else if (!isPhoneValid(phone)) {
            cancel = true;
            erroe_tv.setVisibility(View.VISIBLE);
            erroe_tv.setText(getString(R.string.error_invalid_email));
            focusView = mPhone;
            focusView.requestFocus();
        }
        if (!cancel) {
            // The spinner is shown before the request, so every outcome must call
            // showProgress(false) to bring the form back; the failure callback does so.
            showProgress(true);
            Map<String, String> args = new HashMap<>();
            args.put("mobile", phone);
            args.put("password", password);
            LoginController.INSTANCE.login(this, 1, args, new LoginController.LoginListener() {
                @Override
                public void onLoginOk(UserBean userBean) {
                }

                @Override
                public void onLoginFail(int code, String desc) {
                    // On failure the form returns, and the error appears both inline and as a
                    // centered toast that includes the server's description.
                    showProgress(false);
                    erroe_tv.setVisibility(View.VISIBLE);
                    erroe_tv.setText("登录失败");
                    ToastUtil.showCenterToast("登录失败：" + desc);
                }
            });
        }
    }

    private boolean isPhoneValid(String phone) {
        return RegularUtil.isMobileNumber(phone);
    }

    private boolean isPasswordValid(String password) {
        return password.length() > 4;
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Both views are cross-faded over the platform's short animation time. Their
            // visibility is set immediately and again when each fade ends, so the final state
            // holds after the animation.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mLoginFormView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
            mLoginFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginFormView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
                }
            });

            mProgressView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mProgressView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            mLoginFormView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each clickable view registered in findview is handled here; ids without a case fall
        // through to default and do nothing.
        switch (v.getId()) {
            case R.id.email_sign_in_button:
                attemptLogin();
                break;
            case R.id.find_password:
                addFragment(new FindPasswordFragment(), true);
                break;
            case R.id.register_account:
                addFragment(new RegisterFragment(), true);
                break;
            case R.id.qq_login_iv:
                // Each social login builds a fresh ShareSdkLoginApi, sets the platform by its SDK
                // name, then starts login with this activity as context.
                ShareSdkLoginApi qq = new ShareSdkLoginApi();
                qq.setPlatform(QQ.NAME);
                qq.login(this);
                break;
            case R.id.sina_login_iv://微博登录
                ShareSdkLoginApi sinweibo = new ShareSdkLoginApi();
                sinweibo.setPlatform(SinaWeibo.NAME);
                sinweibo.login(this);
                break;
            case R.id.wechat_login_iv:
                ShareSdkLoginApi wechat = new ShareSdkLoginApi();
                wechat.setPlatform(Wechat.NAME);
                wechat.login(this);
                break;
            case R.id.read_user_agreement_tv:
                // The user-agreement link opens OneKeyShareUtil.showShare.
                OneKeyShareUtil.showShare(this);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    /**
     * The two-argument form adds without reload and with the slide animation; the three-argument
     * form lets the caller choose the animation.
     */
    public void addFragment(BaseFragment baseFragment, boolean isAddToBackStack) {
        addFragment(baseFragment, isAddToBackStack, false, true);
    }

    public void addFragment(BaseFragment baseFragment, boolean isAddToBackStack, boolean isShowAnim) {
        addFragment(baseFragment, isAddToBackStack, false, isShowAnim);
    }

    public void addFragment(BaseFragment baseFragment, boolean isAddToBackStack, boolean isBackReload, boolean isShowAnim) {
        // A fragment that is already added is skipped, because adding the same instance twice
        // makes FragmentManager throw IllegalStateException.
        if (!baseFragment.isAdded() && this != null) {
            // The simple class name is used as both the fragment tag and the back-stack name, so
            // two instances of one class share a tag.
            String nameTag = baseFragment.getClass().getSimpleName();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (isShowAnim)
                transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_in, R.anim.slide_right_out);
            if (isBackReload)
                transaction.remove(baseFragment);
            // The fragment goes into android.R.id.content, so it covers the whole activity layout
            // instead of sitting in a dedicated container.
            transaction.add(android.R.id.content, baseFragment, nameTag);
            if (isAddToBackStack)
                transaction.addToBackStack(nameTag);
            // commitAllowingStateLoss does not throw when called after onSaveInstanceState, but
            // the transaction may be lost if the activity is later restored.
            transaction.commitAllowingStateLoss();
        }
    }
}
