/*
 * Shows an image with an adjustable four-corner selection drawn over it: the area outside the
 * quadrilateral is dimmed, and circular handles mark the four corners, the centre and the middle
 * of each side. The corners are kept in view coordinates. setPoints maps incoming image-space
 * corners into the view through the image matrix and clamps them, while getPoints maps the corners
 * and derived handles back to image space. Touch handling binds a press to a nearby handle, then
 * on each move builds a candidate shape, accepts it only if it passes the convexity and padding
 * checks, and redraws. onDraw recomputes the centre and side handles from the corners on every
 * frame, so hit-testing uses the latest corners.
 */
package com.rendatec.imapp.docscanner.Views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.rendatec.imapp.docscanner.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Must be created with an Activity context, because init reads display metrics through the
 * Activity's window manager.
 */
public class QuadrilateralSelectionImageView extends AppCompatImageView {
    private Paint mBackgroundPaint;
    private Paint mBorderPaint;
    private Path mSelectionPath;
    private Path mBackgroundPath;

    /**
     * Corner positions in view pixels. They start null and are filled by onSizeChanged (default
     * rectangle) or setPoints; onDraw and onTouchEvent dereference them without checks.
     */
    private PointF mUpperLeftPoint;
    private PointF mUpperRightPoint;
    private PointF mLowerLeftPoint;
    private PointF mLowerRightPoint;

    /**
     * Derived handles: the mean of the four corners and the midpoints of the left, top, right and
     * bottom sides. onDraw replaces them with new objects on every frame, so a reference to one of
     * them does not stay equal to the field across draws.
     */
    private PointF mCenterPoint;
    private PointF mLeft;
    private PointF mTop;
    private PointF mRight;
    private PointF mBotom;

    /**
     * Handle bound by the last down or up event, or null. For a corner it is the very object held
     * in the corner field, so set() on it moves that corner; for the centre and side handles it is
     * the drag anchor that the next move's offset is measured from.
     */
    private PointF mLastTouchedPoint;
    private Paint mCirclePaint;
    private Paint magnifierPaint;
    private BitmapShader shader;

    private PointF zoomPos;
    private boolean zooming = false;
    private Matrix matrix;
    public Bitmap bitmap;
    DisplayMetrics displayMetrics;
    /**
     * Limits filled in by getDisplayMatrix from the whole display rather than the view: 8dp of
     * horizontal padding and 80dp of vertical padding, truncated to whole pixels.
     */
    private int paddingWidth, paddingHeight, displayHeight, displayWidth;

    public QuadrilateralSelectionImageView(Context context) {
        super(context);
        init(null, 0);
    }

    public QuadrilateralSelectionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public QuadrilateralSelectionImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * 2D cross product (the z component); its sign tells which side of v1 the vector v2 lies on,
     * and it is zero for parallel vectors.
     */
    private float crossProduct(PointF v1, PointF v2) {
        return (v1.x * v2.y) - (v1.y * v2.x);
    }

    /**
     * Packs the rectangle's corners as x,y pairs in clockwise order from the top-left: top-left,
     * top-right, bottom-right, bottom-left, the same order in which setDefaultSelection unpacks
     * them.
     */
    private float[] getCornersFromRect(RectF rect) {
        float[] corners = new float[8];

        corners[0] = rect.left;
        corners[1] = rect.top;
        corners[2] = rect.right;
        corners[3] = rect.top;
        corners[4] = rect.right;
        corners[5] = rect.bottom;
        corners[6] = rect.left;
        corners[7] = rect.bottom;

        return corners;
    }

    /**
     * Maps a point from image pixels to view pixels using the ImageView's current image matrix and
     * returns a new point.
     */
    private PointF imagePointToViewPoint(PointF imagePoint) {
        return mapPointToMatrix(imagePoint, getImageMatrix());
    }

    /**
     * Sets up the paints and paths, then reads the display metrics so that the padding limits
     * exist before any touch or setPoints call. Border and handle strokes are 8 pixels wide in the
     * accent colour.
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Semi-transparent overlay outside the selection
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(0x80000000);

        mBorderPaint = new Paint();
        mBorderPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(8);

        mCirclePaint = new Paint();
        mCirclePaint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(8);

        mSelectionPath = new Path();

        mBackgroundPath = new Path();
        magnifierPaint = new Paint();

        matrix = new Matrix();
        // Must run here, because adjustAutoDetectPointBoarder and the border checks read the
        // padding and display sizes that it fills in.
        getDisplayMatrix();
    }

    /**
     * Tests whether corners a, b, c, d, taken in that order, are convex by checking that the
     * diagonals a–c and d–b cross within both segments. s is the fraction along d→b and t the
     * fraction along c→a at the crossing, and both must lie in [0, 1]. Example: a(0,0), b(10,0),
     * c(10,10), d(0,10) gives det = -200 and s = t = -100 / -200 = 0.5, so the method returns
     * true. Dragging a corner past the opposite diagonal pushes one fraction out of range, and the
     * move is refused.
     */
    private boolean isConvexQuadrilateral(PointF a, PointF b, PointF c, PointF d) {
        PointF bd = subtractPoints(b, d);
        PointF ac = subtractPoints(a, c);
        double det = crossProduct(bd, ac);

        // Check if the quadrilateral is convex
        double s = crossProduct(subtractPoints(c, d), ac) / det;
        double t = crossProduct(subtractPoints(c, d), bd) / det;

        if (t < 0 || t > 1 || s < 0 || s > 1) {
            return false;
        }

        return true;
    }

    /**
     * Copies the point into a two-element array, maps it through the matrix and returns a new
     * PointF, so the input point is not modified.
     */
    private PointF mapPointToMatrix(PointF subPoint, Matrix matrix) {
        float[] fPoint = new float[2];

        fPoint[0] = subPoint.x;
        fPoint[1] = subPoint.y;
        matrix.mapPoints(fPoint);

        return new PointF(fPoint[0], fPoint[1]);
    }

    /**
     * Clamps the point in place to the padded display area: x into [paddingWidth, displayWidth -
     * paddingWidth] and y into [paddingHeight, displayHeight - paddingHeight]. Example: with
     * displayWidth 1080 and paddingWidth 16, x = 1100 becomes 1064 and x = 5 becomes 16.
     */
    public void adjustAutoDetectPointBoarder(PointF point) {
        if (point.x < paddingWidth) {
            point.x = paddingWidth;
        }
        if (point.y < paddingHeight) {
            point.y = paddingHeight;
        }
        if (point.x > displayWidth - paddingWidth) {
            point.x = displayWidth - paddingWidth;
        }
        if (point.y > displayHeight - paddingHeight) {
            point.y = displayHeight - paddingHeight;
        }
    }

    /**
     * Returns true only if all four corners lie inside the padded display area. Each x must be
     * within [paddingWidth, displayWidth - paddingWidth]. Each y must be at least paddingWidth and
     * at most displayHeight - paddingHeight, and the two lower corners must stay a further 50
     * pixels above that. Example: with displayHeight 1920 and paddingHeight 160, the upper corners
     * may reach y = 1760 but the lower ones only y = 1710. Centre and side drags use it, because
     * they move two or four corners at once.
     */
    public boolean checkCanvasBoarder(PointF upLeft, PointF upRight, PointF downLeft, PointF downRight) {
        Log.d("TEST_S", "Height padding : " + paddingHeight);
        if (((upLeft.x < paddingWidth || upLeft.x > displayWidth - paddingWidth)
                || ((upLeft.y < paddingWidth || upLeft.y > displayHeight - paddingHeight))))
            return false;
        if (((upRight.x < paddingWidth || upRight.x > displayWidth - paddingWidth)
                || ((upRight.y < paddingWidth || upRight.y > displayHeight - paddingHeight))))
            return false;

        if (((downLeft.x < paddingWidth || downLeft.x > displayWidth - paddingWidth)
                || ((downLeft.y < paddingWidth || downLeft.y > displayHeight - (paddingHeight + 50)))))
            return false;
        if (((downRight.x < paddingWidth || downRight.x > displayWidth - paddingWidth)
                || ((downRight.y < paddingWidth || downRight.y > displayHeight - (paddingHeight + 50)))))
            return false;
        return true;
    }

    /**
     * Single-point version of the upper-corner rule above, with no extra 50-pixel margin. Corner
     * drags use it, so a lower corner dragged alone may go lower than a side or centre drag
     * allows.
     */
    public boolean checkPointCanvasBoarder(PointF point) {
        if (((point.x < paddingWidth || point.x > displayWidth - paddingWidth)
                || ((point.y < paddingWidth || point.y > displayHeight - paddingHeight))))
            return false;
        return true;
    }

    /**
     * Returns the midpoint of segment a–b. A null argument throws NullPointerException inside the
     * try, which is logged and answered with (0,0).
     */
    public PointF getCenterLinePoint(PointF a, PointF b) {
        try {
            float x1 = a.x;
            float x2 = b.x;
            float y1 = a.y;
            float y2 = b.y;
            float x = (x1 + x2) / 2;
            float y = (y1 + y2) / 2;
            return new PointF(x, y);
        } catch (Exception e) {
            Log.d("TEST_S", "exception in center line : " + e.getMessage());
            return new PointF(0, 0);
        }
    }

    /**
     * Averages the midpoint of a–d with the midpoint of b–c. Callers pass (upper-left,
     * upper-right, lower-left, lower-right), so these two segments are the diagonals and the
     * result is the mean of all four corners. Example: corners (100,80), (980,80), (100,1440) and
     * (980,1440) give diagonal midpoints of (540,760) each, so the centre is (540,760). A null
     * argument yields (0,0).
     */
    public PointF getCenterPolygonPoint(PointF a, PointF b, PointF c, PointF d) {
        try {
            float x1 = a.x;
            float x2 = d.x;

            float y1 = a.y;
            float y2 = d.y;

            float x3 = b.x;
            float x4 = c.x;

            float y3 = b.y;
            float y4 = c.y;

            float x = (x1 + x2) / 2;
            float y = (y1 + y2) / 2;

            float m = (x3 + x4) / 2;
            float n = (y3 + y4) / 2;

            float p = (x + m) / 2;
            float q = (y + n) / 2;
            return new PointF(p, q);
        } catch (Exception e) {
            return new PointF(0, 0);
        }
    }


    /**
     * Reads the default display's size in pixels and converts the paddings from dp to pixels.
     * Example: at a density of 2.0, 80dp becomes 160 pixels and 8dp becomes 16. The cast requires
     * an Activity context; any other context throws ClassCastException.
     */
    public void getDisplayMatrix() {
        displayMetrics = new DisplayMetrics();
        WindowManager windowManager = ((Activity) getContext()).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        float paddingHeight = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 80,
                displayMetrics
        );
        float paddingWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 8,
                displayMetrics
        );

        displayHeight = displayMetrics.heightPixels;
        displayWidth = displayMetrics.widthPixels;
        this.paddingWidth = (int) paddingWidth;
        this.paddingHeight = (int) paddingHeight;
    }

    /**
     * Returns nine new points in image coordinates, in the order upper-left, upper-right,
     * lower-right, lower-left, centre, left, top, right, bottom; the first four follow the order
     * that setPoints reads. A selection must already exist, or mapping a null field throws.
     */
    public List<PointF> getPoints() {
        List<PointF> points = new ArrayList<>();

        points.add(viewPointToImagePoint(mUpperLeftPoint));
        points.add(viewPointToImagePoint(mUpperRightPoint));
        points.add(viewPointToImagePoint(mLowerRightPoint));
        points.add(viewPointToImagePoint(mLowerLeftPoint));
        points.add(viewPointToImagePoint(mCenterPoint));
        points.add(viewPointToImagePoint(mLeft));
        points.add(viewPointToImagePoint(mTop));
        points.add(viewPointToImagePoint(mRight));
        points.add(viewPointToImagePoint(mBotom));

        return points;
    }


    /**
     * Returns two new points: point1 and point2, each shifted by the offset from lastTouch to
     * point, with the inputs left untouched. The two branches on each axis compute the same value,
     * point1 + (point - lastTouch). Example: point1 (100,80), lastTouch (300,500) and point
     * (310,490) give (110,70).
     */
    public List<PointF> moveLine(PointF point1, PointF point2, PointF point, PointF lastTouch) {

        List<PointF> points = new ArrayList<>();
        points.add(new PointF(0, 0));
        points.add(new PointF(0, 0));
        if (lastTouch.x > point.x) {
            points.get(0).x = point1.x - (lastTouch.x - point.x);
            points.get(1).x = point2.x - (lastTouch.x - point.x);
        } else {
            points.get(0).x = point1.x + (point.x - lastTouch.x);
            points.get(1).x = point2.x + (point.x - lastTouch.x);
        }
        if (lastTouch.y > point.y) {
            points.get(0).y = point1.y - (lastTouch.y - point.y);
            points.get(1).y = point2.y - (lastTouch.y - point.y);
        } else {
            points.get(0).y = point1.y + (point.y - lastTouch.y);
            points.get(1).y = point2.y + (point.y - lastTouch.y);
        }
        return points;
    }

    private PointF subtractPoints(PointF p1, PointF p2) {
        return new PointF(p1.x - p2.x, p1.y - p2.y);
    }

    /**
     * Inverse of imagePointToViewPoint: builds the inverse of the current image matrix on each
     * call and maps the view point back to image pixels.
     */
    private PointF viewPointToImagePoint(PointF viewPoint) {
        Matrix inverseMatrix = new Matrix();

        getImageMatrix().invert(inverseMatrix);

        return mapPointToMatrix(viewPoint, inverseMatrix);
    }

    /**
     * Draws the dimmed surround, the border and the handles, then recomputes the centre and side
     * handles from the corners, replacing those fields with new objects. It needs the corners to
     * have been set by onSizeChanged or setPoints.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mSelectionPath.reset();
        mSelectionPath.setFillType(Path.FillType.EVEN_ODD);
        mSelectionPath.moveTo(mUpperLeftPoint.x, mUpperLeftPoint.y);
        mSelectionPath.lineTo(mUpperRightPoint.x, mUpperRightPoint.y);
        mSelectionPath.lineTo(mLowerRightPoint.x, mLowerRightPoint.y);
        mSelectionPath.lineTo(mLowerLeftPoint.x, mLowerLeftPoint.y);
        mSelectionPath.close();

        mBackgroundPath.reset();
        mBackgroundPath.setFillType(Path.FillType.EVEN_ODD);
        // Under EVEN_ODD fill, the full view rectangle plus the selection leaves the inside of the
        // selection as a hole, so only the area outside it is darkened.
        mBackgroundPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);

        mBackgroundPath.addPath(mSelectionPath);
        canvas.drawPath(mBackgroundPath, mBackgroundPaint);
        canvas.drawPath(mSelectionPath, mBorderPaint);

        // Corner handles have radius 30, the centre handle 40 and the side handles 25, while the
        // touch hit box reaches 100 pixels each way.
        canvas.drawCircle(mUpperLeftPoint.x, mUpperLeftPoint.y, 30, mCirclePaint);
        canvas.drawCircle(mUpperRightPoint.x, mUpperRightPoint.y, 30, mCirclePaint);
        canvas.drawCircle(mLowerRightPoint.x, mLowerRightPoint.y, 30, mCirclePaint);
        canvas.drawCircle(mLowerLeftPoint.x, mLowerLeftPoint.y, 30, mCirclePaint);

        // Recomputed after every corner change, so the next touch is hit-tested against the
        // current centre and side positions.
        mCenterPoint = getCenterPolygonPoint(mUpperLeftPoint, mUpperRightPoint, mLowerLeftPoint, mLowerRightPoint);
        mLeft = getCenterLinePoint(mUpperLeftPoint, mLowerLeftPoint);
        mTop = getCenterLinePoint(mUpperLeftPoint, mUpperRightPoint);
        mRight = getCenterLinePoint(mUpperRightPoint, mLowerRightPoint);
        mBotom = getCenterLinePoint(mLowerRightPoint, mLowerLeftPoint);

        canvas.drawCircle(mCenterPoint.x, mCenterPoint.y, 40, mCirclePaint);
        canvas.drawCircle(mLeft.x, mLeft.y, 25, mCirclePaint);
        canvas.drawCircle(mTop.x, mTop.y, 25, mCirclePaint);
        canvas.drawCircle(mRight.x, mRight.y, 25, mCirclePaint);
        canvas.drawCircle(mBotom.x, mBotom.y, 25, mCirclePaint);

        // zooming is cleared on every frame; touch handling sets it again before calling
        // invalidate.
        zooming = false;
        Log.d("TEST_S", "Zooming : disable");
    }

    /**
     * Installs the default rectangle only while a corner is missing, so a selection from setPoints
     * or an earlier drag survives size changes.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (mUpperLeftPoint == null || mUpperRightPoint == null || mLowerRightPoint == null || mLowerLeftPoint == null) {
            setDefaultSelection();
        }
    }

    /**
     * Always returns true, so the view keeps receiving the whole gesture. Down and up events bind
     * a handle, move events try to drag the bound one, and every path ends in invalidate.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // zoomPos follows the latest touch, whatever the action.
        PointF point = new PointF(event.getX(), event.getY());
        zoomPos = point;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            // A handle matches when the touch is strictly within 100 pixels of it on both axes.
            // Corners are tried first, then the centre, then the sides, so where the boxes overlap
            // the earlier handle wins. Example: a touch at (150,130) with the upper-left corner at
            // (100,80) binds that corner even if the top midpoint is also in range.
            case MotionEvent.ACTION_UP:
                // assume the touch is "empty",
                // but if a handle is within range bind to the first one found
                if (event.getX() < mUpperLeftPoint.x + 100 && event.getX() > mUpperLeftPoint.x - 100 && event.getY() < mUpperLeftPoint.y + 100 && event.getY() > mUpperLeftPoint.y - 100) {
                    mLastTouchedPoint = mUpperLeftPoint;
                    zooming = true;
                } else if (event.getX() < mUpperRightPoint.x + 100 && event.getX() > mUpperRightPoint.x - 100 && event.getY() < mUpperRightPoint.y + 100 && event.getY() > mUpperRightPoint.y - 100) {
                    mLastTouchedPoint = mUpperRightPoint;
                    zooming = true;
                } else if (event.getX() < mLowerRightPoint.x + 100 && event.getX() > mLowerRightPoint.x - 100 && event.getY() < mLowerRightPoint.y + 100 && event.getY() > mLowerRightPoint.y - 100) {
                    mLastTouchedPoint = mLowerRightPoint;
                    zooming = true;
                } else if (event.getX() < mLowerLeftPoint.x + 100 && event.getX() > mLowerLeftPoint.x - 100 && event.getY() < mLowerLeftPoint.y + 100 && event.getY() > mLowerLeftPoint.y - 100) {
                    mLastTouchedPoint = mLowerLeftPoint;
                    zooming = true;
                } else if (event.getX() < mCenterPoint.x + 100 && event.getX() > mCenterPoint.x - 100 && event.getY() < mCenterPoint.y + 100 && event.getY() > mCenterPoint.y - 100) {
                    // Binding the centre handle leaves zooming as it was and returns at once.
                    mLastTouchedPoint = mCenterPoint;
                    invalidate();
                    return true;
                } else if (event.getX() < mLeft.x + 100 && event.getX() > mLeft.x - 100 && event.getY() < mLeft.y + 100 && event.getY() > mLeft.y - 100) {
                    mLastTouchedPoint = mLeft;
                    zooming = true;
                } else if (event.getX() < mTop.x + 100 && event.getX() > mTop.x - 100 && event.getY() < mTop.y + 100 && event.getY() > mTop.y - 100) {
                    mLastTouchedPoint = mTop;
                    zooming = true;
                } else if (event.getX() < mRight.x + 100 && event.getX() > mRight.x - 100 && event.getY() < mRight.y + 100 && event.getY() > mRight.y - 100) {
                    mLastTouchedPoint = mRight;
                    zooming = true;
                } else if (event.getX() < mBotom.x + 100 && event.getX() > mBotom.x - 100 && event.getY() < mBotom.y + 100 && event.getY() > mBotom.y - 100) {
                    mLastTouchedPoint = mBotom;
                    zooming = true;
                } else {
                    // couldn't find a close x,y pair to bind to
                    mLastTouchedPoint = null;
                    // With no handle in range the binding is cleared, so later moves do nothing
                    // until a new press lands on a handle.
                    invalidate();
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Each move builds the candidate shape with the new position and commits it only
                // if it passes the checks for that handle; otherwise the shape and the anchor stay
                // as they were.
                if (mLastTouchedPoint != null) {
                    zooming = true;
                    boolean flag = false;
                    // Corners are matched by identity: mLastTouchedPoint is the corner object
                    // itself, and the set() after this chain moves it.
                    if (mLastTouchedPoint == mUpperLeftPoint) {
                        flag = isConvexQuadrilateral(point, mUpperRightPoint, mLowerRightPoint, mLowerLeftPoint);
                        if (flag) flag = checkPointCanvasBoarder(point);
                    } else if (mLastTouchedPoint == mUpperRightPoint) {
                        flag = isConvexQuadrilateral(mUpperLeftPoint, point, mLowerRightPoint, mLowerLeftPoint);
                        if (flag) flag = checkPointCanvasBoarder(point);
                    } else if (mLastTouchedPoint == mLowerRightPoint) {
                        flag = isConvexQuadrilateral(mUpperLeftPoint, mUpperRightPoint, point, mLowerLeftPoint);
                        if (flag) flag = checkPointCanvasBoarder(point);
                    } else if (mLastTouchedPoint == mLowerLeftPoint) {
                        flag = isConvexQuadrilateral(mUpperLeftPoint, mUpperRightPoint, mLowerRightPoint, point);
                        if (flag) flag = checkPointCanvasBoarder(point);
                    } else if (mLastTouchedPoint.x < mCenterPoint.x+30 && mLastTouchedPoint.x>mCenterPoint.x-30 && mLastTouchedPoint.y<mCenterPoint.y+30 && mLastTouchedPoint.y>mCenterPoint.y-30) {
                        List<PointF> temp1 = moveLine(mUpperLeftPoint, mUpperRightPoint, point, mLastTouchedPoint);
                        List<PointF> temp2 = moveLine(mLowerLeftPoint, mLowerRightPoint, point, mLastTouchedPoint);
                        Log.d("TEST_S", "" + temp2.get(0));
                        Log.d("TEST_S", "" + temp2.get(1));
                        Log.d("TEST_S", "" + mUpperLeftPoint);
                        Log.d("TEST_S", "" + mUpperRightPoint);
                        flag = checkCanvasBoarder(temp1.get(0), temp1.get(1), temp2.get(0), temp2.get(1));
                        if (flag) {
                            mUpperLeftPoint = temp1.get(0);
                            mUpperRightPoint = temp1.get(1);
                            mLowerLeftPoint = temp2.get(0);
                            mLowerRightPoint = temp2.get(1);
                        }
                    } else if (mLastTouchedPoint.x < mLeft.x+30 && mLastTouchedPoint.x>mLeft.x-30 && mLastTouchedPoint.y<mLeft.y+30 && mLastTouchedPoint.y>mLeft.y-30) {

                        // Moving a side translates its two corners together while the other two
                        // stay fixed; the new shape must pass the convexity test before the border
                        // test.
                        List<PointF> temp1 = moveLine(mUpperLeftPoint, mLowerLeftPoint, point, mLastTouchedPoint);
                        flag = isConvexQuadrilateral(temp1.get(0), mUpperRightPoint, mLowerRightPoint, temp1.get(1));
                        if (flag) flag = checkCanvasBoarder(temp1.get(0), mUpperRightPoint, temp1.get(1), mLowerRightPoint);
                        if (flag) {
                            mUpperLeftPoint = temp1.get(0);
                            mLowerLeftPoint = temp1.get(1);
                        }
                    } else if (mLastTouchedPoint.x < mTop.x+30 && mLastTouchedPoint.x>mTop.x-30 && mLastTouchedPoint.y<mTop.y+30 && mLastTouchedPoint.y>mTop.y-30) {
                        List<PointF> temp1 = moveLine(mUpperLeftPoint, mUpperRightPoint, point, mLastTouchedPoint);
                        flag = isConvexQuadrilateral(temp1.get(0), temp1.get(1), mLowerRightPoint, mLowerLeftPoint);
                        if (flag)
                            flag = checkCanvasBoarder(temp1.get(0), temp1.get(1), mLowerLeftPoint, mLowerRightPoint);
                        if (flag) {
                            mUpperLeftPoint = temp1.get(0);
                            mUpperRightPoint = temp1.get(1);
                        }
                    } else if (mLastTouchedPoint.x < mRight.x+30 && mLastTouchedPoint.x>mRight.x-30 && mLastTouchedPoint.y<mRight.y+30 && mLastTouchedPoint.y>mRight.y-30) {
                        List<PointF> temp1 = moveLine(mUpperRightPoint, mLowerRightPoint, point, mLastTouchedPoint);
                        flag = isConvexQuadrilateral(mUpperLeftPoint, temp1.get(0), temp1.get(1), mLowerLeftPoint);
                        if (flag)
                            flag = checkCanvasBoarder(mUpperLeftPoint, temp1.get(0), mLowerLeftPoint, temp1.get(1));
                        if (flag) {
                            mUpperRightPoint = temp1.get(0);
                            mLowerRightPoint = temp1.get(1);
                        }
                    } else if (mLastTouchedPoint.x < mBotom.x+30 && mLastTouchedPoint.x>mBotom.x-30 && mLastTouchedPoint.y<mBotom.y+30 && mLastTouchedPoint.y>mBotom.y-30) {
                        List<PointF> temp1 = moveLine(mLowerLeftPoint, mLowerRightPoint, point, mLastTouchedPoint);
                        // The convexity test takes the corners in drawing order, so the moved
                        // bottom pair is passed lower-right first.
                        flag = isConvexQuadrilateral(mUpperLeftPoint, mUpperRightPoint, temp1.get(1), temp1.get(0));
                        if (flag)
                            flag = checkCanvasBoarder(mUpperLeftPoint, mUpperRightPoint, temp1.get(0), temp1.get(1));
                        if (flag) {
                            mLowerLeftPoint = temp1.get(0);
                            mLowerRightPoint = temp1.get(1);
                        }
                    }
                    // The anchor moves to the finger only on success, so the next offset is
                    // measured from the last accepted position. Example: a side handle anchored at
                    // (540,80) and a move to (540,100) shift the top side down 20 pixels and put
                    // the anchor at (540,100). A refused move leaves the anchor where it was, so
                    // the next offset covers the whole distance.
                    if (flag && mLastTouchedPoint != null) {
                        mLastTouchedPoint.set(point.x, point.y);
                    }
                }
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Places the corners on a rectangle inset 100 pixels from the left and right, 80 from the top
     * and 160 from the bottom of the view, then derives the centre and side handles. Example: a
     * 1080×1600 view gives corners (100,80), (980,80), (980,1440) and (100,1440), centre (540,760)
     * and top handle (540,80). The result depends on getWidth and getHeight.
     */
    public void setDefaultSelection() {
        RectF rect = new RectF();
        rect.right = getWidth() - 100;
        rect.bottom = getHeight() - 160;
        rect.top = 80;
        rect.left = 100;
        float[] corners = getCornersFromRect(rect);

        mUpperLeftPoint = new PointF(corners[0], corners[1]);
        mUpperRightPoint = new PointF(corners[2], corners[3]);
        mLowerRightPoint = new PointF(corners[4], corners[5]);
        mLowerLeftPoint = new PointF(corners[6], corners[7]);

        mCenterPoint = getCenterPolygonPoint(mUpperLeftPoint, mUpperRightPoint, mLowerLeftPoint, mLowerRightPoint);
        mLeft = getCenterLinePoint(mUpperLeftPoint, mLowerLeftPoint);
        mTop = getCenterLinePoint(mUpperLeftPoint, mUpperRightPoint);
        mRight = getCenterLinePoint(mUpperRightPoint, mLowerRightPoint);
        mBotom = getCenterLinePoint(mLowerRightPoint, mLowerLeftPoint);
    }

    /**
     * Takes image-space corners in the order upper-left, upper-right, lower-right, lower-left,
     * maps each into view coordinates and clamps it to the padded display area, then derives the
     * other handles and redraws. The list needs at least four entries and any extra ones are
     * ignored; a null list resets the selection to the default rectangle.
     */
    public void setPoints(List<PointF> polygonPoints) {
        if (polygonPoints != null) {

            mUpperLeftPoint = imagePointToViewPoint(polygonPoints.get(0));
            adjustAutoDetectPointBoarder(mUpperLeftPoint);

            mUpperRightPoint = imagePointToViewPoint(polygonPoints.get(1));
            adjustAutoDetectPointBoarder(mUpperRightPoint);

            mLowerRightPoint = imagePointToViewPoint(polygonPoints.get(2));
            adjustAutoDetectPointBoarder(mLowerRightPoint);

            mLowerLeftPoint = imagePointToViewPoint(polygonPoints.get(3));
            adjustAutoDetectPointBoarder(mLowerLeftPoint);

            mCenterPoint = getCenterPolygonPoint(mUpperLeftPoint, mUpperRightPoint, mLowerLeftPoint, mLowerRightPoint);
            mLeft = getCenterLinePoint(mUpperLeftPoint, mLowerLeftPoint);
            mTop = getCenterLinePoint(mUpperLeftPoint, mUpperRightPoint);
            mRight = getCenterLinePoint(mUpperRightPoint, mLowerRightPoint);
            mBotom = getCenterLinePoint(mLowerRightPoint, mLowerLeftPoint);

        } else {
            setDefaultSelection();
        }
        invalidate();
    }
}
