/*
 * Plain stand-in for bga-qrcode's ZXingView, which no registry here serves: a QRCodeView with no
 * decoder; codes reach it through QRCodeView.deliverScanResult(text) (see QRCodeView.java).
 */
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZXingView extends QRCodeView {
    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
