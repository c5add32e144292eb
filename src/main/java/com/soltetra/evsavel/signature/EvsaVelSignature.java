package com.soltetra.evsavel.signature;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Handwritten signature in a dialog: the user signs on a pad; OK saves it to the given file
 * (PNG, or JPEG when the image format is 1) once it has at least the threshold of points;
 * destorySignatureDialog closes the dialog and deletes that local file.
 */
public class EvsaVelSignature {

    /** Told of the saved signature file, or of a cancel or a signature too short. */
    public interface SignatureListener {
        void onSignatureDone(String filePath);

        void onSignatureFailed(String reason);
    }

    private static EvsaVelSignature instance;
    private AlertDialog dialog;
    private String fileName;

    public static synchronized EvsaVelSignature getInstance() {
        if (instance == null) instance = new EvsaVelSignature();
        return instance;
    }

    public AlertDialog showSignatureDialog(Activity activity, String filename, SignatureListener listener) {
        return showSignatureDialog(activity, filename, 1, 0, listener);
    }

    public AlertDialog showSignatureDialog(Activity activity, String filename, final int threshold, final int imgFormat, final SignatureListener listener) {
        destorySignatureDialog();
        fileName = filename;
        final Pad pad = new Pad(activity);
        pad.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
        dialog = new AlertDialog.Builder(activity).setView(pad).setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (pad.points < Math.max(1, threshold)) {
                            listener.onSignatureFailed("signature too short");
                            return;
                        }
                        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, pad.getWidth()), Math.max(1, pad.getHeight()), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawColor(Color.WHITE);
                        pad.draw(canvas);
                        try (FileOutputStream out = new FileOutputStream(fileName)) {
                            bitmap.compress(imgFormat == 1 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
                            listener.onSignatureDone(fileName);
                        } catch (Exception e) {
                            listener.onSignatureFailed(e.getMessage());
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onSignatureFailed("cancel");
                    }
                }).create();
        dialog.show();
        return dialog;
    }

    public void destorySignatureDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (fileName != null) {
            new File(fileName).delete();
            fileName = null;
        }
    }

    /** The pad the user signs on. */
    private static class Pad extends View {
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int points;

        Pad(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) path.moveTo(e.getX(), e.getY());
            else path.lineTo(e.getX(), e.getY());
            points++;
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }
    }
}
