/*
 * Income and expense record screen that only inflates income_outcome_list; it binds no views,
 * loads no data and handles no clicks.
 */
package zalviren.com.seekfish.view.my.fragment;

import zalviren.com.seekfish.R;
import zalviren.com.seekfish.base.BaseFragment;

/**
 * 收支记录
 */

public class InOutComeFragment extends BaseFragment{

    @Override
    protected int getLayoutResId() {
        return R.layout.income_outcome_list;
    }

    @Override
    protected void findView() {

    }

    @Override
    protected void initData() {

    }
}
