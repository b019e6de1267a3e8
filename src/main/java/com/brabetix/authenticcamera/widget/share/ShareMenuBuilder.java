/*
 * Shows a share menu as a plain Dialog rather than a popup. setMenu inflates a menu resource into
 * a Menu borrowed from a PopupMenu, and show turns the title and each item into a text row. A
 * click on an item row closes the dialog and tells the listener which SHARE_MEDIA the item stands
 * for, found from the resource entry name of the item's id. The dialog is built on the first show
 * and reused after that, so title, gravity and menu must be set before the first show.
 */
package com.brabetix.authenticcamera.widget.share;

import android.app.Activity;
import android.app.Dialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * A share menu dialog: one row per item of a menu resource, whose item ids are named after the
 * SHARE_MEDIA platforms.
 */
public class ShareMenuBuilder {
    private final Activity activity;
    /**
     * Only holds the inflated items: the PopupMenu itself is never shown, it just supplies a Menu
     * bound to the activity.
     */
    private final Menu menu;
    private String title;
    private int gravity;
    private ShareMenuItemListener listener;
    private Dialog dialog;

    public ShareMenuBuilder(Activity activity) {
        this.activity = activity;
        menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
    }

    public ShareMenuBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareMenuBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public ShareMenuBuilder setMenu(int menuRes, ShareMenuItemListener listener) {
        // Inflates into the same menu on every call, so calling setMenu twice appends the second
        // resource's items after the first.
        activity.getMenuInflater().inflate(menuRes, menu);
        this.listener = listener;
        return this;
    }

    public void show() {
        // Only the first show builds the dialog; setter calls made after it change fields that the
        // cached dialog no longer reads.
        if (dialog == null) {
            LinearLayout content = new LinearLayout(activity);
            content.setOrientation(LinearLayout.VERTICAL);
            // The title row is always the first row and gets no click listener.
            addRow(content, title);
            for (int i = 0; i < menu.size(); i++) {
                final MenuItem item = menu.getItem(i);
                addRow(content, item.getTitle()).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses before calling the listener, so the dialog is closed even if
                        // the listener throws.
                        dismiss();
                        // The entry name of the item id must match a SHARE_MEDIA constant exactly,
                        // or valueOf throws IllegalArgumentException; an item declared with the id
                        // X maps to SHARE_MEDIA.X.
                        listener.onShareItemClick(SHARE_MEDIA.valueOf(
                                activity.getResources().getResourceEntryName(item.getItemId())));
                    }
                });
            }
            dialog = new Dialog(activity);
            dialog.setContentView(content);
            // If setGravity was never called, 0 is passed here.
            dialog.getWindow().setGravity(gravity);
        }
        dialog.show();
    }

    public void dismiss() {
        // Does nothing before the first show or when the dialog is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private TextView addRow(LinearLayout content, CharSequence text) {
        TextView row = new TextView(activity);
        row.setText(text);
        // setPadding takes pixels, so the spacing of the rows does not scale with screen density.
        row.setPadding(48, 32, 48, 32);
        content.addView(row);
        return row;
    }
}
