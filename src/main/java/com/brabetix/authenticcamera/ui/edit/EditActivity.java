/*
 * Shows a captured photo and checks it against an original fetched by a code read from the photo.
 * initData reads the path and ratio extras, decodes the file with its orientation fixed, and sizes
 * both image views. Tapping save decodes a QR code from cropped corners and asks the presenter
 * whether the code is valid. If it is, the remote image is loaded into the second view, and the
 * switch then toggles between the two images. The presenter is created in initView, and the upload
 * and verify callbacks do nothing.
 */
package com.brabetix.authenticcamera.ui.edit;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.github.yoojia.qrcode.QRCodeDecoder;
import com.gyf.barlibrary.BarHide;
import com.brabetix.authenticcamera.R;
import com.brabetix.authenticcamera.utils.BitmapUtils;
import com.brabetix.authenticcamera.utils.FileUtil;
import com.brabetix.authenticcamera.utils.ToastUtil;
import com.brabetix.authenticcamera.widget.AdjustImageView;
import com.brabetix.base.BaseActivity;
import com.brabetix.uilib.imageloader.ImageLoader;

public class EditActivity extends BaseActivity<EditPresenter> implements View.OnClickListener, EditContract.EditView {
    /**
     * initData replaces this with the intent extra, whose own default is 0.
     */
    private int ratio = 1;

    private String mediaPath;
    private Context context;

    private Bitmap bitmap;
    @BindView(R.id.edit_image)
    AdjustImageView edit_image;
    @BindView(R.id.edit_rl_1_1)
    RelativeLayout edit_rl_1_1;
    @BindView(R.id.edit_image_net)
    AdjustImageView edit_image_net;
    @BindView(R.id.edit_close_black)
    TextView edit_close_black;
    @BindView(R.id.edit_save_black)
    ImageView edit_save_black;
    @BindView(R.id.edit_white_bottom)
    ImageView edit_white_bottom;
    @BindView(R.id.edit_compare_rl)
    RelativeLayout edit_compare_rl;
    @BindView(R.id.edit_radio)
    Switch edit_radio;
    @BindView(R.id.edit_title_white)
    ImageView edit_title_white;
    @BindView(R.id.edit_now)
    TextView edit_now;
    @BindView(R.id.edit_net)
    TextView edit_net;
    @BindView(R.id.icon_yuantu)
    ImageView icon_yuantu;

    /**
     * Holds the last decoded QR text. Once a code is found, it is cut down to the part after its
     * final '='.
     */
    String qrResult = "";

    private ProgressDialog extractProgress;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit;
    }

    @Override
    public void initView() {
        presenter = new EditPresenter(this);

    }

    @Override
    protected void initData() {
        // A missing ratio extra gives 0, which matches none of the branches below, so sizes and
        // bar visibility stay as the layout defines them.
        ratio = getIntent().getIntExtra("ratio", 0);
        mediaPath = getIntent().getStringExtra("mediapath");
        context = this;

        // extractWatermark decodes from this same bitmap, and skips all decoding when it is null.
        bitmap = FileUtil.fixBitmapOrientation(mediaPath, BitmapFactory.decodeFile(mediaPath));

        edit_image.setImageBitmap(bitmap);
        initListeners();
        // Ratio 3 hides both white bars, 2 hides only the top one, and 1 shows both. Both image
        // views get the same size code so that the two compared images line up.
        if (ratio == 3) {
            edit_image.setSize(3);
            edit_image_net.setSize(3);
            edit_title_white.setVisibility(View.GONE);
            edit_white_bottom.setVisibility(View.GONE);
        } else if (ratio == 2) {
            edit_image.setSize(2);
            edit_image_net.setSize(2);
            edit_title_white.setVisibility(View.GONE);
            edit_white_bottom.setVisibility(View.VISIBLE);
        } else if (ratio == 1) {
            edit_image.setSize(1);
            edit_image_net.setSize(1);
            edit_title_white.setVisibility(View.VISIBLE);
            edit_white_bottom.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_close_black:

                finish();
                break;
            case R.id.edit_save_black:
                extractWatermark();
                break;

        }
    }

    /**
     * Reads the QR watermark from the image corners and, if the original is found, shows it for comparison.
     */
    private void extractWatermark() {
        // The dialog is dismissed at the end of this method on every path, whether or not a code
        // is found.
        extractProgress = ProgressDialog.show(this, "提示", "提取水印中，请稍后……");
        final QRCodeDecoder mQrReader = new QRCodeDecoder.Builder().build();
        if (bitmap != null) {
            // The corner crops are tried in the order 250, 110, 190. Each later crop is tried only
            // if the previous decode gave an empty result.
            qrResult = mQrReader.decode(BitmapUtils.cropCorner250(bitmap));

            if (TextUtils.isEmpty(qrResult)){
                qrResult = mQrReader.decode(BitmapUtils.cropCorner110(bitmap));
            }
            if (TextUtils.isEmpty(qrResult)){
                qrResult = mQrReader.decode(BitmapUtils.cropCorner190(bitmap));
            }

            if (!TextUtils.isEmpty(qrResult)) {
                Log.e("EditActivity", "UUID提交之后的链接" + qrResult);
                // Keeps only the text after the last '='. For example, 'a=b=c' becomes 'c', and
                // text with no '=' is kept whole.
                String[] split = qrResult.split("=");
                qrResult = split[split.length - 1];
            }

            // The code is URL-encoded before it goes into the image_url format string, so reserved
            // characters in it stay inside the value.
            String url = String.format(getString(R.string.image_url), Uri.encode(qrResult));
            // On success, the save button is hidden, the compare bar appears, and the fetched
            // image replaces the photo, which matches the switch's unchecked state.
            if (presenter.isValid(context, qrResult)) {
                edit_save_black.setVisibility(View.GONE);
                edit_compare_rl.setVisibility(View.VISIBLE);
                loadImage(context, url, edit_image_net);
                icon_yuantu.setVisibility(View.VISIBLE);
                edit_image.setVisibility(View.INVISIBLE);
                edit_image_net.setVisibility(View.VISIBLE);
            } else {
                ToastUtil.showYellowToast(context, "寻找原图失败，无法验证", Toast.LENGTH_SHORT);
            }
        }
        extractProgress.dismiss();

    }


    private void initListeners() {
        edit_save_black.setOnClickListener(this);
        edit_close_black.setOnClickListener(this);

        // Starts unchecked, which after a successful check means the fetched image is shown with
        // its marker.
        edit_radio.setChecked(false);
        edit_radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the local photo and makes edit_net red. Unchecked shows the
                // fetched image and makes edit_now red.
                if (isChecked) {
                    edit_net.setTextColor(getResources().getColor(R.color.red));
                    edit_now.setTextColor(getResources().getColor(R.color.title_black));
                    icon_yuantu.setVisibility(View.GONE);
                    edit_image.setVisibility(View.VISIBLE);
                    edit_image_net.setVisibility(View.INVISIBLE);
                } else {
                    edit_net.setTextColor(getResources().getColor(R.color.title_black));
                    edit_now.setTextColor(getResources().getColor(R.color.red));
                    icon_yuantu.setVisibility(View.VISIBLE);
                    edit_image.setVisibility(View.INVISIBLE);
                    edit_image_net.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public void setupStatusBar() {
        // Skipped when the base activity has no immersionBar. Otherwise the hide flags are set and
        // then applied by init.
        if (immersionBar != null) {
            immersionBar.hideBar(BarHide.FLAG_SHOW_BAR);
            immersionBar.hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR);
            immersionBar.init();
        }
    }


    /**
     * Left empty, so upload and verify results from the presenter have no visible effect on this
     * screen.
     */
    @Override
    public void onUploadSuccess() {

    }

    @Override
    public void onUploadFailure() {

    }

    @Override
    public void onVerifySuccess() {

    }

    @Override
    public void onVerifyFailure() {

    }


    public void loadImage(Context context, String imgUrl, ImageView imgView) {
        // Shows the placeholder while loading and center-crops the result to fit the view.
        ImageLoader.with(context).load(imgUrl).placeholder(R.mipmap.gallery_pick_photo).centerCrop().into(imgView);
    }


}
