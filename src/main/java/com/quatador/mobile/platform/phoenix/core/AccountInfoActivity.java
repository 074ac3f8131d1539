/*
 * Shows one account's profile and a list of account sections, and lets the user replace the avatar
 * image. onStart looks the account up again by the user name from the launching intent and shows
 * its name and email. It then fetches the section list behind a progress dialog and, once that
 * arrives, refreshes the profile and redraws the details. Tapping a section opens
 * MemberCenterActivity, and sections marked ENHANCED may first require a device-credential or
 * biometric check. Avatar changes chain through startActivityForResult request codes: camera or
 * gallery, then an optional crop, then a background bitmap load whose AvatarCallback starts the
 * upload and redraws the avatar.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.biometrics.BiometricPrompt;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yahoo.mobile.client.share.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountInfoActivity extends ThemedActivity implements AccountInfoAdapter.Callback {

    /**
     * Replaced in onStart, so it holds the account manager's current entry each time the screen
     * becomes visible.
     */
    AccountSession account;
    AvatarImageHelper.AvatarCallback avatarUploadListener;
    AvatarImageHelper.BitmapLoadTask avatarUploadTask;
    ImageView avatarImage;
    AvatarImageHelper imagePicker;
    ImageView changeAvatarIndicator;
    ProgressBar avatarProgress;
    AccountInfoAdapter adapter;
    /**
     * Taken from the launching intent in onCreate and reused by onStart to look the account up
     * again.
     */
    @VisibleForTesting String accountUserName;
    TextView nameView;
    TextView emailView;
    Toolbar toolbar;
    /**
     * Href of the last tapped section. It is kept in saved instance state so that a
     * credential-confirmation result arriving after recreation can still open the same page.
     */
    String accountInfoItemUri;
    /**
     * Created lazily by showProgressDialog and reused afterwards.
     */
    Dialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_info_activity);

        Intent intent = getIntent();
        accountUserName = intent.getStringExtra("com.quatador.mobile.platform.phoenix.core_account_user_name");
        AuthManager authManager = (AuthManager) AuthManager.getInstance(this);
        account = (AccountSession) authManager.getAccount(accountUserName);
        nameView = findViewById(R.id.account_info_name);
        emailView = findViewById(R.id.account_info_email);
        // Without an account, the error dialog is shown and the rest of setup is skipped, which
        // leaves toolbar, adapter, image helper and avatar listener unset. onStart repeats the
        // lookup and finishes the activity if it is still null.
        if (account == null) {
            showError("Invalid Account. Cannot populate the account info");
            return;
        }
        toolbar = findViewById(R.id.phoenix_toolbar);
        setupToolbar();

        imagePicker = new AvatarImageHelper(this);
        avatarImage = findViewById(R.id.account_img_avatar);
        avatarImage.setContentDescription(getString(R.string.phoenix_accessibility_img_avatar));
        String uri = account.getImageUri();
        // The stored image is loaded only when a URI is present; otherwise the view keeps what the
        // layout gave it.
        if (!Util.isEmpty(uri)) {
            ImageLoader.loadImageIntoView(AccountNetworkAPI.getInstance(this).getOkHttpClient(), this, uri, avatarImage);
        }
        changeAvatarIndicator = findViewById(R.id.account_change_avatar_indicator);
        avatarImage.setOnClickListener(v -> showAvatarChooser());

        RecyclerView recyclerView = findViewById(R.id.account_info_items_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        adapter = new AccountInfoAdapter(this);
        recyclerView.setAdapter(adapter);
        avatarProgress = findViewById(R.id.account_change_avatar_progress);
        // Reads the account, so it has to run after the null check above.
        updateChangeAvatarIndicatorVisibility();
        // Receives the outcome of the BitmapLoadTask started in startImageUpload. A decoded bitmap
        // goes on to the upload, a cancel or empty result restores the avatar, and a failure only
        // dims it.
        avatarUploadListener = new AvatarImageHelper.AvatarCallback() {
            @Override
            public void onBitmap(Bitmap imageBitmap) {
                uploadAvatar(imageBitmap);
            }

            @Override
            public void onCancel() {
                PhoenixAnalytics.getInstance().logEvent("phnx_acc_img_upload_cancelled", null);
                restoreAvatar();
            }

            @Override
            public void onFailure() {
                // handleImagePicked also calls this directly, so the avatar stays dimmed while a
                // picked image is cropped and decoded.
                dimAvatar();
            }

            @Override
            public void onEmpty() {
                PhoenixAnalytics.getInstance().logEvent("phnx_acc_img_upload_cancelled", null);
                restoreAvatar();
            }
        };

        PhoenixAnalytics.getInstance().logEvent("phnx_acc_info_shown", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Items are dropped on every pause and fetched again in onStart. Because setItems stores
        // the caller's list, this empties that same list object.
        adapter.clearItems();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // 234 is the code passed by requestCameraPermission. Only the first grant result is
            // checked because only the camera permission is requested.
            case 234: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchCamera(this);
                } else {
                    Toast.makeText(AccountInfoActivity.this, getString(R.string.phoenix_camera_permission_denied), Toast.LENGTH_LONG).show();
                }

                break;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        accountInfoItemUri = savedState.getString("accountInfoItemUri");
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("accountInfoItemUri", accountInfoItemUri);
    }

    /**
     * Both callbacks hop to the UI thread because they touch views and the adapter. The profile
     * refresh starts only after the groups succeed, so from this path the two fetches never run at
     * the same time.
     */
    private void loadAccountGroups() {
        showProgressDialog();
        account.fetchAccountInfo(this, new OnAccountInfoResponseListener() {
            @Override
            public void onError(final int error) {
                runOnUiThread(() -> {
                            PhoenixAnalytics.getInstance().logEvent("phnx_acc_info_groups_error", null);
                            safeDismissProgressDialog();
                            // On error the list is emptied before the dialog chosen by
                            // handleAccountError is shown.
                            adapter.clearItems();
                            handleAccountError(error);
                        }
                );
            }

            @Override
            public void onSuccess(final List<NavEntry> groupList) {
                runOnUiThread(() -> {
                            safeDismissProgressDialog();
                            adapter.setItems(groupList);
                            adapter.notifyDataSetChanged();
                            loadUserInfo();
                        }
                );
            }
        });
    }

    /**
     * On success the name and email are drawn again from the refreshed profile. On error the
     * details already drawn by onStart stay as they are.
     */
    private void loadUserInfo() {
        account.fetchUserProfile(this, new ResultCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(() -> showAccountDetails());
            }

            @Override
            public void onError(int error, String errorMessage) {
                // profile refresh failures are ignored
            }
        });
    }

    @VisibleForTesting
    void showError(final String errorMessage) {
        AuthDialogs.showDialogAndMaybeFinish(this, errorMessage, true);
    }

    /**
     * Neither touching outside nor back dismisses this dialog. Both buttons finish the activity,
     * and Continue first starts sign-in for the same user.
     */
    @VisibleForTesting
    void showInvalidTokenDialog(final String accountUserName) {
        final Dialog dialog = new Dialog(this);
        CustomDialogHelper.generateTwoVerticalButtonDialog(dialog,
                getString(R.string.phoenix_unable_to_load_account_info),
                getString(R.string.phoenix_invalid_refresh_token_error),
                getString(R.string.phoenix_continue),
                v -> {
                    dialog.dismiss();
                    startSignIn(accountUserName);
                    finish();
                },
                getString(R.string.phoenix_cancel),
                v -> {
                    dialog.dismiss();
                    finish();
                });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Busy look for the avatar: it is faded to 30% and the change indicator is hidden.
     */
    void dimAvatar() {
        avatarImage.setAlpha(0.3f);
        changeAvatarIndicator.setVisibility(View.INVISIBLE);
    }

    void requestCameraPermission() {
        ActivityCompat.requestPermissions(this
                , new String[]{Manifest.permission.CAMERA}
                , 234);
    }

    /**
     * Each view also gets an accessibility description: a localized label, a space, then the
     * displayed text.
     */
    void showAccountDetails() {
        String displayNameOrNickname = UiUtils.getDisplayNameOrNickname(account);
        nameView.setText(displayNameOrNickname);
        String nameCD = getString(R.string.phoenix_accessibility_user_name) + " " + displayNameOrNickname;
        nameView.setContentDescription(nameCD);

        emailView.setText(account.getUserName());
        String emailCD = getString(R.string.phoenix_accessibility_user_id) + " " + account.getUserName();
        emailView.setContentDescription(emailCD);
    }

    @VisibleForTesting void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    @VisibleForTesting
    void showGenericError() {
        AuthDialogs.showAirplaneModeDialog(AccountInfoActivity.this);
    }

    /**
     * Two-row chooser. Position 0 is the camera and any other position is the gallery, matching
     * the order in which the options are added.
     */
    void showAvatarChooser() {
        List<String> options = new ArrayList<>();
        options.add(getString(R.string.phoenix_user_avatar_editor_open_camera));
        options.add(getString(R.string.phoenix_user_avatar_editor_open_gallery));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this
                , R.layout.account_user_avatar_editor_chooser_item
                , options
        );

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle(null)
                .setOnCancelListener(DialogInterface::cancel)
                .setAdapter(adapter, (dialog, which) -> {
                    if (which == 0) {
                        launchCameraWithPermission(AccountInfoActivity.this);
                    } else {
                        launchGallery();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @VisibleForTesting
    void launchGallery() {
        // onActivityResult sends request 345 through the same handling as camera results (123).
        startActivityForResult(imagePicker.createPickImageIntent(), 345);
    }

    @Override
    public void onAccountInfoItemClick(final String itemType, final String itemUri) {
        accountInfoItemUri = itemUri;
        Map<String, Object> props = new HashMap<>();
        props.put("p_path", accountInfoItemUri);
        PhoenixAnalytics.getInstance().logEvent("phnx_acc_section_launched", props);
        // Chooses the clientAuth extra for MemberCenterActivity. Below Lollipop it is "2" with no
        // check. An ENHANCED item on a secured device gets a biometric or credential check first
        // and "1" on success. An ENHANCED item on an unsecured device gets "0". Any other type
        // gets null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            openMemberCenter(itemUri, "2");
        } else {
            AppLockHelper appLockManager = AppLockHelper.getInstance();
            if ("ENHANCED".equals(itemType)) {
                if (appLockManager.isDeviceSecure(AccountInfoActivity.this)) {
                    authenticateWithBiometric(appLockManager);
                } else {
                    openMemberCenter(accountInfoItemUri, "0");
                }
            } else {
                openMemberCenter(itemUri, null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK crop result (567) that still carries data falls back to uploading the uncropped
        // image. Every other non-OK result resets the avatar state.
        if (resultCode != RESULT_OK) {
            if (requestCode == 567 && data != null) {
                startImageUpload(data, false);
            } else {
                resetAvatarUpload();
            }
        } else {
            switch (requestCode) {
                // Credential confirmation started by authenticateWithBiometric on releases below Q
                // succeeded.
                case 456: {
                    openMemberCenter(accountInfoItemUri, "1");
                    break;
                }
                // Empty on purpose: the gallery result falls through to the camera case, so both
                // reach handleImagePicked.
                case 345: {
                }
                case 123: {
                    handleImagePicked(this, data);
                    avatarProgress.setVisibility(View.VISIBLE);
                    break;
                }
                case 567: {
                    // The crop step returned OK, so the upload uses its output, flagged as
                    // cropped.
                    startImageUpload(data, true);
                    break;
                }
                default:
                    avatarProgress.setVisibility(View.GONE);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Looked up on every start, so an account that is no longer returned by the manager closes
        // the screen.
        account = (AccountSession) AuthManager.getInstance(this).getAccount(accountUserName);
        if (account == null) {
            finish();
            return;
        }

        // An inactive account gets the re-sign-in dialog, and neither details nor sections are
        // loaded.
        if (!account.isActive()) {
            showInvalidTokenDialog(account.getUserName());
            return;
        }
        showAccountDetails();
        loadAccountGroups();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping dismisses any showing progress dialog; the next onStart shows it again while
        // reloading.
        safeDismissProgressDialog();
    }

    /**
     * Does nothing once the activity is finishing. Otherwise it dismisses the dialog only if one
     * was created and is showing.
     */
    protected void safeDismissProgressDialog() {
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @VisibleForTesting
    void showProgressDialog() {
        // While finishing nothing is created or shown. Otherwise one dialog instance is created on
        // the first call and reused, and show is skipped if it is already visible.
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = CustomDialogHelper.generateProgressDialog(this);
                progressDialog.setCanceledOnTouchOutside(false);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * The indicator shows only when the account has an access token and is active. Otherwise it is
     * INVISIBLE, which hides it but keeps its layout space.
     */
    public void updateChangeAvatarIndicatorVisibility() {
        if (account.hasAccessToken() && account.isActive()) {
            changeAvatarIndicator.setVisibility(View.VISIBLE);
        } else {
            changeAvatarIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @VisibleForTesting
    void startSignIn(String accountUserName) {
        // The user name is passed as the login hint, and an origin extra names this screen.
        final Intent signInIntent = new Auth.SignIn()
                .setLoginHint(accountUserName)
                .toIntent(AccountInfoActivity.this);
        signInIntent.putExtra("com.quatador.mobile.platform.phoenix.core.OriginData", "AccountInfoActivity");
        startActivity(signInIntent);
    }

    boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this
                , Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Hides the spinner and runs the listener's cancel path, which logs the cancel event and
     * restores the avatar.
     */
    @VisibleForTesting
    void resetAvatarUpload() {
        avatarProgress.setVisibility(View.GONE);
        if (avatarUploadListener != null) {
            avatarUploadListener.onCancel();
        }
    }

    /**
     * Starts the capture intent (request 123) only when some activity can handle it and this one
     * is not finishing. Otherwise a toast reports the camera as unavailable.
     */
    @VisibleForTesting
    void launchCamera(Context context) {
        Intent intent = imagePicker.createCaptureIntent(context);
        if (intent.resolveActivity(context.getPackageManager()) != null &&
                !isFinishing()) {
            startActivityForResult(intent, 123);
        } else {
            Toast.makeText(AccountInfoActivity.this, getString(R.string.phoenix_camera_unavailable), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps fetch error codes to dialogs. -24 and 2300 give the no-connection message, -21 the
     * re-sign-in dialog, 1 and 403 the brand message, 2303 the airplane-mode dialog, and anything
     * else a try-again message.
     */
    @VisibleForTesting
    void handleAccountError(final int error) {
        switch (error) {
            case -24:
            case 2300:
                showError(getString(R.string.phoenix_no_internet_connection));
                break;
            case -21:
                showInvalidTokenDialog(account.getUserName());
                break;
            case 1:
            case 403:
                showError(getBrandErrorMessage(account.getBrand()));
                break;
            case 2303:
                showGenericError();
                break;
            default:
                showError(getString(R.string.phoenix_try_again_error));
                break;
        }
    }

    /**
     * Only a successful authentication opens the member center, with "1". An error or a failed
     * attempt goes through resetAvatarUpload instead.
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    BiometricPrompt.AuthenticationCallback createBiometricCallback() {
        return new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(final int errorCode, final CharSequence errString) {
                resetAvatarUpload();
            }

            @Override
            public void onAuthenticationFailed() {
                resetAvatarUpload();
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                openMemberCenter(accountInfoItemUri, "1");
            }
        };
    }

    /**
     * Undoes dimAvatar, deletes temporary image files and hides the spinner. All of this is
     * skipped when the view is missing or the activity is finishing.
     */
    void restoreAvatar() {
        if (avatarImage != null && !isFinishing()) {
            avatarImage.setAlpha(1.0f);
            imagePicker.deleteTempFiles();
            avatarProgress.setVisibility(View.GONE);
            updateChangeAvatarIndicatorVisibility();
        }
    }

    /**
     * Builds a key-to-value map from two string arrays paired by index, so the values array must
     * be at least as long as the keys array. An unknown brand gets only the default message. A
     * known brand gets the default message, a space, then the partner text formatted with the
     * brand's mapped value and the app label.
     */
    @VisibleForTesting
    String getBrandErrorMessage(String brand) {
        final String[] brandKeyArray = getResources().getStringArray(R.array.partner_brand_keys);
        final String[] brandValueArray = getResources().getStringArray(R.array.partner_brand_values);
        final HashMap<String, String> brandMap = new HashMap<>();
        for (int i = 0; i < brandKeyArray.length; ++i) {
            brandMap.put(brandKeyArray[i], brandValueArray[i]);
        }
        if (!brandMap.containsKey(brand)) {
            return getString(R.string.phoenix_account_info_not_available_message_default);
        } else {
            return getString(R.string.phoenix_account_info_not_available_message_default)
                    + " " + getString(R.string.phoenix_account_info_not_available_message_partner_extra, brandMap.get(brand), PhoenixUtils.getAppLabel(this));
        }
    }

    /**
     * The runtime permission flow applies only above API 22, and only when
     * UiUtils.hasManifestPermission reports the camera permission. On older releases, or without
     * that permission, the capture intent starts directly.
     */
    void launchCameraWithPermission(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
                && UiUtils.hasManifestPermission(context, Manifest.permission.CAMERA)) {
            if (hasCameraPermission()) {
                launchCamera(context);
            } else {
                requestCameraPermission();
            }
        } else {
            launchCamera(context);
        }
    }

    /**
     * First dims the avatar through the listener's failure path, then resolves the picked image's
     * URI. An empty URI ends the flow with a toast and leaves the avatar dimmed. Otherwise a crop
     * is started (request 567), or the image is uploaded uncropped if no crop handler exists or
     * the activity is finishing.
     */
    @VisibleForTesting
    void handleImagePicked(Context context, Intent data) {
        if (avatarUploadListener != null) {
            avatarUploadListener.onFailure();
        }

        Uri uriResult = imagePicker.resolveResultUri(data);
        if (Util.isEmpty(uriResult)) {
            Toast.makeText(AccountInfoActivity.this, getString(R.string.phoenix_change_user_avatar_error), Toast.LENGTH_LONG).show();
            return;
        }

        final Intent cropIntent = imagePicker.createCropIntent(context, uriResult);
        if (cropIntent.resolveActivity(context.getPackageManager()) != null && !isFinishing()) {
            startActivityForResult(cropIntent, 567);
        } else {
            startImageUpload(data, false);
        }
    }

    /**
     * Resolves the URI again from the result intent and decodes it in a BitmapLoadTask limited by
     * imagePicker.maxAvatarSize, passing whether the URI came from the crop step. The task reports
     * back through avatarUploadListener.
     */
    void startImageUpload(Intent data, boolean cropped) {
        Uri uriResult = imagePicker.resolveResultUri(data);
        avatarUploadTask = new AvatarImageHelper.BitmapLoadTask(
                avatarUploadListener
                , cropped
                , uriResult
                , imagePicker.maxAvatarSize
        );
        avatarUploadTask.execute(AccountInfoActivity.this);
    }

    /**
     * Sends the bitmap with the account's identity access token. On failure, unless finishing, it
     * restores the avatar and shows the returned message, passing false where showError passes
     * true.
     */
    void uploadAvatar(final Bitmap bitmap) {
        AvatarUploadTask uploadTask = new AvatarUploadTask(bitmap);
        uploadTask.execute(getApplicationContext()
                , account.getIdentityAccessToken()
                , new AvatarUploadTask.Callback() {
                    @Override
                    public void onFailure(int statusCode, String errorMessage) {
                        PhoenixAnalytics.getInstance()
                                .logEvent("phnx_acc_img_upload_failure", null);
                        if (!isFinishing()) {
                            restoreAvatar();
                            AuthDialogs.showDialogAndMaybeFinish(AccountInfoActivity.this, errorMessage, false);
                        }
                    }

                    @Override
                    public void onSuccess(final String newImageUri) {
                        onAvatarUploaded(newImageUri, bitmap);
                    }
                });
    }

    /**
     * The account's image URI is updated before any UI check, so it is stored even when the
     * activity is finishing.
     */
    void onAvatarUploaded(String newImageUri, Bitmap bitmap) {
        account.setImageUri(newImageUri);
        PhoenixAnalytics.getInstance().logEvent("phnx_acc_img_upload_success", null);
        if (avatarImage != null && !isFinishing()) {
            showAvatar(ImageTransformer.getInstance().transform(AccountInfoActivity.this, bitmap));
        } else {
            restoreAvatar();
        }
    }

    /**
     * Swaps in the rounded image and clears the busy state. A null drawable, a missing view or a
     * finishing activity falls back to restoreAvatar.
     */
    void showAvatar(RoundedBitmapDrawable roundedBitmap) {
        if (avatarImage != null && roundedBitmap != null && !isFinishing()) {
            avatarImage.setImageDrawable(roundedBitmap);
            avatarImage.setAlpha(1.0f);
            updateChangeAvatarIndicatorVisibility();
            imagePicker.deleteTempFiles();
            avatarProgress.setVisibility(View.GONE);
        } else {
            restoreAvatar();
        }
    }

    /**
     * API 29 and up uses BiometricPrompt with createBiometricCallback. Older releases confirm the
     * device credential, and its result arrives in onActivityResult as request 456.
     */
    private void authenticateWithBiometric(AppLockHelper appLockManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            appLockManager.authenticateWithBiometrics(this, createBiometricCallback());
        } else {
            appLockManager.confirmDeviceCredential(this, 456);
        }
    }

    /**
     * Every member-center launch goes through here with the section href, the clientAuth marker
     * chosen by the caller, and the account's user name.
     */
    @VisibleForTesting
    void openMemberCenter(String accountInfoUri, String clientAuthForMemberCenter) {
        Intent openMemberCenter = new Intent(AccountInfoActivity.this, MemberCenterActivity.class);
        openMemberCenter.putExtra("href", accountInfoUri);
        openMemberCenter.putExtra("clientAuth", clientAuthForMemberCenter);
        openMemberCenter.putExtra("userName", account.getUserName());
        startActivity(openMemberCenter);
    }
}
