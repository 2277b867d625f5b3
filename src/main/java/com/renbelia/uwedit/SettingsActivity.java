/*
 * Runs the app's settings screen. It picks the theme from preferences, inflates the preference
 * XML, sells and restores the Play Billing purchase that removes ads and unlocks the PRO options,
 * and handles picking save folders and a custom watermark image. Choices are persisted to the
 * default SharedPreferences under keys such as doremoveads, imgsaveloc, vidsaveuri and
 * customwatermarkdir. Image and video folder picks share one request code, so the two picking
 * flags set before launching the picker decide which keys onActivityResult writes. The
 * force_non_pro preference overrides a stored purchase so the locked PRO state can be shown.
 */
package com.renbelia.uwedit;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.Toast;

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
import com.renbelia.uwedit.utils.FileUtils;
import com.renbelia.uwedit.utils.LogUtils;
import com.renbelia.uwedit.utils.RealPathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SettingsActivity
        extends PreferenceActivity
        implements PurchasesUpdatedListener {
    private final String logTag = "SettingsActivity";

    /**
     * The effective PRO state for this screen: doremoveads, forced to false when force_non_pro is
     * set. onCreate uses it to decide whether to connect billing and lock the PRO preferences.
     */
    private boolean adsRemoved = false;
    private SharedPreferences prefs;
    private PreferenceScreen preferenceScreen;
    private Preference buyProPreference;
    /**
     * Set only when billing setup succeeds. It starts false in every new activity, so onCreate
     * connects on each non-PRO visit.
     */
    private boolean billingReady = false;
    private BillingClient billingClient;

    /**
     * Which save location the pending folder pick is for; at most one is true. Both are cleared
     * once a folder result arrives.
     */
    private boolean pickingImageLocation = false;
    private boolean pickingVideoLocation = false;

    /**
     * pickDirectoryRequestCode serves both image and video folder picks; the picking flags tell
     * them apart.
     */
    private final int permissionRequestCode = 0;
    private final int pickImageRequestCode = 1;
    private final int pickDirectoryRequestCode = 2;

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            // Handle purchases
            LogUtils.logInfo(logTag, "Billing response ok");
            for(Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    }

    /**
     * Asks Play for the details of the one in-app product and opens the purchase UI for it; the
     * outcome arrives in onPurchasesUpdated. It relies on billingClient, which onCreate creates on
     * the same non-PRO path that wires the buy button to this method.
     */
    private void startPurchase() {
        LogUtils.logInfo(logTag, "Starting purchase..");

        // Set up the query
        List<String> skuList = new ArrayList<>();
        skuList.add("remove_ads_uwedit");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                LogUtils.logInfo(logTag, "SKU details response");

                // Process the result
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    // Products other than the remove-ads one are only logged.
                    for(SkuDetails details : skuDetailsList) {
                        String sku = details.getSku();
                        String price = details.getPrice();

                        if("remove_ads_uwedit".equals(sku)) {
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(details)
                                .build();
                            billingClient.launchBillingFlow(SettingsActivity.this, flowParams);
                        } else {
                            LogUtils.logInfo(logTag, "SKU is " + sku);
                        }
                    }
                } else {
                    LogUtils.logInfo(logTag, skuDetailsList != null ? "Response was " + billingResult.getDebugMessage() : "SkuDetailsList was null!");
                }
            }
        });
    }

    /**
     * Turns the picked tree URI into a filesystem path that ends in "/", or returns null when the
     * result has no URI or no path is found for it. For example, a tree resolving to
     * /storage/emulated/0/DCIM gives "/storage/emulated/0/DCIM/".
     */
    private String getPathFromIntent(Intent data) {
        // Check if a valid URI exists from the intent
        // (i.e. valid path was chosen)
        Uri uri = data.getData();

        if(uri != null) {
            // Build a usable path from the URI
            Uri docUri = DocumentsContract.buildDocumentUriUsingTree(
                    uri, DocumentsContract.getTreeDocumentId(uri));
            LogUtils.logInfo(logTag, "docUri: " + docUri.toString());

            String path = FileUtils.getFullPath(docUri, this);

            if(path == null) {
                // Fallback method using RealPathUtil
                path = RealPathUtil.getPathFromUri(this, docUri);
            }

            // Tries RealPathUtil again when the first lookup returned nothing or only "/".
            if(path == null || path.equals("/")) {
                path = RealPathUtil.getPathFromUri(this, docUri);
            }

            LogUtils.logInfo(logTag, "Path chosen to " + path);

            return path == null ? null : path + "/";
        }

        return null;
    }

    /**
     * For the remove-ads product in PURCHASED state, this stores doremoveads and removes the buy
     * button at once. Separately, every PURCHASED purchase that is not yet acknowledged gets
     * acknowledged, since Play Billing refunds purchases left unacknowledged. Pending purchases
     * pass both checks untouched.
     */
    private void handlePurchase(Purchase purchase) {
        if(purchase.getSkus().contains("remove_ads_uwedit")
                && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            LogUtils.logInfo(logTag, "Removing ADS");
            prefs.edit()
                .putBoolean("doremoveads", true)
                .apply();
            preferenceScreen.removePreference(buyProPreference);
        }

        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if(!purchase.isAcknowledged()) {
                // Acknowledge purchase
                AcknowledgePurchaseParams params =
                        AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                // Only logs; this method does not retry a failed acknowledgment.
                AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        LogUtils.logInfo(logTag, "Acknowledge");
                    }
                };

                billingClient.acknowledgePurchase(params, listener);
            }
        }
    }

    /**
     * Disables ten PRO-only preferences and adds "(PRO)" to their titles. Each key must exist in
     * R.xml.pref_screen, because the findPreference results are used without null checks. A
     * purchase made while the screen is open removes the buy button, but these stay disabled until
     * onCreate runs again.
     */
    private void lockProPreferences() {
        EditTextPreference imgPrefixPref = (EditTextPreference)findPreference("imgprefixpref");
        EditTextPreference imgSuffixPref = (EditTextPreference)findPreference("imgsuffixpref");
        EditTextPreference vidPrefixPref = (EditTextPreference)findPreference("vidprefixpref");
        EditTextPreference vidSuffixPref = (EditTextPreference)findPreference("vidsuffixpref");
        Preference keepOriginalNamesPref = findPreference("keepnamessetting");
        Preference afterSaveActionPref = findPreference("postsavebehaviour");
        Preference pickWatermarkPref = findPreference("pickcustomwatermark");
        Preference restoreWatermarkPref = findPreference("restorewatermark");
        Preference watermarkScalePref = findPreference("watermarksizesetting");
        Preference watermarkOverridePref = findPreference("force_watermark");

        imgPrefixPref.setEnabled(false);
        imgPrefixPref.setTitle(imgPrefixPref.getTitle() + " (PRO)");

        imgSuffixPref.setEnabled(false);
        imgSuffixPref.setTitle(imgSuffixPref.getTitle() + " (PRO)");

        vidPrefixPref.setEnabled(false);
        vidPrefixPref.setTitle(vidPrefixPref.getTitle() + " (PRO)");

        vidSuffixPref.setEnabled(false);
        vidSuffixPref.setTitle(vidSuffixPref.getTitle() + " (PRO)");

        watermarkOverridePref.setEnabled(false);
        watermarkOverridePref.setTitle(watermarkOverridePref.getTitle() + " (PRO)");

        keepOriginalNamesPref.setEnabled(false);
        keepOriginalNamesPref.setTitle(keepOriginalNamesPref.getTitle() + "(PRO)");

        afterSaveActionPref.setEnabled(false);
        afterSaveActionPref.setTitle(afterSaveActionPref.getTitle() + " (PRO)");

        pickWatermarkPref.setEnabled(false);
        pickWatermarkPref.setTitle(pickWatermarkPref.getTitle() + " (PRO)");

        restoreWatermarkPref.setEnabled(false);
        restoreWatermarkPref.setTitle(restoreWatermarkPref.getTitle() + " (PRO)");

        watermarkScalePref.setEnabled(false);
        watermarkScalePref.setTitle(watermarkScalePref.getTitle() + " (PRO)");
    }

    /**
     * Builds the client with this activity as the purchase listener and pending purchases enabled,
     * then connects asynchronously. On success it restores earlier in-app purchases. An owned
     * remove-ads purchase is written to doremoveads, and the buy button is hidden unless
     * force_non_pro is set. Restored purchases are not acknowledged here, and the locked PRO
     * preferences stay locked until the screen is recreated.
     */
    private void connectBilling() {
        // Init Google Play Billing client
        billingClient = BillingClient.newBuilder(this)
                .setListener(this).enablePendingPurchases().build();

        LogUtils.logInfo(logTag, "Starting connection");
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    LogUtils.logInfo(logTag, "Billing initialised");
                    billingReady = true;

                    // Restore older purchases
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult,
                                      List<Purchase> list) {

                            for(Purchase purchase : list) {
                                if(purchase.getSkus().contains("remove_ads_uwedit")
                                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    prefs.edit()
                                        .putBoolean("doremoveads", true)
                                        .apply();
                                    if(!prefs.getBoolean("force_non_pro", false))
                                        preferenceScreen.removePreference(buyProPreference);
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logs; billingReady is left as it was.
                LogUtils.logInfo(logTag, "Billing disconnected");
            }
        });
    }

    /**
     * Opens the system folder picker. Its result reaches onActivityResult under
     * pickDirectoryRequestCode, where the flags set by the caller choose the image or video keys.
     */
    private void launchDirectoryPicker() {
        // Pick directory first, then create directory upon save with preferred prefix/suffix
        Intent pickDirIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        pickDirIntent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivityForResult(Intent.createChooser(pickDirIntent,
                "Choose directory"), pickDirectoryRequestCode);
    }

    /**
     * When READ_EXTERNAL_STORAGE is missing, this only requests the permission and opens no
     * picker. The gallery picker opens on a later call once the permission is granted, and the
     * chosen image returns under pickImageRequestCode.
     */
    private void pickWatermarkImage() {
        // In case of permissions not being granted, ask for permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                    permissionRequestCode);
        } else {
            Intent i = new Intent(Intent.ACTION_PICK);
            i.setType("image/*");
            startActivityForResult(i, pickImageRequestCode);
        }
    }

    private void pickImageSaveLocation() {
        // Both flags are set explicitly: a cancelled pick leaves them as they were, and a stale
        // flag would send the next result to the wrong keys.
        pickingImageLocation = true;
        pickingVideoLocation = false;
        launchDirectoryPicker();
    }

    private void pickVideoSaveLocation() {
        pickingVideoLocation = true;
        pickingImageLocation = false;
        launchDirectoryPicker();
    }

    /**
     * Only clears usecustomwatermark. The saved customwatermarkdir path and the copied file stay,
     * and the next pick overwrites them.
     */
    private void restoreDefaultWatermark() {
        prefs.edit()
            .putBoolean("usecustomwatermark", false)
            .apply();
    }

    /**
     * A theme only takes effect when set before super.onCreate and before any view is inflated,
     * which is why onCreate calls these first.
     */
    private void useDarkTheme() {
        setTheme(R.style.Theme_AppCompat_Dark_NoActionBar_FullScreen);
    }

    private void useLightTheme() {
        setTheme(R.style.Theme_AppCompat_Light_NoActionBar_FullScreen);
    }

    /**
     * Clears hidepreset0 through hidepreset19, committing each key with its own apply call. Keys
     * from index 20 up are untouched.
     */
    private void unhideAllPresets() {
        for(int i = 0; i < 20; i++) {
            prefs.edit()
                .putBoolean("hidepreset"+i, false)
                .apply();
        }

        Toast.makeText(this, "All main presets are now visible again", Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results that carry data are handled. Cancelled picks fall through and
        // leave the picking flags as they were.
        if (resultCode == RESULT_OK && data != null) {
            // Handle pressing of custom watermark button
            if (requestCode == pickImageRequestCode) {
                if (resultCode == RESULT_OK) {
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    // Get the cursor
                    Cursor cursor = getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    // Move to first row
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String imagePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
                    cursor.close();
                    if (imagePath == null) {
                        return;
                    }

                    File imgFile = new File(imagePath);
                    // Now we are loading the selected image
                    // into a Bitmap
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);

                    // Initialising the ContextWrapper class
                    ContextWrapper cw = new ContextWrapper(getApplicationContext());

                    // Private app directory for the custom watermark
                    File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);

                    // Creating an imagefile..
                    File watermarkFile = new File(directory, "cwm.jpg");

                    FileOutputStream fos = null;
                    try {
                        // PNG is lossless and keeps transparency; the quality value of 100 is
                        // ignored for PNG.
                        fos = new FileOutputStream(watermarkFile);
                        // Write the selected bitmap to watermarkFile
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On a write failure the method returns before any preference changes, so
                        // the previous watermark choice stays in effect; the finally block still
                        // runs.
                        return;
                    } finally {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Useful for later retrieval
                    prefs.edit()
                        .putString("customwatermarkdir", directory.getAbsolutePath() + "/cwm.jpg")
                        .apply();
                    // The flag turns true only after the path key has been written, so a reader
                    // that sees it can also find customwatermarkdir.
                    prefs.edit()
                        .putBoolean("usecustomwatermark", true)
                        .apply();
                }
            } else if(requestCode == pickDirectoryRequestCode) {
                LogUtils.logDebug("Test", "Result URI " + data.getData());

                // Grant and persist read/write permissions for the chosen directory
                grantUriPermission(getPackageName(), data.getData(),
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // A persistable grant lets the stored URI be used for writing into this folder
                // after the app restarts. It is taken even when no path resolves below.
                getContentResolver().takePersistableUriPermission(data.getData(),
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // Both the resolved path and the raw tree URI are stored, as imgsaveloc/imgsaveuri
                // or vidsaveloc/vidsaveuri. If no path resolves, nothing is written.
                String path = getPathFromIntent(data);

                if(path != null) {
                    if (pickingImageLocation) {
                        // User picked the intent of choosing where to save images
                        prefs.edit()
                            .putString("imgsaveloc", path)
                            .apply();
                        prefs.edit()
                            .putString("imgsaveuri", data.getData().toString())
                            .apply();
                    } else if(pickingVideoLocation) {
                        LogUtils.logInfo(logTag, "Video save location was set to " + path + " with uri " +
                                data.getData().toString());

                        prefs.edit()
                            .putString("vidsaveloc", path)
                            .apply();
                        prefs.edit()
                            .putString("vidsaveuri", data.getData().toString())
                            .apply();
                    }
                }

                // Cleared after every folder result, so the next result cannot reuse this target.
                pickingImageLocation = false;
                pickingVideoLocation = false;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Preferences are read before super.onCreate because the theme has to be chosen first; the
        // preference XML is inflated only after that.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getBoolean("darkmodeenabled", false))
            useDarkTheme();
        else
            useLightTheme();

        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.pref_screen);

        preferenceScreen = getPreferenceScreen();

        adsRemoved = prefs.getBoolean("doremoveads", false);

        // A stored purchase counts only while force_non_pro is off. For example, doremoveads=true
        // with force_non_pro=true still shows the buy button and locks the PRO options.
        if(prefs.getBoolean("force_non_pro", false)) {
            adsRemoved = false;
        }

        // Billing is only needed to sell or restore the purchase, so PRO users skip the
        // connection.
        if(!adsRemoved) {
            if(!billingReady) {
                connectBilling();
            }
        }

        // Fetch preference to hide if ads are removed
        buyProPreference = findPreference("buyproversionpref");

        // For PRO users the buy button is removed. Otherwise it is wired to startPurchase and the
        // PRO options are locked.
        if(adsRemoved) {
            preferenceScreen.removePreference(buyProPreference);
        } else {
            // Set on click listener for billing
            buyProPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startPurchase();
                    // Returning false lets the preference's default click handling run as well;
                    // the other listeners below return false the same way.
                    return false;
                }
            });

            lockProPreferences();
        }

        findPreference("unhideallpresets").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        unhideAllPresets();
                        return false;
                    }});

        findPreference("pickimgsavelocation").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        pickImageSaveLocation();
                        return false;
                    }
                });

        findPreference("pickvidsavelocation").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        pickVideoSaveLocation();
                        return false;
                    }
                });

        // This listener and the restore listener are set on both paths. For non-PRO users
        // lockProPreferences has already disabled both preferences, and a disabled preference
        // receives no clicks.
        findPreference("pickcustomwatermark").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        pickWatermarkImage();
                        return false;
                    }
                });

        findPreference("restorewatermark").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        restoreDefaultWatermark();
                        return false;
                    }
                });
    }
}
