/*
 * First registration page, collecting a nickname, a gender and an optional avatar. Tapping the
 * avatar opens a PhotoBottomDialog. Its image result arrives through onActivityResult and comes
 * back through onImageResult; the image is uploaded, and the returned URL is kept and displayed.
 * Gender is picked from a bottom sheet and kept as an int. The next button validates the nickname
 * and gender, copies all three values onto the host activity's userInfoEvent, and posts
 * UserInfoPageEvent(0).
 */
package zalviren.com.seekfish.view.login.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import zalviren.com.seekfish.R;
import zalviren.com.seekfish.base.BaseFragment;
import zalviren.com.seekfish.controller.UploadController;
import zalviren.com.seekfish.event.UserInfoPageEvent;
import zalviren.com.seekfish.util.FrescoUtil;
import zalviren.com.seekfish.util.ToastUtil;
import zalviren.com.seekfish.util.ValidateUtils;
import zalviren.com.seekfish.utils.DialogUtil;
import zalviren.com.seekfish.view.login.RegisterUserInfoActivity;
import zalviren.com.seekfish.witget.photoPick.PhotoBottomDialog;

import java.io.File;

public class SetNickNameFragment extends BaseFragment {

    private SimpleDraweeView user_avater_iv;
    private EditText nickName_et;
    private TextView gender_tv;
    /**
     * A value of -1 means no choice yet and blocks the next button; selectGender sets 1 or 2.
     */
    private int gender = -1;
    private PhotoBottomDialog mPhotoBottomDialog;
    /**
     * Stays null until an upload succeeds. The next button stores it either way, so the avatar is
     * optional.
     */
    private String avatarUrl;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_set_nick_name;
    }

    @Override
    protected void findView() {
        user_avater_iv = $(R.id.user_avater_iv);
        nickName_et = $(R.id.nickName_et);
        gender_tv = $(R.id.gender_tv);

        // The launcher icon is shown as a placeholder until an uploaded avatar replaces it.
        FrescoUtil.INSTANCE.displayLocalImage(user_avater_iv, R.mipmap.ic_launcher);
        $(R.id.next_btn).setOnClickListener(this);
        gender_tv.setOnClickListener(this);
        user_avater_iv.setOnClickListener(this);

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_btn:
                // The nickname is trimmed before validation, so surrounding spaces are never
                // stored.
                String nickName = nickName_et.getText().toString().trim();
                if (!ValidateUtils.isValidate(nickName)) {
                    ToastUtil.showCenterToast("昵称不能为空");
                    return;
                }
                if (gender == -1) {
                    ToastUtil.showCenterToast("请选择你的性别");
                    return;
                }
                // When the fragment is detached, nothing is stored, but the page event is still
                // posted.
                if (getActivity() != null) {
                    RegisterUserInfoActivity activity = ((RegisterUserInfoActivity) getActivity());
                    activity.userInfoEvent.setNickName(nickName);
                    activity.userInfoEvent.setUserAvatar(avatarUrl);
                    activity.userInfoEvent.setGender(gender);

                }
                EventBus.getDefault().post(new UserInfoPageEvent(0));
                break;
            case R.id.user_avater_iv:
                selectAvatar();
                break;
            case R.id.gender_tv:
                selectGender();
                break;
        }
    }

    private void selectGender() {
        // The sheet is inflated without a parent because the dialog helper becomes its container.
        View sheetView = getActivityContext().getLayoutInflater().inflate(R.layout.gender_bottom_sheet, null);
        Button male = (Button) sheetView.findViewById(R.id.male);
        Button female = (Button) sheetView.findViewById(R.id.female);
        Button cancel = (Button) sheetView.findViewById(R.id.cancel);
        // All three buttons capture this dialog and dismiss it. Cancel leaves gender and the label
        // unchanged.
        Dialog dialog = DialogUtil.showBottomDialogLayout(getActivityContext(), sheetView);
        male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = 1;
                gender_tv.setText("男");
                dialog.dismiss();
            }
        });
        female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = 2;
                gender_tv.setText("女");
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    private void selectAvatar() {
        String[] menuCamera = new String[]{"拍照", "从相册上传"};
        // Each tap replaces the stored dialog, so onActivityResult forwards results to the most
        // recently opened one.
        mPhotoBottomDialog = new PhotoBottomDialog(0);
        mPhotoBottomDialog.setOnActionListener(new PhotoBottomDialog.OnActionListener() {
            @Override
            public void onImageResult(File file) {
                uploadAvatar(file);
            }
        });
        // The fragment itself is passed in so that camera and gallery results come back to this
        // fragment's onActivityResult.
        mPhotoBottomDialog.showBottomPop(this, "选择头像", menuCamera);
    }

    private void uploadAvatar(File file) {
        // A null file is ignored, and the current avatar stays as it is.
        if (file != null) {
            String picturePath = file.getPath();
            String filePath = "file://" + picturePath;
            UploadController.INSTANCE.uploadAvatar(getActivityContext(),picturePath, new UploadController.OnUploadImageListener() {
                @Override
                public void onUploadImageOk(String response) {
                    ToastUtil.showToast("头像上传成功");
                    // The URL is only recorded on success; a failed upload keeps any earlier
                    // avatarUrl.
                    avatarUrl = response;
                    FrescoUtil.INSTANCE.displayNetImage(user_avater_iv, response);
                }

                @Override
                public void onUploadImageFail(String errString) {
                    ToastUtil.showToast("头像上传失败,请稍后再试");
                }
            });

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are forwarded. Cancelled picks, and results arriving before any
        // dialog was opened, are dropped.
        if (mPhotoBottomDialog != null && resultCode == Activity.RESULT_OK) {
            mPhotoBottomDialog.onActivityResult(requestCode, resultCode, data);
        }
    }
}
