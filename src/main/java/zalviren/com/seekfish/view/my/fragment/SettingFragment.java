/*
 * Settings screen. findView registers this fragment as the one click listener for all seven rows
 * of the layout, and onClick routes each tap by view id. Most rows push another fragment and the
 * back row closes the top one. The cache and logout rows first ask for confirmation in a dialog
 * before they act.
 */
package zalviren.com.seekfish.view.my.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RelativeLayout;

import zalviren.com.seekfish.R;
import zalviren.com.seekfish.base.BaseFragment;
import zalviren.com.seekfish.util.CacheUtil;
import zalviren.com.seekfish.util.ToastUtil;
import zalviren.com.seekfish.utils.DialogUtil;
import zalviren.com.seekfish.view.login.controller.LoginController;
import zalviren.com.seekfish.view.login.fragment.FindPasswordFragment;

/**
 * @Desc : 设置界面
 */

public class SettingFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Each row field is filled in findView and only used there to register the listener; onClick
     * tells the rows apart by view id, not by these fields.
     */
    private RelativeLayout back_rlt;//返回
    private RelativeLayout info_setting_rlt;//设置信息
    private RelativeLayout phone_setting_rlt;//修改手机号码
    private RelativeLayout password_setting_rlt;//修改密码
    private RelativeLayout cache_setting_rlt;//清除缓存
    private RelativeLayout opinion_setting_rlt;//意见反馈
    private RelativeLayout exit_rlt;//退出

    @Override
    protected int getLayoutResId() {
        return R.layout.setting_page;
    }

    @Override
    protected void findView() {
        back_rlt = $(R.id.back_rlt);
        info_setting_rlt = $(R.id.info_setting_rlt);
        phone_setting_rlt = $(R.id.phone_setting_rlt);
        password_setting_rlt = $(R.id.password_setting_rlt);
        cache_setting_rlt = $(R.id.cache_setting_rlt);
        opinion_setting_rlt = $(R.id.opinion_setting_rlt);
        exit_rlt = $(R.id.exit_rlt);

        // All rows share this one listener, so a new row needs both a lookup above and a matching
        // case in onClick.
        back_rlt.setOnClickListener(this);
        info_setting_rlt.setOnClickListener(this);
        phone_setting_rlt.setOnClickListener(this);
        password_setting_rlt.setOnClickListener(this);
        cache_setting_rlt.setOnClickListener(this);
        opinion_setting_rlt.setOnClickListener(this);
        exit_rlt.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // Ids not listed below fall through without any action.
        switch (v.getId()) {
            case R.id.back_rlt:
                finishTopFragment();
                break;
            case R.id.info_setting_rlt:
                addFragment(new InfoSettingFragment(), true);
                break;
            case R.id.phone_setting_rlt:
                addFragment(new CheckPhoneNumFragment(),true);
                break;
            case R.id.password_setting_rlt:
                addFragment(new FindPasswordFragment(), true);
                break;
            case R.id.cache_setting_rlt:
                try {
                    // The size in the title is read once, when the dialog is built, so it stays
                    // fixed while the dialog is open. The try covers only building and showing the
                    // dialog; the clearing in the positive button runs later, after onClick has
                    // returned, outside this catch.
                    new AlertDialog.Builder(getActivityContext()).setTitle("确定清除缓存吗？\n大小：" + CacheUtil.getCacheSize(getActivityContext()))
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The toast follows the clearing call unconditionally; no
                                    // result from the clearing decides whether it is shown.
                                    CacheUtil.cleanAllCache(getActivityContext());
                                    ToastUtil.showCenterToast("清除成功");
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {

                        }
                    }).show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.opinion_setting_rlt:
                // The feedback row opens PersonalSignFragment, created through newInstance with
                // the argument 2.
                addFragment(PersonalSignFragment.newInstance(2),true);
                break;
            case R.id.exit_rlt:
                // Logging out happens only after the user confirms; onCancle is empty, so
                // cancelling leaves the session as it is.
                DialogUtil.ShowCustomDialog(getActivityContext(), "退出提示", "你确定要退出的登录吗", new DialogUtil.DialogImpl() {

                    @Override
                    public void onOk() {
                        LoginController.INSTANCE.loginOut(getActivityContext());
                    }

                    @Override
                    public void onCancle() {

                    }
                });
                break;
        }
    }
}
