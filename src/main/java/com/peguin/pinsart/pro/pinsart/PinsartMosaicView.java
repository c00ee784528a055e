/*
 * Stroke-drawing view over a stretched picture. A touch starts a path and builds the painting
 * shader from the current picture. Lifting the finger freezes the path, with a copy of the chosen
 * brush paint, onto the drawn and undo stacks and empties the redo stack. onDraw replays every
 * finished stroke, plus the one in progress, inside an offscreen layer where the erasing paint can
 * clear pixels.
 */
package com.peguin.pinsart.pro.pinsart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.Stack;

import adapter.MosaicAdapter;
import mosaic.MosaicEditor;

/**
 * The picture, stretched over the view, with the finger's strokes: the blur brush erases the
 * picture so that what lies behind shows, the other brush paints the picture back.
 */
public class PinsartMosaicView extends ImageView {
    /**
     * drawnPaths is what onDraw replays; undoStack and redoStack hold the same stroke objects.
     */
    public Stack<MosaicEditor.PaintPath> drawnPaths = new Stack<MosaicEditor.PaintPath>();
    public Stack<MosaicEditor.PaintPath> undoStack = new Stack<MosaicEditor.PaintPath>();
    public Stack<MosaicEditor.PaintPath> redoStack = new Stack<MosaicEditor.PaintPath>();
    public Path currentPath = new Path();
    public boolean drawing;
    public Paint erasePaint = new Paint();
    public Paint drawPaint = new Paint();
    /**
     * The stroke width applied to both paints in the constructor.
     */
    public int brushSize = 30;
    public MosaicAdapter.Item mosaicItem;

    public PinsartMosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (Paint paint : new Paint[]{this.erasePaint, this.drawPaint}) {
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(this.brushSize);
        }
        // The blur mask softens the erase stroke's edge, and DST_OUT removes the destination under
        // the stroke, so erased pixels become transparent.
        this.erasePaint.setMaskFilter(new BlurMaskFilter(15.0f, BlurMaskFilter.Blur.NORMAL));
        this.erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    public void setBrushBitmapSize(int size) {
        this.brushSize = size;
    }

    public void setMosaicItem(MosaicAdapter.Item item) {
        this.mosaicItem = item;
    }

    private Paint brushPaint() {
        // mosaicItem must be set before a stroke is drawn; blur 1 selects erasing, and any other
        // value paints the picture back.
        return this.mosaicItem.blur == 1 ? this.erasePaint : this.drawPaint;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // The drawable must be a BitmapDrawable. The shader maps the bitmap onto the
                // view's size: a 500 by 400 bitmap in a 1000 by 800 view is scaled by 2 on each
                // axis, so a stroke shows the picture pixels that lie under it.
                Bitmap picture = ((BitmapDrawable)this.getDrawable()).getBitmap();
                BitmapShader shader = new BitmapShader(picture, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                Matrix stretch = new Matrix();
                stretch.setScale((float)this.getWidth() / picture.getWidth(), (float)this.getHeight() / picture.getHeight());
                shader.setLocalMatrix(stretch);
                this.drawPaint.setShader(shader);
                this.currentPath = new Path();
                this.currentPath.moveTo(x, y);
                this.drawing = true;
                break;
            }
            case MotionEvent.ACTION_MOVE:
                this.currentPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP: {
                this.currentPath.lineTo(x, y);
                // The paint is copied so that the next ACTION_DOWN, which gives drawPaint a new
                // shader, does not change strokes already made.
                MosaicEditor.PaintPath stroke = new MosaicEditor.PaintPath(this.currentPath, new Paint(this.brushPaint()));
                this.drawnPaths.push(stroke);
                this.undoStack.push(stroke);
                // A new stroke makes the undone strokes unreachable, so redo is emptied.
                this.redoStack.clear();
                this.currentPath = new Path();
                this.drawing = false;
                break;
            }
            default:
                // Other actions, such as a second finger going down, are not consumed and cause no
                // redraw.
                return false;
        }
        this.invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without this layer, DST_OUT would act on whatever is already on the view's canvas.
        // Inside it, cleared pixels stay transparent when the layer is composited back.
        int layer = canvas.saveLayer(null, null);
        super.onDraw(canvas);
        for (MosaicEditor.PaintPath stroke : this.drawnPaths) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        if (this.drawing) {
            canvas.drawPath(this.currentPath, this.brushPaint());
        }
        canvas.restoreToCount(layer);
    }
}
