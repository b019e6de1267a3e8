/*
 * Builds five styled dialogs without showing them: a bottom sheet with three choices, a spinning
 * wait indicator, a blocking progress view, a two-button confirm box and a bottom grid of camera
 * models. Each method inflates its layout, sets how the dialog may be cancelled and then adjusts
 * the window's width, gravity or system UI flags. Callers must call show() themselves, and the
 * wait and progress dialogs must also be dismissed from code.
 */
package com.brabetix.authenticcamera.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabetix.authenticcamera.R;
import com.brabetix.authenticcamera.ui.camera.ItemSpace;
import com.brabetix.authenticcamera.ui.camera.ModelAdapter;

public class DialogUtils {
    public static Dialog createBottomDialog(Context context) {
        final Dialog bottomDialog = new Dialog(context, R.style.bottom_dialog);
        View contentBottomDialogView = View.inflate(context, R.layout.dialog_two_bottom, null);
        // A minimum width far beyond any screen makes the content fill the full window width set
        // below.
        contentBottomDialogView.setMinimumWidth(10000);
        bottomDialog.setContentView(contentBottomDialogView);
        bottomDialog.setCanceledOnTouchOutside(true);
        TextView dialog_quality_high = contentBottomDialogView.findViewById(R.id.dialog_quality_high);
        TextView dialog_quality_low = contentBottomDialogView.findViewById(R.id.dialog_quality_low);
        TextView dialog_quality_cancel = contentBottomDialogView.findViewById(R.id.dialog_quality_cancel);
        // All three options only dismiss the sheet; no choice is passed back to the caller.
        dialog_quality_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();

            }
        });
        dialog_quality_high.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();

            }
        });
        dialog_quality_low.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();

            }
        });
        Window dialogWindow = bottomDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        // Clearing the decor padding lets the sheet reach the screen edges; otherwise the
        // MATCH_PARENT width would still leave side gaps.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

        return bottomDialog;
    }

    public static Dialog createWaitDialog(Context context, String desc) {
        Dialog dialog = new Dialog(context);
        View content = View.inflate(context, R.layout.wait_dialog, null);
        dialog.setContentView(content);
        // Neither the back key nor a tap outside closes this dialog, so the caller must dismiss
        // it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        TextView title = content.findViewById(R.id.wait_title);
        ImageView image = content.findViewById(R.id.wait_image);
        title.setText(desc);
        // Spins the image around its own centre once every 500 ms, without end; setFillAfter keeps
        // the last angle if the animation stops.
        RotateAnimation animation =
                new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);//设置动画持续时间
        animation.setFillAfter(true);
        animation.setRepeatCount(Animation.INFINITE);
        image.startAnimation(animation);
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams mLayoutParams = mWindow.getAttributes();
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setAttributes(mLayoutParams);
        return dialog;
    }


    public static Dialog createProgressDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.bottom_dialog);
        View contentBottomDialogView = View.inflate(context, R.layout.view_progressdialog, null);
        RelativeLayout rlContent = contentBottomDialogView.findViewById(R.id.rlContent);
        // An empty click listener makes the content clickable, so taps on it are consumed and do
        // not pass through.
        rlContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        dialog.setContentView(contentBottomDialogView);
        dialog.setCanceledOnTouchOutside(false);
        // Not cancelable by the back key or an outside touch; only a dismiss() call from code
        // closes it.
        dialog.setCancelable(false);
        return dialog;
    }


    public static Dialog createConfirmDialog(Context context, View.OnClickListener clickListener) {
        final Dialog dialog = new Dialog(context, R.style.bottom_dialog);
        View contentBottomDialogView = View.inflate(context, R.layout.dialog_confirm_two, null);

        dialog.setContentView(contentBottomDialogView);
        dialog.setCanceledOnTouchOutside(true);
        TextView dialog_upload_confirm = contentBottomDialogView.findViewById(R.id.dialog_upload_confirm);
        TextView dialog_upload_cancel = contentBottomDialogView.findViewById(R.id.dialog_upload_cancel);
        dialog_upload_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        // The confirm button gets the caller's listener as given, so closing the dialog on confirm
        // is up to that listener.
        dialog_upload_confirm.setOnClickListener(clickListener);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        return dialog;
    }

    public static Dialog createModelDialog(Context context, ModelAdapter modelAdapter, View.OnClickListener clickListener) {
        final Dialog dialog = new Dialog(context, R.style.bottom_dialog);
        View view = View.inflate(context, R.layout.dialog_cameramodel, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        RecyclerView rvModelMenu = view.findViewById(R.id.rvModelMenu);
        // The model items are laid out five per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 5);
        rvModelMenu.setLayoutManager(gridLayoutManager);
        rvModelMenu.addItemDecoration(new ItemSpace(DisplayUtil.dpToPx(10f)));
        rvModelMenu.setAdapter(modelAdapter);

        final Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.model_dialog_anim);
        // Hides the navigation bar once, as soon as the dialog window exists.
        dialogWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Hide the system bars again whenever they become visible
        dialogWindow.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // From KitKat on, the sticky immersive flag lets a swipe show the bars briefly
                // before they hide again; older versions use low-profile mode instead. Both sets
                // of flags also lay content out behind the bars.
                int navigationBarHide = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                        ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                dialogWindow.getDecorView().setSystemUiVisibility(navigationBarHide);
            }
        });
        return dialog;
    }


}
