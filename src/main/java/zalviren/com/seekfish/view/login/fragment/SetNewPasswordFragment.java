/*
 * Final step of password recovery. newInstance packs the phone and verification code into the
 * fragment arguments, and findView unpacks them into fields. The next button sends them, with the
 * typed password, through LoginController.findPassword. On success it shows a toast, posts
 * FindPasswordEvent(0) and pops this fragment. The back link asks for confirmation and then pops
 * the fragment without sending a request.
 */
package zalviren.com.seekfish.view.login.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import de.greenrobot.event.EventBus;

import zalviren.com.seekfish.R;
import zalviren.com.seekfish.base.BaseFragment;
import zalviren.com.seekfish.event.FindPasswordEvent;
import zalviren.com.seekfish.net.NetWorkManager;
import zalviren.com.seekfish.util.ToastUtil;
import zalviren.com.seekfish.util.ValidateUtils;
import zalviren.com.seekfish.utils.DialogUtil;
import zalviren.com.seekfish.view.login.controller.LoginController;

public class SetNewPasswordFragment extends BaseFragment
{
    public static final String PHONE = "phone";
    public static final String CODE = "code";
    private String phone;
    private String code;
    private EditText input_password_et;


    /**
     * Arguments go through a Bundle rather than constructor parameters, so the framework can
     * restore them when it recreates the fragment.
     */
    public static BaseFragment newInstance(String phone, String code)
    {
        SetNewPasswordFragment setNewPasswordFragment = new SetNewPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PHONE, phone);
        bundle.putString(CODE, code);
        setNewPasswordFragment.setArguments(bundle);
        return setNewPasswordFragment;
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.frgment_set_new_password;
    }

    @Override
    protected void findView()
    {
        // Without arguments, phone and code stay null, and requestFindPassword then never sends
        // anything.
        if (getArguments() != null)
        {
            phone = getArguments().getString(PHONE);
            code = getArguments().getString(CODE);
        }
        input_password_et = $(R.id.input_password_et);
        $(R.id.next_btn).setOnClickListener(this);
        $(R.id.back_login_tv).setOnClickListener(this);
    }

    @Override
    protected void initData()
    {

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back_login_tv:
                // Confirming pops the top fragment; cancelling leaves the page unchanged.
                DialogUtil.ShowCustomDialog(getActivityContext(), "提示", "确定取消重置密码？", new DialogUtil.DialogImpl()
                {
                    @Override
                    public void onOk()
                    {
                        finishTopFragment();
                    }

                    @Override
                    public void onCancle()
                    {

                    }
                });
                break;
            case R.id.next_btn:
                requestFindPassword();
                break;
        }
    }

    private void requestFindPassword()
    {
        String password = input_password_et.getText().toString();
        // All three values must pass isValidate. If any fails, the method returns without a
        // request or any message to the user.
        if (ValidateUtils.isValidate(password) && ValidateUtils.isValidate(phone) && ValidateUtils.isValidate(code))
        {
            LoginController.INSTANCE.findPassword(getActivityContext(), phone, password, code, new NetWorkManager.OnRequestCallBack()
            {
                @Override
                public void onOk(String response)
                {
                    ToastUtil.showCenterToast("密码找回成功，重新登录");
                    // The event is posted before the fragment is popped, so listeners hear of the
                    // reset while this page is still on top.
                    EventBus.getDefault().post(new FindPasswordEvent(0));
                    finishTopFragment();
                }

                @Override
                public void onError(int code, String message)
                {

                }
            });
        }
    }
}
