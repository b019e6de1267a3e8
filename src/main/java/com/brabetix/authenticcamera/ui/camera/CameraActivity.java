/*
 * Drives the camera screen: it requests camera, storage and audio permissions, and once they are
 * granted it resumes the GL preview and refreshes the gallery thumbnail. One click handler serves
 * all the main controls. The ratio and flash popups change modes on glCameraView and restyle the
 * toolbar icons and colours to match. A ratio change also recomputes the overlay drawable in
 * modelResId through updateModelImage, the same method the overlay dialog's adapter calls when a
 * position is chosen. An enabled MessageEvent, delivered on the main thread while the activity is
 * between onStart and onStop, hands the media path, capture mode, ratio mode and overlay id to the
 * presenter, while picking a gallery image opens EditActivity with that path.
 */
package com.brabetix.authenticcamera.ui.camera;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.brabetix.authenticcamera.R;
import com.brabetix.authenticcamera.bean.event.MessageEvent;
import com.brabetix.authenticcamera.ui.edit.EditActivity;
import com.brabetix.authenticcamera.ui.set.SetActivity;
import com.brabetix.authenticcamera.utils.DialogUtils;
import com.brabetix.authenticcamera.utils.FileTimeUtils;
import com.brabetix.authenticcamera.utils.FileUtil;
import com.brabetix.authenticcamera.utils.PickerImageLoader;
import com.brabetix.authenticcamera.widget.glcamera.CameraGLView2;
import com.brabetix.base.BaseActivity;
import com.brabetix.authenticcamera.utils.ScreenUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yancy.gallerypick.config.GalleryConfig;
import com.yancy.gallerypick.config.GalleryPick;
import com.yancy.gallerypick.inter.IHandlerCallBack;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraActivity extends BaseActivity<CameraPresenter> implements View.OnClickListener, CameraContract.CameraView {

    @BindView(R.id.glCameraView)
    CameraGLView2 glCameraView;
    @BindView(R.id.ivFlash)
    ImageView ivFlash;
    @BindView(R.id.tvText)
    TextView tvText;
    @BindView(R.id.ivPic)
    ImageView ivPic;
    @BindView(R.id.ivRecord)
    ImageView ivRecord;
    @BindView(R.id.ivSwitch)
    ImageView ivSwitch;
    @BindView(R.id.ivPix)
    ImageView ivPix;
    @BindView(R.id.llTopMenu)
    LinearLayout llTopMenu;
    /**
     * Displays the overlay drawable that updateModelImage last chose.
     */
    @BindView(R.id.ivConver)
    ImageView ivConver;
    /**
     * Its height is not fixed in the layout but computed in initData from the screen size.
     */
    @BindView(R.id.rlMainMenu)
    RelativeLayout rlMainMenu;
    /**
     * Visible only in ratio mode 1 and hidden when mode 2 or 3 is chosen.
     */
    @BindView(R.id.view1)
    View view1;
    @BindView(R.id.ivSetting)
    ImageView ivSetting;
    @BindView(R.id.ivModel)
    ImageView ivModel;
    @BindView(R.id.tvModel)
    TextView tvModel;
    /**
     * Holds the thumbnail; its border drawable depends on whether any media exists, and tapping it
     * opens the gallery picker.
     */
    @BindView(R.id.llPic)
    LinearLayout llPic;
    @BindView(R.id.llModel)
    LinearLayout llModel;

    /**
     * Created once in initData and reused by onRestart to ask again for the same four permissions.
     */
    RxPermissions permissions;
    /**
     * Both popups are rebuilt on every show call; these fields hold only the latest instance so
     * the dismiss methods can close it.
     */
    private PopupWindow pixPopup;
    private PopupWindow flashPopup;
    /**
     * Created lazily on the first showModelDialog and then only hidden between uses, so the same
     * dialog and adapter selection are kept; it is dismissed in onDestroy.
     */
    private Dialog modelDialog;

    private ModelAdapter modelAdapter;
    /**
     * The picker config and its callback are rebuilt each time the thumbnail is tapped.
     */
    private GalleryConfig imagePicker;
    private IHandlerCallBack pickerListener;
    /**
     * Passed to the picker as its path list; this class itself never writes to it.
     */
    private List<String> mediaPaths = new ArrayList<>();
    /**
     * Overlay drawable id passed to the presenter when an event arrives. The default is the 16:9
     * variant of the first overlay, which is what updateModelImage picks for position 0 when the
     * ratio mode is neither 1 nor 2.
     */
    private int modelResId = R.drawable.icon_model1_16_9;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera;
    }

    @Override
    protected void initData() {
        permissions = new RxPermissions(this);
        // RxPermissions emits one combined result, true only if all four permissions are granted.
        // On any refusal the process exits rather than showing a camera screen without access.
        permissions.request(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO)
                .subscribe(granted -> {
                    if (granted) {
                        // The preview is resumed only after the grant, and the thumbnail is
                        // refreshed next because reading the latest media needs storage access.
                        glCameraView.onResume();
                        updateThumbnail();
                    } else {
                        System.exit(0);
                    }
                });

//设置RelativeLayout的宽高
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlMainMenu
                .getLayoutParams();
        // When the menu has no layout params the method returns here, which also skips creating
        // modelAdapter and binding the click listeners below.
        if (params == null){
            return;
        }
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The menu fills whatever height is left under a 4:3 area as wide as the screen. For
        // example, with a 1080 by 2340 screen, 1080 * 4 / 3 = 1440, giving 2340 - 1440 = 900
        // pixels. Multiplying before dividing keeps integer truncation to the last step.
        params.height = (ScreenUtil.getScreenHeight(this))
                - ScreenUtil.getScreenWidth(this) * 4 / 3;
        rlMainMenu.setLayoutParams(params);

        // The adapter is created once. Its selection callback passes the chosen overlay position
        // to updateModelImage, which resolves it against the current ratio mode.
        if (modelAdapter == null) {
            modelAdapter = new ModelAdapter();
            modelAdapter.setListener(new ModelSelectListener() {
                @Override
                public void onModelSelected(int position) {
                    updateModelImage(position);
                }
            });
        }

        bindClickListeners();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When the user returns from another screen, such as settings or the editor, the
        // permission check runs again. A permission revoked in the meantime ends the app, and
        // otherwise the thumbnail is refreshed to show any media saved since.
        permissions.request(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO)
                .subscribe(granted -> {
                    if (granted) {
                        glCameraView.onResume();
                        updateThumbnail();
                    } else {
                        System.exit(0);
                    }
                });
    }

    /**
     * 更新缩略图
     */
    public void updateThumbnail() {
        // A null result means no media was found, so the image is cleared and the bordered
        // background is shown instead.
        if (FileTimeUtils.getLastMedia(this) == null) {
            ivPic.setImageBitmap(null);
            llPic.setBackgroundResource(R.drawable.border_white);
        } else {
            // The second element of the result is taken as a file path and decoded at full size.
            // BitmapFactory returns null for an unreadable file, which leaves the image view
            // blank.
            String imageLast = (String) FileTimeUtils.getLastMedia(this).second;
            Bitmap imgThumb = BitmapFactory.decodeFile(imageLast);
            ivPic.setImageBitmap(imgThumb);
            llPic.setBackgroundResource(R.drawable.border_none_white);
        }
    }

    /**
     * Every control routes to the single onClick below, which tells them apart by view id; ivPic
     * and ivConver get no listener and only display content.
     */
    private void bindClickListeners() {
        ivRecord.setOnClickListener(this);
        ivPix.setOnClickListener(this);
        ivSwitch.setOnClickListener(this);
        ivFlash.setOnClickListener(this);
        ivSetting.setOnClickListener(this);
        llPic.setOnClickListener(this);
        llModel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivFlash:
                showFlashPopup();
                break;
            case R.id.ivPix:
                showPixPopup();
                break;
            case R.id.ivRecord:
                // The shutter is disabled first and re-enabled only on the branch that issues a
                // picture request, which is when getMode() returns 1.
                ivRecord.setEnabled(false);
                if (glCameraView.getMode() == 1) {
                    glCameraView.requestTakePicture();
                    ivRecord.setEnabled(true);
                }
                break;
            case R.id.ivSetting:
                startActivity(new Intent(this, SetActivity.class));
                break;
            case R.id.ivSwitch:
                // The switch button is disabled while the camera changes. Flash is then forced to
                // 2, the same value the Off choice in showFlashPopup sets, and the flash icon is
                // reset to the off image, black for ratio mode 1 and white otherwise, matching the
                // toolbar colours.
                ivSwitch.setEnabled(false);
                glCameraView.switchCamera();
                glCameraView.setOpenFlash(2);
                if (glCameraView.getPixMode() == 1) {
                    ivFlash.setImageResource(R.drawable.icon_flash_off_black);
                } else {
                    ivFlash.setImageResource(R.drawable.icon_flash_off_white);
                }
                ivSwitch.setEnabled(true);
                break;
            case R.id.llPic:
                // A fresh listener must exist before initImagePicker runs, because that builder is
                // given pickerListener when the config is built.
                initPickerListener();
                initImagePicker();
                // These calls go back to the config's builder to set a one-item limit and turn off
                // isOpenCamera before the config is handed to GalleryPick.
                imagePicker
                        .getBuilder()
                        .maxSize(1)
                        .build();
                imagePicker
                        .getBuilder()
                        .isOpenCamera(false)
                        .build();
                GalleryPick.getInstance()
                        .setGalleryConfig(imagePicker)
                        .open(this);
                break;
            case R.id.llModel:
                showModelDialog();
                break;

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The GL preview is paused and resumed along with the activity; after a permission grant
        // onResume can reach glCameraView.onResume in addition to the permission callback.
        glCameraView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        glCameraView.onResume();
    }

    @Override
    public void initView() {
        // The presenter takes this activity as its view; onEventMessage needs it to be set before
        // any event arrives.
        presenter = new CameraPresenter(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(MessageEvent event) {
        // Events whose isEnabled is false are ignored. For the rest, the label is given to the
        // presenter as the media path before startInputWater receives the current capture mode,
        // ratio mode and modelResId, so the overlay selected at that moment is the one passed.
        if (event.isEnabled()) {
            presenter.setMediaPath(event.getLabel());
            presenter.startInputWater(glCameraView.getMode(), glCameraView.getPixMode(), modelResId);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means events reach this screen only while
        // it is started. EventBus rejects registering the same subscriber twice, and this pairing
        // avoids that.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // The overlay dialog is hidden rather than dismissed when the screen stops, so
        // showModelDialog can show the same instance again.
        hideModelDialog();
    }

    @Override
    protected void onDestroy() {
        // Unlike the hide used elsewhere, dismiss removes the dialog's window, and that is done
        // here before the activity is destroyed.
        if (modelDialog != null) {
            modelDialog.dismiss();
        }
        super.onDestroy();
    }

    private void initPickerListener() {
        // Apart from onSuccess, each callback only writes a log line with the tag scy.
        pickerListener = new IHandlerCallBack() {
            @Override
            public void onStart() {
                //开启
                Log.i("scy", "onStart: 开启");
            }

            @Override
            public void onSuccess(List<String> pathList) {
                Log.i("scy", "onSuccess: 返回数据");
                // Only the first returned path is used, matching the one-item limit set in
                // onClick, and a null or empty list opens nothing. The editor receives the path
                // under "mediapath" and FileUtil's size level for the same image under "ratio".
                if (pathList != null && pathList.size() > 0) {
                    Intent intent = new Intent(CameraActivity.this, EditActivity.class);
                    intent.putExtra("mediapath", pathList.get(0));
                    intent.putExtra("ratio", FileUtil.getImageSizeLevel(pathList.get(0)));
                    startActivity(intent);
                }
            }

            @Override
            public void onCancel() {
                //取消
                Log.i("scy", "onCancel: 取消");
            }

            @Override
            public void onFinish() {
                Log.i("scy", "onFinish: 结束");
            }

            @Override
            public void onError() {
                Log.i("scy", "onError: 出错");
            }
        };
    }

    private void initImagePicker() {
        // Built anew on every gallery tap so that it holds the listener just created. It turns off
        // multi-select, cropping and the camera tile, loads thumbnails through PickerImageLoader,
        // and passes mediaPaths as the path list.
        imagePicker = new GalleryConfig.Builder()
                .imageLoader(new PickerImageLoader())
                .iHandlerCallBack(pickerListener)
                .provider("com.gallerypickdemo.fileprovider")
                .pathList(mediaPaths)
                .multiSelect(false)
                .multiSelect(false, 9)
                .maxSize(9)
                .crop(false)
                .crop(false, 1, 1, 500, 500)
                .isShowCamera(false)
                .filePath("/Gallery/Pictures")
                .build();
    }

    /**
     * 显示比例选择弹窗
     */
    @Override
    public void showPixPopup() {
        // The layout is inflated with no parent on every call, so each call builds a new popup
        // with new listeners. The three choices set ratio mode 1, 2 or 3 respectively.
        View view = LayoutInflater.from(this).inflate(R.layout.pop_pixselect, null, false);
        ImageView ivPix_1x1 = view.findViewById(R.id.ivPix_1x1);
        ImageView ivPix_4x3 = view.findViewById(R.id.ivPix_4x3);
        ImageView ivPix_16x9 = view.findViewById(R.id.ivPix_16x9);

        ivPix_1x1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing the mode that is already active only closes the popup. Otherwise the
                // mode changes, flash is reset to 2 (off), and the toolbar is restyled; mode 1
                // gets opaque white bars, black icons and text without shadow, and view1 shown.
                if (glCameraView.getPixMode() != 1) {
                    glCameraView.setPixMode(1);
                    glCameraView.setOpenFlash(2);
                    llTopMenu.setBackgroundColor(Color.parseColor("#ffffff"));
                    rlMainMenu.setBackgroundColor(Color.parseColor("#ffffff"));
                    ivPix.setImageResource(R.drawable.icon_pix_1_1_black);
                    ivFlash.setImageResource(R.drawable.icon_flash_off_black);
                    ivSwitch.setImageResource(R.drawable.icon_switch_black);
                    ivSetting.setImageResource(R.drawable.icon_setting_black);
                    tvText.setTextColor(getResources().getColor(R.color.black));
                    tvModel.setTextColor(getResources().getColor(R.color.black));
                    tvText.setShadowLayer(0, 0, 0, Color.parseColor("#000000"));
                    tvModel.setShadowLayer(0, 0, 0, Color.parseColor("#000000"));
                    ivModel.setImageResource(R.drawable.icon_model_black);
                    // The overlay is recomputed for the new mode from the adapter's current
                    // selection; for example, selection 0 moves from icon_model1_16_9 to
                    // icon_model1_1_1.
                    updateModelImage(modelAdapter.getSelectedPosition());
                    view1.setVisibility(View.VISIBLE);
                }
                dismissPixPopup();
            }
        });
        ivPix_4x3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (glCameraView.getPixMode() != 2) {
                    glCameraView.setPixMode(2);
                    glCameraView.setOpenFlash(2);
                    // Mode 2 keeps the bottom menu white but makes the top bar transparent with
                    // white icons, while the labels stay black and view1 is hidden.
                    llTopMenu.setBackgroundColor(Color.parseColor("#00000000"));
                    rlMainMenu.setBackgroundColor(Color.parseColor("#ffffff"));
                    ivPix.setImageResource(R.drawable.icon_pix_4_3_white);
                    ivFlash.setImageResource(R.drawable.icon_flash_off_white);
                    ivSwitch.setImageResource(R.drawable.icon_switch_white);
                    ivSetting.setImageResource(R.drawable.icon_setting_white);
                    tvText.setTextColor(getResources().getColor(R.color.black));
                    tvModel.setTextColor(getResources().getColor(R.color.black));
                    tvText.setShadowLayer(0, 0, 0, Color.parseColor("#000000"));
                    tvModel.setShadowLayer(0, 0, 0, Color.parseColor("#000000"));
                    ivModel.setImageResource(R.drawable.icon_model_black);
                    updateModelImage(modelAdapter.getSelectedPosition());
                    view1.setVisibility(View.GONE);
                }
                dismissPixPopup();
            }
        });
        ivPix_16x9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (glCameraView.getPixMode() != 3) {
                    glCameraView.setPixMode(3);
                    glCameraView.setOpenFlash(2);
                    // Mode 3 makes both bars transparent, so the labels turn white with a black
                    // shadow of radius 5 to keep them readable against what is behind them.
                    llTopMenu.setBackgroundColor(Color.parseColor("#00000000"));
                    rlMainMenu.setBackgroundColor(Color.parseColor("#00000000"));
                    ivPix.setImageResource(R.drawable.icon_pix_16_9_white);
                    ivFlash.setImageResource(R.drawable.icon_flash_off_white);
                    ivSwitch.setImageResource(R.drawable.icon_switch_white);
                    ivSetting.setImageResource(R.drawable.icon_setting_white);
                    tvText.setTextColor(getResources().getColor(R.color.white));
                    tvModel.setTextColor(getResources().getColor(R.color.white));
                    tvText.setShadowLayer(5, 0, 0, Color.parseColor("#000000"));
                    tvModel.setShadowLayer(5, 0, 0, Color.parseColor("#000000"));
                    ivModel.setImageResource(R.drawable.icon_model_write);
                    updateModelImage(modelAdapter.getSelectedPosition());
                    view1.setVisibility(View.GONE);
                }
                dismissPixPopup();
            }
        });
        // Passing true makes the popup focusable. The transparent background together with
        // outside-touchable lets a tap outside close it, and the popup is anchored 30 pixels below
        // ivPix.
        pixPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pixPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pixPopup.setOutsideTouchable(true);
        pixPopup.setTouchable(true);
        pixPopup.showAsDropDown(ivPix, 0, 30);
        pixPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pixPopup.setOutsideTouchable(true);
    }

    @Override
    public void dismissPixPopup() {
        // Does nothing when no popup has been created yet or the current one is already closed.
        if (pixPopup != null && pixPopup.isShowing()) {
            pixPopup.dismiss();
        }
    }

    /**
     * 显示闪光灯选择弹窗
     */
    @Override
    public void showFlashPopup() {
        // The three choices map to setOpenFlash values 0 for auto, 1 for on and 2 for off. Each
        // also updates the toolbar icon, black in ratio mode 1 and white otherwise, because only
        // mode 1 has the white top bar.
        View view = LayoutInflater.from(this).inflate(R.layout.pop_flashselect, null, false);
        ImageView ivFlahAuto = view.findViewById(R.id.ivFlahAuto);
        ImageView ivFlashOn = view.findViewById(R.id.ivFlashOn);
        ImageView ivFlashOff = view.findViewById(R.id.ivFlashOff);
        ivFlahAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (glCameraView.getPixMode() != 1) {
                    ivFlash.setImageResource(R.drawable.icon_flash_auto_white);
                } else {
                    ivFlash.setImageResource(R.drawable.icon_flash_auto_black);
                }
                glCameraView.setOpenFlash(0);
                dismissFlashPopup();
            }
        });
        ivFlashOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (glCameraView.getPixMode() != 1) {
                    ivFlash.setImageResource(R.drawable.icon_flash_on_white);
                } else {
                    ivFlash.setImageResource(R.drawable.icon_flash_on_black);
                }
                glCameraView.setOpenFlash(1);
                dismissFlashPopup();
            }
        });
        ivFlashOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (glCameraView.getPixMode() != 1) {
                    ivFlash.setImageResource(R.drawable.icon_flash_off_white);
                } else {
                    ivFlash.setImageResource(R.drawable.icon_flash_off_black);
                }
                glCameraView.setOpenFlash(2);
                dismissFlashPopup();
            }
        });
        // Built and anchored like the ratio popup, but 30 pixels below ivFlash.
        flashPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        flashPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        flashPopup.setOutsideTouchable(true);
        flashPopup.setTouchable(true);
        flashPopup.showAsDropDown(ivFlash, 0, 30);
        flashPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        flashPopup.setOutsideTouchable(true);
    }

    @Override
    public void dismissFlashPopup() {
        // Does nothing when no flash popup exists or it is already closed.
        if (flashPopup != null && flashPopup.isShowing()) {
            flashPopup.dismiss();
        }
    }

    @Override
    public void showModelDialog() {
        // Built once from modelAdapter and reused on later calls; show is skipped if the dialog is
        // already visible.
        if (modelDialog == null) {
            modelDialog = DialogUtils.createModelDialog(this, modelAdapter, null);
        }
        if (!modelDialog.isShowing()) {
            modelDialog.show();
        }
    }

    @Override
    public void hideModelDialog() {
        // Hides without dismissing, so the instance and the adapter's selection can be shown again
        // later.
        if (modelDialog != null && modelDialog.isShowing()) {
            modelDialog.hide();
        }
    }

    /**
     * Maps an overlay position and the current ratio mode to a drawable. Each of positions 0 to 26
     * has three variants: 1:1 for mode 1, 4:3 for mode 2 and 16:9 for any other mode. For example,
     * position 2 with mode 2 gives icon_model3_4_3. A position outside 0 to 26 leaves modelResId
     * unchanged, and the previous overlay is set again.
     */
    public void updateModelImage(int position) {
        switch (position) {
            case 0:
                if (glCameraView.getPixMode() == 1) {
                    modelResId = R.drawable.icon_model1_1_1;
                } else if (glCameraView.getPixMode() == 2) {
                    modelResId = R.drawable.icon_model1_4_3;
                } else {
                    modelResId = R.drawable.icon_model1_16_9;
                }
                break;
            case 1:
                if (glCameraView.getPixMode() == 1) {
                    modelResId = R.drawable.icon_model2_1_1;
                } else if (glCameraView.getPixMode() == 2) {
                    modelResId = R.drawable.icon_model2_4_3;
                } else {
                    modelResId = R.drawable.icon_model2_16_9;
                }
                break;
            case 2:
                if (glCameraView.getPixMode() == 1) {
                    modelResId = R.drawable.icon_model3_1_1;
                } else if (glCameraView.getPixMode() == 2) {
                    modelResId = R.drawable.icon_model3_4_3;
                } else {
                    modelResId = R.drawable.icon_model3_16_9;
                }
                break;
            case 3:
                if (glCameraView.getPixMode() == 1) {
                    modelResId = R.drawable.icon_model4_1_1;
                } else if (glCameraView.getPixMode() == 2) {
                    modelResId = R.drawable.icon_model4_4_3;
                } else {
                    modelResId = R.drawable.icon_model4_16_9;
                }
                break;
            case 4:
                if (glCameraView.getPixMode() == 1) {
                    modelResId = R.drawable.icon_model5_1_1;
                } else if (glCameraView.getPixMode() == 2) {
                    modelResId = R.drawable.icon_model5_4_3;
                } else {
                    modelResId = R.drawable.icon_model5_16_9;
                }
                break;
            case 5:
                if (glCameraView.getPixMode() == 1) {
                    modelResId = R.drawable.icon_model6_1_1;
                } else if (glCameraView.getPixMode() == 2) {
                    modelResId = R.drawable.icon_model6_4_3;
                } else {
                    modelResId = R.drawable.icon_model6_16_9;
                }
                break;
            case 6:
                if (glCameraView.getPixMode() == 1) {
                    modelResId = R.drawable.icon_model7_1_1;
                } else if (glCameraView.getPixMode() == 2) {
                    modelResId = R.drawable.icon_model7_4_3;
                } else {
                    modelResId = R.drawable.icon_model7_16_9;
                }
                break;
            case 7:
                if (glCameraView.getPixMode() == 1) {
                    modelResId = R.drawable.icon_model8_1_1;
                } else if (glCameraView.getPixMode() == 2) {
                    modelResId = R.drawable.icon_model8_4_3;
                } else {
                    modelResId = R.drawable.icon_model8_16_9;
                }
                break;
            case 8:
                if (glCameraView.getPixMode() == 1) {
                    modelResId = R.drawable.icon_model9_1_1;
                } else if (glCameraView.getPixMode() == 2) {
                    modelResId = R.drawable.icon_model9_4_3;
                } else {
                    modelResId = R.drawable.icon_model9_16_9;
                }
                break;
            case 9:
                if (glCameraView.getPixMode() == 1) {
                    modelResId = R.drawable.icon_model10_1_1;
                } else if (glCameraView.getPixMode() == 2) {
                    modelResId = R.drawable.icon_model10_4_3;
                } else {
                    modelResId = R.drawable.icon_model10_16_9;
                }
                break;
            case 10:
                if (glCameraView.getPixMode() == 1) {
                    modelResId = R.drawable.icon_model11_1_1;
                } else if (glCameraView.getPixMode() == 2) {
                    modelResId = R.drawable.icon_model11_4_3;
                } else {
                    modelResId = R.drawable.icon_model11_16_9;
                }
                break;
            case 11:
                if (glCameraView.getPixMode() == 1) {
                    modelResId = R.drawable.icon_model12_1_1;
                } else if (glCameraView.getPixMode() == 2) {
                    modelResId = R.drawable.icon_model12_4_3;
                } else {
                    modelResId = R.drawable.icon_model12_16_9;
                }
                break;
            case 12:
                if (glCameraView.getPixMode() == 1) {
                    modelResId = R.drawable.icon_model13_1_1;
                } else if (glCameraView.getPixMode() == 2) {
                    modelResId = R.drawable.icon_model13_4_3;
                } else {
                    modelResId = R.drawable.icon_model13_16_9;
                }
                break;
            case 13:
                if (glCameraView.getPixMode() == 1) {
                    modelResId = R.drawable.icon_model14_1_1;
                } else if (glCameraView.getPixMode() == 2) {
                    modelResId = R.drawable.icon_model14_4_3;
                } else {
                    modelResId = R.drawable.icon_model14_16_9;
                }
                break;
            case 14:
                if (glCameraView.getPixMode() == 1) {
                    modelResId = R.drawable.icon_model15_1_1;
                } else if (glCameraView.getPixMode() == 2) {
                    modelResId = R.drawable.icon_model15_4_3;
                } else {
                    modelResId = R.drawable.icon_model15_16_9;
                }
                break;
            // From position 15 on, the drawables use the moban names, numbered one above the
            // position; position 15 gives moban16 in the matching ratio.
            case 15:
                if (glCameraView.getPixMode() == 1) {
                    modelResId = R.drawable.moban16_1_1;
                } else if (glCameraView.getPixMode() == 2) {
                    modelResId = R.drawable.moban16_4_3;
                } else {
                    modelResId = R.drawable.moban16_16_9;
                }
                break;
            case 16:
                if (glCameraView.getPixMode() == 1) {
                    modelResId = R.drawable.moban17_1_1;
                } else if (glCameraView.getPixMode() == 2) {
                    modelResId = R.drawable.moban17_4_3;
                } else {
                    modelResId = R.drawable.moban17_16_9;
                }
                break;
            case 17:
                if (glCameraView.getPixMode() == 1) {
                    modelResId = R.drawable.moban18_1_1;
                } else if (glCameraView.getPixMode() == 2) {
                    modelResId = R.drawable.moban18_4_3;
                } else {
                    modelResId = R.drawable.moban18_16_9;
                }
                break;
            case 18:
                if (glCameraView.getPixMode() == 1) {
                    modelResId = R.drawable.moban19_1_1;
                } else if (glCameraView.getPixMode() == 2) {
                    modelResId = R.drawable.moban19_4_3;
                } else {
                    modelResId = R.drawable.moban19_16_9;
                }
                break;
            case 19:
                if (glCameraView.getPixMode() == 1) {
                    modelResId = R.drawable.moban20_1_1;
                } else if (glCameraView.getPixMode() == 2) {
                    modelResId = R.drawable.moban20_4_3;
                } else {
                    modelResId = R.drawable.moban20_16_9;
                }
                break;
            case 20:
                if (glCameraView.getPixMode() == 1) {
                    modelResId = R.drawable.moban21_1_1;
                } else if (glCameraView.getPixMode() == 2) {
                    modelResId = R.drawable.moban21_4_3;
                } else {
                    modelResId = R.drawable.moban21_16_9;
                }
                break;
            case 21:
                if (glCameraView.getPixMode() == 1) {
                    modelResId = R.drawable.moban22_1_1;
                } else if (glCameraView.getPixMode() == 2) {
                    modelResId = R.drawable.moban22_4_3;
                } else {
                    modelResId = R.drawable.moban22_16_9;
                }
                break;
            case 22:
                if (glCameraView.getPixMode() == 1) {
                    modelResId = R.drawable.moban23_1_1;
                } else if (glCameraView.getPixMode() == 2) {
                    modelResId = R.drawable.moban23_4_3;
                } else {
                    modelResId = R.drawable.moban23_16_9;
                }
                break;
            case 23:
                if (glCameraView.getPixMode() == 1) {
                    modelResId = R.drawable.moban24_1_1;
                } else if (glCameraView.getPixMode() == 2) {
                    modelResId = R.drawable.moban24_4_3;
                } else {
                    modelResId = R.drawable.moban24_16_9;
                }
                break;
            case 24:
                if (glCameraView.getPixMode() == 1) {
                    modelResId = R.drawable.moban25_1_1;
                } else if (glCameraView.getPixMode() == 2) {
                    modelResId = R.drawable.moban25_4_3;
                } else {
                    modelResId = R.drawable.moban25_16_9;
                }
                break;
            case 25:
                if (glCameraView.getPixMode() == 1) {
                    modelResId = R.drawable.moban26_1_1;
                } else if (glCameraView.getPixMode() == 2) {
                    modelResId = R.drawable.moban26_4_3;
                } else {
                    modelResId = R.drawable.moban26_16_9;
                }
                break;
            case 26:
                if (glCameraView.getPixMode() == 1) {
                    modelResId = R.drawable.moban27_1_1;
                } else if (glCameraView.getPixMode() == 2) {
                    modelResId = R.drawable.moban27_4_3;
                } else {
                    modelResId = R.drawable.moban27_16_9;
                }
                break;
        }
        // The chosen drawable is shown in ivConver, and the same id is what onEventMessage later
        // passes to the presenter.
        ivConver.setImageResource(modelResId);
    }
}
