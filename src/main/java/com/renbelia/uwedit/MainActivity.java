/*
 * Runs the app's start screen, where the user starts a single or batch pick of images or videos
 * and the choice is passed on to EditActivity, with batch mode open only after an in-app purchase.
 * onCreate reads preferences, sets the theme, wires the buttons, works out the pro state and
 * starts billing if needed. onResume reloads the pro state and the pick modes from preferences and
 * may open a picker by itself. pickImages and pickVideos check the pro state and the storage
 * permission, then start a picker with request code 2 or 3. onActivityResult turns that result
 * into an ACTION_SEND intent. The batchMode field and the pending flags carry state between these
 * steps.
 */
package com.renbelia.uwedit;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import com.renbelia.uwedit.utils.LogUtils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * The billing client is built with this activity as its listener, so the results of a purchase
 * flow arrive in onPurchasesUpdated.
 */
public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {

  //region private fields

  private BillingClient billingClient;
  /**
   * Assigned in onCreate before anything reads it; every other method here reads settings through
   * it.
   */
  private SharedPreferences prefs;
  /**
   * proUnlocked is rebuilt from "doremoveads" and "force_non_pro" in onCreate and onResume, and is
   * set true by the billing callbacks; billingReady turns true only after a billing setup that
   * reports OK.
   */
  private boolean proUnlocked = false, billingReady = false;
  /**
   * Loaded from "batchinfodiagshown" in onResume and set true by pickImages just before it shows
   * the dialog, so the call coming back from the dialog's OK button skips the dialog.
   */
  private boolean batchInfoShown;

  private final String logTag = "MainActivity";

  //ActivityResultLaunchers for the photo picker
  private ActivityResultLauncher<PickVisualMediaRequest> singlePickLauncher;
  /**
   * Both launchers are registered in onCreate, because the Activity Result API requires
   * registration before the activity is started.
   */
  private ActivityResultLauncher<PickVisualMediaRequest> multiPickLauncher;

  /**
   * Pick mode using Intent.ACTION_PICK
   */
  private final int modeSystemPick = 0;

  /**
   * Pick mode using Intent.ACTION_GET_CONTENT
   */
  private final int modeGetContent = 1;
  /**
   * Pick mode using the Matisse picker
   */
  private final int modeMatisse = 2;

  /**
   * Sent as EXTRA_ALLOW_MULTIPLE to the system pickers and, for batch videos in Matisse, decides
   * the limit: true allows up to 50 counted items, false allows 1.
   */
  private boolean allowMultiple = true;

  /**
   * These defaults are overwritten in onResume from string preferences; a mode matches a branch in
   * the pick methods only when it is 0, 1 or 2, and any other number opens nothing.
   */
  private int imagePickMode = modeSystemPick, batchImagePickMode = modeMatisse;
  private int videoPickMode = modeSystemPick, batchVideoPickMode = modeSystemPick;
  private final int modeFilePicker = 1;

  private final int modeDocumentPick = 2;

  private final int modeAltPick = 3;

  private final int modeAltBatchPick = 4;

  /**
   * Each flag records which pick was cut off by the permission request, so
   * onRequestPermissionsResult can start it again; all four are cleared after any permission
   * result.
   */
  private boolean pendingImagePick = false, pendingImageBatchPick = false,
      pendingVideoPick = false, pendingVideoBatchPick = false;

  //endregion

  /***
   * Opens the picker requested through the "openpick...onstart" preferences when the activity
   * resumes
   */
  private void resumePendingPick() {
    // With the default "0" for postsavebehaviour no picker opens by itself. Otherwise only the
    // first flag that is set is acted on in each resume, and a batch image flag is skipped while
    // not pro.
    if (prefs.getString("postsavebehaviour", "0").equals("0")) {
      return;
    }
    if (prefs.getBoolean("openpickimgonstart", false)) {
      // Each flag is cleared before its picker opens, because coming back from the picker calls
      // onResume again and would otherwise open the same picker a second time.
      prefs.edit().putBoolean("openpickimgonstart", false).apply();
      pickImages(false);
    } else if (prefs.getBoolean("openpickbatchonstart", false) && proUnlocked) {
      prefs.edit().putBoolean("openpickbatchonstart", false).apply();
      pickImages(true);
    } else if (prefs.getBoolean("openpickvidonstart", false)) {
      prefs.edit().putBoolean("openpickvidonstart", false).apply();
      pickVideos(false);
    } else if (prefs.getBoolean("openpickvidbatchonstart", false)) {
      prefs.edit().putBoolean("openpickvidbatchonstart", false).apply();
      pickVideos(true);
    }
  }

  //region billing
  /**
   * Start the in-app purchase process
   */
  private void startPurchase() {
    // Asks asynchronously for the details of the single "remove_ads_uwedit" in-app product and
    // starts the billing flow for it. This relies on the billingClient that startBillingConnection
    // built, and the outcome arrives later in onPurchasesUpdated rather than here.
    LogUtils.logInfo(logTag, "Starting purchase..");
    List<String> skuList = new ArrayList<>();
    skuList.add("remove_ads_uwedit");
    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
    params.setSkusList(skuList).setType("inapp");
    billingClient.querySkuDetailsAsync(params.build(),
        new SkuDetailsResponseListener() {
          @Override
          public void onSkuDetailsResponse(BillingResult billingResult,
              List<SkuDetails> skuDetailsList) {
            LogUtils.logInfo(logTag, "SKU details response");

            // The flow is started only for an OK response with a non-null list; any other product
            // in the list is just logged.
            if (billingResult.getResponseCode() ==
                BillingClient.BillingResponseCode.OK
                && skuDetailsList != null) {
              for (SkuDetails skuDetails : skuDetailsList) {
                String sku = skuDetails.getSku();
                skuDetails.getPrice();
                if ("remove_ads_uwedit".equals(sku)) {
                  BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                      .setSkuDetails(skuDetails)
                      .build();
                  billingClient.launchBillingFlow(MainActivity.this, flowParams);
                } else {
                  LogUtils.logInfo(logTag, "SKU is " + sku);
                }
              }
            } else {
              // A non-null list means the response code was not OK, so its debug message is
              // logged; a null list is logged on its own.
              LogUtils.logInfo(logTag, skuDetailsList != null  ? "Response was " + billingResult.getDebugMessage()
                  : "SkuDetailsList was null!");
            }
          }
        });
  }

  /**
   * Handle the result of a purchase
   */
  private void handlePurchase(Purchase purchase) {
    // Only a PURCHASED purchase that contains the product unlocks anything, so pending purchases
    // are left alone until a later update.
    LogUtils.logInfo(logTag, "Handling purchase");

    if (purchase.getSkus()
        .contains("remove_ads_uwedit")
        && purchase.getPurchaseState() ==
        Purchase.PurchaseState.PURCHASED) {
      LogUtils.logInfo(logTag, "Removing ADS");
      // The flag is saved even when "force_non_pro" blocks the change on screen, so the purchase
      // is kept and onResume works out the same state from preferences.
      prefs.edit().putBoolean("doremoveads", true).apply();
      if (!prefs.getBoolean("force_non_pro", false)) {
        findViewById(R.id.removeAdsButtonMain).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.loadImgMultiImgView)).setImageResource(
            R.drawable.imgmulti);
        ((ImageView) findViewById(R.id.loadVidMultiImgView)).setImageResource(
            R.drawable.videomulti);
        proUnlocked = true;
      }

      // A purchase that is not acknowledged is acknowledged here; the result of that call is only
      // logged.
      if (!purchase.isAcknowledged()) {
        // Acknowledge the purchase
        AcknowledgePurchaseParams acknowledgePurchaseParams =
            AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener =
            new AcknowledgePurchaseResponseListener() {
              @Override
              public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                LogUtils.logInfo(logTag, "Acknowledge");
              }
            };
        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
            acknowledgePurchaseResponseListener);
      }
    }
  }

  /**
   * Builds the client with pending purchases enabled and connects. After a setup that reports OK
   * it asks for the in-app purchases already owned and restores the pro state with the same test
   * as handlePurchase, but without acknowledging.
   */
  private void startBillingConnection() {
    billingClient = BillingClient.newBuilder(this)
        .setListener(this)
        .enablePendingPurchases()
        .build();

    LogUtils.logInfo(logTag, "Starting connection");

    billingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
          LogUtils.logInfo(logTag, "Billing initialised");

          // onCreate checks this together with proUnlocked before it starts a connection.
          billingReady = true;

          billingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult,
                List<Purchase> purchases) {
              // Each purchase that is owned and contains the product saves "doremoveads" and,
              // unless "force_non_pro" is set, updates the buttons at once without waiting for
              // onResume.
              for (Purchase purchase : purchases) {
                if (purchase.getSkus()
                    .contains("remove_ads_uwedit")
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                  LogUtils.logInfo(logTag, "Removing ADS");
                  prefs.edit().putBoolean("doremoveads", true).apply();
                  if (!prefs.getBoolean("force_non_pro", false)) {
                    findViewById(R.id.removeAdsButtonMain).setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.loadImgMultiImgView)).setImageResource(R.drawable.imgmulti);
                    ((ImageView) findViewById(R.id.loadVidMultiImgView)).setImageResource(R.drawable.videomulti);
                    proUnlocked = true;
                  }
                }
              }
            }

          });
        }
      }

      @Override
      public void onBillingServiceDisconnected() {
        // A lost connection is only logged; nothing reconnects, and billingReady keeps its value.
        LogUtils.logInfo(logTag, "Billing disconnected");
      }
    });
  }

  //endregion

  // region main buttons

  private void onLoadImageClick(View v) {
    // The click handlers ignore their View argument; their signature only has to fit the method
    // references set in onCreate.
    pickImages(false);
  }

  private void onLoadImageBatchClick(View v) {
    pickImages(true);
  }

  private void onLoadVideoClick(View v) {
    pickVideos(false);
  }

  private void onLoadVideoBatchClick(View v) {
    pickVideos(true);
  }

  private void onSettingsClick(View v) {
    openSettings();
  }

  //endregion

  //region alternative activity results

  private void onMediaSelected(List uris) {
    if (uris != null && uris.size() > 0) {
      LogUtils.logInfo("PhotoPicker", "Selected URI: " + uris);
      Intent intent = new Intent(this, EditActivity.class);
      intent.setAction(Intent.ACTION_SEND);
      ArrayList<Uri> uriList = new ArrayList<>();
      for (int i = 0; i < uris.size(); i++) {
        uriList.add((Uri) uris.get(i));
      }
      intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
      intent.setType(isVideoPick ? "videospicker/" : "imagespicker/");
      startActivity(intent);
    } else {
      LogUtils.logInfo("PhotoPicker", "No media selected");
    }
  }

  /**
   * Wraps the single URI in a one-item list, so EditActivity reads EXTRA_STREAM in the same form
   * as for the multi-select picker.
   */
  private void onSingleMediaSelected(Uri uri) {
    if (uri != null) {
      LogUtils.logInfo("PhotoPicker", "Selected URI: " + uri);
      ArrayList<Uri> uris = new ArrayList<>();
      uris.add(uri);
      Intent intent = new Intent(this, EditActivity.class);
      intent.setAction(Intent.ACTION_SEND);
      intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
      intent.setType(isVideoPick ? "videospicker/" : "imagespicker/");
      startActivity(intent);
    } else {
      LogUtils.logInfo("PhotoPicker", "No media selected");
    }
  }

  //endregion

  // region activity override methods

  private void onRemoveAdsClick(View v) {
    startPurchase();
  }

  /**
   * Holds the mode of the latest pick request; onActivityResult reads it to choose the type
   * string, so it has to be set before any picker opens.
   */
  private boolean batchMode = false;
  private boolean isVideoPick = false;

  /**
   * Pick multiple or single images using the chosen method with the appropriate intent
   */
  private void pickImages(boolean batchMode) {
    // Assigned before the pro check, so even a refused batch request changes what onActivityResult
    // will read later.
    this.batchMode = batchMode;

    if (batchMode && !proUnlocked) {
      Toast.makeText(getApplicationContext(),
          "Batch mode is only available in the PRO version", Toast.LENGTH_LONG).show();
      return;
    }

    // The info dialog appears only on the first batch pick that uses the system picker. Its OK
    // button calls pickImages(true) again, and because batchInfoShown is already true that call
    // goes on to the else branch.
    if (batchMode && batchImagePickMode == modeSystemPick && !batchInfoShown) {
      //Show info dialog if batch mode is used with the system picker because some devices can't
      //handle that
      batchInfoShown = true;
      showBatchInfoDialog();
      //Because showBatchInfoDialog calls this method again, this part needs to be skipped
    } else {
      // Below API 33 (TIRAMISU), reading storage needs READ_EXTERNAL_STORAGE. Without it the
      // request is saved as pending and the permission is asked for with request code 0; the pick
      // goes on in onRequestPermissionsResult.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU &&
          ContextCompat.checkSelfPermission(this,
              Manifest.permission.READ_EXTERNAL_STORAGE)
              != PackageManager.PERMISSION_GRANTED) {
        if (batchMode) {
          pendingImageBatchPick = true;
        } else {
          pendingImagePick = true;
        }
        ActivityCompat.requestPermissions(this,
            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
            0);
      } else {
        // The three mode tests exclude each other and use the single or batch setting that
        // applies. For example, batchMode true with batchImagePickMode 2 opens Matisse, and
        // batchMode false with imagePickMode 0 uses ACTION_PICK.
        if ((!batchMode
            && imagePickMode == modeMatisse)
            || (batchMode
            && batchImagePickMode == modeMatisse)) {
          // Matisse allows 1 image for a single pick and 50 counted images for a batch, and
          // returns through request code 2 like the other image pickers.
          int maxImages = 1;
          if (batchMode) {
            maxImages = 50;
          }
          //Matisse picker
          Matisse.from(this)
              .choose(MimeType.ofImage())
              .countable(batchMode)
              .maxSelectable(maxImages)
              .autoHideToolbarOnSingleTap(true)
              .theme(R.style.CustomMatisse)
              .imageEngine(new GlideEngine())
              .showPreview(false)
              .forResult(2);
        } else if ((!batchMode
            && imagePickMode == modeSystemPick)
            || (batchMode
            && batchImagePickMode == modeSystemPick)) {
          //ACTION_PICK
          Intent intent = new Intent(Intent.ACTION_PICK);
          // EXTRA_ALLOW_MULTIPLE is added only in batch mode, so a single pick never asks for more
          // than one item.
          if (batchMode) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
          }
          intent.setType("image/*");
          startActivityForResult(intent, 2);
        } else if ((!batchMode
            && imagePickMode == modeGetContent)
            || (batchMode
            && batchImagePickMode == modeGetContent)) {
          //ACTION_GET_CONTENT
          Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
          if (batchMode) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
          }
          intent.setType("image/*");
          // A batch pick is wrapped in a chooser that lists every app able to handle
          // ACTION_GET_CONTENT, while a single pick is sent straight on.
          if (batchMode) {
            //List all installed apps that can handle ACTION_GET_CONTENT
            Intent i = Intent.createChooser(intent, "Select pictures");
            startActivityForResult(i, 2);
          } else {
            startActivityForResult(intent, 2);
          }
        }
      }
    }
  }

  /**
   * Follows the same pro check and permission flow as pickImages, but shows no info dialog. Every
   * video picker returns through request code 3, and in batch mode allowMultiple also sets the
   * Matisse limit.
   */
  private void pickVideos(boolean batchMode) {
    this.batchMode = batchMode;

    if (batchMode && !proUnlocked) {
      Toast.makeText(getApplicationContext(),
          "Batch mode is only available in the PRO version", Toast.LENGTH_LONG).show();
      return;
    }

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU &&
        ContextCompat.checkSelfPermission(this,
            Manifest.permission.READ_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
      if (batchMode) {
        pendingVideoBatchPick = true;
      } else {
        pendingVideoPick = true;
      }
      ActivityCompat.requestPermissions(this,
          new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
          0);
    } else {
      // The two booleans are joined with no separator, so both being true logs "truetrue".
      LogUtils.logInfo(logTag, "Picking with settings: " + batchMode + allowMultiple);

      if (batchMode) {
        if (batchVideoPickMode == modeMatisse) {
          //Matisse picker
          SelectionCreator matisseBuilder =
              Matisse.from(this)
                  .choose(MimeType.ofVideo(),
                      true)
                  .countable(allowMultiple)
                  .maxSelectable(allowMultiple ? 50 : 1)
                  .autoHideToolbarOnSingleTap(true)
                  .theme(R.style.CustomMatisse)
                  .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                  .showSingleMediaType(true);
          // Result code 3 sends the Matisse result to the video branch of onActivityResult.
          matisseBuilder.imageEngine(new GlideEngine())
              .showPreview(false)
              .forResult(3);
        } else if (batchVideoPickMode == modeSystemPick) {
          //ACTION_PICK
          Intent intent = new Intent(Intent.ACTION_PICK);
          intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
          intent.setType("video/*");
          startActivityForResult(intent, 3);
        } else if (batchVideoPickMode == modeGetContent) {
          //ACTION_GET_CONTENT
          Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
          intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
          intent.setType("video/*");
          Intent i = Intent.createChooser(intent, "Select videos");
          //Actually open gallery activity chooser
          startActivityForResult(i, 3);
        }
      } else {
        //No multiple videos
        if (videoPickMode == modeMatisse) {
          SelectionCreator matisseBuilder =
              Matisse.from(this)
                  .choose(MimeType.ofVideo(),
                      true)
                  .maxSelectable(1)
                  .autoHideToolbarOnSingleTap(true)
                  .theme(R.style.CustomMatisse)
                  .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                  .showSingleMediaType(true);
          matisseBuilder.imageEngine(new GlideEngine())
              .showPreview(false)
              .forResult(3);
        } else if (videoPickMode == modeSystemPick) {
          Intent intent = new Intent(Intent.ACTION_PICK);
          intent.setType("video/*");
          startActivityForResult(intent, 3);
        } else if (videoPickMode == modeGetContent) {
          // Unlike a single image pick, a single video ACTION_GET_CONTENT pick always goes through
          // a chooser.
          Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
          intent.setType("video/*");
          Intent i = Intent.createChooser(intent, "Select video");
          //Actually open gallery activity chooser
          startActivityForResult(i, 3);
        }
      }
    }
  }

  /**
   * Applies the dark theme
   */

  private void applyDarkTheme() {
    // setTheme takes effect only when called before setContentView, which is why onCreate calls it
    // first.
    LogUtils.logInfo(logTag, "Setting dark mode");

    setTheme(R.style.Theme_AppCompat_Dark_NoActionBar_FullScreen);
  }

  /**
   * Applies the light theme
   */

  private void applyLightTheme() {
    setTheme(R.style.Theme_AppCompat_Light_NoActionBar_FullScreen);
  }

  /**
   * The OK button saves "batchinfodiagshown" and starts the batch image pick again. Closing the
   * dialog another way starts no pick, and onResume will then reload false from preferences, so
   * the dialog can show again.
   */
  private void showBatchInfoDialog() {
    AlertDialog.Builder batchInfoBuilder =
        new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_info)
            .setTitle("Batch mode info")
            .setMessage(
                "On some devices, the gallery might not allow for picking multiple images. If you can only pick a single image, please enable the 'Use alternative file picking' option in the settings")
            .setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    prefs.edit().putBoolean("batchinfodiagshown", true).apply();
                    pickImages(true);
                  }
                });
    batchInfoBuilder.show();
  }

  /**
   * Coming back from settings runs onResume, which reloads the pick modes and the pro state
   * changed there.
   */
  private void openSettings() {
    Intent intent =
        new Intent(this,
            SettingsActivity.class);
    startActivity(intent);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    LogUtils.logInfo(logTag, "OnActivityResult");

    super.onActivityResult(requestCode, resultCode, data);
    // Request code 2 comes from every image picker and 3 from every video picker; other codes are
    // ignored, as are results that were cancelled or had no data.
    switch (requestCode) {
      case 2:
        if (resultCode == RESULT_OK && data != null) {
          // Result callback for single and multiple images
          Intent intent = new Intent(this, EditActivity.class);
          intent.setAction(Intent.ACTION_SEND);
          intent.putExtra(Intent.EXTRA_INTENT, data);
          // The whole result intent is passed on in EXTRA_INTENT. The type tells EditActivity how
          // to read it, based on the mode of the latest request: for example, batchMode false with
          // imagePickMode 0 gives "imagecustom/".
          intent.setType((batchMode
              ? batchImagePickMode == modeMatisse
              : imagePickMode == modeMatisse)
              ? "imagematisse/"
              : "imagecustom/");

          startActivity(intent);
        }
        break;
      case 3:
        if (resultCode == RESULT_OK && data != null) {
          try {
            LogUtils.logInfo(logTag, "Activity result: Request choose video");
            Intent intent = new Intent(this, EditActivity.class);
            intent.setAction(Intent.ACTION_SEND);
            // A Matisse result is always passed on whole; for the system pickers, the check looks
            // at a single URI first, then at ClipData.
            if (batchMode ? batchVideoPickMode == modeMatisse : videoPickMode == modeMatisse) {
              //Using the Matisse picker, forward the whole result intent
              intent.putExtra(Intent.EXTRA_INTENT, data);
              intent.setType("videomatisse/");
            } else if (data.getData() != null) {
              // A single selection goes as one URI in EXTRA_STREAM with type "video/".
              intent.putExtra(Intent.EXTRA_STREAM, data.getData());
              intent.setType("video/");
            } else if (data.getClipData() != null) {
              LogUtils.logInfo(logTag, "Sending full intent for ClipData");
              // A multiple selection that only exists as ClipData is passed on as the whole result
              // intent with type "videos/".
              intent.putExtra(Intent.EXTRA_INTENT, data);
              //Forward intent to EditActivity
              intent.setType("videos/");
            } else {
              LogUtils.logInfo(logTag,
                  "data.getData() and data.getClipData() are null!");
              // With neither data nor ClipData, the method returns without starting EditActivity.
              return;
            }
            startActivity(intent);
          } catch (Exception e) {
            // Any failure while building or starting the intent is logged and not thrown on.
            LogUtils.logError(logTag, "Exception in onActivityResult: " + e);
          }
        }
        break;
    }
  } // onActivityResult

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    LogUtils.logInfo(logTag, "OnCreate");

    super.onCreate(savedInstanceState);

    // Preferences have to be loaded first, because the choice of theme below depends on them, and
    // the theme has to be set before setContentView.
    prefs = PreferenceManager.getDefaultSharedPreferences(this);

    // Load the app with the dark theme if enabled
    if (prefs.getBoolean("darkmodeenabled", false)) {
      applyDarkTheme();
    } else {
      applyLightTheme();
    }

    setContentView(R.layout.activity_main);

    RelativeLayout loadImgButton = findViewById(R.id.loadImgLayout);
    loadImgButton.setOnClickListener(this::onLoadImageClick);

    ImageView loadMultiImgButton = findViewById(R.id.loadImgMultiImgView);
    loadMultiImgButton.setOnClickListener(this::onLoadImageBatchClick);

    ImageView loadVidImgButton = findViewById(R.id.loadVidImgView);
    loadVidImgButton.setOnClickListener(this::onLoadVideoClick);

    ImageView loadMultiVidImgButton = findViewById(R.id.loadVidMultiImgView);
    loadMultiVidImgButton.setOnClickListener(this::onLoadVideoBatchClick);

    ImageButton settingsButton = findViewById(R.id.settingsButtonMain);
    settingsButton.setOnClickListener(this::onSettingsClick);

    TextView versionTextView = findViewById(R.id.versionNameTextView);
    versionTextView.setText("5.3.8");

    // A saved purchase counts as pro unless "force_non_pro" is set, which always wins.
    proUnlocked = prefs.getBoolean("doremoveads", false);
    if (prefs.getBoolean("force_non_pro", false)) {
      proUnlocked = false;
    }

    // A billing connection starts only while not pro, so a user who is already unlocked never
    // creates a billing client.
    if (!proUnlocked && !billingReady) {
      LogUtils.logInfo(logTag, "Initialising billing");
      startBillingConnection();
    }

    // The multi-select picker allows up to 50 items; both pickers send their results to the
    // media-selected handlers above.
    multiPickLauncher = this.registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(50),
        uris -> onMediaSelected(uris));
    singlePickLauncher = this.registerForActivityResult(new ActivityResultContracts.PickVisualMedia(),
        uri -> onSingleMediaSelected(uri));
  }

  // endregion

  @Override
  public void onRequestPermissionsResult(int requestCode,
      @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Request code 0 is shared by both pick methods. When the permission is granted, only the
    // first pending request is run again, checked in the order image, batch image, video, batch
    // video; when it is denied, nothing runs.
    switch (requestCode) {
      case 0: {
        boolean granted = grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (granted && pendingImagePick) {
          pickImages(false);
        } else if (granted && pendingImageBatchPick) {
          pickImages(true);
        } else if (granted && pendingVideoPick) {
          pickVideos(false);
        } else if (granted && pendingVideoBatchPick) {
          pickVideos(true);
        }
        // Every flag is cleared after any result, so a denied request is not run again later.
        pendingImagePick = pendingImageBatchPick = pendingVideoPick = pendingVideoBatchPick = false;
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // The pro state is worked out again on every resume, because a purchase or a settings change
    // may have changed the preferences in between.
    proUnlocked = prefs.getBoolean("doremoveads", false);

    if (prefs.getBoolean("force_non_pro", false)) {
      proUnlocked = false;
    }

    ImageView loadMultiImgButton = findViewById(R.id.loadImgMultiImgView);
    ImageView loadMultiVidButton = findViewById(R.id.loadVidMultiImgView);
    ImageButton removeAdsButton = findViewById(R.id.removeAdsButtonMain);

    // Without pro, the batch buttons show their pro images and the remove-ads button starts a
    // purchase; with pro, the button is hidden.
    if (!proUnlocked) {
      loadMultiImgButton.setImageResource(R.drawable.imgmultipro);
      loadMultiVidButton.setImageResource(R.drawable.videomultipro);
      removeAdsButton.setOnClickListener(this::onRemoveAdsClick);
    } else {
      loadMultiImgButton.setImageResource(R.drawable.imgmulti);
      loadMultiVidButton.setImageResource(R.drawable.videomulti);
      removeAdsButton.setVisibility(View.GONE);
    }

    // Modes are saved as strings and parsed to ints. Defaults are 0 for image, 2 for batch image,
    // and 0 for both video modes; text that is not a number makes Integer.parseInt throw.
    imagePickMode = Integer.parseInt(prefs.getString("image_picking_pref",
        String.valueOf(modeSystemPick)));
    batchImagePickMode = Integer.parseInt(prefs.getString("batch_picking_pref",
        String.valueOf(modeMatisse)));
    videoPickMode = Integer.parseInt(prefs.getString("video_picking_pref",
        String.valueOf(modeSystemPick)));
    batchVideoPickMode = Integer.parseInt(prefs.getString("video_batch_picking_pref",
        String.valueOf(modeSystemPick)));

    batchInfoShown = prefs.getBoolean("batchinfodiagshown", false);

    // Runs last, because it depends on proUnlocked and the pick modes loaded above.
    resumePendingPick();
  }

  @Override
  public void onPurchasesUpdated(BillingResult billingResult,
      List<Purchase> purchases) {
    // Only an OK response with a non-null list is handled; cancelled or failed flows change
    // nothing.
    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
        purchases != null) {

      LogUtils.logInfo(logTag, "Billing response ok");

      for (Purchase purchase : purchases) {
        handlePurchase(purchase);
      }
    }
  }
}
