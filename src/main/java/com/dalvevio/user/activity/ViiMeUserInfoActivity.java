/*
 * Shows the user's profile (avatar, id, nickname, gender, birthday, area, phone binding and
 * verification) from a UserInfoModel passed in the launching Intent, and lets the user edit parts
 * of it. Row clicks go through onClick to lazily built dialogs, the image picker or other screens.
 * A new avatar goes from selectPic or selectCamera into uploadIcon, which sends it with
 * UserApi.upLoadUserIcon. A chosen birthday or area goes through its listener into modifyInfo,
 * which posts the whole profile with UserApi.profile and redraws from the server reply.
 * mUserInfoModel is the shared state that these paths read and replace, while mBirthDay and mArea
 * are split copies rebuilt in showUserInfo to seed the dialogs. On back press the edited model
 * goes back to the caller, and the nickname screen returns its own copy under request code 101.
 */
package com.dalvevio.user.activity;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.dalvevio.api.ApiCallBack;
import com.dalvevio.api.UserApi;
import com.dalvevio.api.http.ViiApiResponse;
import com.dalvevio.bean.UserInfoModel;
import com.dalvevio.image.photo.WeChatPresenter;
import com.dalvevio.library.base.BaseActivity;
import com.dalvevio.library.dialog.SelectPhotoDialog;
import com.dalvevio.library.dialog.UpFileDialog;
import com.dalvevio.library.interfaces.ProgressListener;
import com.dalvevio.library.module.ModuleMaster;
import com.dalvevio.library.util.ImageUtils;
import com.dalvevio.library.util.ImageViewUtil;
import com.dalvevio.library.util.JSONObjectUtils;
import com.dalvevio.library.util.StringUtil;
import com.dalvevio.user.R;
import com.dalvevio.user.dialog.SelectAreaDialog;
import com.dalvevio.user.dialog.SelectBirthdayDialog;
import com.dalvevio.user.dialog.SelectGenderDialog;
import com.ypx.imagepicker.ImagePicker;
import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.MimeType;
import com.ypx.imagepicker.bean.selectconfig.CropConfig;
import com.ypx.imagepicker.data.OnImagePickCompleteListener;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.OnCompressListener;

public class ViiMeUserInfoActivity extends BaseActivity implements View.OnClickListener {

    RelativeLayout rr_avatar;
    private TextView tv_nick_name;
    private TextView tv_gender;
    private TextView tv_birthday;
    private TextView tv_area;
    private TextView tv_phone;
    private TextView tv_verify;
    private RelativeLayout rr_gender;
    private RelativeLayout rr_nick_name;
    private RelativeLayout rr_birthday;
    private RelativeLayout rr_area;
    private ImageView img_avatae;
    private ImageView img_verify_arrow;
    private ImageView img_phone_arrow;
    private RelativeLayout rr_id;
    private RelativeLayout rr_verify;
    private RelativeLayout rr_bind_phone;
    private TextView tv_userId;
    SelectPhotoDialog selectPhotoDialog;
    UpFileDialog upFileDialog;
    /**
     * Set by the picker callbacks to the cropped image's path just before uploadIcon runs, which
     * wraps it as the only entry of its upload list.
     */
    File userIconFile;
    SelectGenderDialog selectGenderDialog;
    SelectBirthdayDialog selectBirthdayDialog;
    SelectAreaDialog selectAreaDialog;
    /**
     * Birthday split on "-": "1990-05-12" gives {"1990", "05", "12"}. It stays null until a
     * non-empty birthday is seen, and the dialog only uses it when it holds at least three parts.
     */
    String[] mBirthDay;
    /**
     * Region full name split on "|": "A|B|C" gives three parts, which seed the area dialog only
     * when there are more than two.
     */
    String[] mArea;
    /**
     * Current profile, replaced whole by server replies and by the nickname screen's result, and
     * handed back to the caller on back press.
     */
    private UserInfoModel mUserInfoModel;


    /**
     * The model goes under the "userInfo" key, the same key that initData, onBackPressed and
     * onActivityResult use, so all of them must change together.
     */
    public static Intent createIntent(Context context, UserInfoModel info) {
        Intent intent = new Intent(context, ViiMeUserInfoActivity.class);
        intent.putExtra("userInfo", info);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_me_userinfo_layout;
    }

    /**
     * All eight rows share this activity as their click listener, so onClick tells them apart by
     * view id.
     */
    @Override
    protected void initView() {
        rr_avatar = findViewById(R.id.rr_avatar);
        rr_nick_name = findViewById(R.id.rr_nick_name);
        rr_gender = findViewById(R.id.rr_gender);
        rr_birthday = findViewById(R.id.rr_birthday);
        rr_area = findViewById(R.id.rr_area);
        rr_id = findViewById(R.id.rr_id);
        rr_verify = findViewById(R.id.rr_verify);
        rr_bind_phone = findViewById(R.id.rr_bind_phone);

        img_avatae = findViewById(R.id.img_avatae);
        img_verify_arrow = findViewById(R.id.img_verify_arrow);
        img_phone_arrow = findViewById(R.id.img_phone_arrow);

        tv_userId = findViewById(R.id.tv_userId);
        tv_nick_name = findViewById(R.id.tv_nick_name);
        tv_gender = findViewById(R.id.tv_gender);
        tv_birthday = findViewById(R.id.tv_birthday);
        tv_area = findViewById(R.id.tv_area);
        tv_phone = findViewById(R.id.tv_phone);
        tv_verify = findViewById(R.id.tv_verify);


        rr_id.setOnClickListener(this);
        rr_verify.setOnClickListener(this);
        rr_nick_name.setOnClickListener(this);
        rr_avatar.setOnClickListener(this);
        rr_gender.setOnClickListener(this);
        rr_birthday.setOnClickListener(this);
        rr_area.setOnClickListener(this);
        rr_bind_phone.setOnClickListener(this);
    }

    @Override
    protected void initData() {

        // Nothing is drawn when the extra is absent, because showUserInfo needs a non-null model.
        mUserInfoModel = getIntent().getParcelableExtra("userInfo");
        if (mUserInfoModel != null) {
            showUserInfo();
        }

    }

    /**
     * Redraws every field from mUserInfoModel and rebuilds mBirthDay and mArea. It runs on first
     * load and again after each successful modifyInfo, so it has to give the same result when run
     * more than once.
     */
    private void showUserInfo() {
        ImageViewUtil.getInstance().loadCircleImage(this, mUserInfoModel.getUserIcon(), img_avatae);
        // Adding "" turns the id into text, and the copy row reads this text back rather than the
        // model.
        tv_userId.setText(mUserInfoModel.getUserId() + "");
        tv_birthday.setText(mUserInfoModel.getBirthday() + " " + mUserInfoModel.getConstellation());

        tv_nick_name.setText(mUserInfoModel.getNickName());

        // A bound phone hides the arrow and uses the 14 margin, while an unbound one shows the
        // arrow and uses the 28 margin so the text clears it. The params are set again afterwards
        // so the new margin takes effect.
        RelativeLayout.LayoutParams phoneLP = (RelativeLayout.LayoutParams) tv_phone.getLayoutParams();
        // An empty masked phone means no phone is bound, and that is the only state in which a
        // click on rr_bind_phone goes on to the binding screen.
        if (StringUtil.isEmpty(mUserInfoModel.getMaskPhone())) {
            tv_phone.setText("未绑定");
            phoneLP.rightMargin = getResources().getDimensionPixelOffset(R.dimen.qb_px_28);
            img_phone_arrow.setVisibility(View.VISIBLE);
        } else {
            tv_phone.setText(mUserInfoModel.getMaskPhone());
            phoneLP.rightMargin = getResources().getDimensionPixelOffset(R.dimen.qb_px_14);
            img_phone_arrow.setVisibility(View.GONE);
        }
        tv_phone.setLayoutParams(phoneLP);

        RelativeLayout.LayoutParams verifyLP = (RelativeLayout.LayoutParams) tv_verify.getLayoutParams();
        // Same margin and arrow pattern as the phone row; the unverified state is the only one in
        // which the verify row click does anything.
        if (mUserInfoModel.isVerified()) {
            tv_verify.setText("已认证");
            img_verify_arrow.setVisibility(View.GONE);
            verifyLP.rightMargin = getResources().getDimensionPixelOffset(R.dimen.qb_px_14);
        } else {
            img_verify_arrow.setVisibility(View.VISIBLE);
            tv_verify.setText("未认证");
            verifyLP.rightMargin = getResources().getDimensionPixelOffset(R.dimen.qb_px_28);
        }
        tv_verify.setLayoutParams(verifyLP);
        showSex(mUserInfoModel.getSex());
        // Only a non-empty birthday is split, so an earlier mBirthDay is kept when the birthday is
        // empty.
        if (mUserInfoModel.getBirthday() != null && !StringUtil.isEmptyOrNullStr(mUserInfoModel.getBirthday())) {
            mBirthDay = mUserInfoModel.getBirthday().split("-");
        }

        if (!StringUtil.isEmpty(mUserInfoModel.getRegionFullName())) {
            mArea = mUserInfoModel.getRegionFullName().split("\\|");
            StringBuffer sb = new StringBuffer();
            // Parts are joined with no separator, so "A|B|C" shows as "ABC"; an empty region
            // leaves tv_area with its previous text.
            for (int i = 0; i < mArea.length; i++) {
                sb.append(mArea[i]);
            }
            tv_area.setText(sb.toString());
        }

    }

    @Override
    protected CharSequence setTitle() {
        return "个人信息";
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rr_id) {
            // Copies the id text as displayed, not the model value, to the clipboard and then
            // shows a toast.
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(tv_userId.getText().toString());
            Toast.makeText(this, "复制成功!", Toast.LENGTH_LONG).show();
        } else if (id == R.id.rr_avatar) {
            // Built once and reused, and the listener is attached only when it is built; the
            // isShowing check stops a second show on a dialog that is already visible.
            if (selectPhotoDialog == null) {
                selectPhotoDialog = new SelectPhotoDialog(this);
                selectPhotoDialog.setOnSelectListener(frontPicListener);
                selectPhotoDialog.show();
            } else {
                if (selectPhotoDialog.isShowing())
                    return;
                selectPhotoDialog.show();
            }
        } else if (id == R.id.rr_nick_name) {
            // Request code 101 is the one onActivityResult matches to read the edited model back.
            startActivityForResult(ViiMeModifyNickNameActivity
                    .createIntent(this, mUserInfoModel)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 101);
        } else if (id == R.id.rr_gender) {
            // gender cannot be changed here
        } else if (id == R.id.rr_birthday) {
            // The fourth setData argument mirrors getShowBirthday() == 1, and data is only set
            // when mBirthDay has year, month and day. Unlike the area dialog, the reuse branch
            // sets the data again each time, so the dialog follows the model as refreshed by
            // modifyInfo.
            if (selectBirthdayDialog == null) {
                selectBirthdayDialog = new SelectBirthdayDialog(this);
                if (mUserInfoModel.getShowBirthday() == 1) {
                    if (mBirthDay != null && mBirthDay.length > 2) {
                        selectBirthdayDialog.setData(mBirthDay[0], mBirthDay[1], mBirthDay[2], true);
                    }
                } else {
                    if (mBirthDay != null && mBirthDay.length > 2) {
                        selectBirthdayDialog.setData(mBirthDay[0], mBirthDay[1], mBirthDay[2], false);
                    }
                }
                selectBirthdayDialog.setOnBirthdayListener(onBirthdayListener);
                selectBirthdayDialog.show();
            } else {
                if (selectBirthdayDialog.isShowing())
                    return;
                if (mUserInfoModel.getShowBirthday() == 1) {
                    if (mBirthDay != null && mBirthDay.length > 2) {
                        selectBirthdayDialog.setData(mBirthDay[0], mBirthDay[1], mBirthDay[2], true);
                    }
                } else {
                    if (mBirthDay != null && mBirthDay.length > 2) {
                        selectBirthdayDialog.setData(mBirthDay[0], mBirthDay[1], mBirthDay[2], false);
                    }
                }
                selectBirthdayDialog.show();
            }
        } else if (id == R.id.rr_area) {
            // The area dialog gets its data only when it is built, so later opens keep whatever
            // the dialog already holds.
            if (selectAreaDialog == null) {
                selectAreaDialog = new SelectAreaDialog(this);
                selectAreaDialog.setOnAreaListener(onAreaListener);
                if (mArea != null && mArea.length > 2) {
                    selectAreaDialog.setData(mArea[0], mArea[1], mArea[2]);
                }
                selectAreaDialog.show();
            } else {
                if (selectAreaDialog.isShowing())
                    return;
                selectAreaDialog.show();
            }
        } else if (id == R.id.rr_verify) {
            // Clicks from verified users are ignored.
            if (!mUserInfoModel.isVerified()) {
                ModuleMaster.getInstance().getVerificationModule().goVerification(context);
            }
        } else if (id == R.id.rr_bind_phone) {
            // Once a phone is bound the click is ignored.
            if (!StringUtil.isEmpty(mUserInfoModel.getMaskPhone())) {
                return;
            }
            ModuleMaster.getInstance().getVerificationModule().goBindPhone(context);
        }
    }

    /**
     * Type 1 opens the gallery picker, and any other type takes a photo. The camera path first
     * checks the CAMERA permission and asks for it if needed; a refusal only shows a toast, so
     * nothing is uploaded.
     */
    private SelectPhotoDialog.onSelectListener frontPicListener = new SelectPhotoDialog.onSelectListener() {

        @Override
        public void onSelectType(int type) {
            if (type == 1) {
                selectPic(img_avatae);
            } else {
                RxPermissions rxPermission = new RxPermissions(ViiMeUserInfoActivity.this);
                if (rxPermission
                        .isGranted(Manifest.permission.CAMERA)) {
                    // 已经同意过
                    selectCamera(img_avatae);
                } else {
                    //没有同意过,开始请求权限
                    rxPermission.request(Manifest.permission.CAMERA)
                            .subscribe(granted -> {
                                // The permission answer arrives later through this subscription,
                                // not at the time of the request.
                                if (granted) {
                                    //权限申请成功
                                    selectCamera(img_avatae);
                                } else {
                                    //权限申请失败
                                    showToast("请打开摄像头权限");
                                }
                            });
                }
            }
        }
    };


    /**
     * Picks one image from the gallery and crops it to a 1:1 square with zero margin. The picker's
     * own camera button is hidden because the camera has its separate path through selectCamera.
     */
    private void selectPic(ImageView ivPhoto) {
        ImagePicker.withMulti(new WeChatPresenter())//指定presenter
                .setColumnCount(4)//每列数量
                .mimeTypes(MimeType.ofImage())//支持选择的类型
                .setSingleCropCutNeedTop(true)
                .showCamera(false)//是否显示拍摄按钮
                .cropSaveInDCIM(false)   //拍摄和裁剪保存自定义文件夹
                .cropRectMinMargin(0)
                .cropStyle(1)
                .setCropRatio(1, 1)
                .crop(this, new OnImagePickCompleteListener() {
                    @Override
                    public void onImagePickComplete(ArrayList<ImageItem> items) {
                        // Only the first returned item is read, and its crop path, not the
                        // original image, becomes the upload file.
                        ImageItem imageItem = items.get(0);
                        userIconFile = new File(imageItem.getCropUrl());
                        uploadIcon(imageItem, ivPhoto);
                    }
                });

    }


    /**
     * Uses the same 1:1 crop with zero margin and crop style 1 as the gallery path, so both
     * sources produce the same square avatar.
     */
    private void selectCamera(ImageView ivPhoto) {
        CropConfig cropConfig = new CropConfig();
        cropConfig.setCropRatio(1, 1);
        cropConfig.setCropRectMargin(0);
        cropConfig.setCropStyle(1);
        ImagePicker.takePhotoAndCrop(ViiMeUserInfoActivity.this, new WeChatPresenter(), cropConfig,
                (ArrayList<ImageItem> items) -> {
                    ImageItem item = items.get(0);
                    userIconFile = new File(item.getCropUrl());
                    uploadIcon(item, img_avatae);
                });
    }

    /**
     * Shows a one-file progress dialog, passes the file to ImageUtils with a compress listener,
     * and uploads the file handed back in onSuccess. A successful reply stores the returned URL in
     * the model and reloads the avatar. The dialog is dismissed on each end path: upload success,
     * upload failure and processing error.
     */
    public void uploadIcon(ImageItem item, ImageView imageView) {

        List<File> fileList = new ArrayList<>();
        fileList.add(userIconFile);

        // A new dialog replaces the field on each upload, and progressListener reads this field,
        // so progress goes to the latest dialog.
        upFileDialog = new UpFileDialog(this);
        upFileDialog.setFileNum(1);
        upFileDialog.show();

        ImageUtils.getInstance().withLs(ViiMeUserInfoActivity.this, fileList, new OnCompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File file) {
                Log.i(TAG, file.getAbsolutePath());
                ImageUtils.getInstance().getThumbResultArg(fileList, file, 0);

                UserApi.upLoadUserIcon(ViiMeUserInfoActivity.this, file, progressListener, new ApiCallBack() {
                    @Override
                    public void apiSuccess(ViiApiResponse response) {
                        if (response != null) {
                            try {
                                // The raw reply body is parsed and its "data" string is taken as
                                // the new avatar URL. An empty URL leaves the avatar as it was,
                                // and parse errors are printed while the dialog is still
                                // dismissed.
                                JSONObject json = JSONObjectUtils.getJSONObject(response.original);
                                String imgUrl = json.optString("data");
                                if (!StringUtil.isEmpty(imgUrl)) {
                                    mUserInfoModel.setUserIcon(imgUrl);
                                    ImageViewUtil.getInstance().loadCircleImage(ViiMeUserInfoActivity.this, imgUrl, imageView);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        upFileDialog.dismiss();
                    }

                    @Override
                    public void apiFailed(String msg) {
                        showToast(msg);
                        upFileDialog.dismiss();
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                showToast(e.getMessage());
                upFileDialog.dismiss();
            }
        });
    }

    /**
     * Forwards the upload ratio to the dialog; the null check covers progress that arrives before
     * any dialog exists.
     */
    private ProgressListener progressListener = new ProgressListener() {

        @Override
        public void onProgressUpdate(float radio) {
            if (upFileDialog != null) upFileDialog.setProgress(radio);
        }
    };


    /**
     * Sends the chosen value as the sex while keeping the birthday, city and birthday-visibility
     * flag from the current model.
     */
    private SelectGenderDialog.onGenderListener onGenderListener = new SelectGenderDialog.onGenderListener() {
        @Override
        public void onSelectGender(int which) {

            modifyInfo(mUserInfoModel.getBirthday(), mUserInfoModel.getCityCode(), which, mUserInfoModel.getShowBirthday());

        }
    };

    /**
     * isPassed becomes the visibility flag (true sends 1, false sends 0), and the city and sex
     * come unchanged from the current model.
     */
    private SelectBirthdayDialog.onBirthdayListener onBirthdayListener = new SelectBirthdayDialog.onBirthdayListener() {
        @Override
        public void onBirthday(String date, boolean isPassed) {
            if (isPassed) {
                modifyInfo(date, mUserInfoModel.getCityCode(), mUserInfoModel.getSex(), 1);
            } else {
                modifyInfo(date, mUserInfoModel.getCityCode(), mUserInfoModel.getSex(), 0);
            }

        }
    };


    private SelectAreaDialog.onAreaListener onAreaListener = new SelectAreaDialog.onAreaListener() {
        @Override
        public void onSelectArea(String city, String cityCode) {
            // The code string is parsed to an int, so a non-numeric code throws
            // NumberFormatException here before any request is sent.
            modifyInfo(mUserInfoModel.getBirthday(), Integer.parseInt(cityCode), mUserInfoModel.getSex(), mUserInfoModel.getShowBirthday());
        }
    };

    /**
     * The profile call always takes all four fields, so each caller passes the one edited value
     * along with the unchanged rest of the current model. A success with data replaces the model
     * and redraws the screen, a null reply or null data leaves the screen as it was, and a failure
     * shows the message as a toast.
     */
    private void modifyInfo(String birthday, int cityCode, int userSex, int showBir) {
        UserApi.profile(this, birthday, cityCode, userSex, showBir, new ApiCallBack<UserInfoModel>() {
            @Override
            public void apiSuccess(ViiApiResponse<UserInfoModel> response) {
                try {
                    if (response != null && response.data != null) {
                        mUserInfoModel = response.data;
                        showUserInfo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void apiFailed(String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * 1 shows the male label, 2 the female label, and any other value, including 0, shows the
     * unknown label.
     */
    private void showSex(int sex) {
        if (sex == 1) {
            tv_gender.setText("男");
        } else if (sex == 2) {
            tv_gender.setText("女");
        } else {
            tv_gender.setText("未知");
        }
    }


    /**
     * Returns the current model as RESULT_OK under "userInfo", so the caller sees avatar and
     * profile changes made here.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("userInfo", mUserInfoModel);
        setResult(RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the nickname screen's result with data is handled; the whole model is replaced, but
        // only the nickname text is redrawn.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            mUserInfoModel = data.getParcelableExtra("userInfo");
            tv_nick_name.setText(mUserInfoModel.getNickName());
        }
    }
}
