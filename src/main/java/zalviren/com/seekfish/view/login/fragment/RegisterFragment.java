/*
 * Runs phone registration: the user enters a phone, asks for a code, types it with a password and
 * an optional invite code, and taps register. sendCode first asks the server whether the phone is
 * free and only then requests a code, starting a 30-second countdown on the get-code view. Each
 * edit that leaves six code characters sends a server check. The result of that check, together
 * with the phone it was made for, gates register(). A successful registration is followed at once
 * by a login with the same phone and password through LoginController.login. A checkbox switches
 * the password field between masked and plain text.
 */
package zalviren.com.seekfish.view.login.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import zalviren.com.seekfish.R;
import zalviren.com.seekfish.base.BaseFragment;
import zalviren.com.seekfish.bean.UserBean;
import zalviren.com.seekfish.net.NetWorkManager;
import zalviren.com.seekfish.util.RegularUtil;
import zalviren.com.seekfish.util.ToastUtil;
import zalviren.com.seekfish.util.ValidateUtils;
import zalviren.com.seekfish.view.login.controller.LoginController;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册页面
 */
public class RegisterFragment extends BaseFragment {

    private EditText input_phone_et, input_verify_code_et, input_password_et,input_recommend_et;
    private TextView verify_code_tv, error_tv;
    private String mPhone;
    private boolean mDestroy = false;
    private Bundle mBundle;
    /**
     * Its checked state decides whether the password is shown as plain text or masked.
     */
    private CheckBox shwo_hidd_pwd_iv;
    /**
     * checkCode must be true before register() sends anything. It is set by the 6-character code
     * check, for the phone kept in checkPhone, and cleared by any edit of the code.
     */
    private boolean getCode,checkCode;
    private String checkPhone;
    private TextView check_code_status;


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_register;
    }

    @Override
    protected void findView() {
        input_phone_et = $(R.id.input_phone_et);
        input_verify_code_et = $(R.id.input_verify_code_et);
        input_password_et = $(R.id.input_password_et);
        verify_code_tv = $(R.id.forget_password_get_verify_code_tv);
        error_tv = $(R.id.forget_password_wrong_tip);
        check_code_status = $(R.id.check_code_status);
        shwo_hidd_pwd_iv = $(R.id.shwo_hidd_pwd_iv);
        input_recommend_et = $(R.id.input_recommend_et);
        // Listeners are attached only after every field above is found, since initListener uses
        // them.
        initListener();
    }

    private void initListener() {
        $(R.id.register_btn).setOnClickListener(this);
        $(R.id.user_protocol_tv).setOnClickListener(this);
        $(R.id.back_login_tv).setOnClickListener(this);
        verify_code_tv.setOnClickListener(this);
        input_verify_code_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before every edit, so a previous result cannot survive a change to the
                // code.
                error_tv.setVisibility(View.INVISIBLE);
                check_code_status.setVisibility(View.INVISIBLE);
                checkCode = false;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit that leaves exactly 6 characters sends a new check. Other lengths leave
                // checkCode cleared.
                if (input_verify_code_et.getText().length() == 6){
                    // The phone is captured at check time; onOk stores that number in checkPhone,
                    // not the field's later contents.
                    String phone = input_phone_et.getText().toString().trim();
                    String code = input_verify_code_et.getText().toString().trim();
                    // Uses REGISTER_MOBILE_CODE, the same type sendCode requests with.
                    LoginController.INSTANCE.checkcode(getActivityContext(), LoginController.REGISTER_MOBILE_CODE, phone, code, new NetWorkManager.OnRequestCallBack() {
                        @Override
                        public void onOk(String response) {
                            check_code_status.setVisibility(View.VISIBLE);
                            check_code_status.setBackgroundColor(Color.parseColor("#9943A047"));
                            check_code_status.setText("正确");
                            checkCode = true;
                            checkPhone = phone;
                        }

                        @Override
                        public void onError(int code, String str) {
                            check_code_status.setVisibility(View.VISIBLE);
                            check_code_status.setBackgroundColor(Color.parseColor("#99FF4141"));
                            check_code_status.setText("错误");
                            checkCode = false;
                        }
                    }) ;
                }
            }
        });
        shwo_hidd_pwd_iv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the text through the visible-password variation; unchecked
                // combines the password variation with the text class to mask it.
                if (isChecked) {
                    input_password_et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    // Puts the cursor at the end of the text; the trimmed length never exceeds the
                    // raw length, so the index stays in range.
                    input_password_et.setSelection(input_password_et.getText().toString().trim().length());
                    shwo_hidd_pwd_iv.setBackgroundResource(R.mipmap.password_show);
                } else {
                    input_password_et.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    shwo_hidd_pwd_iv.setBackgroundResource(R.mipmap.register_setpwd_hidd_icon);
                    input_password_et.setSelection(input_password_et.getText().toString().trim().length());
                }

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Read by the countdown callbacks, which stop updating the get-code view once this is set.
        mDestroy = true;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The get-code view calls sendCode, which checks the phone before a code is sent.
            case R.id.forget_password_get_verify_code_tv:
                sendCode();
                break;
            case R.id.back_login_tv:
                finishTopFragment();
                break;
            case R.id.register_btn:
                register();
                break;
        }

    }

    /**
     * Checks run in order, and the first failure writes its message to error_tv and sends nothing:
     * malformed phone, empty password, then no passing code check for this exact phone.
     */
    private void register() {
        final String phone = input_phone_et.getText().toString().trim();
        final String password = input_password_et.getText().toString().trim();


        if (!RegularUtil.isMobileNumber(phone)) {
            error_tv.setText("手机号码不正确！");
        } else if (TextUtils.isEmpty(password)) {
            error_tv.setText("密码不能为空");
        } else if (!checkCode || !phone.equals(checkPhone)){
            error_tv.setText("验证码不正确，请重新获取");
        } else {
            error_tv.setText("");
            // The invite code is optional and is sent as invitecode only when it passes
            // ValidateUtils.
            String recommend_code = input_recommend_et.getText().toString().trim();

            // A fresh map is built for registration, so the controller's shared mParams plays no
            // part in it.
            Map<String, String> params = new HashMap<>();
            params.put("mobile", phone);
            params.put("password", password);
            if (ValidateUtils.isValidate(recommend_code)){
                params.put("invitecode", recommend_code);
            }
            LoginController.INSTANCE.register_account(getActivityContext(), params, new NetWorkManager.OnRequestCallBack() {
                @Override
                public void onOk(String response) {
                    Log.e("dev_log","注册返回信息：" + response);
                    // Logs in straight away with the same phone and password, which are final
                    // locals so this callback can use them.
                    Map<String, String> paramsLogin = new HashMap<>();
                    paramsLogin.put("mobile", phone);
                    paramsLogin.put("password", password);
                    // loginType is 0. onLoginOk does nothing here; storing the user and calling
                    // UserHelper.login happen inside LoginController.login, and only a failure is
                    // shown.
                    LoginController.INSTANCE.login(getActivityContext(), 0 , paramsLogin, new LoginController.LoginListener() {
                        @Override
                        public void onLoginOk(UserBean userBean) {

                        }

                        @Override
                        public void onLoginFail(int code, String str) {
                            ToastUtil.showCenterToast("登录失败：" + str);
                        }
                    });
                }

                @Override
                public void onError(int code, String str) {
                    // An empty server message shows nothing, leaving error_tv as it was.
                    if (ValidateUtils.isValidate(str)){
                        ToastUtil.showToast(str);
                        error_tv.setText(str);
                    }
                }
            });

        }


    }

    /**
     * Requests a code. It first asks whether the phone is registered, and only its onOk sends the
     * code.
     */
    private void sendCode() {
        mPhone = input_phone_et.getText().toString().trim();

        if (RegularUtil.isMobileNumber(mPhone)) {
            LoginController.INSTANCE.check_account(getActivityContext(), mPhone, new NetWorkManager.OnRequestCallBack() {
                @Override
                public void onOk(String response) {
                    // 注册，该号码未被注册 返回信息
                    Log.e("dev_log", response);
                    error_tv.setText("");
                    // The code is sent only after the registration check succeeds, with the same
                    // type the code check later uses.
                    LoginController.INSTANCE.sendcode(getActivityContext(), LoginController.REGISTER_MOBILE_CODE, mPhone, new NetWorkManager.OnRequestCallBack() {
                        @Override
                        public void onOk(String response) {
                            // The toast, the 30-second countdown and getCode follow only a send
                            // that succeeded.
                            ToastUtil.showToast("验证码申请发送成功，请注意查收");
                            countDownReSend(verify_code_tv, 30);
                            getCode = true;
                        }

                        @Override
                        public void onError(int code, String str) {
                            // A failed send shows the server's message only; no countdown starts
                            // and getCode stays as it was.
                            Log.e("dev_log","发送验证码：" + str);
                            ToastUtil.showToast(str);
                        }
                    });

                }

                @Override
                public void onError(int code, String str) {
                    //注册，该号码已被注册 返回信息
                    if (ValidateUtils.isValidate(str)){
                        ToastUtil.showToast(str);
                        error_tv.setText(str);
                    }

                }
            });

        } else {
            // An invalid phone only shows a toast and sends no request.
            ToastUtil.showToast("手机号码不正确");
        }

    }

    /**
     * Same countdown as the password-recovery screen: the view's text colors go into its tag, the
     * view is disabled, and ticks come once a second for sec seconds. For example, 30 gives a
     * 30,000 ms timer, and 7,900 ms left shows 7 through resend_second.
     */
    private void countDownReSend(final TextView textView, long sec) {
        if (textView != null) {
            textView.setTag(textView.getTextColors());
            textView.setEnabled(false);
            CountDownTimer countDownTimer = new CountDownTimer(sec * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // After destruction the timer cancels itself on the next tick, and onFinish
                    // skips its reset.
                    if (mDestroy) {
                        cancel();
                    } else {
                        textView.setText(getString(R.string.resend_second, millisUntilFinished / 1000));
                    }
                }

                @Override
                public void onFinish() {
                    if (!mDestroy) {
                        // Resets the label and re-enables the view so another code can be
                        // requested.
                        textView.setText("重新发送");
                        textView.setEnabled(true);
                        textView.setSelected(false);
                    }
                }
            };
            countDownTimer.start();
        }
    }

}
