/*
 * Profile edit screen. It loads the current user into userBean and fills the avatar, nickname,
 * birthday and signature fields. Picking an avatar uploads the file through UploadController right
 * away, but the returned URL is only kept in imgUrl and sent when the user saves. Save checks the
 * nickname and birthday text, posts every field, and on code 1 copies the same values into the
 * user stored by UserHelper. It then posts a UserInfoPageEvent and closes. The back handler
 * compares the fields with userBean to decide whether to confirm discarding. UserInfoPageEvent
 * text with a non-null value refills the signature row.
 */
package zalviren.com.seekfish.view.my.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import zalviren.com.seekfish.R;
import zalviren.com.seekfish.base.BaseFragment;
import zalviren.com.seekfish.bean.UserBean;
import zalviren.com.seekfish.controller.UploadController;
import zalviren.com.seekfish.event.UserInfoPageEvent;
import zalviren.com.seekfish.helper.UserHelper;
import zalviren.com.seekfish.net.NetWorkManager;
import zalviren.com.seekfish.util.DateUtil;
import zalviren.com.seekfish.util.FrescoUtil;
import zalviren.com.seekfish.util.GsonUtils;
import zalviren.com.seekfish.util.InputMethodUtils;
import zalviren.com.seekfish.util.ToastUtil;
import zalviren.com.seekfish.util.ValidateUtils;
import zalviren.com.seekfish.witget.photoPick.PhotoBottomDialog;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class EditPersonDataFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout back_rlt, picture_rlt;
    private RelativeLayout user_name, user_birthday, user_sign;
    private TextView user_birthday_tv, user_sign_tv, save_data;
    private ImageView gender_iv;
    private SimpleDraweeView user_avatar_iv;
    private EditText user_name_tv;
    private SimpleDraweeView user_picture_iv;
    private TimePickerView pvDateTimePicker;
    private PhotoBottomDialog mPhotoBottomDialog;
    private UserBean userBean;
    private Map<String, String> params;
    /**
     * The current year, parsed once at construction. For a current year Y, the birthday picker
     * covers Y−66 through Y for as long as this instance lives.
     */
    private int year;
    //得到头像的url
    private String imgUrl;
    /**
     * Set by the date picker. uploadData parses the text shown in user_birthday_tv, not this
     * field.
     */
    private long birthday;

    public EditPersonDataFragment() {
        year = Integer.parseInt(DateUtil.getYear(System.currentTimeMillis()));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.edit_person_data_page;
    }

    @Override
    protected void findView() {
        back_rlt = $(R.id.back_rlt);
        picture_rlt = $(R.id.picture_rlt);
        user_name = $(R.id.user_name);
        user_birthday = $(R.id.user_birthday);
        user_sign = $(R.id.user_sign);
        save_data = $(R.id.save_data);
        user_birthday_tv = $(R.id.user_birthday_tv);
        user_sign_tv = $(R.id.user_sign_tv);
        user_avatar_iv = $(R.id.user_avatar_iv);
        gender_iv = $(R.id.gender_iv);
        user_name_tv = $(R.id.user_name_tv);
        user_picture_iv = $(R.id.user_picture_iv);
        back_rlt.setOnClickListener(this);
        user_birthday.setOnClickListener(this);
        user_sign.setOnClickListener(this);
        save_data.setOnClickListener(this);
        user_avatar_iv.setOnClickListener(this);
        // Paired with the unregister in onDestroy. The signature row depends on these events.
        EventBus.getDefault().register(this);
        // Drawable alpha runs from 0 to 255, so 50 makes the background mostly transparent.
        picture_rlt.getBackground().setAlpha(50);
    }

    @Override
    protected void initData() {
        // flashData runs once per initData call, and each run adds another text watcher to the
        // nickname field.
        flashData();
    }

    private void flashData() {
        params = new HashMap<String, String>();
        NetWorkManager.sendRequest(getActivity(), 0, "api/user/getUserInfo", params, new NetWorkManager.OnRequestCallBack() {
            @Override
            public void onOk(String response) {
                Log.e("dev_edit_response", response);
                // userBean is assigned only here, so it is null until the profile has loaded (and
                // stays null when the load fails). uploadData, the back handler and selectAvatar
                // all read it.
                userBean = GsonUtils.getModelFromJson(response, UserBean.class);
                FrescoUtil.INSTANCE.displayNetImage(user_avatar_iv, userBean.getAvatar());
                user_name_tv.setText(userBean.getNickname());
                user_birthday_tv.setText(userBean.getBirthday() + "");
                user_sign_tv.setText(userBean.getSignature());
            }

            @Override
            public void onError(int code, String errStr) {
                ToastUtil.showCenterToast(errStr);
            }
        });
        // The watcher only warns and never trims or blocks input.
        user_name_tv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = user_name_tv.getText().toString().trim();
                // The toast fires only when the trimmed length is exactly 8. Typing the 8th
                // character shows "…8", while typing a 9th shows nothing.
                if (text.length() == 8) {
                    ToastUtil.showCenterToast("昵称长度不超过" + text.length());
                }
            }
        });
    }


    /**
     * The checks run in a fixed order: nickname first, then birthday text. Only the first failing
     * check shows its toast, and nothing is sent unless both pass.
     */
    private void uploadData() {
        params = new HashMap<String, String>();
        String username = user_name_tv.getText().toString().trim();
        if (ValidateUtils.isValidate(username)) {
            if (ValidateUtils.isValidate(user_birthday_tv.getText().toString().trim())) {
                params.put("nickname", user_name_tv.getText().toString().trim());
                if (ValidateUtils.isValidate(imgUrl)) {
                    params.put("avatar", imgUrl);
                } else {
                    // When no new avatar was uploaded, the loaded avatar is sent so the server
                    // keeps it. This line needs userBean, which the save guard in onClick ensures.
                    params.put("avatar", userBean.getAvatar());
                }
                params.put("signature", user_sign_tv.getText().toString().trim());
                // The yyyy-MM-dd text written by the picker is converted to a number by
                // DateUtil.strToTime_3 and sent as a string.
                long birthdayTime = DateUtil.strToTime_3(user_birthday_tv.getText().toString().trim());
                Log.e("dev_birthday", user_birthday_tv.getText().toString().trim().length() + "");
                params.put("birthday", birthdayTime + "");
                NetWorkManager.sendRequest(getActivity(), 0, "api/user/infoEdit", params, new NetWorkManager.OnRequestCallBack() {
                    @Override
                    public void onOk(String response) {
                        Log.e("dev_EditUserInfo", response);
                        // Only code 1 updates the stored user. Any other code in an ok response
                        // leaves the screen open with nothing shown.
                        if (GsonUtils.getCodeFromJSON(response) == 1) {
                            ToastUtil.showCenterToast("修改成功");
                            // This local userBean is the copy stored by UserHelper, not the field.
                            // That is why the avatar fallback names the field through
                            // EditPersonDataFragment.this.
                            UserBean userBean = UserHelper.getCurrentUserFromSP();
                            // keep the previous avatar when no new one was uploaded
                            userBean.setAvatar(ValidateUtils.isValidate(imgUrl) ? imgUrl : EditPersonDataFragment.this.userBean.getAvatar());
                            userBean.setNickname(username);
                            userBean.setSignature(user_sign_tv.getText().toString().trim());
                            userBean.setBirthday(user_birthday_tv.getText().toString().trim());
                            // The stored user is written back before the event is posted, so
                            // screens that handle the event can read the new values from
                            // UserHelper.
                            UserHelper.saveCurrentUserToSP(userBean);
                            EventBus.getDefault().post(new UserInfoPageEvent(0, "2"));
                            finishTopFragment();

                        }
                    }

                    @Override
                    public void onError(int code, String errStr) {
                        // 40002 is shown as "nothing changed". Other error codes give no feedback.
                        if (code == 40002) {
                            ToastUtil.showCenterToast("未修改内容");
                        }
                    }
                });
            } else {
                ToastUtil.showCenterToast("请设置生日");
            }
        } else
            ToastUtil.showCenterToast("昵称不能为空");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_rlt:
                // The fragment finishes at once when nothing was loaded, or when every field still
                // equals its loaded value and no new avatar was uploaded. Any single change shows the
                // discard dialog.
                if (userBean == null || userBean.getNickname().equals(user_name_tv.getText().toString().trim()) && userBean.getBirthday().equals(user_birthday_tv.getText().toString().trim()) &&
                        userBean.getSignature().equals(user_sign_tv.getText().toString().trim()) && !ValidateUtils.isValidate(imgUrl)) {
                    finishTopFragment();
                } else {
                    // Only the negative button finishes the fragment. The positive button has an
                    // empty handler, so it just dismisses the dialog and leaves the edits in
                    // place.
                    new AlertDialog.Builder(getActivityContext())
                            .setTitle("确定放弃编辑的内容吗？")
                            .setPositiveButton("继续编辑", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            })
                            .setNegativeButton("忍痛放弃", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finishTopFragment();
                                }
                            })
                            .show();
                }

                break;
            case R.id.save_data:
                // Without the loaded profile there is nothing to save the edits onto.
                if (ValidateUtils.isValidate(userBean)) {
                    uploadData();
                }
                break;
            case R.id.user_avatar_iv:
                selectAvatar();
                break;
            case R.id.user_birthday:
                // The keyboard opened by the nickname EditText is hidden first so it does not stay
                // up over the picker.
                InputMethodUtils.hideSoftInput(getActivityContext());
                showDatePick(user_birthday_tv);
                break;
            case R.id.user_sign:
                addFragment(PersonalSignFragment.newInstance(1), true);
                break;
        }

    }

    /**
     * 选择头像
     */
    private void selectAvatar() {
        final String[] menu = {"拍照", "从相册上传", "查看"};
        // When the profile has an avatar, its URL and this fragment go to the dialog. Otherwise,
        // including before the profile loads, the single-argument constructor is used.
        if (userBean != null && ValidateUtils.isValidate(userBean.getAvatar())) {
            mPhotoBottomDialog = new PhotoBottomDialog(0, userBean.getAvatar(), this);
        } else {
            mPhotoBottomDialog = new PhotoBottomDialog(0);
        }
        mPhotoBottomDialog.setOnActionListener(new PhotoBottomDialog.OnActionListener() {
            @Override
            public void onImageResult(File file) {

                // The chosen file is uploaded immediately. The profile itself changes only when
                // save is pressed.
                uploadAvatar(file);
                Log.e("dev_photo_filepath", file.getPath());
            }

        });
        mPhotoBottomDialog.showBottomPop(this, "选择头像", menu);
    }

    private void uploadAvatar(File file) {
        // A null result is ignored, so cancelling the pick leaves imgUrl and the avatar view
        // unchanged.
        if (file == null) return;
        String filePath = file.getPath();
        String s = "file://" + filePath;
        UploadController.INSTANCE.uploadAvatar(getActivityContext(), filePath, new UploadController.OnUploadImageListener() {
            @Override
            public void onUploadImageOk(String url) {
                ToastUtil.showToast("头像设置成功，点击保存上传");
                // imgUrl is set only on success. A failed upload keeps the earlier URL, or null,
                // and the old avatar image.
                imgUrl = url;
                FrescoUtil.INSTANCE.displayNetImage(user_avatar_iv, url);
            }

            @Override
            public void onUploadImageFail(String errString) {
                ToastUtil.showToast("头像上传失败,请稍后再试");
            }
        });
    }

    /**
     * 图片结果回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results are forwarded only when the dialog exists and the result was RESULT_OK.
        // Cancelled or failed results from the camera or gallery are dropped here.
        if (mPhotoBottomDialog != null && resultCode == Activity.RESULT_OK) {
            mPhotoBottomDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showDatePick(final TextView textView) {
        //控制时间范围
        pvDateTimePicker = new TimePickerView(getActivityContext(), TimePickerView.Type.YEAR_MONTH_DAY);
        pvDateTimePicker.setTime(new Date(System.currentTimeMillis()));
        pvDateTimePicker.setCancelable(true);
        pvDateTimePicker.setRange(year - 66, year);
        pvDateTimePicker.setCyclic(false);
        pvDateTimePicker = new TimePickerView(getActivityContext(), TimePickerView.Type.YEAR_MONTH_DAY);
        //时间默认当前
        pvDateTimePicker.setTime(new Date(System.currentTimeMillis()));
        pvDateTimePicker.setCancelable(true);
        pvDateTimePicker.setRange(year - 66, year);
        pvDateTimePicker.setCyclic(false);
        pvDateTimePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // The picked date is written as yyyy-MM-dd. uploadData parses this text back, and
                // the back handler compares it with the loaded birthday string.
                birthday = date.getTime();
                textView.setText(DateUtil.date("yyyy-MM-dd", birthday));
            }
        });
        //弹出选择器
        pvDateTimePicker.show();
    }

    /**
     * Runs on the main thread. Only non-null text replaces the signature, and the save event
     * posted in uploadData also reaches this handler.
     */
    public void onEventMainThread(UserInfoPageEvent event) {
        String msg = event.getSigntrue();
        if (msg != null) {
            user_sign_tv.setText(msg);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from delivering events to this fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
