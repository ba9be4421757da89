/*
 * Draws the scanner overlay: red corner brackets around the framing rectangle, a darkened area
 * outside it, a white band that slides down the frame and fades toward its sides, and dots for
 * possible result points. slideTop keeps the band's offset from one draw to the next, and each
 * draw schedules a redraw of the frame area about 16 ms later, which produces the animation.
 * Current points are drawn at full size and then kept as the previous set, which the next draw
 * shows fainter and smaller.
 */
package com.pelderia.checker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.journeyapps.barcodescanner.ViewfinderView;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/*
 *      Custom viewfinder view
 *
 *  描述：
 *  对ZXing 自带取景器类（ViewfinderView）的重构与封装
 *  实现：
 *  1. 四个角+扫描线
 *  2. 扫描线可上下移动
 *  3. 扫描线从上往下移动
 *  4. 扫描线透明度渐变
 */
public class CustomViewfinderView extends ViewfinderView {

    /*
    定义相关变量：
        leagthPer 角线长占边长的比例
        rectPer 矩形框线条宽度
        maskColor 矩形框颜色
        slideTop 扫描线初始位置（坐标，相对于view）
        slideStep_Y 扫描线移动步长 Y
        laderWidth 扫描线线宽
        colorsGradient 扫描线渐变颜色
        positionsGradient 扫描线渐变位置（0-1）
     */
    public float leagthPer = 0.1f;
    /**
     * Converted from 4 dp to pixels; for example, on a density of 2.0 the corner lines are 8 px
     * thick.
     */
    public float rectPer = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
    /**
     * This opaque red hides the parent's maskColor by name; the darkened exterior uses
     * super.maskColor instead.
     */
    public int maskColor = 0xFFFF0000;
    public int slideTop = 0;
    /**
     * Height of the sliding band, 4 dp converted to pixels.
     */
    public float laderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
    /**
     * Pixels added per draw. The int cast in onDraw truncates each sum, so at a density of 1.5 the
     * 4.5 px step moves the band 0, 4, 8, 12, an effective 4 px per draw.
     */
    public float slideStep_Y = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
    public int[] colorsGradient = {0x00FFFFFF, 0xFFFFFFFF, 0x00FFFFFF};
    public float[] positionsGradient = {0F, 0.5F, 1F};

    /**********************************************************/
    public CustomViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Each corner is two rectangles: one arm leagthPer of the frame's width long and one leagthPer
     * of its height, each rectPer thick, so a 500 px wide frame gets 50 px horizontal arms.
     */
    @Override
    public void onDraw(Canvas canvas) {

        // The framing and preview rectangles stay null until the camera preview has a size, so
        // nothing is drawn before then.
        refreshSizes();
        Rect frame = this.framingRect;
        Rect previewFrame = cameraPreview.getPreviewFramingRect();


        //return if rect == null (取景器自定义大小)
        if (frame == null || previewFrame == null) {
            return;
        }

        //view size
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        //(新增) 绘制四个角
        paint.setColor(maskColor);

        //左上横
        canvas.drawRect(frame.left, frame.top, frame.left + frame.width() * leagthPer, frame.top + rectPer, paint);
        //左上竖
        canvas.drawRect(frame.left, frame.top, frame.left + rectPer, frame.top + frame.height() * leagthPer, paint);
        //右上横
        canvas.drawRect(frame.right - frame.width() * leagthPer, frame.top, frame.right, frame.top + rectPer, paint);
        //右上竖
        canvas.drawRect(frame.right - rectPer, frame.top, frame.right, frame.top + frame.height() * leagthPer, paint);
        //左下横
        canvas.drawRect(frame.left, frame.bottom - rectPer, frame.left + frame.width() * leagthPer, frame.bottom, paint);
        //左下竖
        canvas.drawRect(frame.left, frame.bottom - frame.height() * leagthPer, frame.left + rectPer, frame.bottom, paint);
        //右下横
        canvas.drawRect(frame.right - frame.width() * leagthPer, frame.bottom - rectPer, frame.right, frame.bottom, paint);
        //右下竖
        canvas.drawRect(frame.right - rectPer, frame.bottom - frame.height() * leagthPer, frame.right, frame.bottom, paint);


        // draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(super.maskColor);
        // Four rectangles cover the area above, left of, right of and below the frame; the +1
        // offsets leave the frame's right column and bottom row of pixels undarkened.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        //(新增) 从上往下的扫描线效果
        slideTop = (int) (slideTop + slideStep_Y);


        // Restarts the band at the top once it passes the frame. With a 300 px frame and a 6 px
        // step, it draws at 0, 6, up to 300, then 306 resets to 0.
        if (slideTop > frame.height())
            slideTop = 0;

        // A new horizontal gradient is built at the band's current height on each draw:
        // transparent at both edges, opaque white at the middle, and clamped beyond the frame's
        // sides.
        LinearGradient linearGradient = new LinearGradient(frame.left, frame.top + slideTop,
                frame.right, frame.top + slideTop,
                colorsGradient, positionsGradient, Shader.TileMode.CLAMP);


        //
        //梯度填充 颜色，位置，平铺效果 CLAMP
        //颜色：0x00FFFFFF 表示完全透明，0xFFFFFFFF 表示完全不透明
        //

        paint.setShader(linearGradient);
        canvas.drawRect(frame.left, frame.top + slideTop, frame.right, frame.top + slideTop + laderWidth, paint);
        // Clears the shader so the point dots below are painted in a plain colour.
        paint.setShader(null);

        // draw the possible result points, the previous ones fainter and smaller
        float scaleX = frame.width() / (float) previewFrame.width();
        float scaleY = frame.height() / (float) previewFrame.height();

        List<ResultPoint> currentPossible = this.possibleResultPoints;
        List<ResultPoint> currentLast = this.lastPossibleResultPoints;
        int frameLeft = frame.left;
        int frameTop = frame.top;
        // With no new points the previous set is dropped. Otherwise the current list is swapped
        // for a fresh one and kept as the previous set, so each point appears at full size once
        // and then once at half size and half opacity.
        if (currentPossible.isEmpty()) {
            this.lastPossibleResultPoints = null;
        } else {
            this.possibleResultPoints = new ArrayList<>(5);
            this.lastPossibleResultPoints = currentPossible;
            paint.setAlpha(CURRENT_POINT_OPACITY);
            paint.setColor(resultPointColor);
            for (ResultPoint point : currentPossible) {
                canvas.drawCircle((int) (point.getX() * scaleX) + frameLeft, (int) (point.getY() * scaleY) + frameTop, POINT_SIZE, paint);
            }
        }

        if (currentLast != null) {
            paint.setAlpha(CURRENT_POINT_OPACITY / 2);
            paint.setColor(resultPointColor);
            for (ResultPoint point : currentLast) {
                canvas.drawCircle((int) (point.getX() * scaleX) + frameLeft, (int) (point.getY() * scaleY) + frameTop, POINT_SIZE / 2.0F, paint);
            }
        }

        //定时清理重绘, 参数（时间，左，顶，右，底）
        //记得最后要刷新的位置

        //(新增) 刷新界面
        postInvalidateDelayed(16L, frame.left, frame.top, frame.right, frame.bottom);
    }
}
