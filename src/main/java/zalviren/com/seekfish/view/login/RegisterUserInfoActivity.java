/*
 * Walks a newly registered user through three profile pages, nickname, birthday and signature, on
 * a ViewPager. The pages advance only when a UserInfoPageEvent arrives over the default EventBus.
 * The activity registers for events in onCreate and unregisters in onDestroy.
 */
package zalviren.com.seekfish.view.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import de.greenrobot.event.EventBus;

import zalviren.com.seekfish.R;
import zalviren.com.seekfish.base.BaseActivity;
import zalviren.com.seekfish.event.RegisterUserInfoEvent;
import zalviren.com.seekfish.event.UserInfoPageEvent;
import zalviren.com.seekfish.utils.ViewPagerScroller;
import zalviren.com.seekfish.view.login.fragment.SetBirthdayFragment;
import zalviren.com.seekfish.view.login.fragment.SetNickNameFragment;
import zalviren.com.seekfish.view.login.fragment.SetSignatureFragment;

import java.util.ArrayList;
import java.util.List;

public class RegisterUserInfoActivity extends BaseActivity {
    private ViewPager viewpager;
    /**
     * A single RegisterUserInfoEvent is created with the activity and is exposed through a public
     * field, so other classes can read and fill it.
     */
    public RegisterUserInfoEvent userInfoEvent = new RegisterUserInfoEvent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_user_info);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        initViewPager();
        // Registration comes after the pager is set up, so an event delivered on the main thread
        // always finds viewpager assigned.
        EventBus.getDefault().register(this);
    }

    private void initViewPager() {
        // The list order defines the page indices 0, 1 and 2, which the event switch below relies
        // on.
        final List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new SetNickNameFragment());
        fragmentList.add(new SetBirthdayFragment());
        fragmentList.add(new SetSignatureFragment());

        ViewPagerScroller scroller = new ViewPagerScroller(this);
        // Stretches each page change to 700 ms through the custom scroller attached to the pager.
        scroller.setScrollDuration(700);
        scroller.initViewPagerScroll(viewpager);
        viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(UserInfoPageEvent event) {
        // Page 0 moves to 1, and page 1 moves to 2. Any other page number, including the last page
        // 2, leaves the pager where it is.
        switch (event.getPage()) {
            case 0:
                viewpager.setCurrentItem(1);
                break;
            case 1:
                viewpager.setCurrentItem(2);
                break;
        }
    }
}
