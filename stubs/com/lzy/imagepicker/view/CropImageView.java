// Stand-in for com.lzy.imagepicker.view.CropImageView (ImagePicker library): shows an image under a
// fixed crop frame of the asked aspect ratio; the user drags the image to place it, and the part
// under the frame is cut out at the asked output size.
package com.lzy.imagepicker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public enum Style {
        RECTANGLE, CIRCLE
    }

    private Style focusStyle = Style.RECTANGLE;
    private int focusWidth = 250;
    private int focusHeight = 250;
    private Bitmap bitmap;
    private final RectF frame = new RectF();
    private final Matrix imageMatrix = new Matrix();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        maskPaint.setColor(0xAF000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setFocusStyle(Style style) {
        focusStyle = style == null ? Style.RECTANGLE : style;
        invalidate();
    }

    /** The frame's size in pixels; it is scaled down to fit the view, keeping its ratio. */
    public void setFocusWidth(int width) {
        focusWidth = width;
        layoutImage();
    }

    public void setFocusHeight(int height) {
        focusHeight = height;
        layoutImage();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        layoutImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    /** Places the frame in the middle of the view and scales the image so it covers the frame. */
    private void layoutImage() {
        int viewW = getWidth();
        int viewH = getHeight();
        if (viewW == 0 || viewH == 0 || focusWidth <= 0 || focusHeight <= 0) return;
        float margin = 16 * getResources().getDisplayMetrics().density;
        float w = Math.min(focusWidth, viewW - 2 * margin);
        float h = w * focusHeight / focusWidth;
        if (h > viewH - 2 * margin) {
            h = viewH - 2 * margin;
            w = h * focusWidth / focusHeight;
        }
        frame.set((viewW - w) / 2, (viewH - h) / 2, (viewW + w) / 2, (viewH + h) / 2);
        if (bitmap != null) {
            float scale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
            imageMatrix.reset();
            imageMatrix.postScale(scale, scale);
            imageMatrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2,
                    frame.centerY() - bitmap.getHeight() * scale / 2);
            setImageMatrix(imageMatrix);
        }
        invalidate();
    }

    /**
     * In this stub only a one-finger drag moves the image, unlike the library's view, which also
     * zooms the image with two fingers.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                moveBy(event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                return true;
            default:
                return true;
        }
    }

    /** Moves the image, never so far that the frame leaves it. */
    private void moveBy(float dx, float dy) {
        RectF shown = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageMatrix.mapRect(shown);
        dx = Math.max(frame.right - shown.right, Math.min(frame.left - shown.left, dx));
        dy = Math.max(frame.bottom - shown.bottom, Math.min(frame.top - shown.top, dy));
        imageMatrix.postTranslate(dx, dy);
        setImageMatrix(imageMatrix);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame.isEmpty()) return;
        Path mask = new Path();
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        Path hole = new Path();
        if (focusStyle == Style.CIRCLE) {
            hole.addCircle(frame.centerX(), frame.centerY(), Math.min(frame.width(), frame.height()) / 2, Path.Direction.CCW);
        } else {
            hole.addRect(frame, Path.Direction.CCW);
        }
        mask.addPath(hole);
        canvas.drawPath(mask, maskPaint);
        canvas.drawPath(hole, borderPaint);
    }

    /** The part of the image under the frame, scaled to expectWidth x expectHeight. */
    public Bitmap getCropBitmap(int expectWidth, int expectHeight) {
        if (bitmap == null) return null;
        if (frame.isEmpty()) layoutImage();
        RectF region;
        if (frame.isEmpty()) {
            // Not laid out: the middle of the image in the frame's ratio.
            float scale = Math.min((float) bitmap.getWidth() / focusWidth, (float) bitmap.getHeight() / focusHeight);
            float w = focusWidth * scale;
            float h = focusHeight * scale;
            region = new RectF((bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2,
                    (bitmap.getWidth() + w) / 2, (bitmap.getHeight() + h) / 2);
        } else {
            region = new RectF(frame);
            Matrix inverse = new Matrix();
            imageMatrix.invert(inverse);
            inverse.mapRect(region);
        }
        int left = Math.max(0, Math.round(region.left));
        int top = Math.max(0, Math.round(region.top));
        int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(region.width())));
        int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(region.height())));
        Bitmap cut = Bitmap.createBitmap(bitmap, left, top, width, height);
        if (expectWidth > 0 && expectHeight > 0) {
            cut = Bitmap.createScaledBitmap(cut, expectWidth, expectHeight, true);
        }
        return cut;
    }
}
