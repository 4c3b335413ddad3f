/*
 * A frame layout that shows a bitmap in an inflated image view with a crop-handle view over it,
 * and cuts out the part of the bitmap that lies under the handles. An image can come from a
 * resource id, a URI or a styled attribute, and each one replaces the kept bitmap and resets the
 * handles. Measuring sizes the view to the bitmap, scaled down to fit, and passes the on-screen
 * bitmap rectangle to the handle view. Layout then pins that size into the layout params.
 * getCroppedImage reads the current edges from the static Edge coordinates and maps them back to
 * bitmap pixels.
 */
package com.app.free.studio.crop;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.app.free.studio.crop.edge.Edge;
import com.app.free.studio.money.locker.R;

public class CropView extends FrameLayout {
    /**
     * Zero-size rectangle given to the handle view whenever no bitmap is loaded.
     */
    private static final Rect EMPTY_RECT = new Rect();
    private ImageView imageView;
    private CropHandleView cropHandleView;
    private Bitmap bitmap;
    /**
     * Size chosen by onMeasure while a bitmap is loaded; onLayout copies it into the layout params
     * only while both values are positive.
     */
    private int layoutWidth;
    private int layoutHeight;
    /**
     * Saved with the instance state under DEGREES_ROTATED; in this class it is assigned only in
     * onRestoreInstanceState.
     */
    private int degreesRotated = 0;
    /**
     * Defaults used by the one-argument constructor; the attribute constructor may replace them
     * before init passes them to the handle view.
     */
    private int handleMode = 1;
    private boolean fixAspectRatio = false;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private int imageResource = 0;

    public CropView(Context context) {
        super(context);
        init(context);
    }

    public CropView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.CropView, 0, 0);
        try {
            this.handleMode = typedArray.getInteger(R.styleable.CropView_handleMode, 1);
            this.fixAspectRatio = typedArray.getBoolean(R.styleable.CropView_fixAspectRatio, false);
            this.aspectRatioX = typedArray.getInteger(R.styleable.CropView_aspectRatioX, 1);
            this.aspectRatioY = typedArray.getInteger(R.styleable.CropView_aspectRatioY, 1);
            this.imageResource = typedArray.getResourceId(R.styleable.CropView_imageResource, 0);
        }
        finally {
            // Recycling in finally releases the TypedArray even if one of the reads throws.
            typedArray.recycle();
        }
        // init runs after the attributes are read, so setImageResource and configure see the
        // styled values.
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.crop_image_view, this, true);
        this.imageView = view.findViewById(R.id.image_view);
        // The image is set before cropHandleView is looked up, so the handle view is still null
        // here and setImageBitmap skips its reset.
        setImageResource(this.imageResource);
        this.cropHandleView = view.findViewById(R.id.crop_view);
        this.cropHandleView.configure(this.handleMode, this.fixAspectRatio, this.aspectRatioX, this.aspectRatioY);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The superclass state is nested under instanceState so that onRestoreInstanceState can
        // unwrap it; both methods must use the same keys.
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putInt("DEGREES_ROTATED", this.degreesRotated);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable parcelable) {
        if (parcelable instanceof Bundle) {
            Bundle bundle = (Bundle) parcelable;
            // The saved rotation is applied only when a bitmap is already loaded; otherwise the
            // saved angle is ignored and the field keeps its current value.
            if (this.bitmap != null) {
                this.degreesRotated = bundle.getInt("DEGREES_ROTATED");
                int savedDegrees = this.degreesRotated;
                int degrees = this.degreesRotated;
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                // Rotates the whole bitmap by the saved angle with filtering; at 90 degrees a
                // 400x300 bitmap becomes 300x400.
                this.bitmap = Bitmap.createBitmap(this.bitmap, 0, 0, this.bitmap.getWidth(), this.bitmap.getHeight(), matrix, true);
                setImageBitmap(this.bitmap);
                this.degreesRotated += degrees;
                this.degreesRotated %= 360;
                // After these steps the field holds the saved angle.
                this.degreesRotated = savedDegrees;
            }
            // The superclass gets the nested state, not the bundle itself.
            super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
            return;
        }
        super.onRestoreInstanceState(parcelable);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        if (this.bitmap != null) {
            // On a size change the handle view gets the bitmap's rectangle within this view, as
            // computed by CropImageUtils.
            Rect bitmapRect = CropImageUtils.getBitmapRect(this.bitmap, this);
            this.cropHandleView.setBitmapRect(bitmapRect);
            return;
        }
        this.cropHandleView.setBitmapRect(EMPTY_RECT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (this.bitmap != null) {
            // super.onMeasure measures the children; its measured size is then replaced by
            // setMeasuredDimension below.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // A height spec of size 0 falls back to the bitmap's own height, so the height alone
            // never causes scaling.
            if (heightSize == 0) {
                heightSize = this.bitmap.getHeight();
            }
            // scale factors only apply when the bitmap is larger than the available space
            double widthRatio = Double.POSITIVE_INFINITY;
            double heightRatio = Double.POSITIVE_INFINITY;
            if (widthSize < this.bitmap.getWidth()) {
                widthRatio = (double) widthSize / this.bitmap.getWidth();
            }
            if (heightSize < this.bitmap.getHeight()) {
                heightRatio = (double) heightSize / this.bitmap.getHeight();
            }
            int width;
            int height;
            // Example: a 2000x1000 bitmap in a 1000x800 space gives widthRatio 0.5 and heightRatio
            // 0.8; the smaller ratio wins, so the size is 1000x500. When both dimensions fit, the
            // bitmap's own size is used.
            if (widthRatio == Double.POSITIVE_INFINITY && heightRatio == Double.POSITIVE_INFINITY) {
                width = this.bitmap.getWidth();
                height = this.bitmap.getHeight();
            } else if (widthRatio <= heightRatio) {
                height = (int) (widthRatio * this.bitmap.getHeight());
                width = widthSize;
            } else {
                width = (int) (this.bitmap.getWidth() * heightRatio);
                height = heightSize;
            }
            int resolvedWidth = resolveMeasureSpec(widthMode, widthSize, width);
            int resolvedHeight = resolveMeasureSpec(heightMode, heightSize, height);
            this.layoutWidth = resolvedWidth;
            this.layoutHeight = resolvedHeight;
            // The handle view gets the bitmap rectangle for the resolved size, not for the raw
            // spec size.
            Rect bitmapRect = CropImageUtils.getBitmapRect(this.bitmap.getWidth(), this.bitmap.getHeight(), this.layoutWidth, this.layoutHeight);
            this.cropHandleView.setBitmapRect(bitmapRect);
            setMeasuredDimension(this.layoutWidth, this.layoutHeight);
            return;
        }
        this.cropHandleView.setBitmapRect(EMPTY_RECT);
        // With no bitmap the view takes the spec sizes unchanged, whatever their mode.
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Both values stay zero until a measure has run with a bitmap loaded. setLayoutParams
        // requests another layout pass.
        if (this.layoutWidth > 0 && this.layoutHeight > 0) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.width = this.layoutWidth;
            layoutParams.height = this.layoutHeight;
            setLayoutParams(layoutParams);
        }
    }

    private void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.imageView.setImageBitmap(this.bitmap);
        // Null only while init is still running; see init.
        if (this.cropHandleView != null)
            this.cropHandleView.reset();
    }

    public final void setImageUri(Uri uri) {
        this.imageView.setImageURI(uri);
        // The bitmap kept for cropping is taken from the drawable the image view decoded from the
        // URI. A URI that cannot be decoded leaves no drawable and so no bitmap.
        this.bitmap = this.imageView.getDrawable() == null ? null : ((BitmapDrawable) this.imageView.getDrawable()).getBitmap();
        this.imageView.setImageBitmap(this.bitmap);
        if (this.cropHandleView != null)
            this.cropHandleView.reset();
    }

    public final void setImageResource(int resId) {
        // An id of 0, the attribute default, leaves the current image unchanged.
        if (resId != 0)
            setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    /**
     * Maps handle coordinates from view space back to bitmap pixels by subtracting the image's
     * on-screen origin and then scaling. For a 2000px bitmap shown 1000px wide, scaleX is 2, and a
     * left edge at 150 with the image at 50 gives x = 200. With no image loaded it gives null.
     */
    public final Bitmap getCroppedImage() {
        if (this.bitmap == null)
            return null;
        // The bitmap rectangle is measured within the image view, and the edge coordinates are
        // offset by its origin.
        Rect bitmapRect = CropImageUtils.getBitmapRect(this.bitmap, this.imageView);
        float scaleX = (float) this.bitmap.getWidth() / bitmapRect.width();
        float scaleY = (float) this.bitmap.getHeight() / bitmapRect.height();
        float left = Edge.LEFT.getCoordinate() - bitmapRect.left;
        float top = Edge.TOP.getCoordinate() - bitmapRect.top;
        float width = Edge.getWidth();
        float height = Edge.getHeight();
        int x = (int) (left * scaleX);
        int y = (int) (top * scaleY);
        // Width and height are scaled the same way as the origin: a 300px-wide selection at scaleX
        // 2 gives 600 bitmap pixels.
        int cropWidth = (int) (scaleX * width);
        int cropHeight = (int) (scaleY * height);
        return Bitmap.createBitmap(this.bitmap, x, y, cropWidth, cropHeight);
    }

    public final void setFixedAspectRatio(boolean fixed) {
        // Only the handle view changes; the fixAspectRatio field keeps the value read from
        // attributes.
        this.cropHandleView.setFixedAspectRatio(fixed);
    }

    public final void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        // Each ratio field is stored before it is passed on, which keeps it in step with the
        // handle view.
        this.cropHandleView.setAspectRatioX(this.aspectRatioX);
        this.aspectRatioY = aspectRatioY;
        this.cropHandleView.setAspectRatioY(this.aspectRatioY);
    }

    private static int resolveMeasureSpec(int mode, int size, int desiredSize) {
        // EXACTLY keeps the spec size, AT_MOST caps the desired size at the spec size, and any
        // other mode takes the desired size; AT_MOST 800 with a desired 500 gives 500.
        if (mode != MeasureSpec.EXACTLY) {
            if (mode == MeasureSpec.AT_MOST) {
                size = Math.min(desiredSize, size);
            } else {
                size = desiredSize;
            }
        }
        return size;
    }
}
