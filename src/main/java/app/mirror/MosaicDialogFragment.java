/*
 * Lets the user paint over sourceBitmap with a mosaic brush chosen from a list, then bakes the
 * strokes onto a blurred copy and hands the result to the editor activity. onCreateView computes
 * blurBitmap once and wires the brush-size seek bar, the undo and redo buttons and the list whose
 * picks reach onMosaicItemSelected. The strokes live in the view's drawnPaths, and undo and redo
 * move PaintPath items between drawnPaths, undoStack and redoStack. SaveMosaicTask reads the
 * view's size and paths, composites them on a worker thread and, back on the UI thread, replaces
 * the editor image and dismisses. onDestroy recycles both sourceBitmap and blurBitmap, so this
 * dialog ends the life of the bitmap it is given.
 */
package app.mirror;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peguin.pinsart.R;
import com.peguin.pinsart.pro.activities.PinsartEditorActivity;
import com.peguin.pinsart.pro.pinsart.PinsartMosaicView;
import com.peguin.pinsart.pro.utils.DegreeSeekBar;

import adapter.MosaicAdapter;
import bitmap.BitmapUtils;
import mosaic.MosaicEditor;

public class MosaicDialogFragment extends DialogFragment
        implements MosaicAdapter.Callback {

    /**
     * Host of this dialog; the editor activity implements it.
     */
    public interface EditorHost {
    }

    /**
     * Composites the painted strokes with the blur; setLoading(true) blocks touches on both
     * windows, so the view's paths and size stay fixed while the worker thread reads them.
     */
    public class SaveMosaicTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        public void onPreExecute() {
            setLoading(true);
        }

        @Override
        public Bitmap doInBackground(Void... args) {
            PinsartMosaicView view = mosaicView;
            Bitmap source = sourceBitmap;
            Bitmap blur = blurBitmap;
            // The view must already be laid out: a width or height of zero makes createBitmap
            // throw IllegalArgumentException.
            int width = view.getWidth();
            int height = view.getHeight();
            // 先在原图上画出所有涂抹路径，再叠加到模糊背景上
            Bitmap overlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(overlay);
            canvas.drawBitmap(source, null, new RectF(0.0F, 0.0F, width, height), null);
            for (MosaicEditor.PaintPath item : view.drawnPaths) {
                canvas.drawPath(item.path, item.paint);
            }
            // Both layers are stretched to the source size, so a 1080×1080 overlay over a
            // 2000×1500 source is scaled to 2000×1500. Wherever the overlay is transparent, the
            // blur below shows through.
            Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas resultCanvas = new Canvas(result);
            resultCanvas.drawBitmap(blur, null, new RectF(0.0F, 0.0F, source.getWidth(), source.getHeight()), null);
            resultCanvas.drawBitmap(overlay, null, new RectF(0.0F, 0.0F, source.getWidth(), source.getHeight()), null);
            return result;
        }

        @Override
        public void onPostExecute(Bitmap resultBitmap) {
            // Touches are restored before the editor is updated and the dialog dismissed; the
            // bitmaps are recycled later, in onDestroy.
            setLoading(false);
            final PinsartEditorActivity editorActivity = (PinsartEditorActivity) editorHost;
            editorActivity.editorView.setImageSource(resultBitmap);
            editorActivity.currentMode = 1;

            dismiss();
        }
    }

    /**
     * Does nothing; all view setup happens in onCreateView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public EditorHost editorHost;

    public RelativeLayout loadingLayout;

    /**
     * Holds the strokes (drawnPaths), the undo and redo stacks and the two paints that the seek
     * bar rebuilds.
     */
    public PinsartMosaicView mosaicView;

    public DegreeSeekBar degreeSeekBar;

    public RecyclerView mosaicList;

    public Bitmap sourceBitmap;
    /**
     * Made from sourceBitmap in onCreateView; it is both the visible background and the bottom
     * layer of the saved image.
     */
    public Bitmap blurBitmap;

    public ImageView backgroundView;

    public MosaicDialogFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @SuppressLint("WrongConstant")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View view = inflater.inflate(R.layout.fragment_mosaic, container, false);

        mosaicView = view.findViewById(R.id.mosaic_view);
        mosaicView.setImageBitmap(sourceBitmap);
        // A default item is set so painting works before anything is picked from the list.
        mosaicView.setMosaicItem(new MosaicAdapter.Item(R.drawable.background_blur, 0, 1));


        backgroundView = view.findViewById(R.id.image_view_background);
        // The blur is computed once from sourceBitmap. It is both the visible background and the
        // bottom layer of the saved image, and onDestroy recycles it.
        blurBitmap = BitmapUtils.blur(sourceBitmap);
        backgroundView.setImageBitmap(blurBitmap);

        // 加载弹出框
        loadingLayout = view.findViewById(R.id.relative_layout_loading);
        loadingLayout.setVisibility(View.GONE);

        //RecyclerView
        mosaicList = view.findViewById(R.id.recyclerViewMoasic);
        mosaicList.setLayoutManager(
                new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        // Item changes never resize the list, so RecyclerView can skip a relayout on each change.
        mosaicList.setHasFixedSize(true);
        mosaicList.setAdapter(new MosaicAdapter(requireContext(), this));

        //点击应用，即现在画板上显示的涂抹模糊图片，就是应用。
        view.findViewById(R.id.imageViewSaveMosaic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // The task takes no arguments and reads mosaicView, sourceBitmap and blurBitmap from
              // the fragment.
              new MosaicDialogFragment.SaveMosaicTask().execute();
            }
        });

        view.findViewById(R.id.imageViewCloseMosaic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without applying; both bitmaps are still recycled in onDestroy.
                dismiss();
            }
        });

        degreeSeekBar = view.findViewById(R.id.seekbarMoasic);
        degreeSeekBar.setCenterTextColor(getResources().getColor(R.color.mainColor));
        degreeSeekBar.setTextColor(getResources().getColor(R.color.white));
        degreeSeekBar.setPointColor(getResources().getColor(R.color.white));
        // Degrees 0 to 70 map to a brush size of 15 plus degrees in onScroll, so sizes run from 15
        // to 85; for example, 30 degrees gives 45.
        degreeSeekBar.setDegreeRange(0, 70);
        degreeSeekBar.setCurrentDegrees(15);

        degreeSeekBar.setScrollingListener(new DegreeSeekBar.ScrollingListener() {
            @Override public void onScrollStart() {  }
            @Override public void onScroll(int degrees) {
                mosaicView.setBrushBitmapSize(15 + degrees);
                // 以新的笔刷大小重新设置画笔
                PinsartMosaicView mosaic = mosaicView;
                mosaic.currentPath = new Path();
                mosaic.drawing = false;
                mosaic.erasePaint.setAntiAlias(true);
                mosaic.erasePaint.setDither(true);
                mosaic.erasePaint.setStyle(Paint.Style.FILL);
                mosaic.erasePaint.setStrokeJoin(Paint.Join.ROUND);
                mosaic.erasePaint.setStrokeCap(Paint.Cap.ROUND);
                mosaic.erasePaint.setStrokeWidth(mosaic.brushSize);
                // DST_OUT removes whatever the erase paint covers, and the 15-pixel blur mask
                // softens the edge of the erased area.
                mosaic.erasePaint.setMaskFilter(new BlurMaskFilter(15.0F, BlurMaskFilter.Blur.NORMAL));
                mosaic.erasePaint.setStrokeWidth(mosaic.brushSize);
                mosaic.erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                mosaic.erasePaint.setStyle(Paint.Style.STROKE);
                mosaic.drawPaint.setAntiAlias(true);
                mosaic.drawPaint.setDither(true);
                mosaic.drawPaint.setStyle(Paint.Style.FILL);
                mosaic.drawPaint.setStrokeJoin(Paint.Join.ROUND);
                mosaic.drawPaint.setStrokeCap(Paint.Cap.ROUND);
                mosaic.drawPaint.setStrokeWidth(mosaic.brushSize);
                // SRC_OVER draws normally on top of what is already there.
                mosaic.drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                mosaic.drawPaint.setStyle(Paint.Style.STROKE);
                mosaic.drawPaint.setStrokeWidth(mosaic.brushSize);
                mosaic.invalidate();
            }
            @Override 
			public void onScrollEnd() {
            }
        });

        //撤销
        view.findViewById(R.id.imageViewUndo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PinsartMosaicView mosaic = mosaicView;
                // Undo moves the newest item from undoStack onto redoStack and removes it from
                // drawnPaths, then redraws; with an empty stack nothing changes.
                if (!mosaic.undoStack.empty()) {
                    MosaicEditor.PaintPath item = mosaic.undoStack.pop();
                    mosaic.redoStack.push(item);
                    mosaic.drawnPaths.remove(item);
                    mosaic.invalidate();
                }
                mosaic.undoStack.empty();
            }
        });

        //重做
        view.findViewById(R.id.imageViewRedo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PinsartMosaicView mosaic = mosaicView;
                // Redo reverses undo: the item goes back into drawnPaths and onto undoStack, then
                // the view redraws.
                if (!mosaic.redoStack.empty()) {
                    MosaicEditor.PaintPath item = mosaic.redoStack.pop();
                    mosaic.drawnPaths.push(item);
                    mosaic.undoStack.push(item);
                    mosaic.invalidate();
                }
                mosaic.redoStack.empty();
            }
        });
        
        return view;
    }

    @Override
    public void onMosaicItemSelected(MosaicAdapter.Item item) {
        // The item the adapter reports is passed straight to the view.
        mosaicView.setMosaicItem(item);
    }

    @Override
    public void onStart() {
        // Stretches the window to full screen with a black background, as the mirror dialog does.
        super.onStart();

        Dialog dialog = this.getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the instance is retained, onDestroy and its recycling run only when the fragment
        // is really destroyed, not on rotation.
        setRetainInstance(true);
    }

    /**
     * Sets FLAG_NOT_TOUCHABLE on both the activity and dialog windows and shows the overlay, or
     * clears both flags and hides it. Each true needs a matching false, and every call must be on
     * the UI thread.
     */
    public void setLoading(boolean visible) {
        setCancelable(!visible);
        if (visible)
		{  
            requireActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            );
            getDialog().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            );
            loadingLayout.setVisibility(View.VISIBLE);
        } 
		else
		{
            requireActivity().getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            );
            getDialog().getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            );
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Both bitmaps are recycled, so nothing may draw sourceBitmap or blurBitmap after this
        // point.
        super.onDestroy();
        sourceBitmap.recycle();
        sourceBitmap = null;

        blurBitmap.recycle();
        blurBitmap = null;
    }

    @Override
    public void onStop() {
        // Adds nothing to the default stop behaviour.
        super.onStop();
    }
}
