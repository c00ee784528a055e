/*
 * Shows sourceBitmap in a full-screen dialog as eight mirror layouts, six 2D and two 3D, and hands
 * a mirrored bitmap back to the editor activity when the user applies. onCreateView wires every
 * layout group: the drag layers in a group are linked to each other and initialised, and the
 * group's image views all draw the same sourceBitmap. Picking an entry in the horizontal list
 * calls onMirrorSelected, which shows one square layout and switches the 2D/3D tab by simulating a
 * click on it. The apply button runs SaveMirrorTask, which blocks touches through setLoading,
 * mirrors the bitmap on a worker thread, gives the result to the editor and dismisses. The caller
 * assigns sourceBitmap before the view is created, because every preview reads it there, and
 * editorHost, which the task casts to the editor activity.
 */
package app.mirror;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peguin.pinsart.R;
import com.peguin.pinsart.pro.activities.PinsartEditorActivity;
import com.peguin.pinsart.pro.mirror.Mirror2D_2Layer;
import com.peguin.pinsart.pro.mirror.Mirror2D_3L;
import com.peguin.pinsart.pro.mirror.Mirror2D_3Layer;
import com.peguin.pinsart.pro.mirror.Mirror3D_2Layer;
import com.peguin.pinsart.pro.mirror.Mirror3D_4Layer;
import com.peguin.pinsart.pro.widget.SquareLayout;

import adapter.MirrorAdapter;
import adapter.MirrorListener;
import bitmap.BitmapUtils;
import gesture.MosaicTouchListener;
import viewutil.ViewUtils;

public class MirrorDialogFragment extends DialogFragment
        implements MirrorAdapter.Callback, MirrorListener.Callback {

    /**
     * Tab indicators: the selected tab's view gets a white background and the other gets a
     * transparent one.
     */
    public View view2D;
    public View view3D;

    /**
     * Tab click targets; besides user taps, onMirrorSelected calls performClick on one of them to
     * switch tabs.
     */
    public RelativeLayout layout2D;
    public RelativeLayout layout3D;

    public ImageView image2D1;
    public ImageView image2D2;

    public ImageView image2D3;
    public ImageView image2D4;

    public ImageView image2D5;
    public ImageView image2D6;

    public ImageView image2D7;
    public ImageView image2D8;

    public ImageView image2D9;
    public ImageView image2D10;

    public ImageView image2D11;
    public ImageView image2D12;
    public ImageView image2D13;

    public ImageView image3D1;
    public ImageView image3D2;

    public ImageView image3D3;
    public ImageView image3D4;
    public ImageView image3D5;
    public ImageView image3D6;

    /**
     * First 2D group; both layers are Mirror3D_2Layer, as are drag2D5, drag2D6, drag3D1 and
     * drag3D2.
     */
    public Mirror3D_2Layer mirror2D1;
    public Mirror3D_2Layer mirror2D2;

    public Mirror2D_2Layer drag2D3;
    public Mirror2D_2Layer drag2D4;

    public Mirror3D_2Layer drag2D5;
    public Mirror3D_2Layer drag2D6;

    public Mirror2D_3Layer drag2D7;
    public Mirror2D_3Layer drag2D8;

    public Mirror2D_3Layer drag2D9;
    public Mirror2D_3Layer drag2D10;

    public Mirror2D_3L drag2D11;
    public Mirror2D_3L drag2D12;
    public Mirror2D_3L drag2D13;

    public Mirror3D_2Layer drag3D1;
    public Mirror3D_2Layer drag3D2;

    public Mirror3D_4Layer drag3D3;
    public Mirror3D_4Layer drag3D4;
    public Mirror3D_4Layer drag3D5;
    public Mirror3D_4Layer drag3D6;

    public SquareLayout square3D1;
    public SquareLayout square3D3;

    public SquareLayout square2D1;
    public SquareLayout square2D3;
    public SquareLayout square2D5;

    /**
     * One bitmap shared by every preview image and passed to SaveMirrorTask, which recycles it
     * after the dialog is dismissed.
     */
    public Bitmap sourceBitmap;
    /**
     * Recycled and cleared in onDestroyView when it is not null.
     */
    public Bitmap backupBitmap;

    /**
     * wrapperLayout holds the 2D layouts and mirror3DFrame the 3D ones; the tab click handlers
     * show exactly one of the two.
     */
    public FrameLayout wrapperLayout;
    public FrameLayout mirror3DFrame;

    /**
     * The AsyncTask runs onPreExecute and onPostExecute on the UI thread and doInBackground on a
     * worker thread, so only the mirroring itself runs off the UI thread.
     */
    public class SaveMirrorTask extends AsyncTask<Bitmap, Void, Bitmap> 
	{
        @Override
        public void onPreExecute() {
            // Runs on the UI thread before the background work starts, so the windows are
            // untouchable and the overlay is showing for the whole time the mirror is computed.
            setLoading(true);
        }

        @Override
        public Bitmap doInBackground(Bitmap... args) {
            // The dialog's views still show the input, so it is recycled only in onPostExecute.
            return BitmapUtils.mirror(args[0]);
        }

        @Override
        public void onPostExecute(Bitmap resultBitmap) {
            // Clears the touch block set in onPreExecute; without this the windows stay
            // untouchable.
            setLoading(false);
            // editorHost has to be the editor activity: any other EditorHost makes this cast throw
            // ClassCastException, and a null one fails on the editorView access.
            final PinsartEditorActivity editorActivity = (PinsartEditorActivity) editorHost;
            editorActivity.editorView.setImageSource(resultBitmap);
            // The editor is put into mode 1 before startCrop is called, so cropping starts with
            // the mirrored image already loaded.
            editorActivity.currentMode = 1;
            editorActivity.startCrop();
            dismiss();
            // The apply button passes sourceBitmap itself, so this task ends that bitmap's life
            // once the dialog no longer draws it.
            sourceBitmap.recycle();
        }
    }

    /**
     * Typed with the mosaic dialog's host interface, so both dialogs accept the same host.
     */
    public MosaicDialogFragment.EditorHost editorHost;

    /**
     * Overlay that setLoading shows while the task runs; it starts hidden.
     */
    public RelativeLayout loadingLayout;

    public RecyclerView mirrorList;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public MirrorDialogFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog and its window exist by this point, so the animation style can be set on the
        // window attributes.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @SuppressLint("WrongConstant")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // requestFeature must come before the dialog's content is set, which is why it is done
        // first here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View view = inflater.inflate(R.layout.fragment_mirrors, container, false);

        loadingLayout = view.findViewById(R.id.relative_layout_loading);
        loadingLayout.setVisibility(View.GONE);
		
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        wrapperLayout = view.findViewById(R.id.frameLayoutWrapper);
        mirror3DFrame = view.findViewById(R.id.frameLayout3D_1);

        // close

        view.findViewById(R.id.imageViewCloseMirror).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without touching the editor; onDestroyView then drops this fragment's
                // reference to sourceBitmap without recycling it.
                dismiss();
            }
        });

        // apply

        view.findViewById(R.id.imageViewSaveMirror).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes sourceBitmap, which the task recycles once the dialog is dismissed.
                new SaveMirrorTask().execute(sourceBitmap);
            }
        });
		
        // RecyclerView
        mirrorList = view.findViewById(R.id.recyclerViewMirror);
        mirrorList.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)); //水平放置
        // The adapter gets this fragment as its callback, so a tap on a list entry arrives in
        // onMirrorSelected with that entry's position.
        mirrorList.setAdapter(new MirrorAdapter(requireContext(), this));
        mirrorList.setVisibility(View.VISIBLE);

        // view 2D_3D

        view2D = view.findViewById(R.id.view_2D);
        view3D = view.findViewById(R.id.view_3D);

        layout2D = view.findViewById(R.id._2d_layout);
        layout3D = view.findViewById(R.id._3d_layout);

        // Selecting the 2D tab shows wrapperLayout and hides the 3D frame; the 3D handler below
        // does the reverse.
        layout2D.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                view2D.setBackgroundColor(getResources().getColor(R.color.white));
                view3D.setBackgroundColor(getResources().getColor(R.color.transparent));

                wrapperLayout.setVisibility(View.VISIBLE);
                if (mirror3DFrame != null) {
                    mirror3DFrame.setVisibility(View.GONE);
                }
            }
        });

        layout3D.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                view2D.setBackgroundColor(getResources().getColor(R.color.transparent));
                view3D.setBackgroundColor(getResources().getColor(R.color.white));

                wrapperLayout.setVisibility(View.GONE);
                if (mirror3DFrame != null) {
                    mirror3DFrame.setVisibility(View.VISIBLE);
                }
            }
        });

        // init
        square2D1 = view.findViewById(R.id.squareLayout2d_1);
        square2D3 = view.findViewById(R.id.squareLayout2d_3);
        square2D5 = view.findViewById(R.id.squareLayout2d_5);
        view.findViewById(R.id.squareLayout2d_7).setVisibility(View.GONE); //不可见
        view.findViewById(R.id.squareLayout2d_9).setVisibility(View.GONE);
        view.findViewById(R.id.squareLayout2d_11).setVisibility(View.GONE);

        square2D1.setVisibility(View.GONE);
        square2D3.setVisibility(View.GONE);
        square2D5.setVisibility(View.GONE);

        square3D1 = view.findViewById(R.id.squareLayout3d_1);
        square3D3 = view.findViewById(R.id.squareLayout3d_3);

        square3D1.setVisibility(View.VISIBLE);
        square3D3.setVisibility(View.GONE);

        // Along with square3D1 being the only visible square, this opens the dialog on the first
        // 3D layout.
        mirror3DFrame.setVisibility(View.VISIBLE);

        // 2D ###########

        //1
        mirror2D1 = view.findViewById(R.id.drag2D_1);
        mirror2D2 = view.findViewById(R.id.drag2D_2);

        // Each layer is given its partner in both directions, and every group below links all its
        // layers before calling init on any of them.
        mirror2D1.linkLayers(requireContext(), mirror2D2);
        mirror2D2.linkLayers(requireContext(), mirror2D1);

        mirror2D1.init();
        mirror2D2.init();

        image2D1 = view.findViewById(R.id.imageView2D_1);
        image2D1.setImageBitmap(sourceBitmap);
        image2D1.setAdjustViewBounds(true);

        image2D2 = view.findViewById(R.id.imageView2D_2);
        image2D2.setImageBitmap(sourceBitmap);
        image2D2.setAdjustViewBounds(true);

        //2
        drag2D3 = view.findViewById(R.id.drag2D_3);
        drag2D4 = view.findViewById(R.id.drag2D_4);
        // This group uses touch listeners instead of linkLayers: each layer is the scale listener
        // for its own ScaleGestureDetector and gets the other layer as its partner.
        drag2D3.setOnTouchListener(new MosaicTouchListener(drag2D3, new ScaleGestureDetector(requireContext(), drag2D3), drag2D4));
        drag2D4.setOnTouchListener(new MosaicTouchListener(drag2D4, new ScaleGestureDetector(requireContext(), drag2D4), drag2D3));
        drag2D3.init();
        drag2D4.init();

        image2D3 = view.findViewById(R.id.imageView2D_3);
        image2D3.setImageBitmap(sourceBitmap);
        image2D3.setAdjustViewBounds(true);

        image2D4 = view.findViewById(R.id.imageView2D_4);
        image2D4.setImageBitmap(sourceBitmap);
        image2D4.setAdjustViewBounds(true);
        // Only the second image of this pair gets setMode; group 3 does the same with argument 1,
        // and all other images keep the default.
        ViewUtils.setMode(image2D4, 2);

        //3
        drag2D5 = view.findViewById(R.id.drag2D_5);
        drag2D6 = view.findViewById(R.id.drag2D_6);

        drag2D5.linkLayers(requireContext(), drag2D6);
        drag2D6.linkLayers(requireContext(), drag2D5);

        drag2D5.init();
        drag2D6.init();

        image2D5 = view.findViewById(R.id.imageView2D_5);
        image2D5.setImageBitmap(sourceBitmap);
        image2D5.setAdjustViewBounds(true);

        image2D6 = view.findViewById(R.id.imageView2D_6);
        image2D6.setImageBitmap(sourceBitmap);
        image2D6.setAdjustViewBounds(true);

        ViewUtils.setMode(image2D6, 1);

        //4
        drag2D7 = view.findViewById(R.id.drag2D_7);
        drag2D8 = view.findViewById(R.id.drag2D_8);

        drag2D7.linkLayers(requireContext(), drag2D8);
        drag2D8.linkLayers(requireContext(), drag2D7);

        drag2D7.init();
        drag2D8.init();

        image2D7 = view.findViewById(R.id.imageView2D_7);
        image2D7.setImageBitmap(sourceBitmap);
        image2D7.setAdjustViewBounds(true);

        image2D8 = view.findViewById(R.id.imageView2D_8);
        image2D8.setImageBitmap(sourceBitmap);
        image2D8.setAdjustViewBounds(true);

        //5
        drag2D9 = view.findViewById(R.id.drag2D_9);
        drag2D10 = view.findViewById(R.id.drag2D_10);

        drag2D9.linkLayers(requireContext(), drag2D10);
        drag2D10.linkLayers(requireContext(), drag2D9);

        drag2D9.init();
        drag2D10.init();

        image2D9 = view.findViewById(R.id.imageView2D_9);
        image2D9.setImageBitmap(sourceBitmap);
        image2D9.setAdjustViewBounds(true);

        image2D10 = view.findViewById(R.id.imageView2D_10);
        image2D10.setImageBitmap(sourceBitmap);
        image2D10.setAdjustViewBounds(true);

        //6
        drag2D11 = view.findViewById(R.id.drag2D_11);
        drag2D12 = view.findViewById(R.id.drag2D_12);
        drag2D13 = view.findViewById(R.id.drag2D_13);

        // Each of the three layers is linked to the other two in rotating order, so every layer
        // receives both partners; the four-layer 3D group below follows the same pattern.
        drag2D11.linkLayers(requireContext(), drag2D12, drag2D13);
        drag2D12.linkLayers(requireContext(), drag2D13, drag2D11);
        drag2D13.linkLayers(requireContext(), drag2D11, drag2D12);

        drag2D11.init();
        drag2D12.init();
        drag2D13.init();

        image2D11 = view.findViewById(R.id.imageView2D_11);
        image2D11.setImageBitmap(sourceBitmap);
        image2D11.setAdjustViewBounds(true);

        image2D12 = view.findViewById(R.id.imageView2D_12);
        image2D12.setImageBitmap(sourceBitmap);
        image2D12.setAdjustViewBounds(true);

        image2D13 = view.findViewById(R.id.imageView2D_13);
        image2D13.setImageBitmap(sourceBitmap);
        image2D13.setAdjustViewBounds(true);

        //#### 3D ####

        //1
        drag3D1 = view.findViewById(R.id.drag3D_1);
        drag3D2 = view.findViewById(R.id.drag3D_2);

        drag3D1.linkLayers(requireContext(), drag3D2);
        drag3D2.linkLayers(requireContext(), drag3D1);

        drag3D1.init();
        drag3D2.init();

        image3D1 = view.findViewById(R.id.imageView3D_1);
        image3D1.setImageBitmap(sourceBitmap);
        image3D1.setAdjustViewBounds(true);

        image3D2 = view.findViewById(R.id.imageView3D_2);
        image3D2.setImageBitmap(sourceBitmap);
        image3D2.setAdjustViewBounds(true);

        //2
        drag3D3 = view.findViewById(R.id.drag3D_3);
        drag3D4 = view.findViewById(R.id.drag3D_4);
        drag3D5 = view.findViewById(R.id.drag3D_5);
        drag3D6 = view.findViewById(R.id.drag3D_6);

        drag3D3.linkLayers(requireContext(), drag3D4, drag3D5, drag3D6);
        drag3D4.linkLayers(requireContext(), drag3D5, drag3D6, drag3D3);
        drag3D5.linkLayers(requireContext(), drag3D6, drag3D3, drag3D4);
        drag3D6.linkLayers(requireContext(), drag3D3, drag3D4, drag3D5);

        drag3D3.init();
        drag3D4.init();
        drag3D5.init();
        drag3D6.init();

        image3D3 = view.findViewById(R.id.imageView3D_3);
        image3D3.setImageBitmap(sourceBitmap);
        image3D3.setAdjustViewBounds(true);

        image3D4 = view.findViewById(R.id.imageView3D_4);
        image3D4.setImageBitmap(sourceBitmap);
        image3D4.setAdjustViewBounds(true);

        image3D5 = view.findViewById(R.id.imageView3D_5);
        image3D5.setImageBitmap(sourceBitmap);
        image3D5.setAdjustViewBounds(true);

        image3D6 = view.findViewById(R.id.imageView3D_6);
        image3D6.setImageBitmap(sourceBitmap);
        image3D6.setAdjustViewBounds(true);
		
        return view;
    }

    /**
     * The chosen layout is the only one shown, in the frame that holds it.
     */
    @Override
    public void onMirrorSelected(int position) {
        // The index in this array is the adapter position: 0 to 5 are the 2D squares and 6 and 7
        // are the 3D squares, so the adapter's order must match it.
        int[] squares = {R.id.squareLayout2d_1, R.id.squareLayout2d_3, R.id.squareLayout2d_5, R.id.squareLayout2d_7, R.id.squareLayout2d_9, R.id.squareLayout2d_11, R.id.squareLayout3d_1, R.id.squareLayout3d_3};
        // For example, position 7 shows squareLayout3d_3 and hides the other seven, then clicks
        // layout3D, which shows mirror3DFrame and hides wrapperLayout. A position outside 0 to 7
        // hides every square.
        for (int i = 0; i < squares.length; ++i) {
            getView().findViewById(squares[i]).setVisibility(i == position ? View.VISIBLE : View.GONE);
        }
        (position < 6 ? layout2D : layout3D).performClick();
    }

    @Override
    public void onStart() 
	{
        super.onStart();
        // Each start stretches the dialog window to fill the screen with a black background;
        // getDialog returns null when the fragment is not shown as a dialog.
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        // The retained instance keeps fields such as sourceBitmap and editorHost across
        // configuration changes, while the view is rebuilt and onCreateView runs again.
        setRetainInstance(true);
    }

    /**
     * Blocks or restores touches on the activity's window and on the dialog's own, and closing the
     * dialog with back, and shows or hides the loading overlay. Call it on the UI thread, and pair
     * every true with a false, or the windows stay untouchable.
     */
    public void setLoading(boolean visible) {
        // Cancelable is turned off while loading so back presses and outside taps cannot dismiss
        // the dialog mid-task.
        setCancelable(!visible);
        if (visible) {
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
    public void onDestroyView() 
	{
        // Only the reference to sourceBitmap is dropped here; the bitmap itself is recycled only
        // by SaveMirrorTask.
        super.onDestroyView();
        if (backupBitmap != null) 
		{
            backupBitmap.recycle();
            backupBitmap = null;
        }
        sourceBitmap = null;
    }

    @Override
    public void onStop() 
	{
        // Adds nothing to the default stop behaviour.
        super.onStop();
    }

}
