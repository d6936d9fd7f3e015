/*
 * Lets the user enter a phone number, request an SMS code for it, and check that code with the
 * server through LoginController. Both calls use the THIRD_PARTY_BOUND_CODE type. Both actions
 * first check the number's format with RegularUtil. The single error_tv shows any failure and is
 * hidden again when a code request passes the check. A successful check closes this fragment.
 */
package zalviren.com.seekfish.view.my.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import zalviren.com.seekfish.R;
import zalviren.com.seekfish.base.BaseFragment;
import zalviren.com.seekfish.net.NetWorkManager;
import zalviren.com.seekfish.util.RegularUtil;
import zalviren.com.seekfish.util.ToastUtil;
import zalviren.com.seekfish.view.login.controller.LoginController;

/**
 * 修改手机号码：输入新号码，获取短信验证码（绑定手机类型 3），验证通过后关闭
 */
public class CheckPhoneNumFragment extends BaseFragment {

    private EditText input_phone_et, input_verify_code_et;
    private TextView error_tv;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_check_phone_num;
    }

    @Override
    protected void findView() {
        input_phone_et = $(R.id.input_phone_et);
        input_verify_code_et = $(R.id.input_verify_code_et);
        error_tv = $(R.id.error_tv);
        $(R.id.back_rlt).setOnClickListener(this);
        $(R.id.get_verify_code_tv).setOnClickListener(this);
        $(R.id.next_btn).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // findView registers this fragment as the listener of the back area, the code button and
        // the next button, so all three clicks arrive here.
        switch (v.getId()) {
            case R.id.back_rlt:
                finishTopFragment();
                break;
            case R.id.get_verify_code_tv:
                sendCode();
                break;
            case R.id.next_btn:
                checkCode();
                break;
        }
    }

    private void sendCode() {
        String phone = input_phone_et.getText().toString().trim();
        if (!RegularUtil.isMobileNumber(phone)) {
            showError("手机号码不正确");
            return;
        }
        // Clears any message left from an earlier attempt before the request goes out; a server
        // error shows it again through onError.
        error_tv.setVisibility(View.INVISIBLE);
        LoginController.INSTANCE.sendcode(getActivityContext(), LoginController.THIRD_PARTY_BOUND_CODE, phone, new NetWorkManager.OnRequestCallBack() {
            @Override
            public void onOk(String response) {
                ToastUtil.showToast("验证码申请发送成功，请注意查收");
            }

            @Override
            public void onError(int code, String error) {
                showError(error);
            }
        });
    }

    private void checkCode() {
        String phone = input_phone_et.getText().toString().trim();
        String code = input_verify_code_et.getText().toString().trim();
        if (!RegularUtil.isMobileNumber(phone)) {
            showError("手机号码不正确");
            return;
        }
        // Only the number's format is checked here; any non-empty code is sent and the server
        // decides.
        if (code.isEmpty()) {
            showError("验证码不能为空");
            return;
        }
        LoginController.INSTANCE.checkcode(getActivityContext(), LoginController.THIRD_PARTY_BOUND_CODE, phone, code, new NetWorkManager.OnRequestCallBack() {
            @Override
            public void onOk(String response) {
                ToastUtil.showCenterToast("手机号码验证成功");
                finishTopFragment();
            }

            @Override
            public void onError(int code, String error) {
                // Every server failure is shown with this fixed text, whatever error the server
                // returned.
                showError("验证码不正确");
            }
        });
    }

    /**
     * Makes the shared error line visible and replaces its text, so only the latest message shows.
     */
    private void showError(String msg) {
        error_tv.setVisibility(View.VISIBLE);
        error_tv.setText(msg);
    }
}
