/*
 * Collects a birthday on a registration page. Tapping the birthday text opens a year-month-day
 * picker, and the picked date is written back to that text as yyyy-MM-dd. The next button parses
 * that text into a timestamp and stores it on the host RegisterUserInfoActivity's shared
 * userInfoEvent. It then posts UserInfoPageEvent(1) so listeners can advance the flow. The text
 * view is the only state carried from the picker to the next button.
 */
package zalviren.com.seekfish.view.login.fragment;

import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;

import de.greenrobot.event.EventBus;

import zalviren.com.seekfish.R;
import zalviren.com.seekfish.base.BaseFragment;
import zalviren.com.seekfish.event.UserInfoPageEvent;
import zalviren.com.seekfish.util.DateUtil;
import zalviren.com.seekfish.util.RxViewUtils;
import zalviren.com.seekfish.util.ToastUtil;
import zalviren.com.seekfish.util.ValidateUtils;
import zalviren.com.seekfish.view.login.RegisterUserInfoActivity;

import java.util.Date;

public class SetBirthdayFragment extends BaseFragment
{
    private TimePickerView pvDateTime;
    private TextView user_birthday_tv;
    private int year;

    public SetBirthdayFragment()
    {
        year = Integer.parseInt(DateUtil.getYear(System.currentTimeMillis()));
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.fragment_set_birthday;
    }

    @Override
    protected void findView()
    {
        user_birthday_tv = $(R.id.user_birthday_tv);
        $(R.id.next_btn).setOnClickListener(this);
        $(R.id.next_btn).setOnClickListener(this);
        // The birthday text's clicks go through RxViewUtils with this fragment as the listener, so
        // they reach the same onClick switch as the next button.
        RxViewUtils.clickEventWithFilter(user_birthday_tv, this);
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
            case R.id.user_birthday_tv:
                showDatePick(user_birthday_tv);
                break;
            case R.id.next_btn:
                String birthdayStr = user_birthday_tv.getText().toString();
                // A birthday text that fails validation stops here, before any activity state is
                // changed or any event is posted.
                if (!ValidateUtils.isValidate(birthdayStr))
                {
                    ToastUtil.showCenterToast("请选择生日");
                    return;
                }
                // strToTime has to parse the yyyy-MM-dd text that the picker's listener wrote.
                long birthday = DateUtil.strToTime(birthdayStr);
                // When the fragment is detached, the birthday is not stored, but the page event
                // below is still posted.
                if (getActivity() != null)
                {
                    // The cast assumes the host is RegisterUserInfoActivity; any other host throws
                    // ClassCastException.
                    RegisterUserInfoActivity activity = ((RegisterUserInfoActivity) getActivity());
                    activity.userInfoEvent.setBirthday(birthday);
                }
                EventBus.getDefault().post(new UserInfoPageEvent(1));
                break;
        }
    }

    private void showDatePick(TextView textView)
    {
        int year = Integer.parseInt(DateUtil.getYear(System.currentTimeMillis()));
        pvDateTime = new TimePickerView(getActivity(), TimePickerView.Type.YEAR_MONTH_DAY);
        pvDateTime.setTime(new Date(System.currentTimeMillis()));
        pvDateTime.setCancelable(true);
        // The picker offers the 66 years ending at the current year: for a current year Y, years
        // Y-66 through Y can be chosen.
        pvDateTime.setRange(year - 66, year);
        pvDateTime.setCyclic(false);
        pvDateTime = new TimePickerView(getActivity(), TimePickerView.Type.YEAR_MONTH_DAY);
        pvDateTime.setTime(new Date(System.currentTimeMillis()));
        pvDateTime.setCancelable(true);
        pvDateTime.setRange(year - 66, year);
        pvDateTime.setCyclic(false);
        pvDateTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener()
        {
            @Override
            public void onTimeSelect(Date date)
            {
                long time = date.getTime();
                // The pattern here must match what DateUtil.strToTime parses when next is pressed.
                textView.setText(DateUtil.date("yyyy-MM-dd", time));
            }
        });
        pvDateTime.show();
    }
}
