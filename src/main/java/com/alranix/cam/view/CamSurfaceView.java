package com.alranix.cam.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * Displays one bitmap with drag and pinch zoom. zoomScale is kept within 1..maxZoom.
 */
public class CamSurfaceView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {
    // surface的高和宽
    int surfaceHeight;
    int surfaceWidth;
    // 位图的高和宽
    int bitmapHeight, bitmapWidth;
    // 位图中显示区域的中心位置
    private int offsetX, offsetY;
    private Bitmap bitmap;
    // 手势状态：0=无；1=拖动；2=（双指）缩放
    private int touchMode = 0;
    // 最大缩放级别
    private float maxZoom = 4.0f;
    // 缩放倍数
    private float zoomScale = 1.0f;
    // 上一次触摸点
    private PointF lastTouchPoint = new PointF();
    // 上一次双指间距
    private float lastSpacing = 0.0f;
    // srcRect为位图中的取样区域，dstRect为surface上的绘制区域
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();
    private SurfaceHolder surfaceHolder = null;

    public CamSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.surfaceHolder = this.getHolder();
        this.surfaceHolder.addCallback(this);
    }

    /**
     * Recentres the view on the bitmap, fits dstRect and sizes srcRect for the current zoom. The
     * divisions are float, so zero sizes give NaN or infinity instead of throwing. Example: an
     * 800x400 bitmap on a 1000x800 surface fits to 1000x500, dstRect (0,150)-(1000,650). At zoom
     * 2, srcRect is (200,100)-(600,300).
     */
    private void updateDstRect() {
        offsetX = bitmapWidth / 2;
        offsetY = bitmapHeight / 2;
        float bitmapRatio = 1.0f * bitmapWidth / bitmapHeight;
        int mw, mh;
        if (bitmapRatio < 1.0f * surfaceWidth / surfaceHeight) {
            mh = surfaceHeight;
            mw = (int) (bitmapRatio * mh);
        } else {
            mw = surfaceWidth;
            mh = (int) (mw / bitmapRatio);
        }
        // the bitmap is drawn into the fitted area, centred, as after a zoom
        dstRect.left = (surfaceWidth - mw) / 2;
        dstRect.top = (surfaceHeight - mh) / 2;
        dstRect.right = dstRect.left + mw;
        dstRect.bottom = dstRect.top + mh;
        int toDrawWidth, toDrawHeight;
        float mRatio = 1.0f * mw / mh;
        if (mRatio > bitmapRatio) {
            toDrawHeight = (int) (bitmapHeight / zoomScale);
            toDrawWidth = (int) (toDrawHeight * mRatio);
        } else {
            toDrawWidth = (int) (bitmapWidth / zoomScale);
            toDrawHeight = (int) (toDrawWidth / mRatio);
        }
        srcRect.left = offsetX - toDrawWidth / 2;
        srcRect.top = offsetY - toDrawHeight / 2;
        srcRect.right = srcRect.left + toDrawWidth;
        srcRect.bottom = srcRect.top + toDrawHeight;
    }

    // 拖动
    private void pan(MotionEvent event) {
        PointF touchPoint = new PointF();
        touchPoint.set(event.getX(), event.getY());
        // 在该拖动事件中，我们只负责从最后一个触摸点到现有触摸点的X和Y坐标计算距离
        int deltaX = (int) touchPoint.x - (int) lastTouchPoint.x;
        // Deltas come from coordinates truncated to whole pixels. The centre moves against the
        // finger, so the image follows it.
        int deltaY = (int) touchPoint.y - (int) lastTouchPoint.y;
        // 更新最后一个触摸点，作为下一次移动的基准
        lastTouchPoint = touchPoint;
        // 更新偏移
        offsetX -= deltaX;
        offsetY -= deltaY;
        // 保证新位置仍处于data bitmap 范围内
        clampToBounds();
        draw();
    }

    // 避免图片在拖动到一个“空”的区域
    private void clampToBounds() {
        // 确保偏移不超过位图的范围
        int toDrawWidth = srcRect.right - srcRect.left;
        // The size is read from the current srcRect, so it must already match the current zoom.
        int toDrawHeight = srcRect.bottom - srcRect.top;
        // Each axis is pinned to an edge or else centred on the offset. Example: with a 400-wide
        // window on an 800-wide bitmap, offsetX stays within 200..600 and srcRect within 0..800.
        if (offsetX - toDrawWidth / 2 < 0) {
            // offset too far L
            offsetX = toDrawWidth / 2;
            srcRect.left = 0;
            srcRect.right = toDrawWidth;
        } else if (offsetX + toDrawWidth / 2 >= bitmapWidth) {
            // offset too far R
            offsetX = bitmapWidth - toDrawWidth / 2;
            srcRect.right = bitmapWidth;
            srcRect.left = srcRect.right - toDrawWidth;
        } else {
            srcRect.left = offsetX - toDrawWidth / 2;
            srcRect.right = srcRect.left + toDrawWidth;
        }
        if (offsetY - toDrawHeight / 2 < 0) {
            // offset too far T
            offsetY = toDrawHeight / 2;
            srcRect.top = 0;
            srcRect.bottom = toDrawHeight;
        } else if (offsetY + toDrawHeight / 2 >= bitmapHeight) {
            // offset too far B
            offsetY = bitmapHeight - toDrawHeight / 2;
            srcRect.bottom = bitmapHeight;
            srcRect.top = srcRect.bottom - toDrawHeight;
        } else {
            srcRect.top = offsetY - toDrawHeight / 2;
            srcRect.bottom = srcRect.top + toDrawHeight;
        }
    }

    // 缩放
    private void zoom(MotionEvent event) {
        // Example: fingers moving from 200 to 300 px apart give scale 1.5. zoomScale 2 becomes 3,
        // then it is clamped to 1..maxZoom.
        float newSpacing = spacing(event);
        // 计算缩放比例
        float scale = newSpacing / lastSpacing;
        // 保存新的双指间距
        lastSpacing = newSpacing;
        // 基于与最大/最小缩放规模调整范围进行缩放
        zoomScale *= scale;
        zoomScale = Math.max(1.0f, Math.min(zoomScale, maxZoom));
        // Rects must be resized before clampToBounds, because it reads srcRect's size.
        updateZoomRects();
        // 确保新的位置仍在data bitmap 范围内
        clampToBounds();
        // 绘制data bitmap
        draw();
    }

    private float spacing(MotionEvent event) {
        // Needs at least two pointers. It is only called on POINTER_DOWN or on multi-pointer
        // moves.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    // 更新数据集矩形和目标矩形的变换（绘图）直接影响显示；主要用于来自双指触摸响应并因此触发的刷新
    private void updateZoomRects() {
        // dstRect grows with zoom up to the surface size, while srcRect shrinks around the offset.
        // Example: 800x400 fitted to 1000x500 on a 1000x800 surface. At zoom 1.5, dstRect is
        // 1000x750 at (0,25) and srcRect is 533x399.
        int mw, mh;
        float bitmapScale = 1.0f * bitmapWidth / bitmapHeight;
        if (bitmapScale < 1.0f * surfaceWidth / surfaceHeight) {
            mh = surfaceHeight;
            mw = (int) (bitmapScale * mh);
        } else {
            mw = surfaceWidth;
            mh = (int) (mw / bitmapScale);
        }
        // 放大时按缩放倍数扩大显示区域，不超过surface的大小
        if (zoomScale > 1.0f) {
            mw = Math.min(surfaceWidth, (int) (mw * zoomScale));
            mh = Math.min(surfaceHeight, (int) (mh * zoomScale));
        } else {
            // At or below 1, zoomScale is forced back to 1, so the rects never shrink below the
            // fitted size.
            zoomScale = 1.0f;
        }
        // 使显示区域位于surface的中央
        dstRect.left = (surfaceWidth - mw) / 2;
        dstRect.top = (surfaceHeight - mh) / 2;
        dstRect.right = dstRect.left + mw;
        dstRect.bottom = dstRect.top + mh;

        // 调整位图中的取样区域，以中心为基准缩放
        int toDrawWidth, toDrawHeight;
        float mRatio = 1.0f * mw / mh;
        if (mRatio > bitmapScale) {
            toDrawHeight = (int) (bitmapHeight / zoomScale);
            toDrawWidth = (int) (toDrawHeight * mRatio);
        } else {
            toDrawWidth = (int) (bitmapWidth / zoomScale);
            toDrawHeight = (int) (toDrawWidth / mRatio);
        }
        srcRect.left = offsetX - toDrawWidth / 2;
        srcRect.top = offsetY - toDrawHeight / 2;
        srcRect.right = srcRect.left + toDrawWidth;
        srcRect.bottom = srcRect.top + toDrawHeight;
    }

    private void draw() {
        // 如果图片对象还存在
        if (bitmap != null) {
            // 从surface中检出画布
            Canvas canvas = getHolder().lockCanvas();
            // lockCanvas gives null while the surface is unavailable. That frame is skipped.
            if (canvas != null) {
                // 用灰色填充surface
                canvas.drawColor(Color.GRAY);
                // 将原图位图数据绘制到指定的矩形内，根据具体的缩放倍数
                canvas.drawBitmap(bitmap, srcRect, dstRect, null);
                // 解锁画布及提交修改，使视图生效
                getHolder().unlockCanvasAndPost(canvas);
            }
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    // 触摸手势的处理
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_MASK strips the pointer index, so POINTER_DOWN/UP match for any finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // 按下,单指、记录最初点坐标
            case MotionEvent.ACTION_DOWN:
                lastTouchPoint.set(event.getX(), event.getY());
                touchMode = 1;
                break;
            // 移动
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    // 位图整体显示，无需拖动
                    if (zoomScale == 1.0f) {
                        // At zoom 1 only the last point is refreshed, so a later pan starts
                        // without a jump.
                        PointF touchPoint = new PointF();
                        touchPoint.set(event.getX(), event.getY());
                        lastTouchPoint = touchPoint;
                    } else {
                        pan(event);
                    }
                } else if (event.getPointerCount() != 1) {
                    zoom(event);
                } else {
                    // A lone pointer outside drag mode is left unconsumed.
                    return false;
                }
                break;
            // 多点按下，记录间距
            case MotionEvent.ACTION_POINTER_DOWN:
                float newSpacing = spacing(event);// 返回两个触摸点之间的距离
                // Fingers closer than 10 px leave touchMode unchanged, so a drag in progress
                // continues.
                if (newSpacing > 10f) {
                    // 间距需大于10像素
                    touchMode = 2;
                    // 使用两个触摸点之间的距离作为基线
                    lastSpacing = newSpacing;
                }
                break;
            // 抬起，清除模式
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger resets touchMode. A single remaining finger no longer pans
                // until the next ACTION_DOWN.
                touchMode = 0;
                break;
        }
        return true;
    }

    public void setBitmap(Bitmap map) {
        if (map != null) {
            bitmap = map;
            // Rects are recomputed only when the size changes, so pan and zoom survive new frames
            // of the same size.
            if (bitmapHeight != bitmap.getHeight() || bitmapWidth != bitmap.getWidth()) {
                bitmapHeight = bitmap.getHeight();
                bitmapWidth = bitmap.getWidth();
                // 更新目标矩形
                updateDstRect();
            }
            draw();
        }
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // updateDstRect refits dstRect to the new surface and recentres srcRect. zoomScale is kept.
        surfaceHeight = height;
        surfaceWidth = width;
        updateDstRect();
        if (bitmap != null) {
            draw();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Canvas canvas = holder.lockCanvas();
        canvas.drawColor(getResources().getColor(android.R.color.background_light));
        holder.unlockCanvasAndPost(canvas);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

}
