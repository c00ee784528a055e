/*
 * Runs a full-screen dialog where the user reshapes a photo by placing marker stickers over it and
 * turning a two-way degree wheel. Each wheel event is replayed on the GL render thread as a series
 * of deform calls on a native deform filter, placed around the cached marker positions. Picking a
 * tool sets currentMode (7, 9, 4 or 3) and places that tool's markers. It first runs
 * LoadBitmapTask, which captures the current rendering and makes it the new source, so earlier
 * edits are kept. The deform filter is created on the GL thread once the surface exists and is
 * released in onDestroy, so every GL-side runnable checks it for null. Saving captures once more,
 * gives the bitmap to the host editor activity and dismisses the dialog.
 */
package app.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.peguin.pinsart.R;
import com.peguin.pinsart.pro.activities.PinsartEditorActivity;
import com.peguin.pinsart.pro.pinsart.PinsartView;
import com.peguin.pinsart.pro.utils.DegreeSeekBar;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import glview.GLFilterView;
import glview.ReleaseEvent;
import glview.RunnableEvent;
import iconhandlers.StickerScaleHandler;
import stickers.Sticker;
import stickers.StickerItem;
import stickerview.StickerIcon;
import stickerview.StickerView;
import units.UnitConverter;
import viewport.Viewport;

import org.wysaid.nativePort.CGEDeformFilterWrapper;
import org.wysaid.nativePort.CGEImageHandler;

/**
 * Nothing in this class assigns sourceBitmap or host: onCreateView passes sourceBitmap to both
 * image views, and saving casts host to PinsartEditorActivity, so the caller sets both before the
 * dialog is shown.
 */
public class BeautyFragment
extends DialogFragment {
    public ImageView boobsIcon;
    public TextView boobsLabel;
    public ViewGroup container;
    /**
     * Assigned on the GL thread inside the surface-created callback and cleared on the main thread
     * in onDestroy; every runnable that uses it checks for null first.
     */
    public CGEDeformFilterWrapper deformFilter;
    public DegreeSeekBar deformSeekBar;
    public ImageView faceIcon;
    public TextView faceLabel;
    public GLFilterView filterView;
    public RelativeLayout loadingView;
    public LinearLayout magicLayout;
    /**
     * Read only when saving, where it is cast to PinsartEditorActivity; a host of any other type
     * would throw ClassCastException at that cast.
     */
    public Host host;
    public PinsartView photoView;
    public RelativeLayout resetWaistLayout;
    public ImageView seatIcon;
    public TextView seatLabel;
    /**
     * The starting image: it is shown by the plain source view and the GL view, and its width and
     * height size the deform filter when the surface is created.
     */
    public Bitmap sourceBitmap;
    public ImageView waistIcon;
    public TextView waistLabel;
    /**
     * Selects how onScroll reacts: 4 is the face tool, 7 the boobs tool, 9 the hip tool and 3 the
     * waist tool; onScroll returns at once for 3 or any other value.
     */
    public int currentMode = 7;
    /**
     * Filled in onCreateView in the order boobs, waist, seat, face, so indices 0 to 3 match the
     * numbers the click handler passes to selectTool.
     */
    public List<ToolItem> tools;
    /**
     * One listener shared by the four tool buttons and the reset button, which dispatches on the
     * clicked view's id; a tool branch has to undo everything the previous tool set up, because
     * tools can be picked in any order.
     */
    public View.OnClickListener toolClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.wrapBoobs: {
                    // getBoolean defaults to true, so the instruction dialog appears whenever the
                    // key is missing; the key is only read here, and whether it ever becomes false
                    // is up to the listener given to btnDone.
                    if (BeautyFragment.this.requireContext().getSharedPreferences("PHOTO_EDITOR_PRO_2019", Context.MODE_PRIVATE).getBoolean("first_boob", true)) {
                        View view = LayoutInflater.from(BeautyFragment.this.requireContext()).inflate(R.layout.bs_instruction, BeautyFragment.this.container, false);
                        AlertDialog.Builder builder = new AlertDialog.Builder(BeautyFragment.this.requireContext());
                        // Because the dialog cannot be cancelled, back presses and outside taps do
                        // not close it; the btnDone listener receives the dialog so it can act on
                        // it.
                        builder.setCancelable(false);
                        builder.setView(view);
                        AlertDialog dialog = builder.create();
                        view.findViewById(R.id.btnDone).setOnClickListener(new BoobsInstructionListener(BeautyFragment.this, dialog));
                        // A transparent window background means only the inflated instruction
                        // layout is drawn, without the default dialog frame.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                    }
                    // refreshPreview starts an asynchronous capture; the lines below run straight
                    // away on the main thread, before the captured bitmap becomes the new source.
                    BeautyFragment.this.refreshPreview();
                    BeautyFragment.this.deformSeekBar.setVisibility(View.VISIBLE);
                    // The boobs and hip tools use a range of -30 to 30 degrees and the face tool
                    // uses -15 to 15; each degree becomes one pass of the deform loop in onScroll.
                    BeautyFragment.this.deformSeekBar.setDegreeRange(-30, 30);
                    BeautyFragment.this.resetWaistLayout.setVisibility(View.GONE);
                    BeautyFragment.this.photoView.setDrawCirclePoint(false);
                    BeautyFragment.this.selectTool(0);
                    BeautyFragment.this.magicLayout.setVisibility(View.GONE);
                    BeautyFragment.this.currentMode = 7;
                    // Setting the wheel back to 0 makes the display match the new markers, which
                    // carry no deformation yet.
                    BeautyFragment.this.deformSeekBar.setCurrentDegrees(0);
                    // Old markers are cleared before two circle markers with icon types 0 and 1
                    // are added; onScrollStart sizes types 0, 1 and 4 by width and type 2 by
                    // height.
                    BeautyFragment.this.photoView.getStickers().clear();
                    BeautyFragment.this.photoView.addSticker(new StickerItem(BeautyFragment.this.requireContext(), 0, ContextCompat.getDrawable(BeautyFragment.this.requireContext(), R.drawable.circle)));
                    BeautyFragment.this.photoView.addSticker(new StickerItem(BeautyFragment.this.requireContext(), 1, ContextCompat.getDrawable(BeautyFragment.this.requireContext(), R.drawable.circle)));
                    return;
                }
                case R.id.wrapHip: {
                    // Same one-time instruction flow as the boobs branch, using the hip layout and
                    // its own preference key.
                    if (BeautyFragment.this.requireContext().getSharedPreferences("PHOTO_EDITOR_PRO_2019", Context.MODE_PRIVATE).getBoolean("first_hip", true)) {
                        View view = LayoutInflater.from(BeautyFragment.this.requireContext()).inflate(R.layout.hip_instruction, BeautyFragment.this.container, false);
                        AlertDialog.Builder builder = new AlertDialog.Builder(BeautyFragment.this.requireContext());
                        builder.setCancelable(false);
                        builder.setView(view);
                        AlertDialog dialog = builder.create();
                        view.findViewById(R.id.btnDone).setOnClickListener(new HipInstructionListener(BeautyFragment.this, dialog));
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                    }
                    BeautyFragment.this.refreshPreview();
                    BeautyFragment.this.deformSeekBar.setVisibility(View.VISIBLE);
                    BeautyFragment.this.deformSeekBar.setDegreeRange(-30, 30);
                    BeautyFragment.this.resetWaistLayout.setVisibility(View.GONE);
                    BeautyFragment.this.photoView.setDrawCirclePoint(false);
                    BeautyFragment.this.selectTool(2);
                    BeautyFragment.this.deformSeekBar.setCurrentDegrees(0);
                    // Mode 9 makes onScroll push the single hip marker's left and right edges
                    // horizontally.
                    BeautyFragment.this.currentMode = 9;
                    BeautyFragment.this.photoView.getStickers().clear();
                    // The hip marker has type 2, so onScrollStart takes its size from the top and
                    // bottom of its bounds.
                    BeautyFragment.this.photoView.addSticker(new StickerItem(BeautyFragment.this.requireContext(), 2, ContextCompat.getDrawable(BeautyFragment.this.requireContext(), R.drawable.hip_1)));
                    return;
                }
                case R.id.wrapFace: {
                    if (BeautyFragment.this.requireContext().getSharedPreferences("PHOTO_EDITOR_PRO_2019", Context.MODE_PRIVATE).getBoolean("first_face", true)) {
                        View view = LayoutInflater.from(BeautyFragment.this.requireContext()).inflate(R.layout.chin_instruction, BeautyFragment.this.container, false);
                        AlertDialog.Builder builder = new AlertDialog.Builder(BeautyFragment.this.requireContext());
                        builder.setCancelable(false);
                        builder.setView(view);
                        AlertDialog dialog = builder.create();
                        view.findViewById(R.id.btnDone).setOnClickListener(new FaceInstructionListener(BeautyFragment.this, dialog));
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                    }
                    BeautyFragment.this.refreshPreview();
                    BeautyFragment.this.deformSeekBar.setVisibility(View.VISIBLE);
                    // The narrower -15 to 15 range bounds the face loop, which runs six forward
                    // deforms per degree, to at most 90 calls per event.
                    BeautyFragment.this.deformSeekBar.setDegreeRange(-15, 15);
                    BeautyFragment.this.resetWaistLayout.setVisibility(View.GONE);
                    BeautyFragment.this.photoView.setDrawCirclePoint(false);
                    BeautyFragment.this.selectTool(3);
                    BeautyFragment.this.currentMode = 4;
                    BeautyFragment.this.magicLayout.setVisibility(View.GONE);
                    BeautyFragment.this.deformSeekBar.setCurrentDegrees(0);
                    BeautyFragment.this.photoView.getStickers().clear();
                    // The chin marker has type 4; onScroll's face branch derives six anchor points
                    // from its mapped bounds.
                    BeautyFragment.this.photoView.addSticker(new StickerItem(BeautyFragment.this.requireContext(), 4, ContextCompat.getDrawable(BeautyFragment.this.requireContext(), R.drawable.chin)));
                    return;
                }
                case R.id.wrapWaist: {
                    if (BeautyFragment.this.requireContext().getSharedPreferences("PHOTO_EDITOR_PRO_2019", Context.MODE_PRIVATE).getBoolean("first_waise", true)) {
                        View view = LayoutInflater.from(BeautyFragment.this.requireContext()).inflate(R.layout.waise_instruction, BeautyFragment.this.container, false);
                        AlertDialog.Builder builder = new AlertDialog.Builder(BeautyFragment.this.requireContext());
                        builder.setCancelable(false);
                        builder.setView(view);
                        AlertDialog dialog = builder.create();
                        view.findViewById(R.id.btnDone).setOnClickListener(new WaistInstructionListener(BeautyFragment.this, dialog));
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                    }
                    // The waist tool adds no markers and hides the degree wheel; editing happens
                    // through the view's circle-point drawing and is undone with the reset button.
                    BeautyFragment.this.refreshPreview();
                    BeautyFragment.this.selectTool(1);
                    BeautyFragment.this.magicLayout.setVisibility(View.GONE);
                    // Clearing the handled sticker drops any marker still selected from the
                    // previous tool before the sticker list is emptied.
                    BeautyFragment.this.photoView.setHandlingSticker(null);
                    BeautyFragment.this.photoView.setDrawCirclePoint(true);
                    BeautyFragment.this.resetWaistLayout.setVisibility(View.VISIBLE);
                    BeautyFragment.this.deformSeekBar.setVisibility(View.GONE);
                    BeautyFragment.this.currentMode = 3;
                    BeautyFragment.this.deformSeekBar.setCurrentDegrees(0);
                    // The circle radius is given in density-independent units and converted to
                    // pixels for the current screen.
                    BeautyFragment.this.photoView.setCircleRadius((int)UnitConverter.dpToPx(BeautyFragment.this.requireContext(), 20));
                    BeautyFragment.this.photoView.getStickers().clear();
                    return;
                }
                case R.id.resetWaist: {
                    // Reset runs on the GL thread through a RunnableEvent, because the native
                    // filter belongs to that thread's GL context.
                    GLFilterView glView = BeautyFragment.this.filterView;
                    Runnable restore = new Runnable(){

                        @Override
                        public void run() {
                            // deformFilter is created on the GL thread after the surface exists
                            // and is set to null in onDestroy(), so it may be absent when this runs.
                            if (BeautyFragment.this.deformFilter != null) {
                                BeautyFragment.this.deformFilter.restore();
                                BeautyFragment.this.filterView.requestRender();
                            }
                        }
                    };
                    // Before the GL thread has a handler, the reset click is ignored instead of
                    // being queued.
                    if (glView.glHandler == null) return;
                    glView.queueEvent(new RunnableEvent(glView, restore, true));
                    return;
                }
            }
        }
    };
    /**
     * Only onStopTrackingTouch acts, so the filter config is rebuilt once when the finger lifts,
     * not on every progress step while dragging.
     */
    public SeekBar.OnSeekBarChangeListener smoothChangeListener = new SeekBar.OnSeekBarChangeListener(){

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // A progress of 0 gives an empty config; otherwise the progress is placed into the
            // template, so 35 gives "@beautify face 1 35 640". It is passed as a string, which
            // stops MessageFormat from adding locale grouping to values of 1000 or more.
            String config = BeautyFragment.this.smoothSeekBar.getProgress() == 0 ? "" : MessageFormat.format("@beautify face 1 {0} 640", BeautyFragment.this.smoothSeekBar.getProgress() + "");
            BeautyFragment.this.filterView.setFilterWithConfig(config);
        }
    };
    /**
     * Declared after the listener that reads it, which is fine because the listener reads the
     * field only when a touch ends.
     */
    public SeekBar smoothSeekBar;

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The animation style is set here, once the dialog and its window exist, so it applies to
        // the dialog's window animations.
        this.getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // FEATURE_NO_TITLE must be requested before any content is added to the window.
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View view = layoutInflater.inflate(R.layout.beauty_layout, viewGroup, false);
        this.deformSeekBar = view.findViewById(R.id.intensityTwoDirection);
        // This starting range is replaced by the range set in each tool branch of the click
        // handler.
        this.deformSeekBar.setDegreeRange(-20, 20);
        this.photoView = view.findViewById(R.id.photoEditorView);
        this.filterView = this.photoView.getGLSurfaceView();
        this.loadingView = view.findViewById(R.id.loadingView);
        this.boobsIcon = view.findViewById(R.id.boobs);
        view.findViewById(R.id.wrapBoobs).setOnClickListener(this.toolClickListener);
        this.boobsLabel = view.findViewById(R.id.tvBoobs);
        this.waistIcon = view.findViewById(R.id.waist);
        view.findViewById(R.id.wrapWaist).setOnClickListener(this.toolClickListener);
        this.waistLabel = view.findViewById(R.id.tvWaist);
        this.resetWaistLayout = view.findViewById(R.id.resetWaist);
        this.resetWaistLayout.setOnClickListener(this.toolClickListener);
        this.seatIcon = view.findViewById(R.id.seat);
        view.findViewById(R.id.wrapHip).setOnClickListener(this.toolClickListener);
        this.seatLabel = view.findViewById(R.id.tvSeat);
        this.faceIcon = view.findViewById(R.id.face);
        view.findViewById(R.id.wrapFace).setOnClickListener(this.toolClickListener);
        this.faceLabel = view.findViewById(R.id.tvFace);
        this.magicLayout = view.findViewById(R.id.magicLayout);
        // The parent passed in, which may be null; it is used only as the layout parent when
        // inflating instruction views, with attachToRoot false.
        this.container = viewGroup;
        this.smoothSeekBar = view.findViewById(R.id.intensitySmooth);
        this.smoothSeekBar.setOnSeekBarChangeListener(this.smoothChangeListener);
        // The order added here is the index contract used by selectTool.
        this.tools = new ArrayList<ToolItem>();
        this.tools.add(new ToolItem(this.boobsIcon, this.boobsLabel, R.drawable.boobs, R.drawable.boobs_selected));
        this.tools.add(new ToolItem(this.waistIcon, this.waistLabel, R.drawable.waist, R.drawable.waist_selected));
        this.tools.add(new ToolItem(this.seatIcon, this.seatLabel, R.drawable.seat, R.drawable.seat_selected));
        this.tools.add(new ToolItem(this.faceIcon, this.faceLabel, R.drawable.beauty_face, R.drawable.beauty_face_selected));
        this.deformSeekBar.setCenterTextColor(this.getResources().getColor(R.color.mainColor));
        this.deformSeekBar.setTextColor(this.getResources().getColor(R.color.white));
        this.deformSeekBar.setPointColor(this.getResources().getColor(R.color.white));
        // One drag works in three steps: onScrollStart caches each marker's size and center,
        // onScroll replays deforms for the current degree value, and onScrollEnd asks for a final
        // render.
        this.deformSeekBar.setScrollingListener(new DegreeSeekBar.ScrollingListener(){

            @Override
            public void onScroll(final int degrees) {
                // The viewport size is read on the UI thread and copied into final locals so the
                // GL runnables below get fixed values.
                Viewport viewport = BeautyFragment.this.filterView.getRenderViewport();
                final float width = viewport.width;
                final float height = viewport.height;
                // Dispatch order: anything other than 4 goes on to the 7 check, and anything other
                // than 7 goes on to the 9 check; other modes return without doing anything.
                int mode = BeautyFragment.this.currentMode;
                if (mode != 4) {
                    if (mode != 7) {
                        if (mode != 9) {
                            return;
                        }
                        BeautyFragment.this.filterView.runOnRender(true, new Runnable(){

                            @Override
                            public void run() {
                                // restore() runs before the loop, so each event applies |degrees|
                                // passes afresh for the current wheel value instead of adding to
                                // the previous event's passes.
                                if (BeautyFragment.this.deformFilter != null) {
                                    BeautyFragment.this.deformFilter.restore();
                                    for (Sticker sticker : BeautyFragment.this.photoView.getStickers()) {
                                        StickerItem stickerItem = (StickerItem)sticker;
                                        PointF center = stickerItem.center;
                                        RectF mappedBounds = new RectF();
                                        RectF bounds = stickerItem.getBounds();
                                        stickerItem.matrix.mapRect(mappedBounds, bounds);
                                        // For each degree, two 40-pixel horizontal pushes at the
                                        // marker's center height: positive moves the right edge
                                        // from right-20 to right+20 and the left edge from left+20
                                        // to left-20, which widens the area, and negative reverses
                                        // both. For example, degrees -5 gives ten calls.
                                        for (int i = 0; i < Math.abs(degrees); ++i) {
                                            if (degrees > 0) {
                                                BeautyFragment.this.deformFilter.forwardDeform(mappedBounds.right - 20.0f, center.y, mappedBounds.right + 20.0f, center.y, width, height, stickerItem.size, 0.01f);
                                                BeautyFragment.this.deformFilter.forwardDeform(mappedBounds.left + 20.0f, center.y, mappedBounds.left - 20.0f, center.y, width, height, stickerItem.size, 0.01f);
                                            } else {
                                                BeautyFragment.this.deformFilter.forwardDeform(mappedBounds.right + 20.0f, center.y, mappedBounds.right - 20.0f, center.y, width, height, stickerItem.size, 0.01f);
                                                BeautyFragment.this.deformFilter.forwardDeform(mappedBounds.left - 20.0f, center.y, mappedBounds.left + 20.0f, center.y, width, height, stickerItem.size, 0.01f);
                                            }
                                        }
                                    }
                                }
                            }
                        });
                        return;
                    }
                    // For each marker, positive degrees apply one bloat per degree at the cached
                    // center and negative degrees one wrinkle, each with half the sticker radius
                    // and strength 0.03; at 0 the loop body never runs.
                    BeautyFragment.this.filterView.runOnRender(true, new Runnable(){

                        @Override
                        public final void run() {
                            if (BeautyFragment.this.deformFilter != null) {
                                BeautyFragment.this.deformFilter.restore();
                                for (Sticker sticker : BeautyFragment.this.photoView.getStickers()) {
                                    PointF pointF = ((StickerItem)sticker).center;
                                    Log.i("CURRENT", "" + BeautyFragment.this.currentMode);
                                    for (int i = 0; i < Math.abs(degrees); ++i) {
                                        if (degrees > 0) {
                                            BeautyFragment.this.deformFilter.bloatDeform(pointF.x, pointF.y, width, height, sticker.getRadius() / 2, 0.03f);
                                            continue;
                                        }
                                        // The loop runs only when degrees is non-zero, so by this
                                        // point degrees is negative and the wrinkle always runs.
                                        if (degrees >= 0) continue;
                                        BeautyFragment.this.deformFilter.wrinkleDeform(pointF.x, pointF.y, width, height, sticker.getRadius() / 2, 0.03f);
                                    }
                                }
                            }
                        }

                    });
                    return;
                }
                BeautyFragment.this.filterView.runOnRender(true, new Runnable(){

                    @Override
                    public void run() {
                        if (BeautyFragment.this.deformFilter != null) {
                            BeautyFragment.this.deformFilter.restore();
                            for (Sticker sticker : BeautyFragment.this.photoView.getStickers()) {
                                StickerItem stickerItem = (StickerItem)sticker;
                                PointF center = stickerItem.center;
                                RectF mappedBounds = new RectF();
                                RectF bounds = stickerItem.getBounds();
                                stickerItem.matrix.mapRect(mappedBounds, bounds);
                                // Integer division gives the horizontal shift used per pass; a
                                // size of 301 gives 150.
                                int halfSize = stickerItem.size / 2;
                                // Points halfway and a quarter of the way between the chin edges and its center
                                float left = mappedBounds.left;
                                // Worked example with left 100, center.x 200, right 300, top 50
                                // and bottom 250: centerLeftX 150, quarterLeftX 125, centerY 150,
                                // quarterY 100, centerRightX 250, quarterRightX 275. The x values
                                // use the cached center, while centerY is the midpoint of the
                                // mapped bounds.
                                float centerX = center.x;
                                float centerLeftX = (left + centerX) / 2.0f;
                                float quarterLeftX = left + (centerLeftX - left) / 2.0f;
                                float bottom = mappedBounds.bottom;
                                float top = mappedBounds.top;
                                float centerY = (bottom + top) / 2.0f;
                                float quarterY = (centerY - top) / 2.0f + top;
                                float right = mappedBounds.right;
                                float centerRightX = (centerX + right) / 2.0f;
                                float quarterRightX = right - (right - centerRightX) / 2.0f;
                                // Each pass pushes three points on each side: the top corner at
                                // 0.002, the quarter point at 0.005 and the mid-height point at
                                // 0.007, so the strongest pull is at mid-height. Positive degrees
                                // move both sides toward the middle and negative degrees move them
                                // outward.
                                for (int i = 0; i < Math.abs(degrees); ++i) {
                                    float shift = halfSize;
                                    if (degrees > 0) {
                                        BeautyFragment.this.deformFilter.forwardDeform(mappedBounds.right, mappedBounds.top, mappedBounds.right - shift, mappedBounds.top, width, height, stickerItem.size, 0.002f);
                                        BeautyFragment.this.deformFilter.forwardDeform(quarterRightX, quarterY, quarterRightX - shift, quarterY, width, height, stickerItem.size, 0.005f);
                                        BeautyFragment.this.deformFilter.forwardDeform(centerRightX, centerY, centerRightX - shift, centerY, width, height, stickerItem.size, 0.007f);
                                        BeautyFragment.this.deformFilter.forwardDeform(mappedBounds.left, mappedBounds.top, mappedBounds.left + shift, mappedBounds.top, width, height, stickerItem.size, 0.002f);
                                        BeautyFragment.this.deformFilter.forwardDeform(quarterLeftX, quarterY, quarterLeftX + shift, quarterY, width, height, stickerItem.size, 0.005f);
                                        BeautyFragment.this.deformFilter.forwardDeform(centerLeftX, centerY, centerLeftX + shift, centerY, width, height, stickerItem.size, 0.007f);
                                    } else {
                                        BeautyFragment.this.deformFilter.forwardDeform(mappedBounds.right, mappedBounds.top, mappedBounds.right + shift, mappedBounds.top, width, height, stickerItem.size, 0.002f);
                                        BeautyFragment.this.deformFilter.forwardDeform(quarterRightX, quarterY, quarterRightX + shift, quarterY, width, height, stickerItem.size, 0.005f);
                                        BeautyFragment.this.deformFilter.forwardDeform(centerRightX, centerY, centerRightX + shift, centerY, width, height, stickerItem.size, 0.007f);
                                        // On the left side the negative case goes from left+shift
                                        // out to left, so the top-left push ends at the bound
                                        // instead of starting from it.
                                        BeautyFragment.this.deformFilter.forwardDeform(mappedBounds.left + shift, mappedBounds.top, mappedBounds.left, mappedBounds.top, width, height, stickerItem.size, 0.002f);
                                        BeautyFragment.this.deformFilter.forwardDeform(quarterLeftX, quarterY, quarterLeftX - shift, quarterY, width, height, stickerItem.size, 0.005f);
                                        BeautyFragment.this.deformFilter.forwardDeform(centerLeftX, centerY, centerLeftX - shift, centerY, width, height, stickerItem.size, 0.007f);
                                    }
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onScrollEnd() {
                // A single render request after the drag shows the final deformed state.
                BeautyFragment.this.filterView.requestRender();
            }

            @Override
            public void onScrollStart() {
                // This caches each sticker's size and view-space center once per drag;
                // onScroll reads only these cached values. Types 0, 1 and 4 take size from
                // left + right of the bounds, and type 2 from top + bottom. Any other type keeps
                // its previous size. The center is mapped through the sticker's matrix so it lands
                // in the same space as mappedBounds.
                for (Sticker sticker : BeautyFragment.this.photoView.getStickers()) {
                    StickerItem stickerItem = (StickerItem)sticker;
                    RectF rectF = stickerItem.getBounds();
                    int type = stickerItem.iconType;
                    if (type != 0 && type != 1 && type != 4) {
                        if (type == 2) {
                            stickerItem.size = (int)(rectF.top + rectF.bottom);
                        }
                    } else {
                        stickerItem.size = (int)(rectF.left + rectF.right);
                    }
                    PointF pointF = new PointF();
                    stickerItem.getCenter(pointF);
                    stickerItem.mapPoint(pointF, new float[2], new float[2]);
                    stickerItem.center = pointF;
                }
            }
        });
        // Both corner icons use StickerScaleHandler, and these two are the only icons set, so
        // markers can be resized and moved but these icons offer no delete or flip.
        StickerIcon zoomIcon = new StickerIcon(ContextCompat.getDrawable(this.requireContext(), R.drawable.ic_sticker_ic_scale_black_18dp), 3, "ZOOM");
        zoomIcon.handler = new StickerScaleHandler();
        StickerIcon secondZoomIcon = new StickerIcon(ContextCompat.getDrawable(this.requireContext(), R.drawable.ic_sticker_ic_scale_black_2_18dp), 2, "ZOOM");
        secondZoomIcon.handler = new StickerScaleHandler();
        this.photoView.setIcons(Arrays.asList(zoomIcon, secondZoomIcon));
        this.photoView.setBackgroundColor(Color.BLACK);
        // With the border hidden, only the marker drawables appear over the photo.
        this.photoView.showBorder = false;
        this.photoView.invalidate();
        this.photoView.needsLayout = true;
        this.photoView.postInvalidate();
        // Only onStickerLoaded does anything, hiding the loading overlay; every other sticker
        // event is ignored here.
        this.photoView.stickerListener = new StickerView.OnStickerListener(){

            @Override
            public void onStickerDeselected(Sticker sticker) {
            }

            @Override
            public void onStickerDoubleTap(Sticker sticker) {
            }

            @Override
            public void onStickerEdit(Sticker sticker) {
            }

            @Override
            public void onStickerFlipped(Sticker sticker) {
            }

            @Override
            public void onStickerLoaded(Sticker sticker) {
                BeautyFragment.this.loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onStickerMoved(Sticker sticker) {
            }

            @Override
            public void onStickerRemoved(Sticker sticker) {
            }

            @Override
            public void onStickerSelected(Sticker sticker) {
            }

            @Override
            public void onStickersChanged() {
            }

            @Override
            public void onTouchEnd(float x, float y) {
            }

            @Override
            public void onTouchMove(float x, float y) {
            }

            @Override
            public void onTouchStart(float x, float y) {
            }
        };
        // Holding the compare button makes the GL view fully transparent; ACTION_UP makes it
        // opaque again. Returning true on ACTION_DOWN keeps the later events of the gesture coming
        // to this listener.
        view.findViewById(R.id.compare).setOnTouchListener(new View.OnTouchListener(){

            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                int actionMasked = motionEvent.getActionMasked();
                if (actionMasked == MotionEvent.ACTION_DOWN) {
                    BeautyFragment.this.photoView.getGLSurfaceView().setAlpha(0.0f);
                    return true;
                }
                if (actionMasked != MotionEvent.ACTION_UP) {
                    return true;
                }
                BeautyFragment.this.photoView.getGLSurfaceView().setAlpha(1.0f);
                return false;
            }
        });
        view.findViewById(R.id.imgSave).setOnClickListener(new View.OnClickListener(){

            @Override
            public final void onClick(View view) {
                // Passing true makes the task hand the captured bitmap to the host activity and
                // close the dialog after the capture.
                new LoadBitmapTask(true).execute();
            }
        });
        view.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener(){

            @Override
            public final void onClick(View view) {
                BeautyFragment.this.dismiss();
            }
        });
        // This callback is installed only when the GL image handler is not ready yet; it loads the
        // bitmap and then creates the deform filter on the GL thread.
        GLFilterView.RenderCallback callback = new GLFilterView.RenderCallback(){

            @Override
            public final void onSurfaceCreated() {
                if (BeautyFragment.this.sourceBitmap != null) {
                    BeautyFragment.this.filterView.setImageBitmap(BeautyFragment.this.sourceBitmap);
                    BeautyFragment.this.filterView.queueEvent(new Runnable(){

                        @Override
                        public final void run() {
                            float bitmapWidth = BeautyFragment.this.sourceBitmap.getWidth();
                            float bitmapHeight = BeautyFragment.this.sourceBitmap.getHeight();
                            // The filter size is the bitmap reduced to fit the viewport but never
                            // enlarged. A 2000x1000 bitmap in a 1000x800 viewport gives scale
                            // min(0.5, 0.8) = 0.5 and a 1000x500 filter, while a 500x400 bitmap
                            // gives scale 2, which is not applied, so it stays 500x400.
                            float scale = Math.min(BeautyFragment.this.filterView.getRenderViewport().width / bitmapWidth, BeautyFragment.this.filterView.getRenderViewport().height / bitmapHeight);
                            if (scale < 1.0f) {
                                bitmapWidth *= scale;
                                bitmapHeight *= scale;
                            }
                            BeautyFragment.this.deformFilter = CGEDeformFilterWrapper.create((int)bitmapWidth, (int)bitmapHeight, 10.0f);
                            // Keeps up to 200 undo steps inside the native filter.
                            BeautyFragment.this.deformFilter.setUndoSteps(200);
                            if (BeautyFragment.this.deformFilter != null) {
                                CGEImageHandler imageHandler = BeautyFragment.this.filterView.getImageHandler();
                                // The filter is attached to the image handler by its native
                                // address, and processFilters renders the image through it once.
                                imageHandler.setFilterWithAddres(BeautyFragment.this.deformFilter.getNativeAddress());
                                imageHandler.processFilters();
                            }
                        }
                    });
                }
            }

        };
        this.photoView.sourceView.setImageBitmap(this.sourceBitmap);
        // A non-null image handler means the GL side is already set up, so the bitmap goes
        // straight to it; otherwise loading waits for the surface-created callback.
        if (this.photoView.glView.getImageHandler() != null) {
            this.photoView.glView.setImageBitmap(this.sourceBitmap);
        } else {
            this.photoView.glView.setSurfaceCreatedCallback(callback);
        }
        this.photoView.sourceBitmap = this.sourceBitmap;
        // This is posted so it runs after layout, when the render viewport has its size. The
        // editor view is centered at exactly the viewport size.
        this.photoView.post(new Runnable(){

            @Override
            public final void run() {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(BeautyFragment.this.filterView.getRenderViewport().width, BeautyFragment.this.filterView.getRenderViewport().height);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                BeautyFragment.this.photoView.setLayoutParams(layoutParams);
            }
        });
        // Every tool control starts hidden and appears only when its tool is picked.
        this.deformSeekBar.setVisibility(View.GONE);
        this.resetWaistLayout.setVisibility(View.GONE);
        this.magicLayout.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A retained instance keeps this object and its fields, including the bitmap, host and
        // native filter, across activity recreation.
        this.setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The filter is released and cleared before GL teardown, so runnables that run later see
        // null and skip their work.
        if (this.deformFilter != null) {
            this.deformFilter.release(true);
            this.deformFilter = null;
        }
        // The GL release is queued only if the GL thread has a handler; onPause is then called on
        // the view either way.
        if (this.filterView.glHandler != null) {
            this.filterView.queueEvent(new ReleaseEvent(this.filterView));
        }
        this.filterView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.getDialog() != null) {
            // The dialog fills the screen over an opaque black background.
            this.getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
    }

    /**
     * Captures the current rendering and makes it the new source, which keeps the deforms made so
     * far before the next tool starts.
     */
    public final void refreshPreview() {
        new LoadBitmapTask().execute();
    }

    /**
     * Gives the selected index its selected icon and white label and every other tool its normal
     * icon and unselected color. selectTool(2) highlights only the seat tool, and an index outside
     * 0 to 3 leaves none highlighted.
     */
    public final void selectTool(int selected) {
        for (int i = 0; i < this.tools.size(); ++i) {
            ToolItem toolItem = this.tools.get(i);
            int iconRes = i == selected ? toolItem.selectedIconRes : toolItem.normalIconRes;
            toolItem.iconView.setImageResource(iconRes);
            int colorRes = i == selected ? R.color.white : R.color.unselected_color;
            toolItem.labelView.setTextColor(ContextCompat.getColor(this.requireContext(), colorRes));
        }
    }

    /**
     * Links one tool's icon and label views to the drawable ids for its normal and selected
     * states.
     */
    public class ToolItem {
        public int normalIconRes;
        public int selectedIconRes;
        public ImageView iconView;
        public TextView labelView;

        public ToolItem(ImageView imageView, TextView textView, int normalIconRes, int selectedIconRes) {
            this.normalIconRes = normalIconRes;
            this.selectedIconRes = selectedIconRes;
            this.iconView = imageView;
            this.labelView = textView;
        }
    }

    /**
     * Captures the view's current image off the main thread, then installs it as the new source;
     * with saveAfter it also passes the image back to the host and closes.
     */
    public class LoadBitmapTask
    extends AsyncTask<Void, Void, Bitmap> {
        public final BeautyFragment fragment = BeautyFragment.this;
        /**
         * False for preview refreshes made when switching tools, true for the save button.
         */
        public boolean saveAfter;

        public LoadBitmapTask() {
        }

        public LoadBitmapTask(boolean saveAfter) {
            this.saveAfter = saveAfter;
        }

        @Override
        public Bitmap doInBackground(Void ... params) {
            // A one-element array works as a holder that the capture callback fills in; this
            // thread checks it every 100 ms and returns once it is non-null, and an interruption
            // is printed and the wait goes on.
            Bitmap[] bitmaps = new Bitmap[]{null};
            BeautyFragment.this.photoView.captureBitmap(new BitmapCaptureCallback(this, bitmaps));
            // Wait until the capture callback has delivered the bitmap
            while (bitmaps[0] == null) {
                try {
                    Thread.sleep(100L);
                }
                catch (InterruptedException interruptedException) {
                    interruptedException.printStackTrace();
                }
            }
            return bitmaps[0];
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread: the capture becomes the view's source, the overlay is
            // hidden, and touch input is re-enabled.
            BeautyFragment.this.photoView.setImageSource(bitmap);
            BeautyFragment.this.loadingView.setVisibility(View.GONE);
            try {
                // getDialog() can return null once the dialog is gone, and the resulting exception
                // is swallowed so the rest of this method still runs.
                BeautyFragment.this.getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
            catch (Exception exception) {
            }
            GLFilterView glView = BeautyFragment.this.filterView;
            LoadFinishedRunnable loadFinished = new LoadFinishedRunnable(this);
            // The finish runnable is queued on the GL thread only when that thread has a handler.
            if (glView.glHandler != null) {
                glView.queueEvent(new RunnableEvent(glView, loadFinished, true));
            }
            if (this.saveAfter) {
                // The host activity's editor view takes the bitmap and its mode is set to 1 before
                // this dialog is dismissed.
                PinsartEditorActivity activity = (PinsartEditorActivity)BeautyFragment.this.host;
                activity.editorView.setImageSource(bitmap);
                activity.currentMode = 1;
                BeautyFragment.this.dismiss();
            }
        }

        @Override
        public void onPreExecute() {
            // This blocks input to the dialog window while the capture runs.
            BeautyFragment.this.getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            // The overlay is shown on the main thread before the capture begins and is hidden
            // again in onPostExecute.
            BeautyFragment.this.loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty marker type; the only use of host in this class casts it to PinsartEditorActivity.
     */
    public static interface Host {
    }

}
