/*
 * Shows short messages as Android toasts. showToast(Context, String) keeps one static Toast and
 * swaps its text, so quick repeat calls update a single toast instead of queuing several;
 * showCurrent shows that same toast again. The message-only methods record text on a lazily
 * created shared ToastUtil bound to the application context. The layout-based toasts are built
 * fresh on each call and placed at the top, offset downward by one third of the display height.
 */
package com.brabetix.authenticcamera.utils;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.brabetix.authenticcamera.R;
import com.brabetix.authenticcamera.base.App;

public class ToastUtil {

    /**
     * Shared by every call; created with whichever context the first showToast(Context, String)
     * received, then reused.
     */
    static Toast toast;

    Context context;
    String message;

    public static void showResToast(int resId) {
        String message = App.getInstance().getString(resId);
        showToast(message);
    }

    public static void showToast(String message) {
        if(instance == null){
            // Created on first use from App.getInstance(); later calls only replace its message.
            instance = new ToastUtil(App.getInstance());
        }
        instance.setMessage(message);
    }

    public static void showToastMessage(String message) {
        if(instance == null){
            instance = new ToastUtil(App.getInstance());
        }
        instance.setMessage(message);
    }



    /**
     * Single ToastUtil used by the message-only helpers; null until one of them runs.
     */
    static ToastUtil instance;

    public ToastUtil(Context context) {
        this.context = context;
    }

    public static void showToast(Context context, String text) {
        try {
            if (toast == null) {
                // Only the first call builds the Toast, so LENGTH_SHORT and that first context
                // stay fixed from then on.
                toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            } else {
                toast.setText(text);
            }
            toast.show();
        } catch (Exception e) {
            Log.e("FileManager: ", "show toast error");
        }
    }

    public void showCurrent() {
        if (toast != null) {
            toast.show();
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     *  yellow bg toast
     */
    public static void showYellowToast(Context context, String message, int duration){
        View view = LayoutInflater.from(context).inflate(R.layout.toast_yellow_bg, null);
        TextView tv = view.findViewById(R.id.message );
        tv.setText(message);
        Toast toastStart = new Toast(context);
        // Offset example: a 1920 px tall display puts the toast 640 px below the top edge.
        toastStart.setGravity(Gravity.TOP, 0, ((WindowManager)context.getSystemService(context.WINDOW_SERVICE)).getDefaultDisplay().getHeight()/3);
        toastStart.setDuration(duration);
        toastStart.setView(view);
        toastStart.show();
    }

    /**
     *  "upload success" toast
     */
    public static void showUploadSuccessToast(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.toast_upload_success, null);
        Toast toastStart = new Toast(context);
        toastStart.setGravity(Gravity.TOP, 0, ((WindowManager)context.getSystemService(context.WINDOW_SERVICE)).getDefaultDisplay().getHeight()/3);
        toastStart.setDuration(Toast.LENGTH_SHORT);
        toastStart.setView(view);
        toastStart.show();
    }

    /**
     *  "clear" toast
     */
    public static void showClearToast(Context context, String num){
        View view = LayoutInflater.from(context).inflate(R.layout.toast_clear, null);
        TextView tv = view.findViewById(R.id.message);
        // num is shown as given in the layout's message TextView.
        tv.setText(num);
        Toast toastStart = new Toast(context);
        toastStart.setGravity(Gravity.TOP, 0, ((WindowManager)context.getSystemService(context.WINDOW_SERVICE)).getDefaultDisplay().getHeight()/3);
        toastStart.setDuration(Toast.LENGTH_SHORT);
        toastStart.setView(view);
        toastStart.show();
    }

    /**
     *  "feed success" toast
     */
    public static void showFeedSuccessToast(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.toast_feed_success, null);
        Toast toastStart = new Toast(context);
        toastStart.setGravity(Gravity.TOP, 0, ((WindowManager)context.getSystemService(context.WINDOW_SERVICE)).getDefaultDisplay().getHeight()/3);
        toastStart.setDuration(Toast.LENGTH_SHORT);
        toastStart.setView(view);
        toastStart.show();
    }


}
