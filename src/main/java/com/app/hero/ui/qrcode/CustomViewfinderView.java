/*
 * Draws the scanner's viewfinder in place of the library's default look. Each onDraw draws eight
 * thin bars forming corner brackets around the framing rect, dims everything outside the rect,
 * then draws either the result bitmap or a moving gradient scan line with possible result points.
 * The line moves by scanSpeed on every frame. A redraw of just the frame area is posted 16 ms
 * later, so the animation keeps running only while onDraw finds both a frame and a preview size.
 * The appearance fields are public, so callers can adjust corner size, colors and speed.
 */
package com.app.hero.ui.qrcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.app.hero.ui.R;
import com.journeyapps.barcodescanner.ViewfinderView;

import java.util.ArrayList;
import java.util.List;

import com.google.zxing.ResultPoint;

//划分扫描区域的view
public class CustomViewfinderView extends ViewfinderView {

    // 角的长度占宽/高的比例
    public float cornerRatio = 0.15f;
    // 角的线的宽度
    public float cornerThickness = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
    // 角的颜色
    public int cornerColor = getResources().getColor(R.color.colorAccent);
    // 中间线开始位置偏移
    public int scanLinePos = 0;
    // 中间线高度
    public float scanLineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
    // 移动速度
    public float scanSpeed = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
    // 渐变
    public LinearGradient scannerGradient;
    /**
     * Three gradient stops: the start, middle and end of the scan line's width.
     */
    public float[] gradientPositions = new float[]{0f, 0.5f, 1f};
    /**
     * Field initializers run in declaration order after the superclass constructor, so cornerColor
     * and getResources() are already available here; with all three stops the same color, the line
     * draws as one solid color.
     */
    public int[] gradientColors = new int[]{cornerColor, cornerColor, cornerColor};

    /**
     * Two-argument constructor, the form used when the view is inflated from a layout.
     */
    public CustomViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    // 屏幕刷新，只要调用invalidate()就会执行该方法
    @Override
    public void onDraw(Canvas canvas) {
        // refreshSizes updates framingRect and previewSize from the library; until both exist the
        // method returns without drawing or posting a redraw.
        refreshSizes();
        Rect frame = framingRect;
        if (frame == null) {
            return;
        }

        com.journeyapps.barcodescanner.Size previewFrame = previewSize;
        if (previewFrame == null) {
            return;
        }

        // 画矩形, 不同的是需要有不同的颜色, 有取景框和外部包裹
        float width = canvas.getWidth();
        // The full canvas size bounds the mask below. Each corner arm is cornerRatio of the frame
        // side and cornerThickness thick, so a 400 px wide frame gets 60 px horizontal arms.
        float height = canvas.getHeight();

        // 画角
        paint.setColor(cornerColor);
        // 左上角横
        canvas.drawRect(frame.left, frame.top, frame.left + frame.width() * cornerRatio, frame.top + cornerThickness, paint);
        // 左上角竖
        canvas.drawRect(frame.left, frame.top, frame.left + cornerThickness, frame.top + frame.height() * cornerRatio, paint);
        // 右上角横
        canvas.drawRect(frame.right - frame.width() * cornerRatio, frame.top, frame.right, frame.top + cornerThickness, paint);
        // 右上角竖
        canvas.drawRect(frame.right - cornerThickness, frame.top, frame.right + 1, frame.top + frame.height() * cornerRatio, paint);
        //左下角横
        canvas.drawRect(frame.left, frame.bottom - cornerThickness, frame.left + frame.width() * cornerRatio, frame.bottom + 1, paint);
        //左下角竖
        canvas.drawRect(frame.left, frame.bottom - frame.height() * cornerRatio, frame.left + cornerThickness, frame.bottom, paint);
        //右下角横
        canvas.drawRect(frame.right - frame.width() * cornerRatio, frame.bottom - cornerThickness, frame.right, frame.bottom + 1, paint);
        //右下角竖
        canvas.drawRect(frame.right - cornerThickness, frame.bottom - frame.height() * cornerRatio, frame.right + 1, frame.bottom, paint);

        // 画半透明覆盖层
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // The four bands cover the canvas outside the frame, using resultColor once a result
        // bitmap exists and maskColor otherwise.
        canvas.drawRect(0, 0, width, frame.top, paint); // 画取景框上方
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint); // 画取景框左侧
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint); // 画取景框右侧
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);// 画取景框下方

        if (resultBitmap != null) {
            // 如果有二维码结果的图片
            paint.setAlpha(160);// 不透明度
            // The result image is scaled into the frame rect at alpha 160 out of 255.
            canvas.drawBitmap(resultBitmap, null, frame, paint);

        } else {
            // 画扫描线, 在取景框内部进行线性渐变
            scanLinePos += scanSpeed;

            // The line wraps to the top once it reaches the frame height; with a 400 px frame it
            // resets at 400.
            if (scanLinePos >= frame.height()) {
                scanLinePos = 0;
            }
            // The gradient runs horizontally at the line's current y and is rebuilt each frame
            // because that y changes.
            scannerGradient = new LinearGradient(frame.left, frame.top + scanLinePos, frame.right, frame.top + scanLinePos,
                    gradientColors,
                    gradientPositions,
                    Shader.TileMode.CLAMP);
            paint.setShader(scannerGradient);
            canvas.drawRect(frame.left, frame.top + scanLinePos, frame.right, frame.top + scanLinePos + scanLineHeight, paint);
            // Clearing the shader lets the point circles below use the plain paint color.
            paint.setShader(null);

            // 画可能的结果点
            float scaleX = (float) frame.width() / previewFrame.width;
            float scaleY = (float) frame.height() / previewFrame.height;

            List<ResultPoint> currentPossible = possibleResultPoints;
            List<ResultPoint> currentLast = lastPossibleResultPoints;
            int frameLeft = frame.left;
            int frameTop = frame.top;
            // possibleResultPoints must not be null here.
            if (currentPossible.isEmpty()) {
                // With no new points, the previous batch is dropped and no faded circles are drawn
                // after this frame.
                lastPossibleResultPoints = null;
            } else {
                // Each batch is drawn at radius 6 on the frame it appears. It then moves to lastPossibleResultPoints, is
                // drawn once more at radius 3, and is dropped on the following frame.
                possibleResultPoints = new ArrayList<>(5);
                lastPossibleResultPoints = currentPossible;
                paint.setAlpha(160);
                paint.setColor(resultPointColor);
                for (ResultPoint point : currentPossible) {
                    canvas.drawCircle((int) (point.getX() * scaleX) + frameLeft,
                            (int) (point.getY() * scaleY) + frameTop, 6.0f, paint);
                }
            }
            if (currentLast != null) {
                // Alpha 80 draws the previous batch at half the 160 used for new points.
                paint.setAlpha(80);
                paint.setColor(resultPointColor);
                for (ResultPoint point : currentLast) {
                    canvas.drawCircle((int) (point.getX() * scaleX) + frameLeft,
                            (int) (point.getY() * scaleY) + frameTop, 3.0f, paint);
                }
            }
        }
        // 只刷新扫描框的内容，其他地方不刷新
        postInvalidateDelayed(16L, frame.left, frame.top,
                frame.right, frame.bottom);
    }
}
