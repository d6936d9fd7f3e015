/*
 * Fragment that inflates R.layout.main_fragment and leaves its view lookup and data hooks empty.
 */
package zalviren.com.seekfish;

import zalviren.com.seekfish.base.BaseFragment;

public class MainFragment extends BaseFragment {
    @Override
    protected int getLayoutResId() {
        return R.layout.main_fragment;
    }

    @Override
    protected void findView() {

    }

    @Override
    protected void initData() {

    }
}
