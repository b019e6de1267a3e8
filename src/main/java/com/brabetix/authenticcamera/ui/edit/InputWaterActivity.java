/*
 * Shows a captured photo and turns it into a watermarked image with a QR code, then saves, uploads
 * and shares it. initData reads the photo path, ratio code and template from the intent, then
 * posts MSG_PREPARE_SHARE. That message builds the QR composite and a plain watermarked copy, and
 * MSG_IMAGE_READY caches the composite and repoints mediaPath at it. Confirming the save dialog
 * caches the plain copy, copies the composite into a gallery folder, and asks the presenter to
 * upload both. The presenter's success callbacks set flags that turn later uploads into no-ops and
 * swap the save button for a share button.
 */
package com.brabetix.authenticcamera.ui.edit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.gyf.barlibrary.BarHide;
import com.brabetix.authenticcamera.R;
import com.brabetix.authenticcamera.utils.BitmapUtils;
import com.brabetix.authenticcamera.utils.DeviceIdUtils;
import com.brabetix.authenticcamera.utils.DialogUtils;
import com.brabetix.authenticcamera.utils.FileTimeUtils;
import com.brabetix.authenticcamera.utils.FileUtil;
import com.brabetix.authenticcamera.utils.ToastUtil;
import com.brabetix.authenticcamera.widget.CombImageView;
import com.brabetix.authenticcamera.widget.share.ShareMenuBuilder;
import com.brabetix.authenticcamera.widget.share.ShareMenuItemListener;
import com.brabetix.base.BaseActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class InputWaterActivity extends BaseActivity<EditPresenter> implements View.OnClickListener, EditContract.EditView {
    /**
     * Message codes handled by the handler field below.
     */
    public static final int MSG_IMAGE_READY = 2;
    public static final int MSG_PREPARE_SHARE = 5;

    @BindView(R.id.input_image)
    ImageView input_image;
    @BindView(R.id.input_share)
    ImageView input_share;
    @BindView(R.id.input_share_black)
    ImageView input_share_black;
    @BindView(R.id.input_title_white)
    ImageView input_title_white;
    @BindView(R.id.input_close)
    TextView input_close;
    @BindView(R.id.input_save)
    TextView input_save;
    @BindView(R.id.input_rl_1_1)
    RelativeLayout input_rl_1_1;
    @BindView(R.id.input_rl_16)
    RelativeLayout input_rl_16;
    @BindView(R.id.wait_rl)
    RelativeLayout wait_rl;
    @BindView(R.id.upload_wait)
    CombImageView upload_wait;
    @BindView(R.id.input_close_black)
    TextView input_close_black;
    @BindView(R.id.input_save_black)
    TextView input_save_black;
    @BindView(R.id.input_white_2)
    ImageView input_white_2;

    /**
     * Set in initData and used by the upload callbacks for toasts.
     */
    private Context context;
    private ShareMenuBuilder shareMenu;

    /**
     * This first holds the intent's original photo path. MSG_IMAGE_READY replaces it with the
     * cached composite, so the later gallery copy, verify upload and onDestroy deletion all act on
     * that file.
     */
    private String mediaPath;
    /**
     * Codes 1, 2 and 3 choose layouts in initData and onUploadSuccess. initData overwrites this
     * default with the intent extra, which defaults to 0, and 0 changes no visibility.
     */
    private int ratio = 1;//默认比例
    private int modelRes = 0;//模板
    private Dialog saveDialog;
    private ProgressDialog watermarkProgress;
    /**
     * Cache path of orgBitMap, set only by the save confirmation; while it is empty, onDestroy
     * deletes nothing.
     */
    private String uploadedPath;
    /**
     * Gallery path written by saveImageToGallery and read by shareToPlatform.
     */
    private String savedPath;

    private Bitmap photoBitmap;//原图
    /**
     * Composite that includes the QR code; it stays null until composition runs, and onResume
     * checks that to decide whether to post again.
     */
    private Bitmap modelBitmap; //结合二维码的水印
    /**
     * Watermarked photo without the QR code; this is the file uploaded under the plain object key.
     */
    private Bitmap orgBitMap;

    /**
     * uploadDone is set by onUploadSuccess and currentUploadDone by onVerifySuccess. uploadImages
     * skips only when both are true.
     */
    private boolean uploadDone = false;
    private boolean currentUploadDone = false;

    /**
     * Device identifier used both as the QR link's imgId and as the base of both upload object
     * keys, which ties a scanned code to the uploaded image.
     */
    String fileName = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_input;
    }

    @Override
    protected void initData() {
        ratio = getIntent().getIntExtra("ratio", 0);
        mediaPath = getIntent().getStringExtra("mediapath");
        modelRes = getIntent().getIntExtra("modelres", 0);

        // This must be set before composition runs, because prepareShareImages embeds it in the QR
        // text.
        fileName = DeviceIdUtils.getDeviceId();
        initShareMenu();
        context = this;
        photoBitmap = BitmapFactory.decodeFile(mediaPath);
        // The decoded bitmap is replaced by the helper's orientation-corrected version, which is
        // read from the same file path.
        photoBitmap = FileUtil.fixBitmapOrientation(mediaPath, photoBitmap);
        input_image.setImageBitmap(photoBitmap);
        // Ratio 3 shows only the 16 layout. Ratio 2 shows the 1_1 layout without the white title
        // images, and ratio 1 shows it with them. Any other value leaves the layout's default
        // visibility.
        if (ratio == 3) {
            input_rl_1_1.setVisibility(View.GONE);
            input_title_white.setVisibility(View.GONE);
            input_white_2.setVisibility(View.GONE);
            input_rl_16.setVisibility(View.VISIBLE);
        } else {
            if (ratio == 2) {
                input_title_white.setVisibility(View.GONE);
                input_white_2.setVisibility(View.GONE);
                input_rl_1_1.setVisibility(View.VISIBLE);
            } else {
                if (ratio == 1) {
                    input_title_white.setVisibility(View.VISIBLE);
                    input_white_2.setVisibility(View.VISIBLE);
                    input_rl_1_1.setVisibility(View.VISIBLE);
                }
            }
        }

        bindClickListeners();

        // Composition runs synchronously on the main thread, so it is posted after the first
        // frame. onPause removes it if the user leaves within 100 ms, and onResume posts it again.
        handler.sendEmptyMessageDelayed(MSG_PREPARE_SHARE, 100);
    }

    private void bindClickListeners() {
        input_save_black.setOnClickListener(this);
        input_close_black.setOnClickListener(this);
        input_share_black.setOnClickListener(this);
        input_close.setOnClickListener(this);
        input_share.setOnClickListener(this);
        input_save.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dialog is rebuilt on every resume with this activity as its click listener, so its
        // confirm button reaches onClick as dialog_upload_confirm.
        saveDialog = DialogUtils.createConfirmDialog(this, this);
        // On first launch initData has already posted the message, so hasMessages skips a
        // duplicate. Once modelBitmap exists, composition is never repeated.
        if (modelBitmap == null && !handler.hasMessages(MSG_PREPARE_SHARE)) {
            handler.sendEmptyMessageDelayed(MSG_PREPARE_SHARE, 100);
        }
    }

    @Override
    public void initView() {
        // Every upload goes through this presenter, so it must exist before any button can trigger
        // uploadImages.
        presenter = new EditPresenter(this);
    }

    @Override
    public void setupStatusBar() {
        if (immersionBar != null) {
            immersionBar.hideBar(BarHide.FLAG_SHOW_BAR);
            immersionBar.hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR);//隐藏导航栏
            immersionBar.init();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_IMAGE_READY:
                    // The composite is written to the cache with the "l" suffix, and its path
                    // replaces mediaPath. The dialog opened in prepareShareImages is then
                    // dismissed.
                    mediaPath = saveBitmapToCache(modelBitmap, 0);//保存缓存
                    input_save.setVisibility(View.VISIBLE);
                    input_image.setImageBitmap(modelBitmap);
                    watermarkProgress.dismiss();
                    break;
                case MSG_PREPARE_SHARE:
                    input_save.setVisibility(View.VISIBLE);
                    prepareShareImages();
                    break;
                default:
                    break;
            }
        }
    };

    public void initShareMenu() {
        // The menu is built once; each item click forwards the chosen platform to shareToPlatform.
        if (shareMenu == null) {
            shareMenu = new ShareMenuBuilder(this)
                    .setTitle("分享").setGravity(0)
                    .setMenu(R.menu.menu_share, new ShareMenuItemListener() {
                        @Override
                        public void onShareItemClick(SHARE_MEDIA media) {
                            shareToPlatform(media);
                        }
                    });
        }
    }

    private void prepareShareImages() {
        // The QR text is a share-page link whose imgId is fileName, the same base used for the
        // uploaded object keys.
        Bitmap qr = DeviceQrUtils.createQrCode(this, String.format("http://203.0.113.11:9080/server/h5page/imgShare/index.html?imgId=%s",fileName));
        watermarkProgress = ProgressDialog.show(this, "提示", "嵌入水印中，请稍后……");
        // Both bitmaps are derived from photoBitmap; the composite adds the QR code and template,
        // while orgBitMap carries only the ratio watermark.
        modelBitmap = BitmapUtils.composeWatermarkWithLogo(this,photoBitmap, qr, ratio, modelRes);
        orgBitMap = BitmapUtils.addWatermark(this,photoBitmap,ratio);

        // Sending a message defers caching and display to a later pass of the main loop, instead
        // of running them inside this composition call.
        Message msg = new Message();
        msg.what = MSG_IMAGE_READY;
        handler.sendMessage(msg);
    }

    public void shareToPlatform(SHARE_MEDIA platform) {
        // The file shared is the gallery copy, so a confirmed save must already have set
        // savedPath.
        File image = new File(savedPath);
        UMImage umImage = new UMImage(this, image);
        umImage.compressStyle = UMImage.CompressStyle.QUALITY;
        umImage.setDescription("#甄视相机#");
        new ShareAction(this).withMedia(umImage).setPlatform(platform)
                .setCallback(shareListener).share();
    }

    /**
     * 分享结果回调
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtil.showYellowToast(InputWaterActivity.this, "分享成功", Toast.LENGTH_SHORT);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtil.showYellowToast(InputWaterActivity.this, "分享失败" + t.getMessage(), Toast.LENGTH_SHORT);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtil.showYellowToast(InputWaterActivity.this, "分享取消", Toast.LENGTH_SHORT);
        }
    };

    @Override
    public void onClick(View v) {
        // The black and plain variants of each button behave alike. Share starts the uploads,
        // which are skipped if already done, and then opens the menu; save only opens the
        // confirmation dialog.
        switch (v.getId()) {
            case R.id.input_close_black:
                finish();
                break;
            case R.id.input_share_black:
                uploadImages();
                shareMenu.show();
                break;
            case R.id.input_close:
                finish();
                break;
            case R.id.input_share:
                uploadImages();
                shareMenu.show();
                break;
            case R.id.input_save_black:
                saveDialog.show();
                break;
            case R.id.input_save:
                saveDialog.show();
                break;
            case R.id.dialog_upload_confirm:
                wait_rl.setVisibility(View.VISIBLE);
                upload_wait.setUpperResource(R.drawable.load_1);
                // Order matters here. The plain copy must be cached first so uploadedPath is set,
                // and the gallery copy sets savedPath, before uploadImages reads both paths.
                uploadedPath = saveBitmapToCache(orgBitMap, 1);
                saveImageToGallery();
                uploadImages();
                saveDialog.dismiss();
                break;
            default:
                break;
        }
    }

    private void uploadImages() {

        // A retry after a partial success uploads both files again, since either flag alone does
        // not stop it.
        if (uploadDone && currentUploadDone) {
            return;
        }

        // The plain watermark copy goes to fileName.jpg and the composite at mediaPath goes to
        // fileName_current.jpg; both progress handlers do nothing.
        presenter.uploadImage(uploadedPath, "realCamera/" + fileName + ".jpg", new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                handleProgress(request, currentSize, totalSize);
            }

            public void handleProgress(PutObjectRequest request, final long currentSize, final long totalSize) {

            }

        });

        presenter.uploadForVerify(mediaPath, "realCamera/" + fileName + "_current.jpg", new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                handleProgress(request, currentSize, totalSize);
            }

            public void handleProgress(PutObjectRequest request, final long currentSize, final long totalSize) {

            }

        });
    }


    @Override
    public void onVerifySuccess() {
        // Only this flag changes on verification; a failure leaves it false, so the next share
        // press retries.
        currentUploadDone = true;
    }

    @Override
    public void onVerifyFailure() {
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public void onUploadSuccess() {
        // This hides the wait overlay and swaps save for share. Ratio 3 uses the plain buttons,
        // while ratios 1 and 2 use the black variants.
        ToastUtil.showUploadSuccessToast(context);
        wait_rl.setVisibility(View.GONE);
        upload_wait.setUpperResource(R.drawable.load_2);
        if (ratio == 3) {
            input_save.setVisibility(View.GONE);
            input_share.setVisibility(View.VISIBLE);
        } else {
            if (ratio == 2) {
                input_save_black.setVisibility(View.GONE);
                input_share_black.setVisibility(View.VISIBLE);
            } else {
                if (ratio == 1) {
                    input_save_black.setVisibility(View.GONE);
                    input_share_black.setVisibility(View.VISIBLE);
                }
            }
        }
        uploadDone = true;
    }

    @Override
    public void onUploadFailure() {
        // The overlay is hidden without resetting uploadDone, so a later share press tries again.
        watermarkProgress.dismiss();
        wait_rl.setVisibility(View.GONE);
        ToastUtil.showYellowToast(context,"上传失败", Toast.LENGTH_SHORT);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The share menu is closed so it is not left open while the activity is paused.
        shareMenu.dismiss();
        // A composition dropped here is posted again by onResume.
        handler.removeMessages(MSG_PREPARE_SHARE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs only when the save confirmation has run. It then deletes the cached plain copy
        // and the file mediaPath was last set to, which is the cached composite once
        // MSG_IMAGE_READY has run.
        if (!TextUtils.isEmpty(uploadedPath)) {
            FileUtil.deleteFile(uploadedPath);
            FileUtil.deleteFile(mediaPath);
        }
    }

    private void saveImageToGallery() {
        // mkdir creates only this last folder level, inside the external storage root.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "//pureCam");
        if (!file.exists()) {
            file.mkdir();
        }
        // Names have one-second resolution, so two saves within the same second resolve to the
        // same path.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.CHINA);
        String imageName = df.format(new Date()) + "l.jpg";
        savedPath = file.toString() + "/" + imageName;
        // mediaPath now names the cached composite, so the gallery receives the QR-watermarked
        // image.
        FileUtil.copyFile(mediaPath, savedPath);//目前就是渲染后的图片
        FileTimeUtils.setModifiedTime(this, new File(savedPath), System.currentTimeMillis());

        // 通知图库更新
        Uri uri = Uri.fromFile(new File(savedPath));
        // The media-scan broadcast makes the new file appear in the gallery.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }

    private String saveBitmapToCache(Bitmap bitmap,int level) {
        File file = new File(getExternalCacheDir().getPath());
        if (!file.exists()) {
            file.mkdir();
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.CHINA);
        String imageName = "";
        // The suffix separates the two cached kinds, "l" for the composite (level 0) and "n" for
        // the plain copy, so both can be written in the same second without colliding.
        if (level == 0) {
            imageName = df.format(new Date()) + "l.jpg";
        } else {
            imageName = df.format(new Date()) + "n.jpg";
        }

        String path = file.toString() + "/" + imageName;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            assert bitmap != null;
            // JPEG quality 100 keeps compression loss to a minimum for the uploaded and shared
            // files.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return path;
    }
}
