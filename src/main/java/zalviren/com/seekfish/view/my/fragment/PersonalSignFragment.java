/*
 * Shared text-entry screen whose mode comes from the type argument set by newInstance. With type 1
 * the save button posts a UserInfoPageEvent carrying the trimmed text on EventBus for subscribers
 * to pick up. With type 2, initData relabels the page as feedback and the button sends the text to
 * api/user/feedback. In every mode the fragment closes right after the tap.
 */
package zalviren.com.seekfish.view.my.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import zalviren.com.seekfish.R;
import zalviren.com.seekfish.base.BaseFragment;
import zalviren.com.seekfish.event.UserInfoPageEvent;
import zalviren.com.seekfish.net.NetWorkManager;
import zalviren.com.seekfish.util.GsonUtils;
import zalviren.com.seekfish.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 编辑签名
 */

public class PersonalSignFragment extends BaseFragment implements View.OnClickListener{

    private static final String TYPE = "type";
    private RelativeLayout sign_back_rlt;
    private TextView create_sign_save_btn;
    private TextView top_title_tv;
    private EditText create_sign_context;
    private Map<String, String> params;

    /**
     * Stays 0 when no arguments are set; then the labels keep the layout's own text and the button
     * only closes the page.
     */
    private int type;

    public static PersonalSignFragment newInstance(int type){
        Bundle args = new Bundle();
        args.putInt(TYPE,type);
        PersonalSignFragment fragment = new PersonalSignFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.personal_sign_context;
    }

    @Override
    protected void findView() {
        sign_back_rlt = $(R.id.sign_back_rlt);
        top_title_tv = $(R.id.top_title_tv);
        create_sign_save_btn = $(R.id.create_sign_save_btn);
        create_sign_context = $(R.id.create_sign_context);

        sign_back_rlt.setOnClickListener(this);
        create_sign_save_btn.setOnClickListener(this);

        if (getArguments() != null){
            type = getArguments().getInt(TYPE);
        }


    }

    @Override
    protected void initData() {
        // Only type 2 changes the title, button text and hint; every other type keeps the layout's
        // wording.
        if (type == 2) {
            top_title_tv.setText("意见反馈");
            create_sign_save_btn.setText("提交");
            create_sign_context.setHint("填写您的宝贵意见");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sign_back_rlt:
                finishTopFragment();
                break;
            case R.id.create_sign_save_btn:
                if (type == 1) {
                    // The text goes only to EventBus subscribers; this branch makes no network
                    // call itself.
                    EventBus.getDefault().post(new UserInfoPageEvent(0,create_sign_context.getText().toString().trim()));
                }else if (type == 2){
                    params = new HashMap<>();
                    params.put("feedback_content", create_sign_context.getText().toString().trim());
                    NetWorkManager.sendRequest(getActivity(), 0, "api/user/feedback",params, new NetWorkManager.OnRequestCallBack() {
                        @Override
                        public void onOk(String response) {
                            Log.e("app_feed_back", response);
                            if(GsonUtils.getCodeFromJSON(response) == 1){
                                ToastUtil.showCenterToast("反馈成功");
                            }
                        }

                        @Override
                        public void onError(int code, String response) {
                            ToastUtil.showCenterToast(response);
                        }

                    });
                }
                // Runs right after the request is sent, without waiting for the reply, so the
                // success or error toast appears after this page is already gone. Empty text is
                // submitted as it is.
                finishTopFragment();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
