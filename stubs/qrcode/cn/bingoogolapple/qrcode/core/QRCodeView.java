/*
 * Plain stand-in for bga-qrcode's QRCodeView, which no registry here serves, and for the camera behind
 * it: own code with only the members the app calls. It is a plain View (a dark preview area with the
 * scan frame when shown); nothing is captured or decoded from images.
 *
 * deliverScanResult(text) is how a code is "shown to the camera": while the camera is open and spotting
 * is on, it hands text to Delegate.onScanQRCodeSuccess on the main thread, as a decoded frame would.
 * Tests and the launcher call it. startCamera reports onScanQRCodeOpenCameraError when the CAMERA
 * permission is not granted, as a camera that cannot be opened does.
 */
package cn.bingoogolapple.qrcode.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public abstract class QRCodeView extends View {
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Delegate delegate;
    private boolean cameraOpen;
    private boolean spotting;
    private boolean showRect;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.GREEN);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        if (cameraOpen) {
            return;
        }
        if (getContext().checkPermission(Manifest.permission.CAMERA, android.os.Process.myPid(),
                android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            if (delegate != null) {
                delegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        cameraOpen = true;
        invalidate();
    }

    /** Starts looking for codes (in what the open camera sees) and shows the scan frame. */
    public void startSpotAndShowRect() {
        spotting = true;
        showRect = true;
        invalidate();
    }

    public void stopCamera() {
        cameraOpen = false;
        spotting = false;
        showRect = false;
        invalidate();
    }

    /** Releases the camera and drops the delegate. */
    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    /**
     * The camera sees a code holding text: while the camera is open and spotting, the delegate gets
     * onScanQRCodeSuccess(text) on the main thread. Returns whether it was handed on.
     */
    public boolean deliverScanResult(String text) {
        if (!cameraOpen || !spotting || delegate == null) {
            return false;
        }
        final Delegate target = delegate;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            target.onScanQRCodeSuccess(text);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> target.onScanQRCodeSuccess(text));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(cameraOpen ? Color.rgb(40, 40, 40) : Color.BLACK);
        if (showRect) {
            float side = Math.min(getWidth(), getHeight()) * 0.6f;
            float left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
            canvas.drawRect(left, top, left + side, top + side, framePaint);
        }
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
