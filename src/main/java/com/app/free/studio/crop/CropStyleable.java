package com.app.free.studio.crop;

import com.app.free.studio.money.locker.R;

/** The XML attributes of CropView, declared in res/values/attrs.xml. */
final class CropStyleable {
    static final int[] ATTRS = R.styleable.CropView;
    static final int HANDLE_MODE = R.styleable.CropView_handleMode;
    static final int FIX_ASPECT_RATIO = R.styleable.CropView_fixAspectRatio;
    static final int ASPECT_RATIO_X = R.styleable.CropView_aspectRatioX;
    static final int ASPECT_RATIO_Y = R.styleable.CropView_aspectRatioY;
    static final int IMAGE_RESOURCE = R.styleable.CropView_imageResource;
}
