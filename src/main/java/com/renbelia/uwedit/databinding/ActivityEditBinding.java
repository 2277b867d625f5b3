/*
 * Gives typed, named access to every view of the activity_edit layout, so callers read fields
 * instead of calling findViewById and casting the results themselves. Both inflate methods inflate
 * R.layout.activity_edit, add the result to a parent when asked, and pass the inflated root to
 * bind. bind can also be called on a tree inflated by other means. bind looks up 88 IDs one after
 * another and casts each result to its declared type. Only when all of them are non-null does it
 * call the private constructor, which stores them in final fields. The class has no static fields,
 * so separate bindings share no state, and a binding never changes after construction.
 */
package com.renbelia.uwedit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.renbelia.uwedit.R;
import com.renbelia.uwedit.msc.MovieWrapperView;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Holds the views of one inflated activity_edit tree. bind accepts any tree whose root is a
 * RelativeLayout and that contains the 88 IDs with fitting view classes; it does not check which
 * layout resource produced the tree. Calling bind twice on the same root gives two distinct
 * binding objects whose fields refer to the same views. As long as a binding is reachable, every
 * view it holds stays reachable too.
 */
public final class ActivityEditBinding {
    /**
     * The root is kept private and exposed only through getRootView. The other fields are public
     * and final, set once in the constructor.
     */
    private final RelativeLayout rootView;
    /**
     * Fields follow the alphabetical order of their view IDs. Adding or removing a view means
     * changing this list, the constructor parameters and assignments, the lookup chain in bind,
     * and the constructor call there, all in the same position.
     */
    public final AdView adViewEditActivity;
    /**
     * bind casts this lookup to Button, so the layout element must be a Button or a subclass such
     * as CheckBox. An ImageButton at this ID throws ClassCastException, because ImageButton
     * derives from ImageView rather than from Button.
     */
    public final Button adjustmentsButton;
    /**
     * The field name copies the ID exactly, all in lower case. Renaming the ID in the layout means
     * changing both R.id.applyrevertlayout references in bind, the one assigned to i and the one
     * passed to findViewById.
     */
    public final RelativeLayout applyrevertlayout;
    /**
     * Bound separately from loadingScreenImageView. The two have different IDs and bind requires
     * both, so removing either element from the layout makes bind throw even when the other is
     * present.
     */
    public final ImageView backgroundLoadingScreenImageView;
    /**
     * Eight fields are typed Button: adjustmentsButton, batchButton, cancelButton, dbButton,
     * openButton, presetsButton, saveImageButton and vidCutButton. Their nearest common class with
     * the seven ImageButton fields is View, since Button comes from TextView and ImageButton from
     * ImageView.
     */
    public final Button batchButton;
    public final LinearLayout batchLayout;
    /**
     * The ProgressBar cast accepts subclasses, so a SeekBar element at this ID would still bind,
     * because SeekBar derives from ProgressBar through AbsSeekBar. The field would then keep the
     * ProgressBar type and hide the SeekBar methods.
     */
    public final ProgressBar batchProgressBar;
    /**
     * Typed HorizontalScrollView. A vertical ScrollView at this ID throws ClassCastException in
     * bind, because the two classes are siblings under FrameLayout and neither extends the other.
     */
    public final HorizontalScrollView batchScrollView;
    public final LinearLayout bottomButtonsLayout;
    public final Button cancelButton;
    public final Button dbButton;
    /**
     * Typed TextView, which Button, EditText and CheckBox all extend, so any of those elements at
     * this ID passes bind. Callers get only the TextView API through this field.
     */
    public final TextView dbTextView;
    /**
     * The Neg and Pos bars are two independent views with their own IDs, looked up 13th and 14th
     * in bind. Nothing in this class relates their values to each other.
     */
    public final ProgressBar editChangeProgressBarNeg;
    public final ProgressBar editChangeProgressBarPos;
    public final TextView editChangeTextView;
    /**
     * editChoserLayout is a LinearLayout and editChoserTouchLayout a RelativeLayout. If the layout
     * swapped the two element types, bind would throw at editChoserLayout, the 16th lookup, before
     * editChoserTouchLayout is reached.
     */
    public final LinearLayout editChoserLayout;
    public final RelativeLayout editChoserTouchLayout;
    /**
     * A RelativeLayout like the root, but bound by its own ID. It is the same object as rootView
     * only if the root element itself carries this ID, because findViewById checks the view it is
     * called on before its children.
     */
    public final RelativeLayout editLayout;
    /**
     * The grid fields come in numbered sets of four (CenterLine, CtrlIcon, CtrlLine, EditText,
     * IndicatorText, IndicatorViewL, IndicatorViewR, Space), plus gridLine1 to gridLine3 and the
     * lettered lines B, L, R and T. The numbers come from the view IDs. Nothing here checks that
     * the sets match up.
     */
    public final View gridCenterLine1;
    public final View gridCenterLine2;
    public final View gridCenterLine3;
    public final View gridCenterLine4;
    /**
     * The gridCtrlIcon fields are plain View, so an icon element may be an ImageView or any other
     * View subclass. Callers that need ImageView methods must cast for themselves, and that cast
     * throws if the layout uses a different class.
     */
    public final View gridCtrlIcon1;
    public final View gridCtrlIcon2;
    public final View gridCtrlIcon3;
    public final View gridCtrlIcon4;
    public final View gridCtrlLine1;
    public final View gridCtrlLine2;
    public final View gridCtrlLine3;
    public final View gridCtrlLine4;
    /**
     * The only LinearLayout among the grid fields. bind casts it, so unlike the View-typed grid
     * fields its element class cannot change freely.
     */
    public final LinearLayout gridEditLayout;
    /**
     * The TextView type also accepts EditText, which extends TextView, so an editable element in
     * the layout binds here. The field still exposes only TextView methods.
     */
    public final TextView gridEditText1;
    public final TextView gridEditText2;
    public final TextView gridEditText3;
    public final TextView gridEditText4;
    public final TextView gridIndicatorText1;
    public final TextView gridIndicatorText2;
    public final TextView gridIndicatorText3;
    public final TextView gridIndicatorText4;
    /**
     * The left and right indicator views come in separate L and R sets of four. bind looks up L1
     * to L4 first and then R1 to R4, following the alphabetical order of their IDs.
     */
    public final View gridIndicatorViewL1;
    public final View gridIndicatorViewL2;
    public final View gridIndicatorViewL3;
    public final View gridIndicatorViewL4;
    public final View gridIndicatorViewR1;
    public final View gridIndicatorViewR2;
    public final View gridIndicatorViewR3;
    public final View gridIndicatorViewR4;
    public final View gridLine1;
    public final View gridLine2;
    public final View gridLine3;
    public final View gridLineB;
    public final View gridLineL;
    public final View gridLineR;
    public final View gridLineT;
    /**
     * bind looks this up after every grid line and indicator. Its order follows ID names, not the
     * view hierarchy, so a parent and its children can be found in any order.
     */
    public final RelativeLayout gridOverlayLayout;
    /**
     * gridSpace1 to gridSpace4 are RelativeLayout, unlike the View and TextView types of the other
     * numbered grid sets. A layout that turns one of them into a FrameLayout or a plain View makes
     * bind throw ClassCastException at that lookup.
     */
    public final RelativeLayout gridSpace1;
    public final RelativeLayout gridSpace2;
    public final RelativeLayout gridSpace3;
    public final RelativeLayout gridSpace4;
    /**
     * Declared with the GPUImageView type, so callers reach that library's methods through this
     * field without casting.
     */
    public final GPUImageView imageEditView;
    /**
     * loadingGifLayout, loadingScreen, loadingScreenImageView and loadingScreenTextView are bound
     * as four independent views. The binding records no parent or child link between them.
     */
    public final RelativeLayout loadingGifLayout;
    public final RelativeLayout loadingScreen;
    /**
     * The second ImageView field. In bind it is the local imageView2, while imageView there holds
     * backgroundLoadingScreenImageView.
     */
    public final ImageView loadingScreenImageView;
    public final TextView loadingScreenTextView;
    /**
     * The field, the ID and the class share one name. The constructor parameter for this view, and
     * the bind local that holds it, are both named movieWrapperView2.
     */
    public final MovieWrapperView movieWrapperView;
    /**
     * The first of seven ImageButton fields, bound 66th. ImageButton extends ImageView, so a
     * Button element at this ID fails the cast in bind.
     */
    public final ImageButton muteImageButton;
    public final Button openButton;
    public final Button presetsButton;
    public final LinearLayout presetsLayout;
    public final HorizontalScrollView presetsScrollView;
    /**
     * Bound from the ID progressBar as the 71st lookup. It is one of four ProgressBar fields and
     * is distinct from batchProgressBar, even though the bind local named progressBar holds
     * batchProgressBar.
     */
    public final ProgressBar progressBar;
    public final ImageButton removeAdsButtonEdit;
    /**
     * Typed Button although the name ends in ImageButton. bind casts this lookup to Button, so an
     * ImageButton element at this ID throws ClassCastException.
     */
    public final Button saveImageButton;
    /**
     * The reverse of saveImageButton: typed ImageButton although the name ends in just Button, so
     * the element must be an ImageButton or a subclass of it.
     */
    public final ImageButton settingsButton;
    public final ImageButton showGridImageButton;
    public final ImageButton showOriginalImageButton;
    /**
     * topButtonsLayout and topCtrlLayout are LinearLayouts bound 77th and 78th.
     * bottomButtonsLayout, also a LinearLayout, is bound 9th, because bind follows alphabetical ID
     * order and not screen position.
     */
    public final LinearLayout topButtonsLayout;
    public final LinearLayout topCtrlLayout;
    /**
     * Bound 79th, just before undoImageButton, since undoA sorts before undoI. Both fields are
     * ImageButton.
     */
    public final ImageButton undoAllImageButton;
    public final ImageButton undoImageButton;
    public final Button vidCutButton;
    /**
     * vidCutEndView is bound before vidCutStartView because of alphabetical order. In bind and in
     * the constructor it travels as imageView3 and the start view as imageView4, so swapping these
     * two arguments compiles and puts each view in the other's field.
     */
    public final ImageView vidCutEndView;
    public final RelativeLayout vidCutLayout;
    /**
     * The two vidCut progress fields are plain View, so their element class can change without
     * affecting bind. They are view28 and view29, the last two View arguments.
     */
    public final View vidCutProgressView;
    public final View vidCutProgressViewBackground;
    public final ImageView vidCutStartView;
    /**
     * The last RelativeLayout field, bound 87th as relativeLayout13.
     */
    public final RelativeLayout vidPauseLayout;
    /**
     * The only SeekBar field and the last of the 88 lookups. An absent videoEditSeekBar is
     * reported only when all 87 earlier views are present and of a fitting class.
     */
    public final SeekBar videoEditSeekBar;
    /**
     * Private, so instances come only from bind, which has already checked that every argument is
     * non-null. Every public field is therefore non-null for the life of the binding. Parameters
     * are positional and many share a type (29 View, 13 RelativeLayout, 11 TextView). The order
     * here, the field assignments below and the call in bind must stay in step.
     */
    private ActivityEditBinding(RelativeLayout relativeLayout, AdView adView, Button button, RelativeLayout relativeLayout2, ImageView imageView, Button button2, LinearLayout linearLayout, ProgressBar progressBar, HorizontalScrollView horizontalScrollView, LinearLayout linearLayout2, Button button3, Button button4, TextView textView, ProgressBar progressBar2, ProgressBar progressBar3, TextView textView2, LinearLayout linearLayout3, RelativeLayout relativeLayout3, RelativeLayout relativeLayout4, View view, View view2, View view3, View view4, View view5, View view6, View view7, View view8, View view9, View view10, View view11, View view12, LinearLayout linearLayout4, TextView textView3, TextView textView4, TextView textView5, TextView textView6, TextView textView7, TextView textView8, TextView textView9, TextView textView10, View view13, View view14, View view15, View view16, View view17, View view18, View view19, View view20, View view21, View view22, View view23, View view24, View view25, View view26, View view27, RelativeLayout relativeLayout5, RelativeLayout relativeLayout6, RelativeLayout relativeLayout7, RelativeLayout relativeLayout8, RelativeLayout relativeLayout9, GPUImageView gpuImageView, RelativeLayout relativeLayout10, RelativeLayout relativeLayout11, ImageView imageView2, TextView textView11, MovieWrapperView movieWrapperView2, ImageButton imageButton, Button button5, Button button6, LinearLayout linearLayout5, HorizontalScrollView horizontalScrollView2, ProgressBar progressBar4, ImageButton imageButton2, Button button7, ImageButton imageButton3, ImageButton imageButton4, ImageButton imageButton5, LinearLayout linearLayout6, LinearLayout linearLayout7, ImageButton imageButton6, ImageButton imageButton7, Button button8, ImageView imageView3, RelativeLayout relativeLayout12, View view28, View view29, ImageView imageView4, RelativeLayout relativeLayout13, SeekBar seekBar) {
        // Assignments follow the parameter order one for one. A mismatch here would put views in
        // the wrong fields without any error.
        this.rootView = relativeLayout;
        // The constructor performs no checks of its own. Each field receives exactly the object
        // passed in, with no copy or wrapper, so a field and its argument are the same view.
        this.adViewEditActivity = adView;
        this.adjustmentsButton = button;
        this.applyrevertlayout = relativeLayout2;
        this.backgroundLoadingScreenImageView = imageView;
        this.batchButton = button2;
        this.batchLayout = linearLayout;
        this.batchProgressBar = progressBar;
        this.batchScrollView = horizontalScrollView;
        this.bottomButtonsLayout = linearLayout2;
        this.cancelButton = button3;
        this.dbButton = button4;
        this.dbTextView = textView;
        this.editChangeProgressBarNeg = progressBar2;
        this.editChangeProgressBarPos = progressBar3;
        this.editChangeTextView = textView2;
        this.editChoserLayout = linearLayout3;
        this.editChoserTouchLayout = relativeLayout3;
        this.editLayout = relativeLayout4;
        // The parameter view here is gridCenterLine1. In bind, view names the root and
        // gridCenterLine1 is view1; from view2 onward the names agree. Pairing arguments by name
        // alone would mix these two up.
        this.gridCenterLine1 = view;
        this.gridCenterLine2 = view2;
        this.gridCenterLine3 = view3;
        this.gridCenterLine4 = view4;
        this.gridCtrlIcon1 = view5;
        this.gridCtrlIcon2 = view6;
        this.gridCtrlIcon3 = view7;
        this.gridCtrlIcon4 = view8;
        this.gridCtrlLine1 = view9;
        this.gridCtrlLine2 = view10;
        this.gridCtrlLine3 = view11;
        this.gridCtrlLine4 = view12;
        // linearLayout4 is the fourth LinearLayout parameter and sits between the View run and the
        // TextView run. The parameters of each type are numbered in the order they appear.
        this.gridEditLayout = linearLayout4;
        this.gridEditText1 = textView3;
        this.gridEditText2 = textView4;
        this.gridEditText3 = textView5;
        this.gridEditText4 = textView6;
        this.gridIndicatorText1 = textView7;
        this.gridIndicatorText2 = textView8;
        this.gridIndicatorText3 = textView9;
        this.gridIndicatorText4 = textView10;
        this.gridIndicatorViewL1 = view13;
        this.gridIndicatorViewL2 = view14;
        this.gridIndicatorViewL3 = view15;
        this.gridIndicatorViewL4 = view16;
        this.gridIndicatorViewR1 = view17;
        this.gridIndicatorViewR2 = view18;
        this.gridIndicatorViewR3 = view19;
        this.gridIndicatorViewR4 = view20;
        this.gridLine1 = view21;
        this.gridLine2 = view22;
        this.gridLine3 = view23;
        this.gridLineB = view24;
        this.gridLineL = view25;
        this.gridLineR = view26;
        this.gridLineT = view27;
        this.gridOverlayLayout = relativeLayout5;
        this.gridSpace1 = relativeLayout6;
        this.gridSpace2 = relativeLayout7;
        this.gridSpace3 = relativeLayout8;
        this.gridSpace4 = relativeLayout9;
        // The only GPUImageView parameter, 61st in the list counting the root, and fed from the
        // 60th lookup in bind.
        this.imageEditView = gpuImageView;
        this.loadingGifLayout = relativeLayout10;
        this.loadingScreen = relativeLayout11;
        this.loadingScreenImageView = imageView2;
        this.loadingScreenTextView = textView11;
        this.movieWrapperView = movieWrapperView2;
        this.muteImageButton = imageButton;
        this.openButton = button5;
        this.presetsButton = button6;
        this.presetsLayout = linearLayout5;
        this.presetsScrollView = horizontalScrollView2;
        // progressBar4 becomes the field progressBar, while the parameter named progressBar became
        // batchProgressBar. For ProgressBar, the parameter names and field names do not line up.
        this.progressBar = progressBar4;
        this.removeAdsButtonEdit = imageButton2;
        this.saveImageButton = button7;
        this.settingsButton = imageButton3;
        this.showGridImageButton = imageButton4;
        this.showOriginalImageButton = imageButton5;
        this.topButtonsLayout = linearLayout6;
        this.topCtrlLayout = linearLayout7;
        this.undoAllImageButton = imageButton6;
        this.undoImageButton = imageButton7;
        this.vidCutButton = button8;
        this.vidCutEndView = imageView3;
        this.vidCutLayout = relativeLayout12;
        this.vidCutProgressView = view28;
        this.vidCutProgressViewBackground = view29;
        this.vidCutStartView = imageView4;
        this.vidPauseLayout = relativeLayout13;
        // The last assignment. After it the object is complete, and because every field is final,
        // none can be reassigned later.
        this.videoEditSeekBar = seekBar;
    }

    /**
     * Returns the same object that was passed to bind, typed as RelativeLayout.
     */
    public RelativeLayout getRootView() {
        // Never null. bind calls findViewById on its argument before the constructor runs, so a
        // null argument throws NullPointerException there and no binding is made.
        return this.rootView;
    }

    /**
     * Shorthand for inflate(layoutInflater, null, false).
     */
    public static ActivityEditBinding inflate(LayoutInflater layoutInflater) {
        // Inflates with no parent and does not attach. With no parent the root's layout_*
        // attributes are not resolved into LayoutParams. This suits a view that will be set as an
        // activity's content.
        return inflate(layoutInflater, null, false);
    }

    /**
     * attachToParent true requires a non-null viewGroup. With false, viewGroup is used only to
     * build LayoutParams for the root, and the returned binding's root is not added anywhere.
     */
    public static ActivityEditBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflation always passes false as attachToParent, even when the caller asks to attach.
        // That way LayoutInflater returns the inflated root rather than the parent, and bind gets
        // the layout's own root. Passing a non-null viewGroup still lets the root's layout_*
        // attributes be turned into LayoutParams for that parent.
        View inflate = layoutInflater.inflate(R.layout.activity_edit, viewGroup, false);
        // addView(View) keeps the LayoutParams that inflation built from viewGroup. The root's
        // layout_width, layout_height and other layout_* values from the XML therefore apply
        // inside the parent.
        if (attachToParent) {
            // Runs only when attachToParent is true. viewGroup must then be non-null, or this line
            // throws NullPointerException. The view is added before bind runs, so if a required
            // view is missing, the exception comes after the view is already in the parent.
            viewGroup.addView(inflate);
        }
        // bind receives the inflated root, not viewGroup, so every lookup stays inside the new
        // subtree. Views already in the parent with the same IDs are never bound, and getRootView
        // returns the inflated root even when attachToParent is true.
        return bind(inflate);
    }

    /**
     * Binds an already inflated activity_edit tree. All 88 views are required: a layout variant
     * missing any of them makes this method throw, and nothing is bound. Each lookup runs only
     * after the previous one succeeded, so the nesting depth equals the number of required views.
     */
    public static ActivityEditBinding bind(View view) {
        // i is set to each ID before its lookup, so it always holds the ID of the view being
        // checked when a null ends the chain. The first assignment is needed too: if
        // adViewEditActivity is missing, the message must name it. Keep each assignment paired
        // with its findViewById when reordering or adding views.
        int i = R.id.adViewEditActivity;
        // Every lookup searches the whole subtree under view, the root included, and returns the
        // first match. If an ID occurs more than once in the tree, only one of those views is
        // bound. A view with the right ID but a different class throws ClassCastException here
        // rather than taking the null path.
        AdView adView = (AdView) view.findViewById(R.id.adViewEditActivity);
        // Each lookup is followed at once by its null test, rather than all lookups running first.
        // Once a view is absent, no later findViewById call runs. A later element with the wrong
        // class is then not reported until the absent one is restored.
        if (adView != null) {
            i = R.id.adjustmentsButton;
            // A ClassCastException from any cast in this chain names the two classes involved but
            // not the ID, because i is used only in the final message. The failing line in the
            // stack trace shows which lookup it was.
            Button button = (Button) view.findViewById(R.id.adjustmentsButton);
            if (button != null) {
                i = R.id.applyrevertlayout;
                // The local relativeLayout holds applyrevertlayout and is passed fourth to the
                // constructor, where the matching parameter is relativeLayout2 because
                // relativeLayout there is the root. Up to editLayout, the RelativeLayout local
                // names in bind run one behind the constructor's parameter names.
                RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.applyrevertlayout);
                if (relativeLayout != null) {
                    i = R.id.backgroundLoadingScreenImageView;
                    // An ImageButton element at this ID would pass the ImageView cast, since
                    // ImageButton extends ImageView.
                    ImageView imageView = (ImageView) view.findViewById(R.id.backgroundLoadingScreenImageView);
                    if (imageView != null) {
                        i = R.id.batchButton;
                        Button button2 = (Button) view.findViewById(R.id.batchButton);
                        if (button2 != null) {
                            i = R.id.batchLayout;
                            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.batchLayout);
                            if (linearLayout != null) {
                                i = R.id.batchProgressBar;
                                // This local progressBar is batchProgressBar and goes to the
                                // constructor parameter progressBar. The field named progressBar
                                // is filled much later, from progressBar4.
                                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.batchProgressBar);
                                if (progressBar != null) {
                                    i = R.id.batchScrollView;
                                    HorizontalScrollView horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.batchScrollView);
                                    if (horizontalScrollView != null) {
                                        i = R.id.bottomButtonsLayout;
                                        LinearLayout linearLayout2 = (LinearLayout) view.findViewById(R.id.bottomButtonsLayout);
                                        if (linearLayout2 != null) {
                                            i = R.id.cancelButton;
                                            Button button3 = (Button) view.findViewById(R.id.cancelButton);
                                            if (button3 != null) {
                                                i = R.id.dbButton;
                                                Button button4 = (Button) view.findViewById(R.id.dbButton);
                                                if (button4 != null) {
                                                    i = R.id.dbTextView;
                                                    // The local textView is dbTextView, the first of 11
                                                    // TextView lookups. textView2 is editChangeTextView,
                                                    // and textView3 to textView10 are the grid texts.
                                                    TextView textView = (TextView) view.findViewById(R.id.dbTextView);
                                                    if (textView != null) {
                                                        i = R.id.editChangeProgressBarNeg;
                                                        // Neg is looked up before Pos only because of
                                                        // alphabetical order. If only the Pos bar were
                                                        // absent, this test would pass and the message would
                                                        // name editChangeProgressBarPos.
                                                        ProgressBar progressBar2 = (ProgressBar) view.findViewById(R.id.editChangeProgressBarNeg);
                                                        if (progressBar2 != null) {
                                                            i = R.id.editChangeProgressBarPos;
                                                            ProgressBar progressBar3 = (ProgressBar) view.findViewById(R.id.editChangeProgressBarPos);
                                                            if (progressBar3 != null) {
                                                                i = R.id.editChangeTextView;
                                                                TextView textView2 = (TextView) view.findViewById(R.id.editChangeTextView);
                                                                if (textView2 != null) {
                                                                    i = R.id.editChoserLayout;
                                                                    LinearLayout linearLayout3 = (LinearLayout) view.findViewById(R.id.editChoserLayout);
                                                                    if (linearLayout3 != null) {
                                                                        i = R.id.editChoserTouchLayout;
                                                                        RelativeLayout relativeLayout2 = (RelativeLayout) view.findViewById(R.id.editChoserTouchLayout);
                                                                        if (relativeLayout2 != null) {
                                                                            i = R.id.editLayout;
                                                                            // relativeLayout3 here is editLayout and goes to the
                                                                            // constructor parameter relativeLayout4. bind
                                                                            // declares no relativeLayout4 local, so the next
                                                                            // RelativeLayout local is relativeLayout5, and from
                                                                            // there the names in both methods agree.
                                                                            RelativeLayout relativeLayout3 = (RelativeLayout) view.findViewById(R.id.editLayout);
                                                                            if (relativeLayout3 != null) {
                                                                                i = R.id.gridCenterLine1;
                                                                                // Lookups typed as plain View have no cast, so the
                                                                                // layout may change that element to any View
                                                                                // subclass without breaking bind. Only removing it
                                                                                // or renaming its ID would fail.
                                                                                View view1 = view.findViewById(R.id.gridCenterLine1);
                                                                                // The local is view1 because view already names the
                                                                                // bind parameter holding the root; the constructor
                                                                                // calls this same view plain view. view2 to view29
                                                                                // carry the same names in both methods.
                                                                                if (view1 != null) {
                                                                                    i = R.id.gridCenterLine2;
                                                                                    View view2 = view.findViewById(R.id.gridCenterLine2);
                                                                                    if (view2 != null) {
                                                                                        i = R.id.gridCenterLine3;
                                                                                        View view3 = view.findViewById(R.id.gridCenterLine3);
                                                                                        if (view3 != null) {
                                                                                            i = R.id.gridCenterLine4;
                                                                                            View view4 = view.findViewById(R.id.gridCenterLine4);
                                                                                            if (view4 != null) {
                                                                                                i = R.id.gridCtrlIcon1;
                                                                                                // The gridCtrlIcon lookups accept any View class, so
                                                                                                // an ImageView and a custom view both bind. The
                                                                                                // field keeps the View type either way.
                                                                                                View view5 = view.findViewById(R.id.gridCtrlIcon1);
                                                                                                if (view5 != null) {
                                                                                                    i = R.id.gridCtrlIcon2;
                                                                                                    View view6 = view.findViewById(R.id.gridCtrlIcon2);
                                                                                                    if (view6 != null) {
                                                                                                        i = R.id.gridCtrlIcon3;
                                                                                                        View view7 = view.findViewById(R.id.gridCtrlIcon3);
                                                                                                        if (view7 != null) {
                                                                                                            i = R.id.gridCtrlIcon4;
                                                                                                            View view8 = view.findViewById(R.id.gridCtrlIcon4);
                                                                                                            if (view8 != null) {
                                                                                                                i = R.id.gridCtrlLine1;
                                                                                                                View view9 = view.findViewById(R.id.gridCtrlLine1);
                                                                                                                if (view9 != null) {
                                                                                                                    i = R.id.gridCtrlLine2;
                                                                                                                    View view10 = view.findViewById(R.id.gridCtrlLine2);
                                                                                                                    if (view10 != null) {
                                                                                                                        i = R.id.gridCtrlLine3;
                                                                                                                        View view11 = view.findViewById(R.id.gridCtrlLine3);
                                                                                                                        if (view11 != null) {
                                                                                                                            i = R.id.gridCtrlLine4;
                                                                                                                            View view12 = view.findViewById(R.id.gridCtrlLine4);
                                                                                                                            if (view12 != null) {
                                                                                                                                i = R.id.gridEditLayout;
                                                                                                                                // The first cast after twelve uncast grid lookups. A
                                                                                                                                // gridEditLayout element that is not a LinearLayout
                                                                                                                                // throws here, even though the grid views around it
                                                                                                                                // accept any class.
                                                                                                                                LinearLayout linearLayout4 = (LinearLayout) view.findViewById(R.id.gridEditLayout);
                                                                                                                                if (linearLayout4 != null) {
                                                                                                                                    i = R.id.gridEditText1;
                                                                                                                                    // gridEditText1 to 4 become textView3 to textView6,
                                                                                                                                    // and gridIndicatorText1 to 4 become textView7 to
                                                                                                                                    // textView10. The numbers in the local names are
                                                                                                                                    // therefore offset from the numbers in the IDs.
                                                                                                                                    TextView textView3 = (TextView) view.findViewById(R.id.gridEditText1);
                                                                                                                                    if (textView3 != null) {
                                                                                                                                        i = R.id.gridEditText2;
                                                                                                                                        TextView textView4 = (TextView) view.findViewById(R.id.gridEditText2);
                                                                                                                                        if (textView4 != null) {
                                                                                                                                            i = R.id.gridEditText3;
                                                                                                                                            TextView textView5 = (TextView) view.findViewById(R.id.gridEditText3);
                                                                                                                                            if (textView5 != null) {
                                                                                                                                                i = R.id.gridEditText4;
                                                                                                                                                TextView textView6 = (TextView) view.findViewById(R.id.gridEditText4);
                                                                                                                                                if (textView6 != null) {
                                                                                                                                                    i = R.id.gridIndicatorText1;
                                                                                                                                                    TextView textView7 = (TextView) view.findViewById(R.id.gridIndicatorText1);
                                                                                                                                                    if (textView7 != null) {
                                                                                                                                                        i = R.id.gridIndicatorText2;
                                                                                                                                                        TextView textView8 = (TextView) view.findViewById(R.id.gridIndicatorText2);
                                                                                                                                                        if (textView8 != null) {
                                                                                                                                                            i = R.id.gridIndicatorText3;
                                                                                                                                                            TextView textView9 = (TextView) view.findViewById(R.id.gridIndicatorText3);
                                                                                                                                                            if (textView9 != null) {
                                                                                                                                                                i = R.id.gridIndicatorText4;
                                                                                                                                                                TextView textView10 = (TextView) view.findViewById(R.id.gridIndicatorText4);
                                                                                                                                                                if (textView10 != null) {
                                                                                                                                                                    i = R.id.gridIndicatorViewL1;
                                                                                                                                                                    // view13 to view20 are the eight indicator views, L1
                                                                                                                                                                    // to L4 and then R1 to R4. Their relative order in
                                                                                                                                                                    // the constructor call decides which field each one
                                                                                                                                                                    // lands in.
                                                                                                                                                                    View view13 = view.findViewById(R.id.gridIndicatorViewL1);
                                                                                                                                                                    if (view13 != null) {
                                                                                                                                                                        i = R.id.gridIndicatorViewL2;
                                                                                                                                                                        View view14 = view.findViewById(R.id.gridIndicatorViewL2);
                                                                                                                                                                        if (view14 != null) {
                                                                                                                                                                            i = R.id.gridIndicatorViewL3;
                                                                                                                                                                            View view15 = view.findViewById(R.id.gridIndicatorViewL3);
                                                                                                                                                                            if (view15 != null) {
                                                                                                                                                                                i = R.id.gridIndicatorViewL4;
                                                                                                                                                                                View view16 = view.findViewById(R.id.gridIndicatorViewL4);
                                                                                                                                                                                if (view16 != null) {
                                                                                                                                                                                    i = R.id.gridIndicatorViewR1;
                                                                                                                                                                                    View view17 = view.findViewById(R.id.gridIndicatorViewR1);
                                                                                                                                                                                    if (view17 != null) {
                                                                                                                                                                                        i = R.id.gridIndicatorViewR2;
                                                                                                                                                                                        View view18 = view.findViewById(R.id.gridIndicatorViewR2);
                                                                                                                                                                                        if (view18 != null) {
                                                                                                                                                                                            i = R.id.gridIndicatorViewR3;
                                                                                                                                                                                            View view19 = view.findViewById(R.id.gridIndicatorViewR3);
                                                                                                                                                                                            if (view19 != null) {
                                                                                                                                                                                                i = R.id.gridIndicatorViewR4;
                                                                                                                                                                                                View view20 = view.findViewById(R.id.gridIndicatorViewR4);
                                                                                                                                                                                                if (view20 != null) {
                                                                                                                                                                                                    i = R.id.gridLine1;
                                                                                                                                                                                                    View view21 = view.findViewById(R.id.gridLine1);
                                                                                                                                                                                                    if (view21 != null) {
                                                                                                                                                                                                        i = R.id.gridLine2;
                                                                                                                                                                                                        View view22 = view.findViewById(R.id.gridLine2);
                                                                                                                                                                                                        // Worked case: a layout that has every view except
                                                                                                                                                                                                        // gridLine2 passes the first 48 lookups. gridLine2
                                                                                                                                                                                                        // is the 49th, so this test fails with i equal to
                                                                                                                                                                                                        // R.id.gridLine2. The 39 later lookups never run,
                                                                                                                                                                                                        // and the message ends in id/gridLine2.
                                                                                                                                                                                                        if (view22 != null) {
                                                                                                                                                                                                            i = R.id.gridLine3;
                                                                                                                                                                                                            View view23 = view.findViewById(R.id.gridLine3);
                                                                                                                                                                                                            if (view23 != null) {
                                                                                                                                                                                                                i = R.id.gridLineB;
                                                                                                                                                                                                                View view24 = view.findViewById(R.id.gridLineB);
                                                                                                                                                                                                                if (view24 != null) {
                                                                                                                                                                                                                    i = R.id.gridLineL;
                                                                                                                                                                                                                    View view25 = view.findViewById(R.id.gridLineL);
                                                                                                                                                                                                                    if (view25 != null) {
                                                                                                                                                                                                                        i = R.id.gridLineR;
                                                                                                                                                                                                                        View view26 = view.findViewById(R.id.gridLineR);
                                                                                                                                                                                                                        if (view26 != null) {
                                                                                                                                                                                                                            i = R.id.gridLineT;
                                                                                                                                                                                                                            View view27 = view.findViewById(R.id.gridLineT);
                                                                                                                                                                                                                            // gridLineT is view27, the last plain View of the
                                                                                                                                                                                                                            // grid. Only view28 and view29, the vidCut progress
                                                                                                                                                                                                                            // views, come after it.
                                                                                                                                                                                                                            if (view27 != null) {
                                                                                                                                                                                                                                i = R.id.gridOverlayLayout;
                                                                                                                                                                                                                                RelativeLayout relativeLayout5 = (RelativeLayout) view.findViewById(R.id.gridOverlayLayout);
                                                                                                                                                                                                                                // The first of five RelativeLayout lookups in a row:
                                                                                                                                                                                                                                // gridOverlayLayout, then gridSpace1 to gridSpace4,
                                                                                                                                                                                                                                // held as relativeLayout5 to relativeLayout9.
                                                                                                                                                                                                                                if (relativeLayout5 != null) {
                                                                                                                                                                                                                                    i = R.id.gridSpace1;
                                                                                                                                                                                                                                    RelativeLayout relativeLayout6 = (RelativeLayout) view.findViewById(R.id.gridSpace1);
                                                                                                                                                                                                                                    if (relativeLayout6 != null) {
                                                                                                                                                                                                                                        i = R.id.gridSpace2;
                                                                                                                                                                                                                                        RelativeLayout relativeLayout7 = (RelativeLayout) view.findViewById(R.id.gridSpace2);
                                                                                                                                                                                                                                        if (relativeLayout7 != null) {
                                                                                                                                                                                                                                            i = R.id.gridSpace3;
                                                                                                                                                                                                                                            RelativeLayout relativeLayout8 = (RelativeLayout) view.findViewById(R.id.gridSpace3);
                                                                                                                                                                                                                                            if (relativeLayout8 != null) {
                                                                                                                                                                                                                                                i = R.id.gridSpace4;
                                                                                                                                                                                                                                                RelativeLayout relativeLayout9 = (RelativeLayout) view.findViewById(R.id.gridSpace4);
                                                                                                                                                                                                                                                if (relativeLayout9 != null) {
                                                                                                                                                                                                                                                    i = R.id.imageEditView;
                                                                                                                                                                                                                                                    // The cast needs the layout element for
                                                                                                                                                                                                                                                    // imageEditView to be, or extend, the GPUImageView
                                                                                                                                                                                                                                                    // class from the library imported above.
                                                                                                                                                                                                                                                    GPUImageView gpuImageView = (GPUImageView) view.findViewById(R.id.imageEditView);
                                                                                                                                                                                                                                                    // gpuImageView is the 60th lookup, so reaching this
                                                                                                                                                                                                                                                    // test means the 59 before it all passed.
                                                                                                                                                                                                                                                    if (gpuImageView != null) {
                                                                                                                                                                                                                                                        i = R.id.loadingGifLayout;
                                                                                                                                                                                                                                                        // loadingGifLayout is relativeLayout10 and
                                                                                                                                                                                                                                                        // loadingScreen is relativeLayout11, bound one after
                                                                                                                                                                                                                                                        // the other.
                                                                                                                                                                                                                                                        RelativeLayout relativeLayout10 = (RelativeLayout) view.findViewById(R.id.loadingGifLayout);
                                                                                                                                                                                                                                                        if (relativeLayout10 != null) {
                                                                                                                                                                                                                                                            i = R.id.loadingScreen;
                                                                                                                                                                                                                                                            RelativeLayout relativeLayout11 = (RelativeLayout) view.findViewById(R.id.loadingScreen);
                                                                                                                                                                                                                                                            if (relativeLayout11 != null) {
                                                                                                                                                                                                                                                                i = R.id.loadingScreenImageView;
                                                                                                                                                                                                                                                                ImageView imageView2 = (ImageView) view.findViewById(R.id.loadingScreenImageView);
                                                                                                                                                                                                                                                                if (imageView2 != null) {
                                                                                                                                                                                                                                                                    i = R.id.loadingScreenTextView;
                                                                                                                                                                                                                                                                    // textView11 is the last TextView lookup. Its
                                                                                                                                                                                                                                                                    // position in the constructor call, right after
                                                                                                                                                                                                                                                                    // imageView2, must match the loadingScreenTextView
                                                                                                                                                                                                                                                                    // parameter.
                                                                                                                                                                                                                                                                    TextView textView11 = (TextView) view.findViewById(R.id.loadingScreenTextView);
                                                                                                                                                                                                                                                                    if (textView11 != null) {
                                                                                                                                                                                                                                                                        i = R.id.movieWrapperView;
                                                                                                                                                                                                                                                                        // The layout element must be the MovieWrapperView
                                                                                                                                                                                                                                                                        // class from this app's msc package, or a subclass
                                                                                                                                                                                                                                                                        // of it, for this cast to pass.
                                                                                                                                                                                                                                                                        MovieWrapperView movieWrapperView2 = (MovieWrapperView) view.findViewById(R.id.movieWrapperView);
                                                                                                                                                                                                                                                                        if (movieWrapperView2 != null) {
                                                                                                                                                                                                                                                                            i = R.id.muteImageButton;
                                                                                                                                                                                                                                                                            // The first ImageButton lookup. The seven
                                                                                                                                                                                                                                                                            // ImageButton locals, imageButton to imageButton7,
                                                                                                                                                                                                                                                                            // are interleaved with Buttons and LinearLayouts, so
                                                                                                                                                                                                                                                                            // they do not form one unbroken run of arguments.
                                                                                                                                                                                                                                                                            ImageButton imageButton = (ImageButton) view.findViewById(R.id.muteImageButton);
                                                                                                                                                                                                                                                                            if (imageButton != null) {
                                                                                                                                                                                                                                                                                i = R.id.openButton;
                                                                                                                                                                                                                                                                                // openButton and presetsButton are button5 and
                                                                                                                                                                                                                                                                                // button6. A CheckBox or any other CompoundButton
                                                                                                                                                                                                                                                                                // element would pass this cast, since CompoundButton
                                                                                                                                                                                                                                                                                // extends Button.
                                                                                                                                                                                                                                                                                Button button5 = (Button) view.findViewById(R.id.openButton);
                                                                                                                                                                                                                                                                                if (button5 != null) {
                                                                                                                                                                                                                                                                                    i = R.id.presetsButton;
                                                                                                                                                                                                                                                                                    Button button6 = (Button) view.findViewById(R.id.presetsButton);
                                                                                                                                                                                                                                                                                    if (button6 != null) {
                                                                                                                                                                                                                                                                                        i = R.id.presetsLayout;
                                                                                                                                                                                                                                                                                        LinearLayout linearLayout5 = (LinearLayout) view.findViewById(R.id.presetsLayout);
                                                                                                                                                                                                                                                                                        if (linearLayout5 != null) {
                                                                                                                                                                                                                                                                                            i = R.id.presetsScrollView;
                                                                                                                                                                                                                                                                                            // presetsScrollView is horizontalScrollView2, while
                                                                                                                                                                                                                                                                                            // horizontalScrollView is batchScrollView. The two
                                                                                                                                                                                                                                                                                            // scroll views have the same type and are told apart
                                                                                                                                                                                                                                                                                            // only by argument position.
                                                                                                                                                                                                                                                                                            HorizontalScrollView horizontalScrollView2 = (HorizontalScrollView) view.findViewById(R.id.presetsScrollView);
                                                                                                                                                                                                                                                                                            if (horizontalScrollView2 != null) {
                                                                                                                                                                                                                                                                                                i = R.id.progressBar;
                                                                                                                                                                                                                                                                                                ProgressBar progressBar4 = (ProgressBar) view.findViewById(R.id.progressBar);
                                                                                                                                                                                                                                                                                                if (progressBar4 != null) {
                                                                                                                                                                                                                                                                                                    i = R.id.removeAdsButtonEdit;
                                                                                                                                                                                                                                                                                                    ImageButton imageButton2 = (ImageButton) view.findViewById(R.id.removeAdsButtonEdit);
                                                                                                                                                                                                                                                                                                    if (imageButton2 != null) {
                                                                                                                                                                                                                                                                                                        i = R.id.saveImageButton;
                                                                                                                                                                                                                                                                                                        // saveImageButton is cast to Button and sits between
                                                                                                                                                                                                                                                                                                        // two ImageButton lookups, removeAdsButtonEdit and
                                                                                                                                                                                                                                                                                                        // settingsButton. Changing its element to an
                                                                                                                                                                                                                                                                                                        // ImageButton throws ClassCastException here.
                                                                                                                                                                                                                                                                                                        Button button7 = (Button) view.findViewById(R.id.saveImageButton);
                                                                                                                                                                                                                                                                                                        if (button7 != null) {
                                                                                                                                                                                                                                                                                                            i = R.id.settingsButton;
                                                                                                                                                                                                                                                                                                            ImageButton imageButton3 = (ImageButton) view.findViewById(R.id.settingsButton);
                                                                                                                                                                                                                                                                                                            if (imageButton3 != null) {
                                                                                                                                                                                                                                                                                                                i = R.id.showGridImageButton;
                                                                                                                                                                                                                                                                                                                ImageButton imageButton4 = (ImageButton) view.findViewById(R.id.showGridImageButton);
                                                                                                                                                                                                                                                                                                                if (imageButton4 != null) {
                                                                                                                                                                                                                                                                                                                    i = R.id.showOriginalImageButton;
                                                                                                                                                                                                                                                                                                                    ImageButton imageButton5 = (ImageButton) view.findViewById(R.id.showOriginalImageButton);
                                                                                                                                                                                                                                                                                                                    if (imageButton5 != null) {
                                                                                                                                                                                                                                                                                                                        i = R.id.topButtonsLayout;
                                                                                                                                                                                                                                                                                                                        LinearLayout linearLayout6 = (LinearLayout) view.findViewById(R.id.topButtonsLayout);
                                                                                                                                                                                                                                                                                                                        if (linearLayout6 != null) {
                                                                                                                                                                                                                                                                                                                            i = R.id.topCtrlLayout;
                                                                                                                                                                                                                                                                                                                            LinearLayout linearLayout7 = (LinearLayout) view.findViewById(R.id.topCtrlLayout);
                                                                                                                                                                                                                                                                                                                            if (linearLayout7 != null) {
                                                                                                                                                                                                                                                                                                                                i = R.id.undoAllImageButton;
                                                                                                                                                                                                                                                                                                                                ImageButton imageButton6 = (ImageButton) view.findViewById(R.id.undoAllImageButton);
                                                                                                                                                                                                                                                                                                                                if (imageButton6 != null) {
                                                                                                                                                                                                                                                                                                                                    i = R.id.undoImageButton;
                                                                                                                                                                                                                                                                                                                                    // imageButton7 is undoImageButton, the last
                                                                                                                                                                                                                                                                                                                                    // ImageButton. After it, only eight lookups remain:
                                                                                                                                                                                                                                                                                                                                    // the vidCut views, vidPauseLayout and the seek bar.
                                                                                                                                                                                                                                                                                                                                    ImageButton imageButton7 = (ImageButton) view.findViewById(R.id.undoImageButton);
                                                                                                                                                                                                                                                                                                                                    if (imageButton7 != null) {
                                                                                                                                                                                                                                                                                                                                        i = R.id.vidCutButton;
                                                                                                                                                                                                                                                                                                                                        // vidCutButton is button8, the last of the eight
                                                                                                                                                                                                                                                                                                                                        // Button lookups.
                                                                                                                                                                                                                                                                                                                                        Button button8 = (Button) view.findViewById(R.id.vidCutButton);
                                                                                                                                                                                                                                                                                                                                        if (button8 != null) {
                                                                                                                                                                                                                                                                                                                                            i = R.id.vidCutEndView;
                                                                                                                                                                                                                                                                                                                                            ImageView imageView3 = (ImageView) view.findViewById(R.id.vidCutEndView);
                                                                                                                                                                                                                                                                                                                                            if (imageView3 != null) {
                                                                                                                                                                                                                                                                                                                                                i = R.id.vidCutLayout;
                                                                                                                                                                                                                                                                                                                                                RelativeLayout relativeLayout12 = (RelativeLayout) view.findViewById(R.id.vidCutLayout);
                                                                                                                                                                                                                                                                                                                                                if (relativeLayout12 != null) {
                                                                                                                                                                                                                                                                                                                                                    i = R.id.vidCutProgressView;
                                                                                                                                                                                                                                                                                                                                                    // vidCutProgressView and
                                                                                                                                                                                                                                                                                                                                                    // vidCutProgressViewBackground are uncast View
                                                                                                                                                                                                                                                                                                                                                    // lookups, held as view28 and view29.
                                                                                                                                                                                                                                                                                                                                                    View view28 = view.findViewById(R.id.vidCutProgressView);
                                                                                                                                                                                                                                                                                                                                                    if (view28 != null) {
                                                                                                                                                                                                                                                                                                                                                        i = R.id.vidCutProgressViewBackground;
                                                                                                                                                                                                                                                                                                                                                        View view29 = view.findViewById(R.id.vidCutProgressViewBackground);
                                                                                                                                                                                                                                                                                                                                                        if (view29 != null) {
                                                                                                                                                                                                                                                                                                                                                            i = R.id.vidCutStartView;
                                                                                                                                                                                                                                                                                                                                                            ImageView imageView4 = (ImageView) view.findViewById(R.id.vidCutStartView);
                                                                                                                                                                                                                                                                                                                                                            if (imageView4 != null) {
                                                                                                                                                                                                                                                                                                                                                                i = R.id.vidPauseLayout;
                                                                                                                                                                                                                                                                                                                                                                // relativeLayout13 is vidPauseLayout, the 87th
                                                                                                                                                                                                                                                                                                                                                                // lookup and the last RelativeLayout.
                                                                                                                                                                                                                                                                                                                                                                RelativeLayout relativeLayout13 = (RelativeLayout) view.findViewById(R.id.vidPauseLayout);
                                                                                                                                                                                                                                                                                                                                                                if (relativeLayout13 != null) {
                                                                                                                                                                                                                                                                                                                                                                    i = R.id.videoEditSeekBar;
                                                                                                                                                                                                                                                                                                                                                                    // The SeekBar cast is stricter than the ProgressBar
                                                                                                                                                                                                                                                                                                                                                                    // casts. A plain ProgressBar element at this ID
                                                                                                                                                                                                                                                                                                                                                                    // throws ClassCastException here, while a SeekBar
                                                                                                                                                                                                                                                                                                                                                                    // element at a ProgressBar ID would pass.
                                                                                                                                                                                                                                                                                                                                                                    SeekBar seekBar = (SeekBar) view.findViewById(R.id.videoEditSeekBar);
                                                                                                                                                                                                                                                                                                                                                                    // Reached only when all 88 lookups returned non-null
                                                                                                                                                                                                                                                                                                                                                                    // views, so the constructor below never receives
                                                                                                                                                                                                                                                                                                                                                                    // null.
                                                                                                                                                                                                                                                                                                                                                                    if (seekBar != null) {
                                                                                                                                                                                                                                                                                                                                                                        // The root is cast to RelativeLayout, so the top
                                                                                                                                                                                                                                                                                                                                                                        // element of activity_edit must be a RelativeLayout.
                                                                                                                                                                                                                                                                                                                                                                        // Any other root type throws ClassCastException
                                                                                                                                                                                                                                                                                                                                                                        // here, after all 88 lookups have passed. Arguments
                                                                                                                                                                                                                                                                                                                                                                        // go by position and 29 of them are plain View.
                                                                                                                                                                                                                                                                                                                                                                        // Swapping two of them still compiles but stores the
                                                                                                                                                                                                                                                                                                                                                                        // wrong view in a field. The order must match the
                                                                                                                                                                                                                                                                                                                                                                        // constructor's parameter list exactly.
                                                                                                                                                                                                                                                                                                                                                                        return new ActivityEditBinding((RelativeLayout) view, adView, button, relativeLayout, imageView, button2, linearLayout, progressBar, horizontalScrollView, linearLayout2, button3, button4, textView, progressBar2, progressBar3, textView2, linearLayout3, relativeLayout2, relativeLayout3, view1, view2, view3, view4, view5, view6, view7, view8, view9, view10, view11, view12, linearLayout4, textView3, textView4, textView5, textView6, textView7, textView8, textView9, textView10, view13, view14, view15, view16, view17, view18, view19, view20, view21, view22, view23, view24, view25, view26, view27, relativeLayout5, relativeLayout6, relativeLayout7, relativeLayout8, relativeLayout9, gpuImageView, relativeLayout10, relativeLayout11, imageView2, textView11, movieWrapperView2, imageButton, button5, button6, linearLayout5, horizontalScrollView2, progressBar4, imageButton2, button7, imageButton3, imageButton4, imageButton5, linearLayout6, linearLayout7, imageButton6, imageButton7, button8, imageView3, relativeLayout12, view28, view29, imageView4, relativeLayout13, seekBar);
                                                                                                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                }
                                                                                                                                                                                                                            }
                                                                                                                                                                                                                        }
                                                                                                                                                                                                                    }
                                                                                                                                                                                                                }
                                                                                                                                                                                                            }
                                                                                                                                                                                                        }
                                                                                                                                                                                                    }
                                                                                                                                                                                                }
                                                                                                                                                                                            }
                                                                                                                                                                                        }
                                                                                                                                                                                    }
                                                                                                                                                                                }
                                                                                                                                                                            }
                                                                                                                                                                        }
                                                                                                                                                                    }
                                                                                                                                                                }
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups above returned null. At that point i holds the ID
        // of the first missing view. getResourceName turns it into the full "package:type/entry"
        // name, so the message names the view, not a bare integer. Lookups after the first missing
        // one are never tried, so one failure can hide others. If the ID cannot be resolved,
        // getResourceName throws Resources.NotFoundException instead of this exception.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
