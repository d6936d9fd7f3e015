/*
 * Runs the first step of password recovery: the user enters a phone, requests a code and types it.
 * Each edit that leaves six characters sends the code to the server for checking. next() opens
 * SetNewPasswordFragment with the phone and code only after the phone is valid and a check has
 * passed for that same phone. The countdown on the get-code view stops touching the view once
 * onDestroy sets mDestroy. The fragment is registered on EventBus from findView until onDestroy
 * and closes itself when a FindPasswordEvent with code 0 arrives.
 */
package zalviren.com.seekfish.view.login.fragment;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import zalviren.com.seekfish.R;
import zalviren.com.seekfish.base.BaseFragment;
import zalviren.com.seekfish.event.FindPasswordEvent;
import zalviren.com.seekfish.net.NetWorkManager;
import zalviren.com.seekfish.util.RegularUtil;
import zalviren.com.seekfish.util.ToastUtil;
import zalviren.com.seekfish.utils.DialogUtil;
import zalviren.com.seekfish.view.login.controller.LoginController;

/**
 * 找回密码界面
 */
public class FindPasswordFragment extends BaseFragment{

    private EditText input_phone_et,input_verify_code_et;
    private TextView verify_code_tv,error_tv;
    private Button next_btn;
    /**
     * Phone read by the latest sendCode tap, stored even when validation then rejects it.
     */
    private String mPhone;

    private TextView check_code_status;

    /**
     * Set in onDestroy and read by the countdown callbacks, which keep running on their own
     * schedule after the view is gone.
     */
    private boolean mDestroy = false;
    /**
     * getCode is set once a code is sent. checkCode holds the result of the latest server check of
     * the typed code, for the phone kept in checkPhone, and it gates next(). Any edit of the code
     * clears it.
     */
    private boolean getCode,checkCode;
    /**
     * Phone text at the moment of the latest passing check. next() compares it with the current
     * phone, so a check passed for one number followed by a change to the phone field gives the
     * code error.
     */
    private String checkPhone;


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_find_password;
    }

    @Override
    protected void findView() {
        input_phone_et = $(R.id.input_phone_et);
        verify_code_tv = $(R.id.forget_password_get_verify_code_tv);
        input_verify_code_et = $(R.id.input_verify_code_et);
        next_btn = $(R.id.next_btn);
        error_tv = $(R.id.error_tv);
        check_code_status = $(R.id.check_code_status);
        $(R.id.back_login_tv).setOnClickListener(this);
        next_btn.setOnClickListener(this);
        verify_code_tv.setOnClickListener(this);
        input_verify_code_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before every edit, so the previous result is cleared before
                // afterTextChanged may send a new check.
                error_tv.setVisibility(View.INVISIBLE);
                check_code_status.setVisibility(View.INVISIBLE);
                checkCode = false;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit that leaves exactly 6 characters sends a new check. Shorter or longer
                // input leaves checkCode cleared.
                if (input_verify_code_et.getText().length() == 6){
                    // The phone is read here and captured, so onOk records the number that was
                    // actually checked, not whatever the field holds when the reply comes.
                    String phone = input_phone_et.getText().toString().trim();
                    String code = input_verify_code_et.getText().toString().trim();
                    LoginController.INSTANCE.checkcode(getActivityContext(), LoginController.FIND_PASSWORD_CODE, phone, code, new NetWorkManager.OnRequestCallBack() {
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
        // Registration lets onEventMainThread receive FindPasswordEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.next_btn:
                next();
                break;
            case R.id.forget_password_get_verify_code_tv:
                sendCode();
                break;
            case R.id.back_login_tv:
                cancleFindPasswordDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order, and the first failure sets error_tv and stops: empty phone, malformed
     * phone, no passing check for this phone, then empty code.
     */
    private void next() {
        String phone = input_phone_et.getText().toString().trim();
        if (phone.isEmpty()) {
            error_tv.setVisibility(View.VISIBLE);
            error_tv.setText("手机号码不能为空");
        } else if (!RegularUtil.isMobileNumber(phone)) {
            error_tv.setVisibility(View.VISIBLE);
            error_tv.setText("手机号码不正确");
        } else if (!checkCode || !phone.equals(checkPhone)){
            error_tv.setVisibility(View.VISIBLE);
            error_tv.setText("验证码不正确，请重新获取");
        }else if (input_verify_code_et.getText().toString().isEmpty()){
            error_tv.setVisibility(View.VISIBLE);
            error_tv.setText("验证码不能为空");
        } else {
            String code = input_verify_code_et.getText().toString().trim();

            // Passes the checked phone and the trimmed code on to SetNewPasswordFragment.
            addFragment(SetNewPasswordFragment.newInstance(phone,code),true);


        }
    }

    private void sendCode() {
        // Hides any earlier error before validating, so only this attempt's message is shown.
        error_tv.setVisibility(View.INVISIBLE);
        mPhone = input_phone_et.getText().toString().trim();

        if (mPhone.isEmpty()) {
            error_tv.setVisibility(View.VISIBLE);
            error_tv.setText("请先输入手机号码");
            return;
        } else if (!RegularUtil.isMobileNumber(mPhone)) {
            error_tv.setVisibility(View.VISIBLE);
            error_tv.setText("手机号码不正确");
            return;
        }

            // Reached only with a non-empty, valid phone. A failed send shows the server's message.
            LoginController.INSTANCE.sendcode(getActivityContext(), LoginController.FIND_PASSWORD_CODE, mPhone, new NetWorkManager.OnRequestCallBack() {
                @Override
                public void onOk(String response) {
                    ToastUtil.showToast("验证码申请发送成功，请注意查收");
                    // Starts only on a successful send, disabling the get-code view for 30
                    // seconds.
                    countDownReSend(verify_code_tv,30);
                    error_tv.setText("");
                    getCode = true;
                }

                @Override
                public void onError(int code, String str) {
                    error_tv.setVisibility(View.VISIBLE);
                    error_tv.setText(str);
                }
            });

    }
    /**
     * Keeps the view's current text colors in its tag, disables it, and counts down sec seconds in
     * one-second ticks. For example, sec 30 gives a 30,000 ms timer whose ticks show
     * millisUntilFinished / 1000 through resend_second, so 12,600 ms left shows 12.
     */
    private void countDownReSend(final TextView textView, long sec) {
        if (textView != null) {
            textView.setTag(textView.getTextColors());
            textView.setEnabled(false);
            CountDownTimer countDownTimer = new CountDownTimer(sec * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Once the fragment is destroyed, the timer cancels itself on the next tick
                    // instead of writing to the view.
                    if (mDestroy) {
                        cancel();
                    } else {
                        textView.setText(getString(R.string.resend_second, millisUntilFinished / 1000));
                    }
                }

                @Override
                public void onFinish() {
                    if (!mDestroy) {
                        // Re-enables the view so another code can be requested.
                        textView.setText("重新发送");
                        textView.setEnabled(true);
                        textView.setSelected(false);
                    }
                }
            };
            countDownTimer.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDestroy = true;
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers this on the main thread; only code 0 closes the fragment, and other codes
     * are ignored.
     */
    public void onEventMainThread(FindPasswordEvent event){
        if (event.getCode() == 0){
            finishTopFragment();
        }
    }

    private void cancleFindPasswordDialog(){
        // Asks for confirmation first; only onOk closes the fragment, and cancelling leaves the
        // form as it is.
        DialogUtil.showDefaultDialog(getActivityContext(), "提示", "确定取消找回密码？", new DialogUtil.DialogImpl() {
            @Override
            public void onOk() {
                finishTopFragment();
            }

            @Override
            public void onCancle() {

            }
        });
    }


}
