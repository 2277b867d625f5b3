/*
 * Runs the editing screen for one or more images or a video. Media arrives from a send or edit
 * intent through MediaLoader and is handed to the EditHandler session. An image is shown filtered
 * in a GPUImageView; a video plays through ExoPlayer inside a GPUPlayerView that applies the
 * session's GL filter. A vertical drag on the chooser area picks the edit type and a horizontal
 * drag changes its value, which is written to the session and re-applied to the view. Mode buttons
 * fetch a Cell from ValueTable and animate from the Cell kept in modeLayout. Saving runs on a
 * worker thread through MediaSaver, which reports back through the listener callbacks; onCreate
 * must build the managers before the views, and onResume loads the preferences that configure the
 * saver before any media load starts.
 */
package com.renbelia.uwedit;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bumptech.glide.Glide;
import com.daasuu.gpuv.egl.filter.GlFilterGroup;
import com.daasuu.gpuv.player.GPUPlayerView;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import com.renbelia.uwedit.databinding.ActivityEditBinding;
import com.renbelia.uwedit.media.MediaData;
import com.renbelia.uwedit.media.MediaLoader;
import com.renbelia.uwedit.media.MediaSaver;
import com.renbelia.uwedit.msc.Cell;
import com.renbelia.uwedit.msc.TickHandler;
import com.renbelia.uwedit.msc.ValueTable;
import com.renbelia.uwedit.utils.LogUtils;
import com.renbelia.uwedit.utils.MediaUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The main Activity for editing images/videos
 */
public class EditActivity extends AppCompatActivity implements View.OnTouchListener, PurchasesUpdatedListener,
        SeekBar.OnSeekBarChangeListener, EditControlListener, MediaListener {

    /**
     * Default shared preferences: settings, the stored ad-removal flag, the per-preset hide flags
     * and the review counters are all read from here.
     */
    private SharedPreferences prefs;
    /**
     * One view per session preset, at the same index as the session's preset index: built-in
     * presets first, then a slot for every custom preset. buildPresetViews clears and refills this
     * list.
     */
    private List<GPUImageView> presetViews; //only for presets
    /**
     * Always added as the last child of presetsLayout; updateLayout finds it by taking that last
     * child.
     */
    private ImageView addPresetButton;
    /**
     * One thumbnail per loaded media item, in the session's media order; buildBatchThumbnails
     * clears and refills it.
     */
    private List<GPUImageView> batchImageViews; //for batch
    private ActivityEditBinding binding;
    /**
     * Filled once in initManagers; getCell maps mode, orientation, video flag and fullscreen flag
     * to the Cell of target positions and scales for the animated views.
     */
    private ValueTable layoutCalculator;
    /**
     * The Cell that is currently applied. applyModeLayout animates from these values to the new
     * Cell and then copies the new Cell into this object. Its seekBarScale also converts finger
     * positions on the scaled trim timeline into layout pixels.
     */
    private Cell modeLayout;
    private EditHandler session; //Manages the edits of the loaded media
    private MediaSaver saveManager; //Saving async-y
    private MediaLoader mediaLoader; //Loading async-y
    private BillingClient billingClient;
    /**
     * Created with no looper argument in onCreate, so it posts to the main thread; used for the
     * delayed finish after saving and for the queued red-channel work after media changes.
     */
    private Handler handler;
    /**
     * Ticks while a video is shown to sync the seek bar and stop playback at the trim end;
     * replaced on each startProgressTimer call and stopped in onPause.
     */
    private TickHandler progressTimer;
    /**
     * Null until a video is shown and again after releasePlayers; the video code paths check it
     * before use.
     */
    private ExoPlayer player;
    private GPUPlayerView gpuPlayerView;
    /**
     * Display size in pixels; measured in initManagers and again on every orientation change, then
     * used to size the preset thumbnails and the media view.
     */
    private Point screenSize;
    /**
     * Set from the bitmap in refreshMediaView or from the decoded video size; it stays null until
     * the first media is shown, and onOrientationChange does nothing while it is null.
     */
    private Point imgSize; //Size of current media, keep updated
    /**
     * Labels in the vertical edit chooser; index i shows EditType.values()[i], so it lines up with
     * selectedEdit.
     */
    private TextView[] editViews;

    //TAG
    private final String TAG = "EditActivity";

    /**
     * Mode values passed to ValueTable.getCell and compared in setMode; the default mode and the
     * presets mode share the value 0.
     */
    private final int MODE_DEFAULT = 0;
    private final int MODE_PRESETS = 0;
    private final int MODE_ADJUST = 1;
    private final int MODE_BATCH = 2;
    private final int MODE_VID_CUT = 3;

    //Behaviour right after saving completes
    private final int BEHAVIOUR_STAY = 0;
    /**
     * Chosen by the "postsavebehaviour" preference, which is stored as a string and parsed in
     * loadPreferences.
     */
    private final int BEHAVIOUR_EXIT = 1;
    private final int BEHAVIOUR_PICK = 2;

    private final int FILTER_NONE = 0;
    private final int FILTER_ACTIVE = 1;
    private final int FILTER_DEFAULT = 0;

    /**
     * Drag handling in the chooser touch listener runs only while this is 1.
     */
    private int touchMode = 1;

    /**
     * Read by onSaveFinished to decide whether to stay, exit or exit with a pick flag set.
     */
    private int postSaveBehaviour = BEHAVIOUR_STAY;
    /**
     * Set when billing setup reports response code 0; setupViews only starts billing while this is
     * false and ads are not removed.
     */
    private boolean billingReady = false;

    /**
     * Factor applied to vertical drags in moveEditTabs. loadPreferences sets it to (setting * 2 +
     * 5) / 12, so the default setting 5 gives 15 / 12 = 1.25.
     */
    private double sensitivity = 1.5;
    /**
     * Read from "debug_mode" in onCreate; when true every edit type gets a tab and the debug
     * button stays visible.
     */
    private boolean debugMode = false;
    private boolean debugInfo = false;
    private boolean debugOption = false;
    /**
     * The drag axis is fixed once per gesture after 20 pixels of movement and cleared on
     * ACTION_DOWN and ACTION_UP.
     */
    private boolean horizontalDrag = false;
    private boolean verticalDrag = false;
    /**
     * Written by applyModeLayout as 1 for landscape or 0 for portrait; -1 before the first layout.
     */
    private int lastLandscape = -1;

    //Flags for purchases
    private boolean adsRemoved = false;

    private final boolean disabledFeature = false;
    private final boolean disabledOption = false;

    /**
     * Index into both editViews and EditType.values(); changed only by moveEditTabs.
     */
    private int selectedEdit = 0;
    /**
     * Float accumulator of horizontal drag distance, clamped to -100..100. editProgress is its
     * integer truncation and lastEditProgress is the last integer sent to the session, so the
     * session and filter update only when the integer changes.
     */
    private float editValue = 0;
    private int editProgress = 0;
    private int lastEditProgress = 0;
    private int editMode = 0;
    private int currentMode = MODE_DEFAULT;
    /**
     * Set on ACTION_DOWN; while set and no axis is chosen yet, move events test the 20 pixel
     * threshold.
     */
    private boolean touchDown = false;

    /**
     * Last finger position that was processed; each move step measures from it and then overwrites
     * it, so deltas are per event and not from the gesture start.
     */
    private float touchX = 0;
    private float touchY = 0;

    /**
     * True while the user drags the video seek bar, so the progress timer does not overwrite the
     * position under the finger.
     */
    private boolean seekTracking = false;

    private boolean enabledFeature = true;
    /**
     * Counts presses of the show-original button, capped at 30 in onTouch.
     */
    private int holdCount = 0;
    /**
     * True when playback was stopped by this activity; toggleVideoPlayback starts playback when it
     * is true and refreshMediaView keeps a paused video paused.
     */
    private boolean videoPaused = false;
    private boolean presetMask = false;
    /**
     * Bit i is set when built-in preset i is shown. The starting value -1 has every bit set, so
     * updatePresetVisibility shows all built-in presets until saveCurrentPresetMask runs.
     */
    private int presetMaskCurrent = -1;
    private int presetMaskPrevious = -1;
    /**
     * Cleared by any horizontal value drag and set when a save starts; exitEditor asks for
     * confirmation only while it is false.
     */
    private boolean changesSaved = true;
    /**
     * Preference overrides: forceWatermark adds the watermark even after purchase; forceNonPro
     * makes the app act as if nothing was bought.
     */
    private boolean forceWatermark = false;
    private boolean forceNonPro = true;

    private boolean firstRun = true;

    //Things that count to trigger review
    private int failedVidSaves = 0;
    /**
     * Loaded from preferences in loadPreferences and read only by maybeShowReview.
     */
    private int goodVidSaves = 0;
    private int goodImgSaves = 0;

    /**
     * Time of the last review prompt, parsed from preferences; left null when the stored text does
     * not parse.
     */
    private Date lastReviewPrompt = null;

    /**
     * Last known orientation; set from the configuration in onConfigurationChanged, onMediaChanged
     * and the batch thumbnail clicks.
     */
    private boolean landscape = false;

    /**
     * Asks the billing client for the details of the single ad-removal product and launches the
     * purchase flow on this activity when it is in the result; the outcome comes back through
     * onPurchasesUpdated. Needs billingClient to have been built by initBilling.
     */
    private void startPurchase() {
        LogUtils.logInfo(TAG, "Starting purchase..");
        List<String> skuList = new ArrayList<>();
        skuList.add("remove_ads_uwedit");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType("inapp");
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                LogUtils.logInfo(TAG, "SKU details response");
                // Response code 0 with a list means the query worked; anything else is only
                // logged.
                if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        String sku = skuDetails.getSku();
                        skuDetails.getPrice();
                        // The matching product launches the flow and skips the log below; any
                        // other returned SKU is only logged.
                        if ("remove_ads_uwedit".equals(sku)) {
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                            billingClient.launchBillingFlow(EditActivity.this, flowParams);
                            continue;
                        }
                        LogUtils.logInfo(TAG, "SKU is " + sku);
                    }
                } else {
                    // Tells apart a null list from a failed response so the log shows which of the
                    // two happened.
                    LogUtils.logInfo(TAG,
                            skuDetailsList != null ? "Response was " + billingResult.getDebugMessage() : "SkuDetailsList was null!");
                }
            }
        });
    }

    /**
     * Moves the trim end handle. newMargin is the finger's distance in screen pixels from the
     * timeline's right edge; it is divided by seekBarScale because the timeline is drawn with that
     * scaleX, so screen pixels and layout pixels differ.
     */
    private void dragCutEnd(float newMargin) {
        float scaledMargin = newMargin / modeLayout.seekBarScale;
        RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) binding.vidCutStartView.getLayoutParams();
        // Subtracts half the handle width so the handle's centre sits under the finger; distances
        // inside the first half handle give a margin of 0.
        int margin = (int) (scaledMargin > binding.vidCutEndView.getWidth() / 2
                ? scaledMargin - binding.vidCutEndView.getWidth() / 2 : 0.0F);
        // Keeps the end handle from crossing the start handle: both margins plus a handle width
        // must fit in the timeline. Example at scale 1: width 1000, left margin 600, handle 40,
        // requested 500 gives 1140 > 1000, so the margin becomes 1000 - 600 - 40 = 360.
        float scale = modeLayout.seekBarScale;
        if (margin * scale + leftParams.leftMargin * scale + binding.vidCutStartView.getWidth()
                > binding.vidCutLayout.getWidth() * modeLayout.seekBarScale) {
            margin = (int) ((binding.vidCutLayout.getWidth() * scale - leftParams.leftMargin * scale
                    - binding.vidCutStartView.getWidth()) / modeLayout.seekBarScale);
        }

        RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) binding.vidCutEndView.getLayoutParams();
        rightParams.rightMargin = margin;
        binding.vidCutEndView.setLayoutParams(rightParams);

        // The progress strip's right edge follows the centre of the end handle.
        RelativeLayout.LayoutParams timeBarParams = (RelativeLayout.LayoutParams) binding.vidCutProgressView.getLayoutParams();
        timeBarParams.rightMargin = rightParams.rightMargin + binding.vidCutEndView.getWidth() / 2;
        binding.vidCutProgressView.setLayoutParams(timeBarParams);

        // Playback is stopped so the frame shown is the trim point being dragged and stays there.
        if (player != null) {
            player.setPlayWhenReady(false);
            videoPaused = true;
        }

        if (player != null) {
            float durationSec = (float) (player.getDuration() / 1000.0);
            // Fraction of the usable track, measured from the left, where the handle sits; a right
            // margin of 0 gives 1.0. Example: width 1000, handle 40, margin 240 gives (1000 - 40 -
            // 240) / 960 = 0.75, which is 6000 ms for an 8 second video.
            float relativePos = ((float) binding.vidCutLayout.getWidth() - binding.vidCutEndView.getWidth() - rightParams.rightMargin)
                    / (binding.vidCutLayout.getWidth() - binding.vidCutEndView.getWidth());
            float progress = durationSec * relativePos;
            LogUtils.logInfo(TAG, "VIDDRAG: " + rightParams.rightMargin + " " + binding.vidCutLayout.getWidth() + " " + relativePos);
            LogUtils.logInfo(TAG, "SeekTo " + progress * 1000.0);
            long progressMs = (int) (progress * 1000.0F);
            player.seekTo(progressMs);
            // Stored as the trim end in milliseconds; the progress timer, toggleVideoPlayback and
            // the seek clamp read it back.
            session.getCurrentMedia().trimEndMs = progressMs;
        }
    }

    /**
     * Fills the vertical chooser with one text tab per edit type. In editMode 0 labels come from
     * EditType up to EditTypeTotalCnt; any other editMode builds no tabs at all.
     */
    private void buildEditTabs() {
        List<String> editNames = new ArrayList<>();
        int totalCount;
        int releaseCount;
        if (editMode == 0) {
            LogUtils.logInfo(TAG, "Setting up editChoser for seperated edits");
            totalCount = EditType.EditTypeTotalCnt.getValue();
            // Only the first releaseCount types get a tab outside debug mode, because editViews is
            // sized to that count.
            releaseCount = EditType.getHighlightsValue();
            for (int i = 0; i < EditType.EditTypeTotalCnt.getValue(); i++) {
                editNames.add(EditType.values()[i].getLabel());
            }
        } else {
            totalCount = 0;
            releaseCount = 0;
        }
        //debug mode shows all edit types
        if (debugMode) {
            // The array length must match the number of tabs created below, since moveEditTabs
            // uses its length as the last selectable index.
            editViews = new TextView[totalCount];
        } else {
            editViews = new TextView[releaseCount];
        }
        // Stops at releaseCount outside debug mode, which is the length of editViews there.
        for (int i = 0; i < totalCount && (debugMode || i < releaseCount); i++) {
            editViews[i] = new TextView(this);
            editViews[i].setText(editNames.get(i));
            editViews[i].setTextSize(22.0F);
            editViews[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            editViews[i].setGravity(Gravity.CENTER_HORIZONTAL);
            editViews[i].setPadding(0, 8, 0, 8);
            // The first tab starts highlighted to match selectedEdit's starting value of 0.
            if (i == 0) {
                editViews[i].setBackgroundColor(getResources().getColor(R.color.colorMainButtonActive));
            }
            binding.editChoserLayout.addView(editViews[i]);
        }
    }

    /**
     * Moves the trim start handle. newMargin is the finger's distance in screen pixels from the
     * timeline's left edge, turned into layout pixels by dividing by seekBarScale, and clamped
     * like dragCutEnd so the handles never cross.
     */
    private void dragCutStart(float newMargin) {
        float scaledMargin = newMargin / modeLayout.seekBarScale;
        RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) binding.vidCutEndView.getLayoutParams();
        int margin = (int) (scaledMargin > binding.vidCutStartView.getWidth() / 2
                ? scaledMargin - binding.vidCutStartView.getWidth() / 2 : 0.0F);
        // Mirror of the end-handle clamp: the requested left margin plus the current right margin
        // and one handle width must fit inside the scaled timeline width.
        float scale = modeLayout.seekBarScale;
        if (margin * scale + rightParams.rightMargin * scale + binding.vidCutStartView.getWidth()
                > binding.vidCutLayout.getWidth() * modeLayout.seekBarScale) {
            margin = (int) ((binding.vidCutLayout.getWidth() * scale - rightParams.rightMargin * scale
                    - binding.vidCutStartView.getWidth()) / modeLayout.seekBarScale);
        }

        // The start handle moves by its left margin, and the progress strip's left edge follows
        // the handle's centre.
        RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) binding.vidCutStartView.getLayoutParams();
        leftParams.leftMargin = margin;
        binding.vidCutStartView.setLayoutParams(leftParams);

        RelativeLayout.LayoutParams timeBarParams = (RelativeLayout.LayoutParams) binding.vidCutProgressView.getLayoutParams();
        timeBarParams.leftMargin = leftParams.leftMargin + binding.vidCutStartView.getWidth() / 2;
        binding.vidCutProgressView.setLayoutParams(timeBarParams);

        //player pause if not already
        if (player != null) {
            player.setPlayWhenReady(false);
            videoPaused = true;
        }

        // Seeks the paused player to the new trim start. Example: margin 240 on a 1000 wide
        // timeline with a 40 wide handle gives 240 / 960 = 0.25, which is 2000 ms of an 8 second
        // video.
        if (player != null) {
            float durationSec = (float) (player.getDuration() / 1000.0);
            float relativePos = leftParams.leftMargin / ((float) binding.vidCutLayout.getWidth() - binding.vidCutStartView.getWidth());
            float progress = durationSec * relativePos;
            LogUtils.logInfo(TAG, "VIDDRAG: " + leftParams.leftMargin + " " + binding.vidCutLayout.getWidth() + " " + relativePos);
            LogUtils.logInfo(TAG, "SeekTo " + progress * 1000.0);
            long progressMs = (int) (progress * 1000.0F);
            player.seekTo(progressMs);
            // Stored as the trim start; initPlayer and refreshMediaView seek to it when the player
            // is rebuilt or reloaded.
            session.getCurrentMedia().trimStartMs = progressMs;
        }
    }

    /**
     * Recomputes which built-in presets may be shown, keeping the old mask in presetMaskPrevious.
     * Needs presetViews to exist, which setupViews ensures before the first onResume.
     */
    private void saveCurrentPresetMask() {
        //save bitfield of the visible presets
        presetMaskPrevious = presetMaskCurrent;
        presetMaskCurrent = 0;
        // Only built-in presets get bits; custom presets are handled by updatePresets instead.
        for (int i = 0; i < session.getBuiltInPresetCount(); i++) {
            if (presetViews.get(i) != null && !prefs.getBoolean("hidepreset" + i, false)) {
                // A preset counts as shown when its view exists and its "hidepreset" flag is not
                // set. Example: presets 0 and 2 visible, 1 hidden gives 1 | 4 = 5.
                presetMaskCurrent = presetMaskCurrent | (1 << i);
            }
        }
        LogUtils.logInfo(TAG, "PresetBF: " + presetMaskCurrent);
    }

    /**
     * Long-press handler for a preset thumbnail: a custom preset can be deleted, a built-in one
     * can only be hidden. Does nothing before the session exists.
     */
    private void showPresetDialog(final int index) {
        if (session == null) {
            return;
        }

        // Custom and built-in presets share one index space in the session, so the session decides
        // which dialog to show.
        if (session.isCustomPreset(index)) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle("Delete custom preset")
                    .setMessage("Are you sure you want to delete this custom preset? This can not be undone")
                    .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The view is hidden and not removed, so every later preset keeps its
                            // index in presetViews.
                            session.removeCustomPreset(index);
                            if (presetViews != null && presetViews.get(index) != null) {
                                presetViews.get(index).setVisibility(View.GONE);
                            }
                        }
                    })
                    .setNegativeButton("Cancel", null).show();
        } else {
            // Hiding is stored per index in preferences, so it outlasts this screen;
            // saveCurrentPresetMask reads the flag on the next onResume.
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle("Hide preset")
                    .setMessage("Are you sure you want to hide this preset? To show all again, click 'unhide all presets' in settings")
                    .setPositiveButton("Hide", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LogUtils.logInfo(TAG, "Hiding preset " + index);
                            // apply() writes in the background; the view is hidden right away
                            // below rather than waiting for the mask to be recomputed.
                            prefs.edit().putBoolean("hidepreset" + index, true).apply();
                            if (presetViews != null && presetViews.get(index) != null) {
                                presetViews.get(index).setVisibility(View.GONE);
                            }
                        }
                    })
                    .setNegativeButton("Cancel", null).show();
        }
    }

    /**
     * Handles one purchase reported by the billing client; purchases of any other product are
     * ignored.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getSkus().contains("remove_ads_uwedit")) {
            //Remove ads, edit prefs
            if (!forceNonPro && purchase.getPurchaseState() == 1) {
                LogUtils.logInfo(TAG, "Removing ADS");
                prefs.edit().putBoolean("doremoveads", true).apply();
                findViewById(R.id.removeAdsButtonEdit).setVisibility(View.GONE);
            }

            //acknowledge purchased items
            if (purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        LogUtils.logInfo(TAG, "Acknowledge");
                    }
                };
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        }
    }

    /**
     * Click handlers come in pairs: a View-taking wrapper used as the listener, and a no-argument
     * method that does the work.
     */
    private void onMuteClicked() {
        LogUtils.logInfo(TAG, "muteButton");
        toggleMute();
    }

    /**
     * Wires up the static UI once in onCreate. It relies on initManagers having set session and
     * screenSize, which buildPresetViews uses.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupViews() {
        buildEditTabs();

        // A zero-length alpha animation makes the editor transparent at once; onMediaChanged fades
        // it back in once media is loaded.
        ObjectAnimator animation = ObjectAnimator.ofFloat(binding.editLayout, View.ALPHA, 1f, 0f);
        animation.setDuration(0);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.start();

        //hide edit options
        binding.applyrevertlayout.setVisibility(View.GONE);

        // The label starts as the first edit type with its starting value of 0.
        binding.editChangeTextView.setText(EditType.values()[selectedEdit].getLabel() + ": " + editProgress);

        // Every button forwards through a wrapper that drops the View and calls the matching
        // no-argument handler.
        binding.dbButton.setOnClickListener(v -> onDbClicked(v));
        binding.cancelButton.setOnClickListener(v -> onCancelClicked(v));
        binding.presetsButton.setOnClickListener(v -> onPresetsButtonClicked(v));
        binding.batchButton.setOnClickListener(v -> onBatchClicked(v));
        binding.adjustmentsButton.setOnClickListener(v -> onAdjustClicked(v));
        binding.vidCutButton.setOnClickListener(v -> onVidCutClicked(v));
        binding.saveImageButton.setOnClickListener(v -> onSaveButtonClicked(v));
        binding.undoImageButton.setOnClickListener(v -> onUndoButtonClicked(v));
        binding.undoAllImageButton.setOnClickListener(v -> onUndoAllButtonClicked(v));
        binding.settingsButton.setOnClickListener(v -> onSettingsButtonClicked(v));

        //Video interface buttons
        binding.muteImageButton.setOnClickListener(v -> onMuteButtonClicked(v));
        binding.openButton.setOnClickListener(v -> onOpenButtonClicked(v));
        binding.vidPauseLayout.setOnClickListener(v -> onPauseClicked(v));
        binding.removeAdsButtonEdit.setOnClickListener(v -> onRemoveAdsButtonClicked(v));

        // The media-dependent controls start hidden; showImageMode or showVideoMode reveal the
        // right set once media is loaded.
        binding.undoImageButton.setVisibility(View.GONE);
        binding.gridOverlayLayout.setVisibility(View.GONE);
        binding.videoEditSeekBar.setVisibility(View.GONE);
        binding.presetsLayout.setVisibility(View.INVISIBLE);
        binding.cancelButton.setVisibility(View.INVISIBLE);

        // The two trim handles get this activity as listener here, but both listeners are replaced
        // below, so only showOriginalImageButton reaches onTouch.
        binding.showOriginalImageButton.setOnTouchListener(this);
        binding.vidCutStartView.setOnTouchListener(this);
        binding.vidCutEndView.setOnTouchListener(this);

        binding.videoEditSeekBar.setOnSeekBarChangeListener(this);

        binding.editChoserLayout.setVisibility(View.INVISIBLE);
        binding.vidCutLayout.setVisibility(View.INVISIBLE);

        binding.batchScrollView.setVisibility(View.GONE);
        binding.batchLayout.setVisibility(View.GONE);

        // Both the background and the loading screen show the same drawable loaded through Glide.
        Glide.with(this)
                .load(ResourcesCompat.getDrawable(getResources(), R.drawable.wavy_transparent, null))
                .into(binding.backgroundLoadingScreenImageView);

        Glide.with(this)
                .load(ResourcesCompat.getDrawable(getResources(), R.drawable.wavy_transparent, null))
                .into(binding.loadingScreenImageView);

        binding.loadingGifLayout.setVisibility(View.GONE);

        // Debug controls are removed from the layout unless debug mode is set.
        if (!debugMode) {
            binding.dbTextView.setVisibility(View.GONE);
            binding.dbButton.setVisibility(View.GONE);
        }

        //Preset/image buttons
        buildPresetViews();
        // Starts empty; buildBatchThumbnails fills it after media has loaded.
        batchImageViews = new ArrayList<GPUImageView>();

        // Billing is only started for users who have not removed ads; when ads are already removed
        // the purchase button is hidden instead.
        if (!adsRemoved && !billingReady) {
            LogUtils.logInfo(TAG, "Initialising billing");
            initBilling();
        } else if (adsRemoved) {
            binding.removeAdsButtonEdit.setVisibility(View.GONE);
        }

        // Only ACTION_MOVE moves the start handle; the raw screen x is used because the handle
        // itself moves under the finger, which would distort its own local coordinates.
        binding.vidCutStartView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    int[] timelineLoc = new int[2];
                    binding.vidCutLayout.getLocationOnScreen(timelineLoc);
                    LogUtils.logInfo(TAG, "LocOnScreen: " + timelineLoc[0] + " " + binding.vidCutStartView.getWidth() + " "
                            + event.getRawX() + " " + event.getX());

                    // Finger position relative to the timeline's left edge, in screen pixels;
                    // dragCutStart turns it into a layout margin.
                    float newMargin = event.getRawX() - timelineLoc[0];
                    int timelineWidth = binding.vidCutLayout.getWidth();
                    float scale = modeLayout.seekBarScale;
                    int vidCutRight = ((RelativeLayout.LayoutParams) binding.vidCutEndView.getLayoutParams()).rightMargin;
                    dragCutStart(newMargin);
                }
                // Returning true for every action keeps the gesture, so the move events that
                // follow ACTION_DOWN keep coming to this listener.
                return true;
            }
        });

        // Same as the start handle, but the distance is measured from the timeline's right edge,
        // since the end handle is placed by its right margin.
        binding.vidCutEndView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    int[] timelineLoc = new int[2];
                    binding.vidCutLayout.getLocationOnScreen(timelineLoc);
                    // The scaled timeline width minus the finger's offset from the left edge gives
                    // the finger's distance from the right edge in screen pixels.
                    float newVal = (int) (binding.vidCutLayout.getWidth() * modeLayout.seekBarScale)
                            - (event.getRawX() - timelineLoc[0]);
                    int vidCutLeft = ((RelativeLayout.LayoutParams) binding.vidCutStartView.getLayoutParams()).leftMargin;
                    dragCutEnd(newVal);
                }
                return true;
            }
        });
    }

    /**
     * Leaves the editor. With nothing unsaved it deletes the converted video copy and finishes at
     * once; otherwise the same two steps run only after the user confirms.
     */
    private void exitEditor() {
        if (changesSaved) {
            MediaUtils.deleteConvertedVideo();
            finish();
        } else {
            //Ask to leave with unsaved changes
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Back to open screen?")
                    .setMessage("Unsaved changes will be lost")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MediaUtils.deleteConvertedVideo();
                            finish();
                        }
                    })
                    .setNegativeButton("No", null).show();
        }
    }

    /**
     * Rebuilds the player with the session's current filter applied.
     */
    private void startDefaultPlayer() {
        initPlayer(false);
    }

    private void onOpenClicked() {
        LogUtils.logInfo(TAG, "openButton");
        exitEditor();
    }

    /**
     * Creates a fresh ExoPlayer for the current media's originUri, adds its listeners, prepares
     * it, starts it muted and attaches a new GPUPlayerView. With noFilter true the session's video
     * filter is not applied. Needs the session's current media to be a video, and any earlier
     * player to be released first, because the fields are simply overwritten.
     */
    private void initPlayer(boolean noFilter) {
        //noFilter: don't initialise the filter
        player = new ExoPlayer.Builder(this).setTrackSelector(new DefaultTrackSelector(this)).build();
        // The source is the media's originUri, so a playback error always refers to the original
        // file.
        player.setMediaItem(MediaItem.fromUri(session.getCurrentMedia().originUri));
        player.addAnalyticsListener(new AnalyticsListener() {
            // On any playback error the current media is handed to mediaLoader.convert; the player
            // itself is not rebuilt here.
            @Override
            public void onPlayerError(AnalyticsListener.EventTime eventTime, PlaybackException error) {
                LogUtils.logInfo(TAG, "ExoPlayer: Error in playback!");
                //retry with a converted copy
                mediaLoader.convert(session.getCurrentMedia());
                AnalyticsListener.super.onPlayerError(eventTime, error);
            }
        });

        // Every READY state refreshes the preset thumbnails; the first one, while the loading
        // screen is still up, also hides it and may prompt for a review.
        player.addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onPlaybackStateChanged(AnalyticsListener.EventTime eventTime, int state) {
                //ready to play
                if (state == Player.STATE_READY) {
                    if (binding.loadingScreen.getVisibility() == View.VISIBLE) {
                        setLoadingScreenVisible(false);
                        maybeShowReview();
                    }
                    updatePresets();
                }
            }
        });

        // The video's size is only known once it decodes, so this is where imgSize is set for
        // video and the orientation layout is rerun with the current orientation to size the video
        // frame.
        player.addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onVideoSizeChanged(AnalyticsListener.EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelRatio) {
                // imgSize may still be null when the first video loads without an image before it.
                if (imgSize == null) {
                    imgSize = new Point();
                }
                imgSize.x = width;
                imgSize.y = height;
                LogUtils.logInfo(TAG, "Video width and height updated to: " + String.valueOf(imgSize));
                onOrientationChange(landscape ? 1 : 0);
            }
        });

        //init before first seek
        player.prepare();

        //start muted
        player.setVolume(0.0f);

        // Playback starts as soon as it is ready, muted by the volume set above.
        player.setPlayWhenReady(true);

        // The GL view shows the player's frames with the filter applied; it is sized by the
        // movieWrapperView it is added to.
        gpuPlayerView = new GPUPlayerView(this);
        gpuPlayerView.setExoPlayer(player);
        gpuPlayerView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // releasePlayers removes every child of movieWrapperView, which is how this view is
        // detached again.
        binding.movieWrapperView.addView(gpuPlayerView);
        // Starts the view's rendering; releasePlayers pairs it with onPause.
        gpuPlayerView.onResume();

        //restore progress
        if (session.getCurrentMedia().trimStartMs > 0L) {
            player.seekTo(session.getCurrentMedia().trimStartMs);
        }

        // The session filter is wrapped in a GlFilterGroup before it is set.
        if (!noFilter) {
            gpuPlayerView.setGlFilter(new GlFilterGroup(session.getVideoFilter()));
        }
    }

    /**
     * Rearranges the controls for landscape (1) or portrait (0): control rows become columns,
     * bottom buttons are rotated, and the media view and mode layout are recomputed. It does not
     * change the landscape field; callers set that.
     */
    private void onOrientationChange(int toLandscapeVal) {
        LogUtils.logInfo(TAG, "onOrientationChange: toLandscapeVal: " + toLandscapeVal);
        // updateLayout divides by imgSize, so nothing can be laid out before the first media size
        // is known.
        if (imgSize == null) {
            LogUtils.logWarning(TAG, "imgSize in onOrientationChanged is null!");
            return;
        }
        // This local shadows the landscape field for the rest of the method.
        boolean landscape = toLandscapeVal == 1;
        int orientation = landscape ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL;

        // Width and height swap on rotation, so the display size is measured again before any size
        // is derived from it.
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        LogUtils.logInfo(TAG, "##### Orientation Change. Landscape: " + landscape + " #####");

        // Vertical in landscape, so the top controls form a column along the side.
        binding.topCtrlLayout.setOrientation(orientation);
        RelativeLayout.LayoutParams mainParams = (RelativeLayout.LayoutParams) binding.topCtrlLayout.getLayoutParams();
        mainParams.height = landscape ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        mainParams.width = landscape ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        binding.topCtrlLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        //adjust padding, width, height
        RelativeLayout.LayoutParams controlParams = (RelativeLayout.LayoutParams) binding.topButtonsLayout.getLayoutParams();
        // In portrait the top buttons sit 45 dp down; in landscape they are inset 45 dp from both
        // sides.
        controlParams.topMargin = landscape ? 0 : MediaUtils.dpToPx(45);
        controlParams.leftMargin = landscape ? MediaUtils.dpToPx(45) : 0;
        controlParams.rightMargin = landscape ? MediaUtils.dpToPx(45) : 0;
        binding.topButtonsLayout.setLayoutParams(controlParams);

        // The chooser touch area keeps clear of the side bars in landscape and of the top and
        // bottom bars in portrait.
        RelativeLayout.LayoutParams optionsParams = (RelativeLayout.LayoutParams) binding.editChoserTouchLayout.getLayoutParams();
        optionsParams.leftMargin = landscape ? MediaUtils.dpToPx(45) : MediaUtils.dpToPx(5);
        optionsParams.rightMargin = landscape ? MediaUtils.dpToPx(45) : MediaUtils.dpToPx(5);
        optionsParams.topMargin = landscape ? 0 : MediaUtils.dpToPx(60);
        optionsParams.bottomMargin = landscape ? MediaUtils.dpToPx(10) : MediaUtils.dpToPx(50);
        binding.editChoserTouchLayout.setLayoutParams(optionsParams);

        // The bottom bar becomes a 45 dp wide column in landscape and a full-width row in
        // portrait.
        binding.bottomButtonsLayout.setOrientation(orientation);
        RelativeLayout.LayoutParams barParams = (RelativeLayout.LayoutParams) binding.bottomButtonsLayout.getLayoutParams();
        barParams.height = landscape ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        barParams.width = landscape ? MediaUtils.dpToPx(45) : ViewGroup.LayoutParams.MATCH_PARENT;
        binding.bottomButtonsLayout.setLayoutParams(barParams);

        // The rotate animation in landscape and the back-rotation in portrait; fill-after keeps
        // the final angle after the animation ends.
        RotateAnimation rotation = (RotateAnimation) AnimationUtils.loadAnimation(this,
                landscape ? R.anim.rotateanim : R.anim.rotateanimback);
        rotation.setFillAfter(true);

        // Only visible buttons are resized and rotated; hidden ones keep their last parameters
        // until they are shown again.
        for (int i = 0; i < binding.bottomButtonsLayout.getChildCount(); i++) {
            View subView = binding.bottomButtonsLayout.getChildAt(i);
            if (subView.getVisibility() == View.VISIBLE) {
                LinearLayout.LayoutParams currentParams = (LinearLayout.LayoutParams) subView.getLayoutParams();
                currentParams.height = landscape ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
                currentParams.width = landscape ? MediaUtils.dpToPx(65) : 0;
                currentParams.leftMargin = landscape ? MediaUtils.dpToPx(-10) : 0;
                subView.startAnimation(rotation);
            }
        }

        // The ad button gets its own zero-length rotation: to -90 degrees in landscape, and from
        // 90 back to 0 in portrait.
        if (binding.removeAdsButtonEdit.getVisibility() == View.VISIBLE) {
            Animation flip = new RotateAnimation(landscape ? 0f : 90f, landscape ? -90f : 0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            flip.setInterpolator(new AccelerateDecelerateInterpolator());
            flip.setDuration(0);
            flip.setFillAfter(true);
            binding.removeAdsButtonEdit.setAnimation(flip);

            // Landscape removes the padding and swaps the button's width and height, matching the
            // quarter turn.
            int padding = landscape ? MediaUtils.dpToPx(0) : MediaUtils.dpToPx(10);
            binding.removeAdsButtonEdit.setPadding(padding, padding, padding, padding);

            LinearLayout.LayoutParams adsParams = (LinearLayout.LayoutParams) binding.removeAdsButtonEdit.getLayoutParams();
            adsParams.width = landscape ? MediaUtils.dpToPx(50) : MediaUtils.dpToPx(70);
            adsParams.height = landscape ? MediaUtils.dpToPx(70) : MediaUtils.dpToPx(50);
        }

        //Layout
        updateLayout(landscape);
        int screenWidth = screenSize.x;
        if (landscape) {
            MediaUtils.dpToPx(90);
        }

        // The current mode is re-applied so every animated position matches the new orientation;
        // editMode 1 counts as fullscreen edit.
        applyModeLayout(currentMode, landscape, session.isCurrentVideo(), editMode == 1);
    }

    /**
     * Rebuilds the preset strip: one GPUImageView per preset slot, a 10 dip spacer before the
     * first custom preset, and the add button last. All preset views start GONE; updatePresets and
     * updatePresetVisibility reveal them.
     */
    private void buildPresetViews() {
        if (presetViews == null) {
            presetViews = new ArrayList<GPUImageView>();
        }
        // Ensures at most one spacer is inserted, before the first custom preset only.
        boolean spacerPending = true;
        // Removes from the end so each removal leaves the indices still to be visited unchanged.
        for (int i = presetViews.size() - 1; i >= 0; i--) {
            presetViews.get(i).invalidate();
            presetViews.remove(i);
        }
        //clear old thumbs
        binding.presetsLayout.removeAllViews();

        // Thumbnails start a quarter of the screen height wide and 0.8 of that high; a 2000 pixel
        // high screen gives 500 by 400. updateLayout later replaces these sizes.
        int imageViewDim = (int) (screenSize.y * 0.25);

        // The strip's height is set to the thumbnail size.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) binding.presetsLayout.getLayoutParams();
        params.height = imageViewDim;
        binding.presetsLayout.setLayoutParams(params);
        // batchLayout is given the same LayoutParams object as presetsLayout.
        binding.batchLayout.setLayoutParams(params);

        // getPresetCount covers built-in and custom slots, so presetViews has a view for each
        // preset index even when the spacer is present; layout child indices and preset indices
        // differ by that spacer.
        for (int i = 0; i < session.getPresetCount(); i++) {
            // The spacer goes in only once, before the first custom preset.
            if (spacerPending && session.isCustomPreset(i)) {
                //insert space before the custom presets
                Space space = new Space(this);
                space.setLayoutParams(new ViewGroup.LayoutParams(
                        MediaUtils.dipToPx(10),
                        MediaUtils.dipToPx(10)));
                binding.presetsLayout.addView(space);
                spacerPending = false;
            }
            // Each thumbnail renders the current media through its own preset filter, set later by
            // updatePresets.
            GPUImageView imageView = new GPUImageView(this);
            imageView.setPadding(0, 0, 0, 0);
            // Width, then height at 0.8 of it.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(imageViewDim, (int) (imageViewDim * 0.8)));

            // Captured by both listeners so each view always acts on its own preset index.
            final int index = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.logInfo(TAG, "Clicked preset " + index);
                    loadPreset(index);
                }
            });

            // A long press opens the delete or hide dialog for this index.
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    LogUtils.logInfo(TAG, "Long-clicked preset " + index);
                    showPresetDialog(index);
                    return true;
                }
            });

            // Hidden until updatePresets has a bitmap for it and updatePresetVisibility allows it.
            imageView.setVisibility(View.GONE);

            // The list and the layout get the view together, so presetViews keeps the session's
            // preset order.
            presetViews.add(imageView);
            binding.presetsLayout.addView(imageView);
        }

        //add button to add custom presets
        addPresetButton = new ImageView(this);
        addPresetButton.setPadding(
                MediaUtils.dipToPx(10),
                MediaUtils.dipToPx(30),
                MediaUtils.dipToPx(10),
                MediaUtils.dipToPx(30));

        // A fixed 110 dip square; updateLayout resizes it per orientation.
        addPresetButton.setLayoutParams(new ViewGroup.LayoutParams(MediaUtils.dipToPx(110), MediaUtils.dipToPx(110)));
        addPresetButton.setImageResource(R.drawable.plus);
        addPresetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the current edits as a new custom preset and returns its index. A
                // non-positive index is treated as the limit being reached; otherwise the view
                // already built for that slot gets the preset's filter and is shown.
                int newPresetIndex = session.saveCustomPreset();
                if (newPresetIndex > 0) {
                    presetViews.get(newPresetIndex).setFilter(session.getPresetFilter(newPresetIndex));
                    presetViews.get(newPresetIndex).setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getApplicationContext(), "Maximum number of custom presets reached!",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        binding.presetsLayout.addView(addPresetButton);
    }

    /**
     * Applies a preset to the current media and updates only what is needed: a video gets a new
     * filter group on the player view, an image is redrawn through refreshMediaView. The sliders
     * are refreshed last so they show the preset's values.
     */
    private void loadPreset(int index) {
        LogUtils.logInfo(TAG, "*** PRESET " + index + " clicked***");

        // The session changes its edit values first; the view updates below read filters derived
        // from those values.
        session.loadPreset(index);
        LogUtils.logInfo(TAG, "*** EditHandler.loadPreset done, updating media view ***");
        // The player keeps playing; only its GL filter is swapped.
        if (session.isCurrentVideo()) {
            gpuPlayerView.setGlFilter(new GlFilterGroup(session.getVideoFilter()));
        } else {
            refreshMediaView();
        }

        // Syncs the chooser's bar and label with the new value of the selected edit.
        refreshEditSliders();
    }

    /**
     * Builds the non-view objects; it must run before setupViews, which reads screenSize and
     * session.
     */
    private void initManagers() {
        // The table is filled once here and read by applyModeLayout on every mode or orientation
        // change.
        layoutCalculator = new ValueTable();
        layoutCalculator.fill();

        // A fresh Cell holds the first applied values, so the first applyModeLayout animates from
        // them.
        modeLayout = new Cell();

        //get screensize
        screenSize = new Point();
        // Measured once here; onOrientationChange measures it again after each rotation.
        getWindowManager().getDefaultDisplay().getSize(screenSize);

        // The session is created with the application context so it does not hold this activity.
        session = new EditHandler(getApplicationContext());
        // The saver shares the session so it can read media items and filters, and reports
        // progress and completion to this activity.
        saveManager = new MediaSaver(getApplicationContext(), this);
        saveManager.addProgressListener(this);
        saveManager.setEditHandler(session);
        // The loader reports progress and finished loads to this activity through addMedia and the
        // progress callbacks.
        mediaLoader = new MediaLoader(getApplicationContext(), this);
        mediaLoader.addProgressListener(this);
        mediaLoader.addLoadListener(this);
    }

    private void onPresetsClicked() {
        LogUtils.logInfo(TAG, "presetsButton");
        setMode(MODE_PRESETS);
    }

    /**
     * Builds the billing client with this activity as purchase listener and connects it. After a
     * successful setup it queries earlier in-app purchases so ad removal is restored on a new
     * install or device.
     */
    private void initBilling() {
        // Pending purchases must be enabled for the client to be built.
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        LogUtils.logInfo(TAG, "Starting connection");
        // Setup finishes asynchronously; billingReady changes only after this callback reports
        // code 0.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    LogUtils.logInfo(TAG, "Billing initialised");
                    billingReady = true;

                    //query previous purchases
                    billingClient.queryPurchasesAsync(
                            BillingClient.SkuType.INAPP,
                            new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                    // Codes 0 and 7 are both accepted here; each purchase of the
                                    // ad-removal product in state 1 restores ad removal unless
                                    // forceNonPro is set.
                                    if (billingResult.getResponseCode() == 0 || billingResult.getResponseCode() == 7) {
                                        for (Purchase purchase : list) {
                                            // Same condition as handlePurchase, but without
                                            // acknowledging, because these purchases were already
                                            // processed.
                                            if (purchase.getSkus().contains("remove_ads_uwedit") && purchase.getPurchaseState() == 1 && !forceNonPro) {
                                                LogUtils.logInfo(TAG, "Removing ADS");
                                                prefs.edit().putBoolean("doremoveads", true).apply();
                                                findViewById(R.id.removeAdsButtonEdit).setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                }
                            }
                    );
                }
            }

            // A disconnect is only logged.
            @Override
            public void onBillingServiceDisconnected() {
                LogUtils.logInfo(TAG, "Billing disconnected");
            }
        });
    }

    private void onRemoveAdsClicked() {
        LogUtils.logInfo(TAG, "removeAdsButton");
        startPurchase();
    }

    private void onDbClicked(View v) {
        onDbClicked();
    }

    /**
     * Starts saving all media. The loading screen goes up with blank text, the players are
     * released, and the filters are applied and written out on a new worker thread. changesSaved
     * is set as soon as the thread starts, not when saving finishes.
     */
    private void onSaveClicked() {
        LogUtils.logInfo(TAG, "saveButton");

        // Requests storage permission when it is missing; saving starts either way.
        checkStoragePermission();

        // Blank text first, so a name from an earlier load is not shown; showLoading may set new
        // text later.
        binding.loadingScreenTextView.setText("");
        binding.loadingScreen.setVisibility(View.VISIBLE);

        //Release players before saving
        releasePlayers();

        //Begin save procedure
        new Thread(new Runnable() {
            // The worker prepares a Looper so code running on this thread can create Handlers.
            @Override
            public void run() {
                // Looper.prepare must run before any Handler is created on this thread.
                Looper.prepare();
                //watermark filter only when no pro
                session.applyFilters(forceWatermark || !adsRemoved);

                //Pass current watermark to saver
                saveManager.setWatermarkOverlay(session.getWatermarkOverlay());

                //Start saving
                saveManager.saveAll(session.getMediaItems(), forceWatermark || !adsRemoved);
            }
        }).start();

        // The editor counts as saved from here, so leaving during a save does not ask for
        // confirmation.
        changesSaved = true;
    }

    /**
     * Runs when the saver reports completion. Staying on a video rebuilds the player released for
     * the save; the other behaviours set start-up flags and finish the activity 100 ms later.
     */
    private void onSaveFinished() {
        // An image needs nothing rebuilt, since only the video player is released for saving.
        if (postSaveBehaviour == BEHAVIOUR_STAY) {
            if (session.isCurrentVideo()) {
                //re-acquire player
                startDefaultPlayer();
            }
        } else {
            // Sets exactly one of the three pick flags: image for a single image, batch for
            // several images, video for a video.
            if (postSaveBehaviour == BEHAVIOUR_PICK) {
                //Pick by default vid or image depending on current media
                prefs.edit().putBoolean("openpickimgonstart", !session.isCurrentVideo() && session.getMediaCount() == 1).commit();
                // commit() writes synchronously, so the flags are stored before the activity
                // finishes.
                prefs.edit().putBoolean("openpickbatchonstart", !session.isCurrentVideo() && session.getMediaCount() != 1).commit();
                prefs.edit().putBoolean("openpickvidonstart", session.isCurrentVideo()).commit();
            } else if (postSaveBehaviour == BEHAVIOUR_EXIT) {
                //clear all pick flags
                prefs.edit().putBoolean("openpickimgonstart", false).commit();
                // Exit clears all three flags so none is left from an earlier pick.
                prefs.edit().putBoolean("openpickvidonstart", false).commit();
                prefs.edit().putBoolean("openpickbatchonstart", false).commit();
            }
            // Posted through handler, which belongs to the main thread, so finish runs there
            // whichever thread reported completion.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 100);
        }
    }

    private void onCancelClicked(View v) {
        onCancelClicked();
    }

    private void onSettingsClicked() {
        LogUtils.logInfo(TAG, "settingsButton");
        openSettings();
    }

    /**
     * Resets every edit on the current media, then redraws the view and sliders from the reset
     * values.
     */
    private void onUndoAllClicked() {
        LogUtils.logInfo(TAG, "UndoAllButton");
        // The session changes first, so the filter and slider values read below are the reset
        // ones.
        session.resetAllEdits();
        refreshMediaView();
        refreshEditSliders();
    }

    private void onMuteButtonClicked(View v) {
        onMuteClicked();
    }

    private void onUndoClicked() {
        LogUtils.logInfo(TAG, "UndoButton");
    }

    private void onVideoCutClicked() {
        LogUtils.logInfo(TAG, "vidCutButton");
        setMode(MODE_VID_CUT);
    }

    /**
     * Moves playback to a seek bar position. The bar counts in 50 ms units (the timer sets its max
     * to duration / 50), so progress 40 is 2000 ms. Only user moves seek, and positions outside a
     * set trim range are clamped to its bounds.
     */
    private void seekToVideoProgress(int progress, boolean fromUser) {
        // Programmatic progress updates from the timer are ignored, so they never trigger a seek.
        if (player != null && fromUser) {
            LogUtils.logInfo(TAG, "SeekToVidEditProg: " + progress);
            // Converts bar units back to milliseconds.
            double vidCutProg = progress * 50.0;
            // A trim bound counts only when it is zero or above. Example: trim start 3000 and
            // progress 40 (2000 ms) is outside the range, so the player seeks to 3000.
            if (!(vidCutProg >= session.getCurrentMedia().trimStartMs) && session.getCurrentMedia().trimStartMs >= 0L
                    || !(vidCutProg <= session.getCurrentMedia().trimEndMs) && session.getCurrentMedia().trimEndMs >= 0L) {
                //outside of the cut range, clamp to its bounds
                if (vidCutProg < session.getCurrentMedia().trimStartMs) {
                    // Clamps to the trim start; the requested position is what gets logged.
                    player.seekTo(session.getCurrentMedia().trimStartMs);
                    LogUtils.logInfo(TAG, "SeekTo " + vidCutProg);
                }
                if (vidCutProg > session.getCurrentMedia().trimEndMs) {
                    player.seekTo(session.getCurrentMedia().trimEndMs);
                    LogUtils.logInfo(TAG, "SeekTo " + vidCutProg);
                }
            } else {
                // Inside the range, or with no bounds set, the position is used as is.
                LogUtils.logInfo(TAG, "SeekTo " + vidCutProg);
                player.seekTo((int) vidCutProg);
            }
        }
    }

    private void onOpenButtonClicked(View v) {
        onOpenClicked();
    }

    private void onVideoPauseClicked() {
        LogUtils.logInfo(TAG, "vidPauseButton");
        toggleVideoPlayback();
    }

    private void openSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    private void onPauseClicked(View v) {
        onVideoPauseClicked();
    }

    /**
     * Switches between playing and paused for a video with a live player. setPlayWhenReady gets
     * the old paused flag, so a paused video plays and a playing one pauses, and the flag is then
     * flipped.
     */
    private void toggleVideoPlayback() {
        // Image media and a released player are ignored.
        if (session.isCurrentVideo() && player != null) {
            LogUtils.logInfo(TAG, "VidPos VidDuration: " + player.getCurrentPosition() + " " + player.getDuration());
            // Resuming at the end restarts from the trim start, or from 0 when no trim start is
            // set.
            if (videoPaused) {
                //restart from the cut start when at the end
                if (Math.abs(player.getCurrentPosition() - session.getCurrentMedia().trimEndMs) < 100L && session.getCurrentMedia().trimEndMs > 0L
                        || Math.abs(player.getCurrentPosition() - player.getDuration()) < 100L && session.getCurrentMedia().trimEndMs < 0L) {
                    // "At the end" means within 100 ms of a set trim end, or within 100 ms of the
                    // duration when no trim end is set.
                    player.seekTo(session.getCurrentMedia().trimStartMs > 0L ? session.getCurrentMedia().trimStartMs : 0L);
                }
            }
            player.setPlayWhenReady(videoPaused);
            videoPaused = !videoPaused;
        }
    }

    /**
     * Frees the video pipeline: the GL view is paused and detached before the player is stopped
     * and released. Both fields end up null, so initPlayer or refreshMediaView builds new ones
     * later.
     */
    private void releasePlayers() {
        // Safe to call more than once; each part is skipped when already released.
        if (gpuPlayerView != null) {
            gpuPlayerView.onPause();
            binding.movieWrapperView.removeAllViews();
            gpuPlayerView = null;
        }
        // The player is released last, after nothing renders its frames any more.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    private void onRemoveAdsButtonClicked(View v) {
        onRemoveAdsClicked();
    }

    /**
     * Shows the controls for a still image and hides the video-only ones.
     */
    private void showImageMode() {
        LogUtils.logInfo(TAG, "##### Setting image mode #####");
        binding.imageEditView.setVisibility(View.VISIBLE);
        binding.editLayout.setVisibility(View.VISIBLE);
        binding.muteImageButton.setVisibility(View.GONE);
        binding.cancelButton.setVisibility(View.INVISIBLE);
        binding.presetsButton.setVisibility(View.VISIBLE);
        binding.undoAllImageButton.setVisibility(View.VISIBLE);
        binding.videoEditSeekBar.setVisibility(View.GONE);
        // The chooser touch listener is rebuilt without video behaviour, so a tap does not toggle
        // playback.
        setTouchListener(false);
        binding.vidCutButton.setVisibility(View.GONE);
        binding.vidPauseLayout.setVisibility(View.GONE);
    }

    /**
     * Applies presetMaskCurrent to the built-in preset views; custom presets are left as they are.
     */
    private void updatePresetVisibility() {
        // Only built-in indices are covered, matching the bits that saveCurrentPresetMask sets.
        for (int i = 0; i < session.getBuiltInPresetCount(); i++) {
            if (presetViews.get(i) != null) {
                // Bit i decides preset i. With the mask 5, presets 0 and 2 are shown and 1 is
                // hidden.
                if ((presetMaskCurrent & (1 << i)) != 0) {
                    presetViews.get(i).setVisibility(View.VISIBLE);
                } else {
                    LogUtils.logInfo(TAG, "Hiding preset " + i);
                    presetViews.get(i).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Switches the editing mode and animates every view to the Cell for it.
     */
    private void setMode(int mode) {
        currentMode = mode;
        // The layout is applied before the grid and batch views below are shown or hidden.
        applyModeLayout(mode, landscape, session.isCurrentVideo(), editMode == 1);
        // Only adjust mode may show the grid editor, and only for an image in editMode 1, where
        // the top controls are hidden behind it.
        if (mode == MODE_ADJUST) {
            // In editMode 1 an image edits in the grid layout, so the top controls are hidden
            // while it is up.
            if (editMode == 1 && !session.isCurrentVideo()) {
                binding.gridEditLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.topCtrlLayout).setVisibility(View.INVISIBLE);
            } else {
                binding.gridEditLayout.setVisibility(View.GONE);
                findViewById(R.id.topCtrlLayout).setVisibility(View.VISIBLE);
            }
        } else {
            binding.gridEditLayout.setVisibility(View.GONE);
        }
        // Batch mode makes the strip visible; leaving batch mode only moves it by the Cell's
        // translation.
        if (mode == MODE_BATCH) {
            binding.batchScrollView.setVisibility(View.VISIBLE);
            binding.batchLayout.setVisibility(View.VISIBLE);
        }
    }

    private void onPresetsButtonClicked(View v) {
        onPresetsClicked();
    }

    /**
     * Highlights each mode button whose flag is set in the new Cell and paints the others black.
     */
    private void updateModeButtonColors(Cell newLayout) {
        binding.vidCutButton.setTextColor(
                newLayout.vidCutActive ? getResources().getColor(R.color.colorMainButtonActive) : getResources().getColor(R.color.colorBlack));

        binding.adjustmentsButton.setTextColor(
                newLayout.adjustActive ? getResources().getColor(R.color.colorMainButtonActive) : getResources().getColor(R.color.colorBlack));

        binding.presetsButton.setTextColor(
                newLayout.presetsActive ? getResources().getColor(R.color.colorMainButtonActive) : getResources().getColor(R.color.colorBlack));

        binding.batchButton.setTextColor(
                newLayout.batchActive ? getResources().getColor(R.color.colorMainButtonActive) : getResources().getColor(R.color.colorBlack));
    }

    /**
     * Restarts the tick loop that keeps the seek bar in step with playback and stops it at the
     * trim end. Does nothing without a player.
     */
    private void startProgressTimer() {
        if (player == null) {
            return;
        }

        // A running timer is stopped first, so only one tick loop is alive at a time.
        if (progressTimer != null) {
            progressTimer.stop();
        }
        // Each call makes a new timer; the old object is only stopped, not reused.
        progressTimer = new TickHandler();
        progressTimer.setListener(new TickHandler.TickListener() {
            @Override
            public void onTick(long elapsedMs) {
                // Ticks may arrive after the player is released, so each one checks it again.
                if (player != null) {
                    // The player and the views are touched only on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Position and duration are read together inside the same UI-thread
                            // run.
                            long currentPos = player.getCurrentPosition();
                            long duration = player.getDuration();
                            // Ticks are skipped until the player reports a positive duration,
                            // which also keeps the division below away from unknown durations.
                            if (duration <= 0L) {
                                return;
                            }

                            // The bar is left alone while the user is dragging it.
                            if (!seekTracking) {
                                // Both values are set in 50 ms units; an 8000 ms video gives a max
                                // of 160.
                                binding.videoEditSeekBar.setMax((int) duration / 50);
                                binding.videoEditSeekBar.setProgress((int) currentPos / 50);
                            }

                            //pause at the end of the cut range
                            if (session.getCurrentMedia().trimEndMs > 0L && currentPos > session.getCurrentMedia().trimEndMs
                                    || session.getCurrentMedia().trimEndMs < 0L && Math.abs(currentPos - duration) < 100L) {
                                // Playback stops past a set trim end, or within 100 ms of the real
                                // end when no trim end is set; toggleVideoPlayback then restarts
                                // from the trim start.
                                player.setPlayWhenReady(false);
                                videoPaused = true;
                            }
                        }
                    });
                }
            }
        });
        progressTimer.start();
    }

    private void onBatchClicked(View v) {
        onBatchButtonClicked();
    }

    /**
     * Places the end handle for a trim end given as a fraction of the video length.
     */
    private void setVideoRightMargin(float endFraction) {
        //negative means no end set
        if (endFraction < 0.0F) {
            // A negative value means no end is set, which puts the handle at the far right.
            endFraction = 1.0F;
        }
        // Values above 1 are clamped, so the handle never leaves the track.
        endFraction = endFraction > 1.0F ? 1.0F : endFraction;

        // The usable track is the timeline width minus one handle width, so the handle stays fully
        // inside at both ends.
        int cutRange = binding.vidCutLayout.getWidth() - binding.vidCutStartView.getWidth();

        RelativeLayout.LayoutParams cutParams = (RelativeLayout.LayoutParams) binding.vidCutEndView.getLayoutParams();
        // Example: track 960 pixels and fraction 0.75 gives a right margin of 960 * 0.25 = 240.
        cutParams.rightMargin = (int) (cutRange * (1.0F - endFraction));
        binding.vidCutEndView.setLayoutParams(cutParams);

        RelativeLayout.LayoutParams timeBarParams = (RelativeLayout.LayoutParams) binding.vidCutProgressView.getLayoutParams();
        // The progress strip ends at the centre of the end handle.
        timeBarParams.rightMargin = cutParams.rightMargin + binding.vidCutStartView.getWidth() / 2;
        binding.vidCutProgressView.setLayoutParams(timeBarParams);
    }

    /**
     * Places the start handle for a trim start given as a fraction of the video length, clamped to
     * 0..1.
     */
    private void setVideoLeftMargin(float startFraction) {
        if (startFraction < 0.0F) {
            startFraction = 0.0F;
        }
        startFraction = startFraction > 1.0F ? 1.0F : startFraction;

        int cutRange = binding.vidCutLayout.getWidth() - binding.vidCutStartView.getWidth();

        RelativeLayout.LayoutParams cutParams = (RelativeLayout.LayoutParams) binding.vidCutStartView.getLayoutParams();
        // Example: track 960 pixels and fraction 0.25 gives a left margin of 240, the same value
        // dragCutStart turns back into 2000 ms of an 8 second video.
        cutParams.leftMargin = (int) (cutRange * startFraction);
        binding.vidCutStartView.setLayoutParams(cutParams);

        RelativeLayout.LayoutParams timeBarParams = (RelativeLayout.LayoutParams) binding.vidCutProgressView.getLayoutParams();
        timeBarParams.leftMargin = cutParams.leftMargin + binding.vidCutStartView.getWidth() / 2;
        binding.vidCutProgressView.setLayoutParams(timeBarParams);
    }

    private void onAdjustClicked(View v) {
        onAdjustButtonClicked();
    }

    /**
     * Shows the video controls, the player frame and the seek bar, and hides the image view and
     * the batch button.
     */
    private void showVideoMode() {
        LogUtils.logInfo(TAG, "##### Setting video mode #####");
        binding.imageEditView.setVisibility(View.GONE);
        binding.editLayout.setVisibility(View.VISIBLE);
        binding.movieWrapperView.setVisibility(View.VISIBLE);
        binding.muteImageButton.setVisibility(View.VISIBLE);
        binding.cancelButton.setVisibility(View.INVISIBLE);
        binding.presetsButton.setVisibility(View.VISIBLE);
        binding.batchButton.setVisibility(View.GONE);
        binding.undoAllImageButton.setVisibility(View.VISIBLE);
        // The chooser touch listener is rebuilt with video behaviour, so a tap without dragging
        // toggles playback.
        setTouchListener(true);
        binding.vidCutButton.setVisibility(View.VISIBLE);
        binding.vidPauseLayout.setVisibility(View.VISIBLE);
        binding.videoEditSeekBar.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the chooser area's touch listener. videoMode is fixed into the new listener, so it
     * must be called again whenever the media type changes, as showImageMode and showVideoMode do.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setTouchListener(boolean videoMode) {
        // One listener handles both gestures: a vertical drag scrolls the edit chooser and a
        // horizontal drag changes the selected edit's value.
        binding.editChoserTouchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // getAction is compared whole, so only single-pointer action codes reach the cases
                // below.
                int touchAction = event.getAction();

                switch (touchAction) {
                    // A new gesture records its start point and clears the axis decision.
                    case MotionEvent.ACTION_DOWN:
                        touchY = event.getY();
                        touchX = event.getX();
                        // Both flags start false, so no move is acted on until a threshold is
                        // crossed.
                        horizontalDrag = false;
                        verticalDrag = false;
                        touchDown = true;
                        break;
                    // A move does nothing until an axis is chosen; after that the axis stays fixed
                    // until the finger lifts.
                    case MotionEvent.ACTION_MOVE:
                        // Drag handling is active only when touchMode is 1.
                        if (touchMode == 1) {
                            // Vertical steps scroll the chooser; touchY is overwritten after each
                            // step so every move passes only the change since the last event.
                            if (verticalDrag) {
                                //choose the edit type
                                moveEditTabs(event.getY() - touchY);
                                // The new position becomes the base for the next move event.
                                touchY = event.getY();
                                // The chooser list is shown only while a vertical drag runs and
                                // hidden again on ACTION_UP.
                                binding.editChoserLayout.setVisibility(View.VISIBLE);
                                // The grid editor is hidden while the chooser list is up so it
                                // does not cover it.
                                if (editMode == 1 && !videoMode) {
                                    binding.gridEditLayout.setVisibility(View.GONE);
                                }
                            } else if (horizontalDrag) {
                                //change the edit value
                                changesSaved = false;
                                // In editMode 1 horizontal drags change nothing for an image.
                                if (videoMode || editMode != 1) {
                                    // Ten pixels of drag change the value by 1; a 200 pixel drag
                                    // to the right adds 20.
                                    editValue += (event.getX() - touchX) / 10.0F;
                                    // The value is clamped to -100..100.
                                    if (editValue > 100.0F) {
                                        editValue = 100.0F;
                                    }
                                    if (editValue < -100.0F) {
                                        editValue = -100.0F;
                                    }
                                    // The amount edit types cannot go below zero.
                                    if ((selectedEdit == EditType.EditAmount.getValue()
                                            || selectedEdit == EditType.EditAmountLegacy.getValue()) && editValue < 0.0F) {
                                        editValue = 0.0F;
                                    }
                                    //update view
                                    editProgress = (int) editValue;

                                    // Positive values fill the positive bar, negative ones the
                                    // negative bar; the other bar is reset to 0.
                                    if (editProgress >= 0) {
                                        binding.editChangeProgressBarPos.setProgress(editProgress);
                                        binding.editChangeProgressBarNeg.setProgress(0);
                                    } else {
                                        binding.editChangeProgressBarNeg.setProgress(-editProgress);
                                        binding.editChangeProgressBarPos.setProgress(0);
                                    }

                                    String info = EditType.values()[selectedEdit].getLabel() + ": " + editProgress;
                                    binding.editChangeTextView.setText(info);

                                    // The base moves on after every step, so changes add up per
                                    // event.
                                    touchX = event.getX();

                                    // The session and filter update only when the integer value
                                    // changes, not on every pixel of movement.
                                    if (editProgress != lastEditProgress) {
                                        // The value is stored in the session first; the filters
                                        // read below are built from it.
                                        session.setEditValue(EditType.values()[selectedEdit], editProgress);

                                        // An image gets a new filter on the image view; a video
                                        // gets the new filter on the player view.
                                        if (!session.isCurrentVideo()) {
                                            synchronized (this) {
                                                LogUtils.logInfo(TAG, "Is image, setting filter");
                                                binding.imageEditView.setFilter(session.getImageFilter());
                                                LogUtils.logInfo(TAG, "Requesting render");
                                                LogUtils.logInfo(TAG, "Render requested");
                                            }
                                        } else {
                                            LogUtils.logInfo(TAG, "Adding filters to gpuPlayer");
                                            // The video filter is set directly here, without the
                                            // GlFilterGroup wrapper used in initPlayer and
                                            // loadPreset.
                                            gpuPlayerView.setGlFilter(session.getVideoFilter());
                                        }

                                        // Remembered so the next move with the same integer value
                                        // skips the update.
                                        lastEditProgress = editProgress;
                                    }
                                }
                            } else if (touchDown) {
                                // Vertical movement is tested first, so a diagonal move that
                                // crosses both 20 pixel thresholds becomes a vertical drag.
                                if (Math.abs(event.getY() - touchY) > 20.0F) {
                                    verticalDrag = true;
                                } else if (Math.abs(event.getX() - touchX) > 20.0F) {
                                    horizontalDrag = true;
                                }
                            }
                        }
                        break;
                    // Ending a vertical drag hides the chooser list again; touchDown is cleared
                    // only in that case.
                    case MotionEvent.ACTION_UP:
                        // Only a vertical drag hides the chooser list on lift.
                        if (verticalDrag) {
                            touchDown = false;
                            binding.editChoserLayout.setVisibility(View.INVISIBLE);
                        } else if (!horizontalDrag) {
                            //a tap toggles video playback
                            if (videoMode) {
                                // A tap reuses the pause button's click handler, so it behaves
                                // exactly like pressing pause.
                                binding.vidPauseLayout.callOnClick();
                            }
                        }
                        // The axis flags are cleared so the next gesture starts undecided.
                        horizontalDrag = false;
                        verticalDrag = false;
                        break;
                    // Other actions such as cancel are not consumed and leave the drag flags as
                    // they are.
                    default:
                        return false;
                }
                return true;
            }
        });
    }

    private void onVidCutClicked(View v) {
        onVideoCutClicked();
    }

    /**
     * Shows or hides the loading screen without changing its text.
     */
    private void setLoadingVisible(boolean visible) {
        setLoadingState(visible, "");
    }

    /**
     * Shows or hides the loading screen by posting to its view, so it can be called from the
     * loader and saver threads. Hiding also resets the progress bar.
     */
    private void setLoadingState(boolean visible, String name) {
        // Posting queues the change on the UI thread instead of touching the views from the
        // caller's thread.
        if (visible) {
            binding.loadingScreen.post(new Runnable() {
                @Override
                public void run() {
                    // A blank name keeps whatever text is already shown.
                    if (!name.isEmpty()) {
                        binding.loadingScreenTextView.setText(name);
                    }
                    binding.loadingScreen.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // The progress bar is reset to 0 in the same posted step that hides the screen.
            binding.loadingScreen.post(new Runnable() {
                @Override
                public void run() {
                    binding.progressBar.setProgress(0);
                    binding.loadingScreen.setVisibility(View.INVISIBLE);
                }
            });

            // A second reset is posted to the progress bar's own view.
            binding.progressBar.post(new Runnable() {
                @Override
                public void run() {
                    binding.progressBar.setProgress(0);
                }
            });
        }
    }

    private void onSaveButtonClicked(View v) {
        onSaveClicked();
    }

    /**
     * Asks the review API for a review flow; onReviewFlowComplete launches it when the request
     * succeeds.
     */
    private void showReviewPrompt() {
        // A new manager is created for each prompt and handed on to the completion callback.
        ReviewManager manager = ReviewManagerFactory.create(this);
        manager.requestReviewFlow().addOnCompleteListener(task -> onReviewFlowComplete(manager, task));
    }

    /**
     * Creates one thumbnail per media item from its preset bitmap. A tap makes that item current,
     * redraws it and reruns the orientation layout for its size.
     */
    private void buildBatchThumbnails() {
        // Only the list is cleared here; the views are added to batchLayout below.
        batchImageViews.clear();

        for (int i = 0; i < session.getMediaCount(); i++) {
            LogUtils.logInfo(TAG, "Adding preset " + i);
            GPUImageView imageView = new GPUImageView(this);
            // Items without a preset bitmap still get an empty view, so indices stay aligned with
            // the session's media.
            Bitmap thumbnail = session.getMediaAt(i).presetBitmap;

            if (thumbnail != null) {
                // The ratio is set before the image so the view sizes itself to the bitmap's
                // shape.
                imageView.setRatio((float) thumbnail.getWidth() / thumbnail.getHeight());
                imageView.setImage(thumbnail);
            }

            // Captured so each thumbnail switches to its own media index.
            final int index = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current index changes first, so refreshMediaView and the layout below
                    // read the newly chosen item.
                    session.setCurrentIndex(index);
                    refreshMediaView();
                    // The orientation is read from the configuration because imgSize may have
                    // changed to a different shape.
                    int orientation = getResources().getConfiguration().orientation;
                    landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
                    // The landscape field is set above first, because onOrientationChange reads
                    // only its parameter and applyModeLayout takes the field through setMode
                    // later.
                    onOrientationChange(landscape ? 1 : 0);
                }
            });

            batchImageViews.add(imageView);
            binding.batchLayout.addView(imageView);
        }
    }

    private void onUndoButtonClicked(View v) {
        onUndoClicked();
    }

    /**
     * Shows the stored value of the selected edit on the bars and label, and resets the drag state
     * to it so the next drag continues from the stored value instead of the old one. Does nothing
     * when no media is loaded.
     */
    private void refreshEditSliders() {
        // With no media the session has no values to read.
        if (session.getMediaCount() == 0) {
            return;
        }

        //instant update for now w/o animation
        int value = session.getEditValue(EditType.values()[selectedEdit]);

        // The label and bars are built from the value read from the session.
        String info = EditType.values()[selectedEdit].getLabel() + ": " + value;

        // Zero fills neither bar; negative values fill the negative bar with their magnitude.
        if (value > 0) {
            binding.editChangeProgressBarPos.setProgress(value);
            binding.editChangeProgressBarNeg.setProgress(0);
        } else {
            binding.editChangeProgressBarPos.setProgress(0);
            binding.editChangeProgressBarNeg.setProgress(-value);
        }
        // All three drag fields are set equal, so the next horizontal drag starts from this value
        // and an unchanged value is not sent again.
        editProgress = value;
        editValue = value;
        lastEditProgress = value;

        binding.editChangeTextView.setText(info);
    }

    /**
     * Shows the session's current media. A video reuses or builds the player, places the trim
     * handles and starts the progress timer; an image sets imgSize, the ratio, the bitmap and the
     * filter. Shared steps then update the batch button, presets, sliders and preset visibility.
     */
    private void refreshMediaView() {
        if (session.isCurrentVideo()) {
            LogUtils.logInfo(TAG, "Updating to Video");

            // A released or never-built player is created with the filter applied.
            if (player == null) {
                LogUtils.logInfo(TAG, "Player is null, initializing");
                initPlayer(false);
            } else {
                // Reusing the player: stop, reset to the start, load the new item and prepare it
                // again.
                player.stop();
                // Resets to the start position before the new item is set.
                player.seekToDefaultPosition(0);
                player.setMediaItem(MediaItem.fromUri(session.getCurrentMedia().originUri));
                player.prepare();
                player.setVolume(0.0f);
                // Playback resumes unless the user had paused it.
                player.setPlayWhenReady(!videoPaused);

                // A trim start of zero or more seeks there and places the start handle at its
                // fraction of the length; 2000 of 8000 ms gives 0.25.
                if (session.getCurrentMedia().trimStartMs >= 0L) {
                    player.seekTo(session.getCurrentMedia().trimStartMs);
                    // The fraction uses the media's stored durationMs.
                    setVideoLeftMargin((float) session.getCurrentMedia().trimStartMs / session.getCurrentMedia().durationMs);
                } else {
                    setVideoLeftMargin(0.0f);
                }
                // A negative trim end puts the end handle at the far right.
                setVideoRightMargin(session.getCurrentMedia().trimEndMs >= 0L
                        ? (float) session.getCurrentMedia().trimEndMs / session.getCurrentMedia().durationMs : 1.0F);
            }

            showVideoMode();

            // The timer is restarted for the current player.
            startProgressTimer();
        } else {
            LogUtils.logInfo(TAG, "Updating to Image");

            // For an image the loading screen is hidden here; a video hides it in the player's
            // first READY state.
            setLoadingVisible(false);

            // Without a bitmap the view keeps its previous image.
            if (session.getCurrentBitmap() != null) {
                if (imgSize == null) {
                    imgSize = new Point();
                }
                // imgSize always follows the current bitmap, since updateLayout sizes the view and
                // the preset thumbnails from it.
                imgSize.x = session.getCurrentBitmap().getWidth();
                imgSize.y = session.getCurrentBitmap().getHeight();
                // The ratio is set before the image so the view takes the image's shape.
                binding.imageEditView.setRatio((float) imgSize.x / imgSize.y);
                binding.imageEditView.setImage(session.getCurrentBitmap());
                binding.imageEditView.setFilter(session.getImageFilter());
            }

            showImageMode();
        }

        // The batch button is shown only when more than one item is loaded.
        if (session.getMediaCount() > 1) {
            binding.batchButton.setVisibility(View.VISIBLE);
        } else {
            binding.batchButton.setVisibility(View.GONE);
        }
        // Video presets are refreshed when the player reaches READY, so only images refresh them
        // here.
        if (!session.isCurrentVideo()) {
            updatePresets();
        }
        refreshEditSliders();
        // This runs after updatePresets, which makes every built-in preset visible, so built-in
        // presets hidden in the mask are hidden again.
        updatePresetVisibility();
    }

    private void onUndoAllButtonClicked(View v) {
        onUndoAllClicked();
    }

    /**
     * Redraws every preset thumbnail from the current media's preset bitmap, each through its own
     * preset filter, and shows or hides custom slots by whether they hold a preset.
     */
    private void updatePresets() {
        LogUtils.logInfo(TAG, "Updating presets");
        // Without media there is no preset bitmap to show.
        if (session.getMediaCount() == 0) {
            return;
        }

        // The small bitmap made for previews, not the full media bitmap.
        Bitmap bmp = session.getCurrentMedia().presetBitmap;

        // The session's filter for the current media is applied before the thumbnails are drawn.
        session.applyCurrentMediaFilter();

        if (bmp == null) {
            LogUtils.logInfo(TAG, "Bitmap is null for current media");
        }

        // With a null bitmap the views are left as they were.
        for (int i = 0; i < session.getTotalPresetCount(); i++) {
            if (bmp != null) {
                LogUtils.logInfo(TAG, "Adding preset " + i);
                // Every preset shows the current media, so they all share its ratio.
                presetViews.get(i).setRatio((float) bmp.getWidth() / bmp.getHeight());
                presetViews.get(i).setImage(bmp);
                presetViews.get(i).setFilter(session.getPresetFilter(i));
                presetViews.get(i).requestRender();
                // Custom slots that hold no preset stay hidden; every other preset is made visible
                // here, including built-in ones hidden in the mask.
                if (session.isCustomPreset(i) && !session.isCustomPresetSet(i)) {
                    presetViews.get(i).setVisibility(View.GONE);
                } else {
                    presetViews.get(i).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void onSettingsButtonClicked(View v) {
        onSettingsClicked();
    }

    /**
     * Launches the review flow with the ReviewInfo from a successful request; on failure only a
     * warning is logged.
     */
    private void onReviewFlowComplete(ReviewManager manager, Task task) {
        // The ReviewInfo is only available when the request task succeeded.
        if (task.isSuccessful()) {
            //show the review flow
            manager.launchReviewFlow(this, (ReviewInfo) task.getResult()).addOnCompleteListener(flowTask -> {});
        } else {
            LogUtils.logWarning(TAG, "Failed to show review prompt, tasl was not successful");
        }
    }

    /**
     * Sizes the batch strip, the preset strip and the media view for the orientation. It reads
     * imgSize and screenSize, so it must run only after both are set, as onOrientationChange
     * ensures.
     */
    private void updateLayout(boolean landscape) {
        LogUtils.logInfo(TAG, "LayoutUpdate");

        // The batch strip is only sized when there is more than one item.
        if (session.getMediaCount() > 1) {
            ((FrameLayout.LayoutParams) binding.batchLayout.getLayoutParams()).height =
                    landscape ? MediaUtils.dpToPx(85) : MediaUtils.dpToPx(130);

            // In landscape the strips are inset 50 dp on both sides to clear the side bars.
            binding.batchLayout.setPadding(landscape ? MediaUtils.dpToPx(50) : 0, 0, landscape ? MediaUtils.dpToPx(50) : 0, 0);
            binding.batchScrollView.setPadding(0, 0, 0, landscape ? MediaUtils.dpToPx(0) : MediaUtils.dpToPx(50));

            // Thumbnails keep each item's own aspect ratio at a fixed height.
            for (int i = 0; i < session.getMediaCount(); i++) {
                // Guards against media items that have no thumbnail child yet.
                if (i < binding.batchLayout.getChildCount()) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) binding.batchLayout.getChildAt(i).getLayoutParams();
                    params.height = landscape ? MediaUtils.dpToPx(80) : MediaUtils.dpToPx(130);
                    LogUtils.logInfo(TAG, "WIDTH: " + session.getMediaAt(i).width);
                    // Example: a 390 pixel high thumbnail for a 4000 by 3000 item gets a width of
                    // 390 * 4 / 3 = 520.
                    params.width = (int) (params.height * ((double) session.getMediaAt(i).width / session.getMediaAt(i).height));
                    // Every thumbnail but the last gets a 3 dp gap after it.
                    params.rightMargin = i == session.getMediaCount() - 1 ? 0 : MediaUtils.dpToPx(3);
                }
            }
        }

        // The grid editor gets the same side margins as the control bars in landscape, and room
        // above and below them in portrait.
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) binding.gridEditLayout.getLayoutParams();
        imageParams.leftMargin = landscape ? MediaUtils.dpToPx(45) : 0;
        imageParams.rightMargin = landscape ? MediaUtils.dpToPx(45) : 0;
        imageParams.topMargin = landscape ? MediaUtils.dpToPx(35) : MediaUtils.dpToPx(100);
        imageParams.bottomMargin = MediaUtils.dpToPx(!landscape ? 110 : 45);
        binding.gridEditLayout.setLayoutParams(imageParams);

        ((FrameLayout.LayoutParams) binding.presetsLayout.getLayoutParams()).height = landscape ? MediaUtils.dpToPx(85) : MediaUtils.dpToPx(130);
        // The preset strip uses the same insets as the batch strip.
        binding.presetsLayout.setPadding(landscape ? MediaUtils.dpToPx(50) : 0, 0, landscape ? MediaUtils.dpToPx(50) : 0, 0);
        binding.presetsScrollView.setPadding(0, 0, 0, landscape ? MediaUtils.dpToPx(0) : MediaUtils.dpToPx(50));

        // All presets show the current media, so their width follows imgSize's ratio instead of
        // each item's own size.
        for (int i = 0; i < presetViews.size(); i++) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) presetViews.get(i).getLayoutParams();
            int height = landscape ? MediaUtils.dpToPx(80) : MediaUtils.dpToPx(130);
            params.height = height;
            // Example: a 390 pixel high thumbnail of a 3000 by 4000 image gets a width of 292.
            params.width = (int) (height * ((double) imgSize.x / imgSize.y));
            // Every thumbnail but the last gets a 3 dp gap after it.
            params.rightMargin = i == presetViews.size() - 1 ? 0 : MediaUtils.dpToPx(3);
        }

        //add preset button
        binding.presetsLayout.getChildAt(binding.presetsLayout.getChildCount() - 1).setPadding(
                MediaUtils.dpToPx(landscape ? 15 : 30),
                MediaUtils.dpToPx(landscape ? 15 : 30),
                MediaUtils.dpToPx(!landscape ? 30 : 15),
                MediaUtils.dpToPx(!landscape ? 6 : 3));

        // The add button becomes a square of 70 dp in landscape or 100 dp in portrait.
        binding.presetsLayout.getChildAt(binding.presetsLayout.getChildCount() - 1).setLayoutParams(
                new LinearLayout.LayoutParams(
                        MediaUtils.dpToPx(landscape ? 70 : 100),
                        MediaUtils.dpToPx(landscape ? 70 : 100)));

        // The media view first fills the screen width at the media's aspect ratio and is then
        // limited in height.
        if (session.isCurrentVideo()) {
            ((RelativeLayout.LayoutParams) binding.videoEditSeekBar.getLayoutParams()).bottomMargin = landscape ? MediaUtils.dpToPx(5) : 0;

            // Example in portrait: screen 1080 by 2000 and a 1080 by 1920 video gives a height of
            // 1920, above the 1400 limit, so the height becomes 1400 and the width 787.
            float newWidth = screenSize.x;
            float newHeight = (float) imgSize.y / imgSize.x * newWidth;
            //height must stay below the boundary
            if (newHeight > screenSize.y * 0.7) {
                // The width is recomputed from the capped height, so the aspect ratio is kept.
                newHeight = screenSize.y * 0.7f;
                newWidth = newHeight * ((float) imgSize.x / imgSize.y);
            }
            // Landscape always uses 90 percent of the screen height for video, whatever the width
            // calculation gave.
            if (landscape) {
                newHeight = screenSize.y * 0.9f;
                newWidth = newHeight * ((float) imgSize.x / imgSize.y);
            }

            LogUtils.logInfo(TAG, "NewHeight: " + newHeight + " NewWidth: " + newWidth + " ScreenWidth: " + screenSize.x + " ScreenHeight: " + screenSize.y);
            LogUtils.logInfo(TAG, "ImgSize.y: " + imgSize.y + " ImgSize.x: " + imgSize.x);

            // The video is sized through its wrapper; the GL view inside it matches the wrapper's
            // width.
            RelativeLayout.LayoutParams gpuParams = (RelativeLayout.LayoutParams) binding.movieWrapperView.getLayoutParams();
            gpuParams.width = (int) newWidth;
            gpuParams.height = (int) newHeight;
            binding.movieWrapperView.setLayoutParams(gpuParams);
        } else {
            // Example: screen 1080 by 2000 and a 3000 by 4000 image gives a height of 1440, below
            // the 1600 limit, so the view is 1080 by 1440.
            float newWidth = screenSize.x;
            float newHeight = (float) imgSize.y / imgSize.x * newWidth;
            //height must stay below the boundary
            if (newHeight > screenSize.y * 0.8) {
                // Images may use up to 80 percent of the screen height, more than the 70 percent
                // allowed for video.
                newHeight = screenSize.y * 0.8f;
                newWidth = newHeight * ((float) imgSize.x / imgSize.y);
            }
            // Landscape always uses 80 percent of the screen height for images.
            if (landscape) {
                newHeight = screenSize.y * 0.8f;
                newWidth = newHeight * ((float) imgSize.x / imgSize.y);
            }

            LogUtils.logInfo(TAG, "NewHeight: " + newHeight + " NewWidth: " + newWidth + " ScreenWidth: " + screenSize.x + " ScreenHeight: " + screenSize.y);
            LogUtils.logInfo(TAG, "ImgSize.y: " + imgSize.y + " ImgSize.x: " + imgSize.x);

            // The image view is given its final pixel size.
            RelativeLayout.LayoutParams gpuParams = (RelativeLayout.LayoutParams) binding.imageEditView.getLayoutParams();
            gpuParams.height = (int) newHeight;
            gpuParams.width = (int) newWidth;
            binding.imageEditView.setLayoutParams(gpuParams);
        }
    }

    /**
     * Reads all settings and pushes them into the saver and the session. It runs on every
     * onResume, so changes made in the settings screen apply as soon as the user returns.
     */
    private void loadPreferences() {
        // Adds the watermark even for users who removed ads.
        forceWatermark = prefs.getBoolean("force_watermark", false);

        // When set, the stored purchase is ignored below.
        forceNonPro = prefs.getBoolean("force_non_pro", false);

        // Turns the chooser sensitivity setting into the drag factor; the default 5 gives (5 * 2 +
        // 5) / 12 = 1.25.
        sensitivity = (prefs.getInt("editchosersensitivitysetting", 5) * 2 + 5) / 12.0;
        // The stored ad-removal flag, which handlePurchase and the billing query write.
        adsRemoved = prefs.getBoolean("doremoveads", false);
        // forceNonPro always wins over a stored purchase.
        if (forceNonPro) {
            adsRemoved = false;
        }
        //load save behaviour
        postSaveBehaviour = Integer.parseInt(prefs.getString("postsavebehaviour", "0"));

        // Also passed to the saver, and turns on the log dump in onResume.
        debugInfo = prefs.getBoolean("enable_debug_info", false);
        saveManager.setShowDebugInfo(debugInfo);
        debugOption = prefs.getBoolean("debugoption1", false);

        // Encoder options passed straight to the saver.
        boolean forceX264 = prefs.getBoolean("forcex264", false);
        saveManager.setForceLibx264(forceX264);
        boolean force25fps = prefs.getBoolean("force25fps", false);
        saveManager.setForce25Fps(force25fps);
        boolean forceBaseProfile = prefs.getBoolean("forcebaseprofile", false);
        saveManager.setForceBaseline(forceBaseProfile);
        boolean leaveConvVid = prefs.getBoolean("leaveconvvid", false);
        saveManager.setKeepConvertedVideo(leaveConvVid);
        boolean disableConversion = prefs.getBoolean("disableconversion", false);
        saveManager.setConvertDisabled(disableConversion);

        // File naming options for saved images and videos, with their defaults.
        saveManager.setUseSourceNames(prefs.getBoolean("keepnamessetting", false));
        saveManager.setImagePrefix(prefs.getString("imgprefixpref", "UwEdit_"));
        saveManager.setVideoPrefix(prefs.getString("vidprefixpref", "UwEdit_"));
        saveManager.setImageSuffix(prefs.getString("imgsuffixpref", "_IMG"));
        saveManager.setVideoSuffix(prefs.getString("vidsuffixpref", "_VID"));
        saveManager.setExifFailed(prefs.getBoolean("exiffailedfordirectory", false));
        saveManager.setJpegQuality(prefs.getInt("jpgqualitysetting", 95));
        saveManager.setImageFormat(prefs.getBoolean("usepngoutfiletype", false) ? 1 : 0);

        // The fallback save folder is a subfolder of the public DCIM directory.
        String defaultSaveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/UwEdit/";

        saveManager.setImageDirectory(prefs.getString("imgsaveloc", defaultSaveDir));
        saveManager.setVideoDirectory(prefs.getString("vidsaveloc", defaultSaveDir));

        // Folder URIs are set on the saver only when stored; with none stored the saver keeps its
        // current URIs.
        String imgSaveUriString = prefs.getString("imgsaveuri", null);
        String vidSaveUriString = prefs.getString("vidsaveuri", null);

        // Only stored URIs are parsed and passed on.
        if (imgSaveUriString != null) {
            saveManager.setImageUri(Uri.parse(imgSaveUriString));
        }
        if (vidSaveUriString != null) {
            saveManager.setVideoUri(Uri.parse(vidSaveUriString));
        }

        // Save counters that maybeShowReview uses to decide whether to prompt.
        failedVidSaves = prefs.getInt("numfailedvidsaves", 0);
        goodVidSaves = prefs.getInt("numgoodvidsaves", 0);
        goodImgSaves = prefs.getInt("numgoodimgsaves", 0);

        // The same format maybeShowReview uses to store the prompt time.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");

        // The fallback text lets the first prompt pass the interval check in maybeShowReview.
        try {
            lastReviewPrompt = formatter.parse(prefs.getString("lastreviewpromptshown", "20000101000000"));
        } catch (ParseException e) {
            // On a parse failure lastReviewPrompt is left null.
            lastReviewPrompt = null;
            e.printStackTrace();
        }

        // Watermark settings go to the session, which builds the watermark overlay the saver
        // receives.
        saveManager.setKeepDateTime(prefs.getBoolean("keepdatetime", false));
        // The custom watermark flag and its location are both passed to the session.
        session.setUseCustomWatermark(prefs.getBoolean("usecustomwatermark", false));
        LogUtils.logInfo(TAG, "WATERMARK check: " + session.usesCustomWatermark());
        session.setCustomWatermark(prefs.getString("customwatermarkdir", ""));

        //load built-in watermark
        Drawable watermarkDraw = getResources().getDrawable(R.drawable.watermarknew);
        // The built-in watermark resource must be a bitmap drawable for this cast to succeed.
        session.setDefaultWatermark(((BitmapDrawable) watermarkDraw).getBitmap());
        // The watermark size setting defaults to 5.
        session.setWatermarkScale(prefs.getInt("watermarksizesetting", 5));

        // Recomputed here so presets hidden in the settings screen or by the hide dialog take
        // effect on return.
        saveCurrentPresetMask();
    }

    /**
     * Scrolls the chooser list by a vertical drag step and selects the tab that ends up under the
     * fixed selection point. The list moves by its top margin, which may not exceed 200 dip; the
     * selected index is how many tab heights the list has scrolled up from there.
     */
    private void moveEditTabs(float offset) {
        // The drag is scaled by the sensitivity setting; a 40 pixel step at 1.25 moves the list 50
        // pixels.
        float scaledOffset = (float) (offset * sensitivity);

        // The chooser is positioned by its top margin in its RelativeLayout.
        RelativeLayout.LayoutParams currentParams = (RelativeLayout.LayoutParams) binding.editChoserLayout.getLayoutParams();

        //move up, unless last edit
        if (selectedEdit != editViews.length - 1 || !(scaledOffset < 0.0F)) {
            // Moving up stops once the last edit is selected, so the list cannot scroll past its
            // end.
            currentParams.topMargin += (int) scaledOffset;
        }

        //no overflow
        if (currentParams.topMargin > MediaUtils.dipToPx(200)) {
            // 200 dip is the position with the first tab selected, so the list cannot scroll below
            // it.
            currentParams.topMargin = MediaUtils.dipToPx(200);
        }

        // The new margin is applied before the selected index is worked out from it.
        binding.editChoserLayout.setLayoutParams(currentParams);

        // Index = (200 dip - top margin) / tab height. Example: 200 dip is 600 pixels, top margin
        // 420 and tabs 90 pixels high give 180 / 90 = 2.
        int newActiveEdit;
        // The first tab's height is used when it is measured; otherwise the second tab's, and
        // index 0 when neither has a height yet.
        if (editViews[0].getHeight() > 0) {
            newActiveEdit = (MediaUtils.dipToPx(200) - currentParams.topMargin) / editViews[0].getHeight();
        } else if (editViews[1].getHeight() <= 0) {
            // With no measured tab height, the first edit stays selected.
            newActiveEdit = 0;
        } else {
            // Uses the second tab's height when the first has none.
            newActiveEdit = (MediaUtils.dipToPx(200) - currentParams.topMargin) / editViews[1].getHeight();
        }

        // Only a change of tab updates the highlight and the sliders.
        if (newActiveEdit != selectedEdit) {
            // The index is clamped to the last tab; the 200 dip cap above keeps it from going
            // negative.
            if (newActiveEdit >= editViews.length) {
                newActiveEdit = editViews.length - 1;
            }
            // Exactly one tab is highlighted: the new one is coloured and every other one made
            // transparent.
            editViews[newActiveEdit].setBackgroundColor(getResources().getColor(R.color.colorMainButtonActive));

            // All other tabs are cleared, wherever the old highlight was.
            for (int i = 0; i < editViews.length; i++) {
                if (i != newActiveEdit) {
                    editViews[i].setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                }
            }

            // selectedEdit changes before the sliders are refreshed, so they show the new edit's
            // stored value.
            selectedEdit = newActiveEdit;
            // The bars, label and drag state switch to the newly selected edit's value.
            refreshEditSliders();
        }
    }

    /**
     * Switches the player between silent and half volume and swaps the button icon to match; does
     * nothing without a player.
     */
    private void toggleMute() {
        if (player == null) {
            return;
        }
        // Any volume other than exactly 0 counts as unmuted, so the toggle mutes it.
        if (player.getVolume() == 0.0f) {
            player.setVolume(0.5f);
            binding.muteImageButton.setImageResource(R.drawable.unmute);
        } else {
            player.setVolume(0.0f);
            binding.muteImageButton.setImageResource(R.drawable.mute);
        }
    }

    private void onAdjustButtonClicked() {
        LogUtils.logInfo(TAG, "adjsutButton");
        setMode(MODE_ADJUST);
    }

    /**
     * Moves every mode-dependent view to the Cell for the given mode, orientation, media type and
     * fullscreen flag. Only properties that differ from the current Cell are animated;
     * visibilities change at once. The new Cell is copied into modeLayout last, so the next call
     * animates from these values.
     */
    private void applyModeLayout(int mode, boolean landscape, boolean isVideo, boolean fullscreenEdit) {
        LogUtils.logInfo(TAG, "applyModeLayout");

        // The Cell holds the target scale, translation and alpha of each animated view and the
        // flags for which mode is active.
        Cell newLayout = layoutCalculator.getCell(mode, landscape, isVideo, fullscreenEdit);

        // The mode buttons are recoloured from the new Cell's flags.
        updateModeButtonColors(newLayout);

        // The editor view is scaled and moved together in one set.
        if (newLayout.imageScale != modeLayout.imageScale || newLayout.imageTranslationY != modeLayout.imageTranslationY) {
            AnimatorSet demoSet = new AnimatorSet();
            demoSet.playTogether(
                    ObjectAnimator.ofFloat(binding.editLayout, "scaleX", modeLayout.imageScale, newLayout.imageScale),
                    ObjectAnimator.ofFloat(binding.editLayout, "scaleY", modeLayout.imageScale, newLayout.imageScale),
                    ObjectAnimator.ofFloat(binding.editLayout, "translationY", modeLayout.imageTranslationY, newLayout.imageTranslationY));
            demoSet.start();
        }

        // The seek bar and the trim timeline scale together, which is why the trim drag handlers
        // divide by seekBarScale.
        if (newLayout.seekBarScale != modeLayout.seekBarScale || newLayout.seekBarTranslationY != modeLayout.seekBarTranslationY) {
            AnimatorSet demoSet = new AnimatorSet();
            demoSet.playTogether(
                    ObjectAnimator.ofFloat(binding.videoEditSeekBar, "scaleX", modeLayout.seekBarScale, newLayout.seekBarScale),
                    ObjectAnimator.ofFloat(binding.videoEditSeekBar, "scaleY", modeLayout.seekBarScale, newLayout.seekBarScale),
                    ObjectAnimator.ofFloat(binding.videoEditSeekBar, "translationY", modeLayout.seekBarTranslationY, newLayout.seekBarTranslationY));
            demoSet.start();

            // The timeline is only scaled horizontally, over 200 ms.
            ObjectAnimator timeAnimator = ObjectAnimator.ofFloat(binding.vidCutLayout, "scaleX", modeLayout.seekBarScale, newLayout.seekBarScale);
            timeAnimator.setDuration(200);
            timeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            timeAnimator.start();
        }

        // The pause button is scaled and moved together in one set.
        if (newLayout.pauseButtonScale != modeLayout.pauseButtonScale || newLayout.pauseButtonTranslationY != modeLayout.pauseButtonTranslationY) {
            AnimatorSet demoSet = new AnimatorSet();
            demoSet.playTogether(
                    ObjectAnimator.ofFloat(binding.vidPauseLayout, "scaleX", modeLayout.pauseButtonScale, newLayout.pauseButtonScale),
                    ObjectAnimator.ofFloat(binding.vidPauseLayout, "scaleY", modeLayout.pauseButtonScale, newLayout.pauseButtonScale),
                    ObjectAnimator.ofFloat(binding.vidPauseLayout, "translationY", modeLayout.pauseButtonTranslationY, newLayout.pauseButtonTranslationY));
            demoSet.start();
        }

        // The preset and batch strips slide in and out by vertical translation over 350 ms instead
        // of changing visibility.
        if (newLayout.presetBarTranslationY != modeLayout.presetBarTranslationY) {
            ObjectAnimator presetBarAnimation = ObjectAnimator.ofFloat(binding.presetsScrollView, "translationY",
                    modeLayout.presetBarTranslationY, newLayout.presetBarTranslationY);
            presetBarAnimation.setDuration(350);
            presetBarAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            presetBarAnimation.start();
        }

        // The batch strip slides the same way as the preset strip.
        if (newLayout.batchBarTranslationY != modeLayout.batchBarTranslationY) {
            LogUtils.logInfo(TAG, "##### Moving BatchView to " + newLayout.batchBarTranslationY);
            ObjectAnimator batchViewAnim = ObjectAnimator.ofFloat(binding.batchScrollView, "translationY",
                    modeLayout.batchBarTranslationY, newLayout.batchBarTranslationY);
            batchViewAnim.setDuration(350);
            batchViewAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            batchViewAnim.start();
        }

        // The trim timeline fades to the Cell's alpha.
        if (newLayout.timelineAlpha != modeLayout.timelineAlpha) {
            ObjectAnimator timeBarAnim = ObjectAnimator.ofFloat(binding.vidCutLayout, View.ALPHA, modeLayout.timelineAlpha, newLayout.timelineAlpha);
            timeBarAnim.setDuration(350);
            timeBarAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            timeBarAnim.start();
        }

        // The timeline is shown only while the Cell's video cut flag is set, and sits 15 dp higher
        // in landscape or 20 dp lower in portrait.
        binding.vidCutLayout.setVisibility(newLayout.vidCutActive ? View.VISIBLE : View.INVISIBLE);
        ((RelativeLayout.LayoutParams) binding.vidCutLayout.getLayoutParams()).topMargin = MediaUtils.dpToPx(landscape ? -15 : 20);

        // Batch mode also makes the batch views visible here, so rotating in batch mode keeps them
        // shown.
        if (mode == MODE_BATCH) {
            LogUtils.logInfo(TAG, "Setting batchScollView and batchLayout visible");
            binding.batchScrollView.setVisibility(View.VISIBLE);
            binding.batchLayout.setVisibility(View.VISIBLE);
        }
        //Set instant properties
        binding.editChoserTouchLayout.setVisibility(newLayout.adjustActive ? View.VISIBLE : View.INVISIBLE);
        // The adjust-mode controls appear and disappear at once, without animation.
        binding.editChangeTextView.setVisibility(newLayout.adjustActive ? View.VISIBLE : View.INVISIBLE);
        binding.editChangeProgressBarPos.setVisibility(newLayout.adjustActive ? View.VISIBLE : View.INVISIBLE);
        binding.editChangeProgressBarNeg.setVisibility(newLayout.adjustActive ? View.VISIBLE : View.INVISIBLE);
        // The top controls follow the adjust flag here; setMode may override this right after for
        // the grid editor.
        findViewById(R.id.topCtrlLayout).setVisibility(newLayout.adjustActive ? View.VISIBLE : View.INVISIBLE);

        // The trim handles are placed again from the stored trim fractions, because the timeline
        // may have been scaled or resized.
        if (isVideo) {
            // Example: a 2000 ms trim start in an 8000 ms video places the start handle at 0.25 of
            // the track.
            setVideoLeftMargin((float) session.getCurrentMedia().trimStartMs / session.getCurrentMedia().durationMs);
            setVideoRightMargin((float) session.getCurrentMedia().trimEndMs / session.getCurrentMedia().durationMs);
        }

        // Must stay after all the comparisons above, which read modeLayout as the old state.
        newLayout.copyInto(modeLayout);

        // Records the orientation this layout was applied for.
        lastLandscape = landscape ? 1 : 0;
    }

    private void onBatchButtonClicked() {
        LogUtils.logInfo(TAG, "batchButton");
        setMode(MODE_BATCH);
    }

    /**
     * Prompts for a review when the save history is good enough and enough days have passed since
     * the last prompt; each prompt doubles the wait before the next one.
     */
    private void maybeShowReview() {
        // Good enough means no failed video saves and more than 10 image or more than 6 video
        // saves, or a good-to-failed video ratio above 10 with integer division: 22 / 2 = 11
        // passes, 20 / 2 = 10 does not.
        if (failedVidSaves == 0 && (goodImgSaves > 10 || goodVidSaves > 6)
                || failedVidSaves > 0 && goodVidSaves / failedVidSaves > 10) {
            // Current time in milliseconds, compared with the last prompt time.
            long curTime = Calendar.getInstance().getTime().getTime();
            long lastPromptTime = lastReviewPrompt.getTime();
            // The wait starts at 3 days and grows to 6, 12 and so on as prompts are shown.
            int diffDays = prefs.getInt("reviewshowdiff", 3);

            // The number of days is turned into milliseconds as a long, so large waits do not
            // overflow an int.
            if (curTime - lastPromptTime > diffDays * 24L * 60 * 60 * 1000) {
                // The prompt is requested before the new time and wait are stored.
                showReviewPrompt();

                // The new prompt time is kept in memory as well as in preferences.
                lastReviewPrompt = Calendar.getInstance().getTime();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");

                // Stored in the same format loadPreferences parses.
                prefs.edit().putString("lastreviewpromptshown", formatter.format(lastReviewPrompt)).apply();
                //wait twice as long before the next prompt
                prefs.edit().putInt("reviewshowdiff", diffDays * 2).apply();
            }
        }
    }

    /**
     * Stops a video save and any running conversion; for images it does nothing.
     */
    private void onCancelClicked() {
        LogUtils.logInfo(TAG, "cancelButton");
        // Only video saves and conversions can be cancelled from here.
        if (session.isCurrentVideo()) {
            saveManager.cancel();
            mediaLoader.cancelConversion();
        }
    }

    /**
     * Returns true when storage writing is already allowed; otherwise asks for it with request
     * code 0 and returns false at once, before the user answers.
     */
    private boolean checkStoragePermission() {
        // The permission is named by its string constant.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
            // The user's answer arrives later in onRequestPermissionsResult.
            return false;
        }
        return true;
    }

    private void onDbClicked() {
        LogUtils.logInfo(TAG, "dbButton");
    }

    /**
     * Called by the loader and the saver, which may run on other threads, so the change is posted
     * to the UI thread.
     */
    @Override
    public void setProgressBarsVisible(boolean progressVisible, boolean batchProgressVisible) {
        // The posted runnable reads the captured parameter values.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.logInfo(TAG, "Setting current progress bar visibility to: " + progressVisible);
                binding.progressBar.setVisibility(progressVisible ? View.VISIBLE : View.INVISIBLE);
                binding.batchProgressBar.setVisibility(batchProgressVisible ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * Completion of a save from the saver; onSaveFinished decides whether to stay or leave.
     */
    @Override
    public void onSaveComplete() {
        LogUtils.logInfo(TAG, "OnSavingComplete");
        onSaveFinished();
    }

    @Override
    public void showLoading(String text) {
        setLoadingState(true, text);
    }

    /**
     * Sets the batch bar's range; the bar is shown only when more than one item is processed.
     */
    @Override
    public void setBatchMax(int max) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.logInfo(TAG, "Setting batch progress bar max to " + max);
                binding.batchProgressBar.setMax(max);
                // A single item keeps the batch bar hidden.
                binding.batchProgressBar.setVisibility(max > 1 ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * Shows the cancel button while a long operation runs; posted to the UI thread like the other
     * callbacks.
     */
    @Override
    public void setCancelVisible(boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                binding.cancelButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * Called when the loaded media changes. On the UI thread it prepares the current item's preset
     * bitmap and red-channel mix, redraws the view, rebuilds the batch thumbnails, reruns the
     * orientation layout and fades the editor in. The red-channel mix for the other items is
     * queued on handler afterwards.
     */
    @Override
    public void onMediaChanged() {
        // Everything below touches views, so it runs on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The preset bitmap must exist before refreshMediaView, since updatePresets draws
                // from it.
                session.ensurePresetBitmap(session.getCurrentMedia());
                // Only the current item is computed now; the rest are queued below.
                session.computeAutoRedChMix(session.getCurrentIndex());

                // The view is redrawn before the thumbnails and the layout that depend on its
                // size.
                refreshMediaView();

                // Thumbnails are rebuilt for the whole media list.
                buildBatchThumbnails();
                maybeShowReview();

                // The orientation is read from the configuration so the layout matches the device
                // when media first arrives.
                int orientation = getResources().getConfiguration().orientation;
                landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
                onOrientationChange(landscape ? 1 : 0);

                //show presets
                binding.presetsLayout.setVisibility(View.VISIBLE);
                //hide wavy background
                binding.loadingScreenImageView.setVisibility(View.GONE);
                //Fade in editor
                ObjectAnimator editorFadeInAnim = ObjectAnimator.ofFloat(binding.editLayout, View.ALPHA, 0f, 1f);
                // Undoes the zero-alpha start set in setupViews.
                editorFadeInAnim.setDuration(200);
                editorFadeInAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                editorFadeInAnim.start();
            }
        });

        // handler runs on the main thread, so these computations come after the current UI work
        // instead of running in parallel.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Starts at index 1; index 0 is not computed again here.
                for (int i = 1; i < session.getMediaCount(); i++) {
                    session.computeAutoRedChMix(i);
                }
            }
        });
    }

    /**
     * Receives the items loaded from the intent, adds them to the session and shows them; the
     * current index is set to 0 afterwards.
     */
    @Override
    public void addMedia(ArrayList<MediaData> mediaList) {
        LogUtils.logInfo(TAG, "onMediaLoadingComplete: " + mediaList.size());
        // The session appends the new items to its list.
        session.addMedia(mediaList);

        // The redraw runs before the index is reset below.
        onMediaChanged();

        // The first item becomes the current one.
        session.setCurrentIndex(0);
    }

    /**
     * Part of the listener interface; it only changes whether the loading screen is shown.
     */
    @Override
    public void setLoadingScreenVisible(boolean visible) {
        LogUtils.logInfo(TAG, "Setting loading screen to " + (visible ? "visible" : "invisible"));
        setLoadingVisible(visible);
    }

    /**
     * Posted to the UI thread because the saver and loader report from their own threads.
     */
    @Override
    public void setCurrentProgress(int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.logInfo(TAG, "Setting progress to " + progress);
                binding.progressBar.setProgress(progress);
            }
        });
    }

    /**
     * Back first cancels any save and conversion, then leaves through exitEditor, which may still
     * ask about unsaved changes.
     */
    @Override
    public void onBackPressed() {
        // Cancelling first means no save or conversion keeps running after the activity finishes.
        saveManager.cancel();
        mediaLoader.cancelConversion();

        exitEditor();
    }

    /**
     * Handles rotation in place. The layout is redone only when a media size is known; the
     * orientation is recorded either way.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // 1 for landscape, 0 otherwise, matching onOrientationChange's parameter.
        int toLandscapeVal = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
        // Before any media is loaded there is no size to lay out against.
        if (imgSize != null) {
            onOrientationChange(toLandscapeVal);
        }
        // The field is set after the relayout, which receives the orientation as its parameter.
        landscape = toLandscapeVal != 0;
    }

    /**
     * Sets up the screen: inflates the layout, reads the debug and purchase flags, creates the
     * main-thread handler, then builds the managers and the views in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logInfo(TAG, "OnCreate");
        // View binding gives typed access to every view used in this class.
        binding = ActivityEditBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());
        // MediaUtils is initialised before any of its size conversions are used in setupViews.
        MediaUtils.init(getApplicationContext());
        // Preferences must be ready before the flags below are read.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Read here because setupViews uses it to build the edit tabs.
        debugMode = prefs.getBoolean("debug_mode", false);
        forceNonPro = prefs.getBoolean("force_non_pro", false);
        // forceNonPro also clears the stored purchase flag, not just the in-memory one.
        if (forceNonPro) {
            prefs.edit().putBoolean("doremoveads", false).apply();
            adsRemoved = false;
        } else {
            adsRemoved = prefs.getBoolean("doremoveads", false);
        }
        // Created on the main thread, so everything posted to it runs there.
        handler = new Handler();
        // initManagers must come before setupViews, which uses session and screenSize.
        initManagers();
        setupViews();
    }

    /**
     * Releases the players and deletes the converted video copy before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        LogUtils.logInfo(TAG, "OnDestroy");

        // Stops the GL view and the player before the activity goes away.
        releasePlayers();

        MediaUtils.deleteConvertedVideo();

        super.onDestroy();
    }

    /**
     * Pauses playback and stops the progress timer while the screen is hidden; videoPaused is left
     * unchanged.
     */
    @Override
    protected void onPause() {
        LogUtils.logInfo(TAG, "OnPause");

        //pause player if exists
        if (player != null) {
            // Playback is only paused; the player stays alive for onResume.
            player.setPlayWhenReady(false);
        }

        // The timer is stopped and any pending tick messages are dropped so no tick runs while
        // paused.
        if (progressTimer != null) {
            progressTimer.stop();
            // Clears ticks that were already queued before the stop.
            progressTimer.removeMessages(0);
        }

        super.onPause();
    }

    @Override
    protected void onPostResume() {
        LogUtils.logInfo(TAG, "OnPostResume");

        super.onPostResume();
    }

    /**
     * Only the video seek bar leads to a seek; the user check happens in seekToVideoProgress.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Other seek bars are ignored here.
        if (seekBar.getId() == R.id.videoEditSeekBar) {
            seekToVideoProgress(progress, fromUser);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Reloads preferences, sets up the purchase button, starts loading media from a send or edit
     * intent, and applies the preset mask. The intent's action is changed afterwards so a later
     * onResume does not load the same media again.
     */
    @Override
    protected void onResume() {
        LogUtils.logInfo(TAG, "OnResume");

        // Runs before any load so the saver and session are configured first.
        loadPreferences();

        // Users who removed ads lose the button; others get a click listener that starts the
        // purchase.
        if (adsRemoved) {
            binding.removeAdsButtonEdit.setVisibility(View.GONE);
        } else {
            // This listener replaces the one set in setupViews.
            binding.removeAdsButtonEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPurchase();
                }
            });
        }

        // The launching intent is read on every resume; its action decides whether to load media.
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Send, send-multiple and edit intents with a MIME type start an async load; the loader
        // then calls addMedia.
        if ((Intent.ACTION_SEND.equals(action) || Intent.ACTION_EDIT.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) && type != null) {
            mediaLoader.loadMediaAsync(intent);
        }

        //don't load the shared media again
        intent.setAction(Intent.ACTION_VIEW);

        // Built-in presets hidden in the mask are hidden again after returning from settings.
        updatePresetVisibility();

        // With debug info enabled, the current log is written to a file in the app's external
        // files folder.
        if (debugInfo) {
            LogUtils.logInfo(TAG, "DEBUG INFO ENABLED");

            //Dump logcat to a file in the app's own storage
            try {
                // The folder is created when it does not exist yet.
                File dir = new File(getExternalFilesDir(null), "UwEdit");

                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // logcat with -d dumps the existing log and exits; -f writes it to the given file.
                String[] command = {"logcat", "-d", "-f", new File(dir, "UwEdit.bin").getAbsolutePath()};
                LogUtils.logInfo(TAG, "Starting LogCat to file " + String.join(" ", command));
                // Runs as a separate process; its result is not waited for.
                Runtime.getRuntime().exec(command);
            } catch (IOException e) {
                LogUtils.logInfo(TAG, "STARTING LOG FAILED");
                e.printStackTrace();
            }
        }

        super.onResume();
    }

    /**
     * Marks the start of a user drag on the video seek bar, so the timer stops moving the bar
     * under the finger.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.videoEditSeekBar) {
            // Only the video seek bar sets the flag.
            seekTracking = true;
        }
    }

    @Override
    protected void onStop() {
        LogUtils.logInfo(TAG, "OnStop");

        super.onStop();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.videoEditSeekBar) {
            seekTracking = false;
        }
    }

    /**
     * Handles only the show-original button: while it is held the media is shown with a plain
     * filter, and on release the session's filter is restored.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Other views get false and keep their default handling.
        if (view.getId() != R.id.showOriginalImageButton) {
            return false;
        }
        //show the original while held
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // An image gets a plain GPUImageFilter; a video gets no GL filter at all.
            if (!session.isCurrentVideo()) {
                binding.imageEditView.setFilter(new GPUImageFilter());
            } else {
                gpuPlayerView.setGlFilter(null);
            }
            // The count stops at 30.
            if (holdCount < 30) {
                holdCount++;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Release puts back the session's current filter for the media type.
            if (!session.isCurrentVideo()) {
                binding.imageEditView.setFilter(session.getImageFilter());
            } else {
                gpuPlayerView.setGlFilter(session.getVideoFilter());
            }
        }
        return true;
    }

    //Callbacks to set sizes in the batch load process
    @Override
    public void setBatchProgress(int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                binding.batchProgressBar.setProgress(progress);
            }
        });
    }

    /**
     * Sets the range of the main progress bar for the current operation, on the UI thread.
     */
    @Override
    public void setProgressMax(int max) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.logInfo(TAG, "Setting progress bar max to " + max);
                binding.progressBar.setMax(max);
            }
        });
    }

    /**
     * Only successful updates with a list are processed; each purchase goes through
     * handlePurchase.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Response code 0 with a non-null list; other results are ignored.
        if (billingResult.getResponseCode() == 0 && list != null) {
            LogUtils.logInfo(TAG, "Billing response ok");
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        }
    }
}
