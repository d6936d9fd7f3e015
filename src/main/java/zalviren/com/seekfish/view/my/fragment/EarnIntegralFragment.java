/*
 * Shows a fixed layout with no data to load; its only interaction is the back area, which closes
 * this fragment through finishTopFragment.
 */
package zalviren.com.seekfish.view.my.fragment;

import android.view.View;

import zalviren.com.seekfish.R;
import zalviren.com.seekfish.base.BaseFragment;

/**
 * 赚积分：说明积分怎么得来
 */
public class EarnIntegralFragment extends BaseFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_earn_integral;
    }

    @Override
    protected void findView() {
        $(R.id.back_rlt).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // findView registers only the back area, so this switch has one case.
        switch (v.getId()) {
            case R.id.back_rlt:
                finishTopFragment();
                break;
        }
    }
}
