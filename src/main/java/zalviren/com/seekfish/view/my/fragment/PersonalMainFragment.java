/*
 * Own profile page: initData loads the current user's profile from api/circle/userCenter and fills
 * the name, call rate, signature, flower count, gender icon and avatar. The rows push editor,
 * wallet, points and settings fragments or open the help page in WebActivity. The avatar opens a
 * full-screen viewer once a profile with an avatar has loaded. While resumed the fragment is
 * registered on EventBus, and a UserInfoPageEvent whose signtrue is "2" triggers a fresh load, so
 * edits made elsewhere show up on this page.
 */
package zalviren.com.seekfish.view.my.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import zalviren.com.seekfish.R;
import zalviren.com.seekfish.base.BaseFragment;
import zalviren.com.seekfish.bean.UserBean;
import zalviren.com.seekfish.event.UserInfoPageEvent;
import zalviren.com.seekfish.helper.UserHelper;
import zalviren.com.seekfish.net.NetWorkManager;
import zalviren.com.seekfish.util.FrescoUtil;
import zalviren.com.seekfish.util.GsonUtils;
import zalviren.com.seekfish.util.ValidateUtils;
import zalviren.com.seekfish.witget.WebActivity;
import zalviren.com.seekfish.witget.photoPick.ImageShowActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人信息页
 */

public class PersonalMainFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Bundle key under which newInstance stores the response string that findView reads back.
     */
    private static final String RESPONSE = "response";

    private RelativeLayout back_rlt;
    private RelativeLayout cell_money_rate;
    private RelativeLayout fish_wallet;
    private RelativeLayout fish_integral;
    private RelativeLayout fish_help;
    private RelativeLayout fish_setting;

    private SimpleDraweeView user_picture_iv;
    private TextView edit_data;
    private TextView cell_money_rate_tv;
    private TextView user_fish_number_tv;
    private TextView signature_tv;
    private TextView flower_tv;
    private SimpleDraweeView user_avatar_iv;
    private SimpleDraweeView person_bg_rlt;
    private ImageView gender_iv;

    private String response;
    private UserBean userBean;
    private Map<String, String> params;

    /**
     * Passes the response through fragment arguments so it survives the system recreating the
     * fragment; findView reads it back into the response field.
     */
    public static PersonalMainFragment newInstance(String response){
        Bundle args = new Bundle();
        args.putString(RESPONSE,response);
        PersonalMainFragment fragment = new PersonalMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.person_main_page;
    }

    @Override
    protected void findView() {
        back_rlt = $(R.id.back_rlt);
        cell_money_rate = $(R.id.cell_money_rate);
        fish_wallet = $(R.id.fish_wallet);
        fish_integral = $(R.id.fish_integral);
        fish_help = $(R.id.fish_help);
        fish_setting = $(R.id.fish_setting);
        user_picture_iv = $(R.id.user_picture_iv);
        edit_data = $(R.id.edit_data);
        user_fish_number_tv = $(R.id.user_fish_number_tv);
        signature_tv = $(R.id.signature_tv);
        flower_tv = $(R.id.flower_tv);
        user_avatar_iv = $(R.id.user_avatar_iv);
        person_bg_rlt = $(R.id.person_bg_rlt);
        gender_iv = $(R.id.gender_iv);
        cell_money_rate_tv = $(R.id.cell_money_rate_tv);

        back_rlt.setOnClickListener(this);
        fish_help.setOnClickListener(this);
        cell_money_rate.setOnClickListener(this);
        fish_wallet.setOnClickListener(this);
        fish_integral.setOnClickListener(this);
        edit_data.setOnClickListener(this);
        fish_setting.setOnClickListener(this);
        user_avatar_iv.setOnClickListener(this);

        if (getArguments() != null) {
            response = getArguments().getString(RESPONSE);
        }
        // Drawable alpha runs from 0 to 255, so 50 leaves each of these backgrounds at about 20%
        // opacity.
        user_picture_iv.getBackground().setAlpha(50);
        cell_money_rate.getBackground().setAlpha(50);
        fish_wallet.getBackground().setAlpha(50);
        fish_integral.getBackground().setAlpha(50);
        fish_help.getBackground().setAlpha(50);
        fish_setting.getBackground().setAlpha(50);
    }

    @Override
    protected void initData() {
        loadData();
    }


    private void loadData(){
        params = new HashMap<>();
        // The uid is the id of the user returned by UserHelper.getCurrentUserFromSP, so that user
        // must already be stored before this page loads.
        params.put("uid",""+ UserHelper.getCurrentUserFromSP().getId());
        Log.e("dev_log", ""+UserHelper.getCurrentUserFromSP().getId());
        NetWorkManager.sendRequest(getActivity(), 0, "api/circle/userCenter",params, new NetWorkManager.OnRequestCallBack() {
            @Override
            public void onOk(String response) {
                Log.e("app_EditUserInfo",response);
                int code = GsonUtils.getCodeFromJSON(response);
                // Only code 1 fills the views; any other code leaves the current text and userBean
                // as they were.
                if (code == 1) {
                    userBean = GsonUtils.getModelFromJson(response, UserBean.class);
                    Log.e("app_UserInfo",response);

                    user_fish_number_tv.setText(userBean.getNickname());
                    cell_money_rate_tv.setText("当前的通话费率：" + userBean.getVoice_fee()+"积分/分钟");
                    signature_tv.setText(userBean.getSignature());
                    flower_tv.setText("收到的鲜花："+ userBean.getFlower_get());

                    // Only sex 1 swaps in the male icon; any other value keeps whatever gender_iv
                    // already shows, including after a reload.
                    if (userBean.getSex() == 1) {
                        gender_iv.setImageResource(R.mipmap.other_person_main_man);
                    }
                    FrescoUtil.INSTANCE.displayNetImage(user_avatar_iv,userBean.getAvatar());

                }
            }

            @Override
            public void onError(int code, String response) {
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.back_rlt:
                finishTopFragment();
                break;
            case R.id.user_avatar_iv:
                // userBean is null until the first successful load, so earlier taps do nothing;
                // the avatar string must also pass ValidateUtils before the viewer opens.
                if (ValidateUtils.isValidate(userBean) && ValidateUtils.isValidate(userBean.getAvatar())){
                    showPhoto(userBean.getAvatar());
                }
                break;
            case R.id.edit_data:
                addFragment(new EditPersonDataFragment(),true);//编辑资料
                break;
            case R.id.cell_money_rate:
                addFragment(new EditCallRateFragment(),true);//编辑语音费率
                break;
            case R.id.fish_wallet:
                addFragment(new FishWalletFragment(),true);//鱼币钱包
                break;
            case R.id.fish_integral:
                addFragment(new EarnIntegralFragment(),true);//赚积分
                break;
            case R.id.fish_help:
                WebActivity.startActivity(getActivityContext(), "http://h5.sample-app.example/Public/book.html");//帮助
                break;
            case R.id.fish_setting:
                addFragment(new SettingFragment(),true);//设置
                break;
        }
    }

    /**
     * Opens the viewer with a one-element array holding photoUrl and that same URL as the item to
     * show; any exception from starting it is printed and swallowed, so the tap cannot crash the
     * page.
     */
    public void showPhoto(String photoUrl){
        try {
            ImageShowActivity.startActivity(getActivityContext(), new String[]{photoUrl}, photoUrl);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause, so this fragment is registered
        // only between resume and pause and never twice at once.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(final UserInfoPageEvent event){
        // Other signtrue values are ignored; "2" reloads the whole profile from the server rather
        // than patching single fields.
        if (event.getSigntrue().equals("2")) {
            loadData();
        }
    }
}
