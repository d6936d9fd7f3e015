/*
 * Settings screen with a back row that closes the top fragment and a toggle whose state is only
 * reported in a centered toast; nothing is saved or sent.
 */
package zalviren.com.seekfish.view.my.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import zalviren.com.seekfish.R;
import zalviren.com.seekfish.base.BaseFragment;
import zalviren.com.seekfish.util.ToastUtil;

public class InfoSettingFragment extends BaseFragment implements View.OnClickListener{

    private RelativeLayout back_rlt;
    private CheckBox setting_toggle_btn;
    @Override
    protected int getLayoutResId() {
        return R.layout.info_setting_page;
    }

    @Override
    protected void findView() {
        back_rlt = $(R.id.back_rlt);
        setting_toggle_btn = $(R.id.setting_toggle_btn);
        back_rlt.setOnClickListener(this);
        setting_toggle_btn.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.back_rlt:
                finishTopFragment();
                break;
            case R.id.setting_toggle_btn:
                // The CheckBox flips its state before the click listener runs, so isChecked
                // already holds the new value: checked shows 开启 (on), unchecked shows 关闭 (off).
                if (setting_toggle_btn.isChecked()){
                    ToastUtil.showCenterToast("开启");
                }else {
                    ToastUtil.showCenterToast("关闭");
                }
                break;

        }
    }
}
