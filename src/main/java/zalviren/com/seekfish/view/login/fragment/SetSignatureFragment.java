/*
 * Last registration page. The finish button validates the signature and builds a UserBean from the
 * signature plus the avatar, nickname, gender and birthday that earlier pages left in the host
 * activity's userInfoEvent. It sends the bean through LoginController.setRegisterUserInfo. On
 * success it merges the values into the locally saved current user, saves that user, starts
 * MainActivity and finishes the host. The click handler relies on initData having stored the host
 * activity reference.
 */
package zalviren.com.seekfish.view.login.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import zalviren.com.seekfish.R;
import zalviren.com.seekfish.base.BaseFragment;
import zalviren.com.seekfish.bean.UserBean;
import zalviren.com.seekfish.event.RegisterUserInfoEvent;
import zalviren.com.seekfish.helper.UserHelper;
import zalviren.com.seekfish.net.NetWorkManager;
import zalviren.com.seekfish.util.ToastUtil;
import zalviren.com.seekfish.util.ValidateUtils;
import zalviren.com.seekfish.view.MainActivity;
import zalviren.com.seekfish.view.login.RegisterUserInfoActivity;
import zalviren.com.seekfish.view.login.controller.LoginController;

public class SetSignatureFragment extends BaseFragment
{

    private EditText signtrue_tv;
    /**
     * Set in initData. The finish handler dereferences it, so it needs that call to have run while
     * the fragment was attached.
     */
    private RegisterUserInfoActivity registerUserInfoActivity;
    private RegisterUserInfoEvent userInfoEvent;
    private UserBean mUserBean;
    private boolean isRegisterEventbus;

    @Override
    protected int getLayoutResId()
    {
        return R.layout.fragment_set_signture;
    }

    @Override
    protected void findView()
    {
        signtrue_tv = $(R.id.signtrue_tv);
        $(R.id.finish_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final String signtrue = signtrue_tv.getText().toString().trim();
                if (!ValidateUtils.isValidate(signtrue))
                {
                    ToastUtil.showCenterToast("签名不能为空，请输入");
                    return;
                }
                // This local shadows the field of the same name; the values are read from the host
                // activity's instance.
                RegisterUserInfoEvent userInfoEvent = registerUserInfoActivity.userInfoEvent;
                mUserBean = new UserBean();
                mUserBean.setAvatar(userInfoEvent.getUserAvatar());
                mUserBean.setNickname(userInfoEvent.getNickName());
                mUserBean.setSex(userInfoEvent.getGender());
                // The birthday is turned into its string form by appending an empty string.
                mUserBean.setBirthday(userInfoEvent.getBirthday() + "");
                mUserBean.setSignature(signtrue);
                // The assembled bean is logged at error level under the "register" tag.
                Log.e("register", mUserBean.toString());
                LoginController.INSTANCE.setRegisterUserInfo(getActivityContext(), mUserBean, new NetWorkManager.OnRequestCallBack()
                {
                    @Override
                    public void onOk(String response)
                    {
                        ToastUtil.showCenterToast("资料设置成功，欢迎使用寻鱼");
                        // Avatar, nickname and signature only overwrite the stored user when
                        // valid, so an unset avatar keeps the saved one. Sex is always copied.
                        UserBean currentUser = UserHelper.getCurrentUserFromSP();
                        if (ValidateUtils.isValidate(mUserBean.getAvatar()))
                        {
                            currentUser.setAvatar(mUserBean.getAvatar());
                        }
                        currentUser.setSex(mUserBean.getSex());
                        if (ValidateUtils.isValidate(mUserBean.getNickname()))
                        {
                            currentUser.setNickname(mUserBean.getNickname());
                        }
                        if (ValidateUtils.isValidate(signtrue))
                        {
                            currentUser.setSignature(signtrue);
                        }
                        UserHelper.saveCurrentUserToSP(currentUser);
                        // MainActivity is started and the host is finished, so Back does not
                        // return to the registration pages.
                        Intent intent = new Intent(getActivityContext(), MainActivity.class);
                        getActivityContext().startActivity(intent);
                        getActivityContext().finish();
                    }

                    @Override
                    public void onError(int code, String message)
                    {

                    }
                });
            }
        });
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void initData()
    {
        // If the fragment is not attached, the reference stays null.
        if (getActivity() != null)
        {
            registerUserInfoActivity = (RegisterUserInfoActivity) getActivity();
        }
    }
}
