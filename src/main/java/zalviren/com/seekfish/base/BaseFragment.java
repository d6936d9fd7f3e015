package zalviren.com.seekfish.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import zalviren.com.seekfish.R;

/**
 * Base of every page. onCreateView inflates getLayoutResId(), then runs findView() and initData().
 * Pages opened with addFragment lie over the whole activity content (android.R.id.content) and
 * go back with finishTopFragment().
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    private View mRootView;

    protected abstract int getLayoutResId();

    protected abstract void findView();

    protected abstract void initData();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutResId(), container, false);
        // A page added over the activity gets an opaque background and keeps touches from falling
        // through to the views below it.
        if (isShowBackground()) {
            mRootView.setBackgroundResource(R.mipmap.default_background);
        }
        mRootView.setClickable(true);
        findView();
        initData();
        return mRootView;
    }

    /**
     * The pages of MainActivity's pager and overlays return false, so what is behind them shows.
     */
    public boolean isShowBackground() {
        return true;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T $(int id) {
        return (T) mRootView.findViewById(id);
    }

    public BaseActivity getActivityContext() {
        return (BaseActivity) getActivity();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The activity passes key presses on to the page it shows; false lets the activity handle it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void addFragment(Fragment fragment, boolean isAddToBackStack) {
        addFragment(fragment, isAddToBackStack, true);
    }

    public void addFragment(Fragment fragment, boolean isAddToBackStack, boolean isShowAnim) {
        FragmentActivity activity = getActivity();
        if (activity == null || fragment.isAdded()) {
            return;
        }
        String nameTag = fragment.getClass().getSimpleName();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (isShowAnim)
            transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_in, R.anim.slide_right_out);
        transaction.add(android.R.id.content, fragment, nameTag);
        if (isAddToBackStack)
            transaction.addToBackStack(nameTag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Closes the page on top of the back stack.
     */
    public void finishTopFragment() {
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
