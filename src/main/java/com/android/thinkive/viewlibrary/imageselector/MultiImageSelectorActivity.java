package com.android.thinkive.viewlibrary.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.thinkive.viewlibrary.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Picks images: scene_mode 0 takes a photo with the camera, otherwise the images of the device's
 * media store show, under a title bar in the given colours, in a grid to pick one (select_count_mode 0) or up to max_select_count
 * (select_count_mode 1). With crop and a width and height, a picked image is cut to that shape
 * and saved at the "compress" quality. The result carries "path" (one image) or
 * "select_result" (several), "multi", and the "serverAddr" and "fileName" it was given.
 */
public class MultiImageSelectorActivity extends Activity {

    private static final int REQUEST_CAMERA = 100;

    private final ArrayList<String> mImages = new ArrayList<String>();
    private ArrayList<String> mSelected = new ArrayList<String>();
    private boolean mMulti;
    private int mMaxCount;
    private TextView mDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mMulti = intent.getIntExtra("select_count_mode", 0) == 1;
        mMaxCount = intent.getIntExtra("max_select_count", 9);
        if (intent.getStringArrayListExtra("default_result") != null) {
            mSelected = new ArrayList<String>(intent.getStringArrayListExtra("default_result"));
        }
        if (intent.getIntExtra("scene_mode", 1) == 0) {
            if (savedInstanceState == null) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            }
            return;
        }
        setContentView(R.layout.vlb_activity_image_selector);
        View titleBar = findViewById(R.id.vlb_selector_title_bar);
        titleBar.setBackgroundColor(parseColor(intent.getStringExtra("statusColor"), Color.WHITE));
        getWindow().setStatusBarColor(parseColor(intent.getStringExtra("statusColor"), Color.WHITE));
        if ("1".equals(intent.getStringExtra("statusStyle"))) { // "1": dark text on the status bar
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        ((TextView) findViewById(R.id.vlb_selector_title)).setTextColor(parseColor(intent.getStringExtra("titleColor"), Color.DKGRAY));
        findViewById(R.id.vlb_selector_back).setOnClickListener(v -> finish());
        mDone = findViewById(R.id.vlb_selector_done);
        mDone.setVisibility(mMulti ? View.VISIBLE : View.GONE);
        mDone.setOnClickListener(v -> {
            if (!mSelected.isEmpty()) {
                finishWith(mSelected);
            }
        });
        loadImages();
        final GridView grid = findViewById(R.id.vlb_selector_grid);
        final ImageAdapter adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            String path = mImages.get(position);
            if (!mMulti) {
                ArrayList<String> one = new ArrayList<String>();
                one.add(path);
                finishWith(one);
            } else if (mSelected.contains(path)) {
                mSelected.remove(path);
            } else if (mSelected.size() < mMaxCount) {
                mSelected.add(path);
            }
            adapter.notifyDataSetChanged();
            updateDone();
        });
        updateDone();
    }

    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    mImages.add(path);
                }
            }
        } finally {
            cursor.close();
        }
    }

    private void updateDone() {
        mDone.setText(getString(R.string.vlb_selector_done, mSelected.size(), mMaxCount));
        mDone.setEnabled(!mSelected.isEmpty());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap photo = data == null ? null : (Bitmap) data.getParcelableExtra("data");
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || photo == null) {
            finish();
            return;
        }
        File file = save(photo, "camera");
        ArrayList<String> one = new ArrayList<String>();
        if (file != null) {
            one.add(file.getPath());
        }
        finishWith(one);
    }

    private void finishWith(ArrayList<String> paths) {
        Intent in = getIntent();
        ArrayList<String> result = new ArrayList<String>();
        for (String path : paths) {
            result.add(crop(path));
        }
        Intent data = new Intent();
        data.putExtra("serverAddr", in.getStringExtra("serverAddr"));
        data.putExtra("fileName", in.getStringExtra("fileName"));
        data.putExtra("multi", mMulti);
        if (mMulti) {
            data.putStringArrayListExtra("select_result", result);
        } else {
            data.putExtra("path", result.isEmpty() ? "" : result.get(0));
        }
        setResult(RESULT_OK, data);
        finish();
    }

    /** With crop, width and height: the image's centre cut to that shape and size; else the image itself. */
    private String crop(String path) {
        int width = getIntent().getIntExtra("width", 0);
        int height = getIntent().getIntExtra("height", 0);
        Bitmap source = getIntent().getBooleanExtra("crop", false) && width > 0 && height > 0 ? BitmapFactory.decodeFile(path) : null;
        if (source == null) {
            return path;
        }
        int w = Math.min(source.getWidth(), source.getHeight() * width / height);
        int h = Math.min(source.getHeight(), source.getWidth() * height / width);
        Bitmap cut = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, Math.max(w, 1), Math.max(h, 1));
        File file = save(Bitmap.createScaledBitmap(cut, width, height, true), "crop");
        return file == null ? path : file.getPath();
    }

    private File save(Bitmap bitmap, String prefix) {
        File file = new File(getCacheDir(), prefix + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, getIntent().getIntExtra("compress", 100), out);
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    private static int parseColor(String color, int def) {
        try {
            return TextUtils.isEmpty(color) ? def : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return def;
        }
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public Object getItem(int position) {
            return mImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = (ImageView) convertView;
            if (view == null) {
                view = new ImageView(MultiImageSelectorActivity.this);
                int size = getResources().getDisplayMetrics().widthPixels / 4;
                view.setLayoutParams(new AbsListView.LayoutParams(size, size));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setPadding(6, 6, 6, 6);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            view.setImageBitmap(BitmapFactory.decodeFile(mImages.get(position), options));
            view.setBackgroundColor(mSelected.contains(mImages.get(position)) ? 0xFF3E6193 : Color.TRANSPARENT);
            return view;
        }
    }
}
