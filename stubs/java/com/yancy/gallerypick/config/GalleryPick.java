// Stand-in for GalleryPick (com.yancy.gallerypick): shows the images on external storage in a dialog grid and hands the tapped one to the callback.
package com.yancy.gallerypick.config;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yancy.gallerypick.inter.IHandlerCallBack;
import com.yancy.gallerypick.inter.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GalleryPick {

    private static final GalleryPick INSTANCE = new GalleryPick();
    private static final int COLUMNS = 3;

    private GalleryConfig galleryConfig;

    private GalleryPick() {
    }

    public static GalleryPick getInstance() {
        return INSTANCE;
    }

    public GalleryPick setGalleryConfig(GalleryConfig galleryConfig) {
        this.galleryConfig = galleryConfig;
        return this;
    }

    /** Lists the images on external storage and shows the picker dialog over the activity. */
    public void open(Activity activity) {
        IHandlerCallBack callback = galleryConfig.getIHandlerCallBack();
        if (callback != null) {
            callback.onStart();
        }
        // This stub scans external storage on the calling thread and shows a dialog, whereas
        // GalleryPick opens its own picker activity that loads the images through MediaStore.
        showDialog(activity, galleryConfig, callback, findImages(Environment.getExternalStorageDirectory()));
    }

    private static void showDialog(final Activity activity, GalleryConfig config,
                                   final IHandlerCallBack callback, final List<String> paths) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (callback != null) {
                    callback.onCancel();
                    callback.onFinish();
                }
            }
        });

        if (paths.isEmpty()) {
            TextView empty = new TextView(activity);
            int pad = dp(activity, 24);
            empty.setPadding(pad, pad, pad, pad);
            empty.setText("No images found");
            dialog.setContentView(empty);
            dialog.show();
            return;
        }

        int spacing = dp(activity, 2);
        int cellSize = (activity.getResources().getDisplayMetrics().widthPixels - spacing * (COLUMNS - 1)) / COLUMNS;
        GridView grid = new GridView(activity);
        grid.setNumColumns(COLUMNS);
        grid.setHorizontalSpacing(spacing);
        grid.setVerticalSpacing(spacing);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setAdapter(new ImageAdapter(activity, config.getImageLoader(), paths, cellSize));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!dialog.isShowing()) {
                    return;
                }
                // A single tap ends the pick with exactly one path in this stub, whatever maxSize
                // says, while GalleryPick lets the user select up to maxSize images and then
                // confirm.
                List<String> picked = new ArrayList<>();
                picked.add(paths.get(position));
                if (callback != null) {
                    callback.onSuccess(picked);
                    callback.onFinish();
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(grid);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /** Image files (.jpg, .jpeg, .png) under root, newest first. Hidden directories are skipped. */
    private static List<String> findImages(File root) {
        List<File> files = new ArrayList<>();
        collect(root, files);
        final Map<File, Long> modified = new HashMap<>();
        for (File file : files) {
            modified.put(file, file.lastModified());
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(modified.get(b), modified.get(a));
            }
        });
        List<String> paths = new ArrayList<>(files.size());
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                if (!child.getName().startsWith(".")) {
                    collect(child, out);
                }
            } else if (isImage(child.getName())) {
                out.add(child);
            }
        }
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png");
    }

    private static int dp(Activity activity, int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    private static class ImageAdapter extends BaseAdapter {
        private final Activity activity;
        private final ImageLoader imageLoader;
        private final List<String> paths;
        private final int cellSize;

        ImageAdapter(Activity activity, ImageLoader imageLoader, List<String> paths, int cellSize) {
            this.activity = activity;
            this.imageLoader = imageLoader;
            this.paths = paths;
            this.cellSize = cellSize;
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView instanceof ImageView) {
                imageView = (ImageView) convertView;
            } else {
                imageView = new ImageView(activity);
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            if (imageLoader != null) {
                imageLoader.displayImage(activity, activity, paths.get(position), imageView, cellSize, cellSize);
            }
            return imageView;
        }
    }
}
