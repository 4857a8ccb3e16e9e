/*
 * An overlay view that lies over a separate ImageView. It darkens everything outside a
 * device-shaped box and lets the user drag and pinch the image behind it by writing a matrix into
 * that ImageView. On the first draw after setImageView, draw fits the real screen size into this
 * view to get deviceBox, and updateBounds then derives the fit, min and max scales and a starting
 * matrix from scaleType. Both gesture listeners change the shared imageMatrix and push it to the
 * ImageView, and getScaledMatrix turns that matrix into real-screen coordinates. The ImageView is
 * held weakly, and once it is collected releaseViews drops the detectors, paint and drawables.
 */
package dd.solverio.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import dd.solverio.LiveWatchUtil.FitMatrix;
import dd.solverio.LiveWatchUtil.GestureSlopHelper;
import dd.solverio.LiveWatchUtil.ScreenSizeHelper;
import dd.solverio.R;

import java.lang.ref.WeakReference;

/**
 * 이미지 자르기 전용 뷰
 */
public final class DeviceView extends View {

    /**
     * Maps a lowercase string key to a mode. getCropMode returns the constant's name (for example
     * "OGQ"), not this key.
     */
    public enum CropMode {
        OGQ("ogq"),
        GALLERY("gallery"),
        DEFAULT("default");

        private String mode;

        CropMode(String mode) {
            this.mode = mode;
        }

        public String getValue() { return this.mode; }

        /**
         * Any string other than the two known keys falls back to DEFAULT. mode must be non-null,
         * since equals is called on it.
         */
        public CropMode parseMode(String mode) {
            if (mode.equals(OGQ.getValue())) {
                return OGQ;
            } else if (mode.equals(GALLERY.getValue())) {
                return GALLERY;
            }

            return DEFAULT;
        }
    }

    // 핀치 축소 하한은 이 값의 절반
    private float minScale;

    // 핀치 확대 상한은 이 값의 2배
    private float maxScale;

    /**
     * Besides detecting drags, this field acts as a marker: null means releaseViews has run, and
     * setImageViewRef then rebuilds everything through initView.
     */
    private GestureDetectorCompat gestureDetector;

    private ScaleGestureDetector scaleDetector;

    /* 기기에서 보여질 그려적 박스. 기기에 해당하는 테두리를 갖는다 */
    private RectF deviceBox;

    /**
     * Drawn over deviceBox when showDeviceBox is set; borderDrawable is drawn over the same box
     * only when the grid is shown.
     */
    private Drawable deviceDrawable;

    private Drawable borderDrawable;

    /**
     * Translucent fill painted over the four strips outside deviceBox.
     */
    private Paint backgroundPaint;

    /* 터치 조작이 가능한가?  */
    private boolean touchable = true;

    /**
     * When false, pinches are still consumed by onScale but leave the matrix unchanged.
     */
    private boolean zoomable;

    private boolean showGrid;

    private boolean showDeviceBox = true;
    
    /**
     * Chooses the starting scale in updateBounds and the drag limits in onScroll. The ImageView
     * itself is always switched to MATRIX.
     */
    private ImageView.ScaleType scaleType;

    private CropMode cropMode;

    /**
     * The region the image is scaled and dragged against: the whole view for MATRIX, otherwise a
     * copy of deviceBox.
     */
    private RectF viewRect;

    /**
     * Shared by updateBounds, both listeners and getScaledMatrix. updateBounds replaces it with a
     * new Matrix, so any outside reference from setMatrix is dropped at that point.
     */
    private Matrix imageMatrix;

    /**
     * Largest scale at which the whole drawable still fits inside viewRect; pinch zoom is capped
     * at this value when centerScale is set.
     */
    private float fitScale;

    private WeakReference<ImageView> imageViewRef;

    /**
     * When true, the starting image sits one tenth of the spare vertical space from the top
     * instead of being centered vertically.
     */
    private boolean firstImagePosTop;

    /**
     * When true, pinch zoom is capped at fitScale instead of twice maxScale.
     */
    private boolean centerScale;

    public DeviceView(Context context) {
        super(context, null);

        this.initView(context, null, 0);
    }

    public DeviceView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        this.initView(context, attrs, 0);
    }

    public DeviceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.initView(context, attrs, defStyleAttr);
    }

    /**
     * Returns false when touch is disabled or the views were released, so the event goes to views
     * below. The scale detector sees every event so it can follow the second pointer. The drag
     * detector only runs when no pinch is in progress, so a pinch does not also move the image.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (this.touchable == false || this.scaleDetector == null) {
            return false;
        }

        this.scaleDetector.onTouchEvent(motionEvent);
        
        // 스케일 중이면 제스처 감지기로 넘기지 않고 처리된 것으로 본다
        boolean handled = false;
        if (this.scaleDetector.isInProgress()) {
            handled = true;
        } else {
            if (this.gestureDetector.onTouchEvent(motionEvent)) {
                handled = true;
            }
        }

        return handled;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        ImageView imageView = this.getImageView();
        if (imageView == null) {
            return;
        }

        // 시계가 그려져야 하는 영역을 계산하고, 해당 영역에 맞춰 이미지 스케일을 계산한다.

        int vWidth = this.getWidth();
        int vHeight = this.getHeight();

        // deviceBox is built lazily here because the view size is known only at draw time. A
        // screen-sized rect is mapped through FitMatrix into this view's size, and only then can
        // updateBounds run, since it needs deviceBox.
        if (this.deviceBox == null) {
            Point screenSize = ScreenSizeHelper.getInstance().getRealScreenSize(this.getContext());

            int paddingTop = imageView.getPaddingTop();
            int paddingLeft = imageView.getPaddingLeft();
            int paddingRight = imageView.getPaddingRight();
            int paddingBottom = imageView.getPaddingBottom();

            Rect padding = new Rect();
            padding.top = paddingTop;
            padding.left = paddingLeft;
            padding.right= paddingRight;
            padding.bottom = paddingBottom;

            Matrix matrix = FitMatrix.getFitMatrix(screenSize.x, screenSize.y, vWidth, vHeight, null);
            this.deviceBox = new RectF(0, 0, screenSize.x, screenSize.y);
            matrix.mapRect(this.deviceBox);

            this.updateBounds();

        }

        // The four rectangles tile the area outside deviceBox without overlapping, so the
        // translucent paint darkens each pixel only once.
        if (this.showDeviceBox) {
            // 이미지를 에워 싸 듯이 캔버스 영역
            canvas.drawRect(0, 0, this.deviceBox.right, this.deviceBox.top, this.backgroundPaint);
            canvas.drawRect(this.deviceBox.right, 0, vWidth, this.deviceBox.bottom, this.backgroundPaint);
            canvas.drawRect(0, this.deviceBox.top, this.deviceBox.left, vHeight, this.backgroundPaint);
            canvas.drawRect(this.deviceBox.left, this.deviceBox.bottom, vWidth, vHeight, this.backgroundPaint);

            this.deviceDrawable.setBounds(Math.round(this.deviceBox.left), Math.round(this.deviceBox.top), Math.round(this.deviceBox.right), Math.round(this.deviceBox.bottom));
            this.deviceDrawable.draw(canvas);
        }
        // Grid lines fall at thirds computed in integer pixels; for example, a width of 1000 gives
        // lines at 333 and 666. The view switches to a software layer so the paint's shadow layer
        // is rendered.
        if (this.showGrid) {

            // Apply grid
            Paint gridPaint = new Paint();
            gridPaint.setAntiAlias(true);
            gridPaint.setStrokeWidth(3.0f);
            gridPaint.setStyle(Paint.Style.STROKE);
            gridPaint.setColor(0x80ffffff);
            gridPaint.setShadowLayer(1.0f, 3, 3, 0x80000000);
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, gridPaint);
            canvas.drawLine(vWidth / 3 * 2, 0.0f, vWidth / 3 * 2, vHeight, gridPaint);
            canvas.drawLine(vWidth / 3, 0.0f, vWidth / 3, vHeight, gridPaint);
            canvas.drawLine(0.0f, vHeight / 3 * 2, vWidth, vHeight / 3 * 2, gridPaint);
            canvas.drawLine(0.0f, vHeight / 3, vWidth, vHeight / 3, gridPaint);

            this.borderDrawable.setBounds(Math.round(this.deviceBox.left), Math.round(this.deviceBox.top), Math.round(this.deviceBox.right), Math.round(this.deviceBox.bottom));
            this.borderDrawable.draw(canvas);
        }
    }

    /**
     * Clearing deviceBox makes the next draw recompute the box and call updateBounds.
     * setImageViewRef alone keeps the old box and matrix.
     */
    public void setImageView(ImageView imageView) {
        // 다음 그리기 때 기기 영역을 다시 계산하도록 한다.
        this.deviceBox = null;
        this.setImageViewRef(imageView);
    }

    /**
     * If releaseViews has run, the view is reinitialized, and cropMode is saved and restored
     * around initView because initView resets it to DEFAULT.
     */
    public void setImageViewRef(ImageView imageView) {
        if (this.gestureDetector == null) {
            CropMode mode = this.cropMode;
            this.initView(this.getContext(), null, 0);
            this.cropMode = mode;
        }
        this.imageViewRef = new WeakReference<ImageView>(imageView);
        this.invalidate();
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
    }
    
    /**
     * Recomputes the matrix immediately. This does nothing until an image view is set and draw has
     * produced deviceBox.
     */
    public void setScaleType(ImageView.ScaleType orgType) {
        this.scaleType = orgType;

        this.updateBounds();
    }

    /**
     * Reads the uniform scale as the length of the matrix's first column (scale X, skew Y), so a
     * matrix scaled by 0.5 gives sqrt(0.25 + 0) = 0.5.
     */
    private float getScale() {
        this.imageMatrix.getValues(mStateValues);
        float xscale  = mStateValues[Matrix.MSCALE_X];
        float yscale  = mStateValues[Matrix.MSKEW_Y];
        float currentScale = (float)Math.sqrt(xscale * xscale + yscale * yscale);

        return currentScale;
    }

    /**
     * Scratch array reused by getScale on each pinch step, so no array is allocated per event.
     */
    private final float[] mStateValues = new float[9];

    /**
     * Builds a matrix from model-image coordinates to real screen pixels. preScale first shrinks
     * model coordinates to drawable size, imageMatrix maps them into the ImageView, and the
     * translate and postScale express the result relative to deviceBox in screen pixels. For
     * example, with a drawable 500 tall, modelHeight 1000, a box 1000 tall and a screen 2000 tall,
     * model y 1000 becomes drawable y 500 and then box offsets are doubled. It expects draw to
     * have run with an image view and drawable set.
     */
    public Matrix getScaledMatrix(float modelHeight) {
    	
        // x 축은 비율로 맞춰지므로 Y 축만 고려
        int paddingTopAmount = 0;
        int paddingLeftAmount= 0;
        ImageView imageView = this.getImageView();
        if(imageView != null) {
        	paddingTopAmount = imageView.getPaddingTop();
        	paddingLeftAmount = imageView.getPaddingLeft();	
        }
        
    	Point screenSize = ScreenSizeHelper.getInstance().getRealScreenSize(this.getContext());
    	float realDpiToModelRatio = screenSize.y / this.deviceBox.height();

        float imageViewResizeRatio = ((float) imageView.getDrawable().getIntrinsicHeight()) / modelHeight;
        
        Matrix dwToIwMatrix = new Matrix(this.imageMatrix);
        // Padding is added back because imageMatrix maps into the ImageView's content area, which
        // starts at its padding offset.
        dwToIwMatrix.postTranslate(-this.deviceBox.left + paddingLeftAmount, -this.deviceBox.top + paddingTopAmount);

        dwToIwMatrix.postScale(realDpiToModelRatio, realDpiToModelRatio);
        
        dwToIwMatrix.preScale(imageViewResizeRatio, imageViewResizeRatio);
        return dwToIwMatrix;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public boolean getTouchable() { return this.touchable; }

    /**
     * Only toggles the darkened overlay and device drawable; deviceBox itself is still computed
     * and used for scaling.
     */
    public void setDeviceBox(boolean show) {
        this.showDeviceBox = show;
        this.invalidate();
    }

    public void setShowGrid(boolean show) {
        this.showGrid = show;
        this.invalidate();
    }

    /**
     * parseMode is called on the current value, which initView sets to DEFAULT, so cropMode is
     * never null here.
     */
    public void setCropMode(String mode) {
        this.cropMode = this.cropMode.parseMode(mode);
    }

    public String getCropMode() { return this.cropMode.toString(); }
    
    /**
     * Replaces the shared matrix without pushing it to the ImageView; the next drag or pinch
     * applies it.
     */
    public void setMatrix(Matrix newMatrix) {
        this.imageMatrix = newMatrix;
    }

    public void setFirstImagePosTop(boolean posTop) {
        this.firstImagePosTop = posTop;
    }

    public void setCenterScale(boolean centerScale) {
        this.centerScale = centerScale;
    }

    /**
     * A touch slop of 0 makes a drag start moving the image on the first movement. cropMode is
     * reset to DEFAULT every time this runs.
     */
    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        this.gestureDetector = new GestureDetectorCompat(context, this.scrollListener);
        GestureSlopHelper.setTouchSlop(this.gestureDetector, 0);
        this.scaleDetector = new ScaleGestureDetector(context, this.scaleListener);
        this.backgroundPaint = new Paint();
        this.backgroundPaint.setColor(0xAA000000);
        this.backgroundPaint.setStyle(Paint.Style.FILL);

        this.cropMode = CropMode.DEFAULT;

        this.deviceDrawable = ResourcesCompat.getDrawable(this.getResources(), R.drawable.bg_trans, null);
        this.borderDrawable = ResourcesCompat.getDrawable(this.getResources(), R.drawable.bg_trans_border_left_right, null);
    }

    /**
     * Has a side effect: once the ImageView has been collected, it releases the views. After that,
     * onTouchEvent returns false and draw returns early until setImageViewRef is called again.
     */
    private ImageView getImageView() {
        if (this.imageViewRef == null) {
            return null;
        }

        ImageView imageView = this.imageViewRef.get();
        if (imageView == null) {
            // 이미 반환된것
            this.releaseViews();
        }

        return imageView;
    }

    /**
     * deviceBox, viewRect and the scale values are kept; only objects tied to the old image view
     * and the gesture machinery are dropped.
     */
    private void releaseViews() {
        this.deviceDrawable = null;
        this.borderDrawable = null;
        this.backgroundPaint = null;

        this.imageMatrix = null;

        this.gestureDetector = null;
        this.scaleDetector = null;

        this.imageViewRef = null;
    }

    /**
     * Width available to the drawable inside the ImageView's padding; 0 when there is no view.
     */
    private int getContentWidth(ImageView imageView) {
        if (imageView == null) {
            return 0;
        }

        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private int getContentHeight(ImageView imageView) {
        if (imageView == null) {
            return 0;
        }

        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }

    /**
     * Worked example: viewRect 1000x2000 and a 500x500 drawable give scaleX 2 and scaleY 4, so
     * maxScale is 4, fitScale is 2 and minScale is min(1, 2) = 1. CENTER_CROP then scales by 4,
     * FIT_XY keeps 2 and 4, and every other type uses 1, so those types never enlarge the image.
     * With a content width of 1000, the horizontal offset is (1000 - 500) / 2 = 250. An exception,
     * such as a missing drawable, leaves the previous matrix in place.
     */
    private void updateBounds() {
        try {
            ImageView imageView = this.getImageView();
            if (imageView == null) {
                return;
            }

            if (this.deviceBox == null) {
                return;
            }

            imageView.setAdjustViewBounds(true);

            // For MATRIX, scaling and dragging are measured against the whole view; for other
            // types, against the device box.
            if(this.scaleType == ImageView.ScaleType.MATRIX) {
                this.viewRect = new RectF(0, 0, this.getWidth(), this.getHeight());
            } else {
                this.viewRect = new RectF(this.deviceBox);
            }

            float desiredWidth = this.getContentWidth(imageView);
            float desiredHeight = this.getContentHeight(imageView);

            Drawable imageDrawable = imageView.getDrawable();
            int imageWidth = imageDrawable.getIntrinsicWidth();
            int imageHeight = imageDrawable.getIntrinsicHeight();

            // 시계 영역 대비 드로어블의 스케일을 결정한다.
            float scaleX = this.viewRect.width() / imageWidth;
            float scaleY = this.viewRect.height() / imageHeight;
            
            // 시계 영역을 채우는 최대 스케일
            this.maxScale = Math.max(scaleX, scaleY);
            this.minScale = Math.min(1, Math.min(scaleX, scaleY));
            // 시계 영역 안에 딱 들어가는 스케일
            this.fitScale = Math.min(scaleX, scaleY);

            if (this.scaleType == ImageView.ScaleType.CENTER_CROP) {
                scaleX = maxScale;
                scaleY = maxScale;
            } else if (this.scaleType != ImageView.ScaleType.FIT_XY) {
                // CENTER_INSIDE, FIT_CENTER 는 최소값으로 붙음
                scaleX = minScale;
                scaleY = minScale;
            }
            
            this.imageMatrix = new Matrix();
            
            // 가로는 가운데, 세로는 가운데 또는 위쪽에 가깝게 배치한다
            this.imageMatrix.postScale(scaleX, scaleY);
            // With 500 px of spare height, the top offset is 500 / 10 = 50 instead of 250.
            if (this.firstImagePosTop == true) {
                this.imageMatrix.postTranslate((desiredWidth - imageWidth * scaleX) / 2.0f, (desiredHeight - imageHeight * scaleY) / 10.0f);
            } else {
                this.imageMatrix.postTranslate((desiredWidth - imageWidth * scaleX) / 2.0f, (desiredHeight - imageHeight * scaleY) / 2.0f);
            }

            // The ImageView must be in MATRIX mode, or setImageMatrix has no visible effect.
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            imageView.setImageMatrix(this.imageMatrix);

        } catch (Exception exception) {
        }
    }

    /**
     * 이미지를 드레그 할 때의 리스너
     */
    private final GestureDetector.SimpleOnGestureListener scrollListener = new GestureDetector.SimpleOnGestureListener() {

        // Returning true on down is required for the detector to keep delivering onScroll for the
        // gesture.
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        // distanceX and distanceY are the previous position minus the current one, so they are
        // negated to move the image with the finger. The image bounds are then checked against
        // targetRect and corrected.
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            ImageView imageView = getImageView();
            if (imageView == null || imageMatrix == null) {
                return false;
            }

            imageMatrix.postTranslate(-distanceX, -distanceY);

            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                RectF imageRect = new RectF();

                imageRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                imageMatrix.mapRect(imageRect);

                // The target is shifted by the padding into the same content coordinates that
                // imageMatrix maps into.
                RectF targetRect = new RectF(viewRect);
                targetRect.offset(-imageView.getPaddingLeft(), -imageView.getPaddingTop());

                // 스케일 타입에 따라 이미지가 영역을 벗어나지 않도록 위치를 보정한다
                if (scaleType != ImageView.ScaleType.CENTER_CROP) {
                    if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
                        if (imageRect.left < targetRect.left) {
                            imageMatrix.postTranslate(targetRect.left - imageRect.left, 0);
                        }

                        if (imageRect.top < targetRect.top) {
                            imageMatrix.postTranslate(0, targetRect.top - imageRect.top);
                        }

                        if (imageRect.right > targetRect.right) {
                            imageMatrix.postTranslate(targetRect.right - imageRect.right, 0);
                        }

                        if (imageRect.bottom > targetRect.bottom) {
                            imageMatrix.postTranslate(0, targetRect.bottom - imageRect.bottom);
                        }
                    } else if (scaleType == ImageView.ScaleType.MATRIX) {
                        if (imageRect.right < targetRect.left) {
                            imageMatrix.postTranslate(targetRect.left - imageRect.right, 0);
                        }

                        if (imageRect.bottom < targetRect.top) {
                            imageMatrix.postTranslate(0, targetRect.top - imageRect.bottom);
                        }

                        if (imageRect.left > targetRect.right) {
                            imageMatrix.postTranslate(targetRect.right - imageRect.left, 0);
                        }

                        if (imageRect.top > targetRect.bottom) {
                            imageMatrix.postTranslate(0, targetRect.bottom - imageRect.top);
                        }
                    }
                }
            }

            imageView.setImageMatrix(imageMatrix);

            return true;
        }
    };

    /**
     * 이미지를 핀치 투 줌 할 때의 리스너
     */
    private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        // Returning true even when nothing is applied makes the detector measure each step from
        // the current span, so ignored steps do not add up.
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            ImageView imageView = getImageView();
            if (imageView == null) {
                return true;
            }

            if (zoomable == false) {
                return true;
            }

            float scaleFactor = detector.getScaleFactor();
            float focusX = detector.getFocusX();
            float focusY = detector.getFocusY();

            // The step is applied first and then corrected by a second scale about the same focus
            // point, so the point under the fingers stays in place.
            imageMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);

            // Limits are twice maxScale and half minScale. For example, maxScale 4 caps zoom at 8,
            // and a current scale of 10 gets a correction factor of 0.8. The lower check at 620
            // uses the scale measured here, before any upper correction.
            float currentScale = getScale();
            float maxScale = DeviceView.this.maxScale * 2;
            float minScale = DeviceView.this.minScale / 2;

            // 화면과 이미지의 크기가 딱 들어 붙을 수 있게 축소되도록
            if (centerScale == true) {
                // With fitScale 2 and a current scale of 3, the correction is 2/3, bringing the
                // image back to exactly fit the box.
                if (currentScale > fitScale) {
                    scaleFactor = fitScale / currentScale;
                    imageMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
                }
            } else {
                if (currentScale > maxScale) {
                    scaleFactor = maxScale / currentScale;
                    imageMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
                }
            }

            if (currentScale < minScale) {
                scaleFactor = minScale / currentScale;
                imageMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            }

            imageView.setImageMatrix(imageMatrix);

            return true;
        }
    };
    
    
}
