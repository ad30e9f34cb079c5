/*
 * Gives each screen a layout that onCreate sets and binds with ButterKnife, then runs the consent,
 * server-ad and purchase flows, whose outcomes are stored as boolean flags in AppPref. Consent is
 * fetched on creation only when the subclass returns a consent callback and no choice is stored
 * yet. EEA users then get a dialog, while others are marked as consented at once. Server ads go
 * into the static serverAdResponse that other screens read. A paid remove-ads purchase sets its
 * flag and signals both status callbacks so the screen can update.
 */
package com.sm.videopopup.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.sm.videopopup.R;
import com.sm.videopopup.callback.ActionCallback;
import com.sm.videopopup.callback.StatusCallback;
import com.sm.videopopup.datalayers.model.AdDataResponse;
import com.sm.videopopup.datalayers.model.Consent;
import com.sm.videopopup.datalayers.model.ConsentResponse;
import com.sm.videopopup.datalayers.retrofit.ApiInterface;
import com.sm.videopopup.datalayers.retrofit.RetrofitProvider;
import com.sm.videopopup.datalayers.serverad.OnAdLoaded;
import com.sm.videopopup.datalayers.storage.AppPref;
import com.sm.videopopup.inapp.IabHelper;
import com.sm.videopopup.utils.AppConfig;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base of every screen: sets the layout and binds it, and runs the consent, server-ad and purchase
 * flows whose results reach the screen through its two status callbacks.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Product id passed to the billing call for the item that removes ads.
     */
    private static final String SKU_REMOVE_ADS = "remove_ads";
    /**
     * The last server response, kept for the app center and the status screen.
     */
    static AdDataResponse serverAdResponse;

    /**
     * onCreate passes this layout to setContentView before binding, so ButterKnife can find the
     * views.
     */
    protected abstract Integer getLayoutId();

    /**
     * A non-null return opts the screen into the consent check in onCreate; the default null skips
     * that check.
     */
    protected StatusCallback getConsentCallback() {
        return null;
    }

    /**
     * With the default null, the screen gets no signal when a purchase changes the ad status.
     */
    protected StatusCallback getAdCallback() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Must follow setContentView, because binding looks up views in the inflated layout.
        ButterKnife.bind(this);
        // Until the user has chosen, screens that follow consent ask for it when they open.
        if (getConsentCallback() != null && !AppPref.getInstance(this).getValue("ADS_CONSENT_SET_KEY", false))
            fetchConsentConfig(getConsentCallback());
    }

    /**
     * Lets the content run under a transparent status bar; screens pad their toolbar by its height.
     */
    protected void setupStatusBar() {
        // LAYOUT_FULLSCREEN draws the content under the status bar, and LAYOUT_STABLE keeps the
        // insets steady when the system bars show or hide.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    public int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name. When it is not found the id
        // is 0, and the method returns 0 px.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public void showMessage(String message, boolean isShort) {
        Toast.makeText(this, message, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    public void openActivity(Intent intent) {
        startActivity(intent);
    }

    /**
     * Signals both callbacks and skips any that the screen leaves null.
     */
    private void notifyStatusChanged() {
        if (getConsentCallback() != null)
            getConsentCallback().onStatusChanged();
        if (getAdCallback() != null)
            getAdCallback().onStatusChanged();
    }

    /**
     * Builds the request that both consent flows share; the app's package name is its only
     * parameter.
     */
    private Call<Consent> requestConsentConfig() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("package", getPackageName());
        return RetrofitProvider.createConsentService(ApiInterface.class).getConsent(params);
    }

    /**
     * Fetches the consent config: users in the EEA are asked to choose, others have consent set
     * without asking.
     */
    public void fetchConsentConfig(StatusCallback callback) {
        requestConsentConfig().enqueue(new Callback<Consent>() {
            @Override
            public void onResponse(Call<Consent> call, Response<Consent> response) {
                Consent consent = response.body();
                // A missing body or data ends the flow with nothing stored. ADS_CONSENT_SET_KEY
                // then stays false, so the next screen that follows consent asks again.
                if (consent == null || consent.getData() == null)
                    return;
                // Stores the config globally, so later screens can read values such as the privacy
                // policy url.
                AppConfig.config = consent;
                // Records the EEA status before branching on it.
                AppPref.getInstance(BaseActivity.this).setValue("EEA_USER", consent.getData().getIsEea());
                if (consent.getData().getIsEea()) {
                    showConsentDialog(false, callback, consent);
                } else {
                    // Marks non-EEA users as consented without asking, which satisfies the consent
                    // half of AdHelper's check for showing ads.
                    AppPref.getInstance(BaseActivity.this).setValue("ADS_CONSENT_SET_KEY", true);
                    callback.onStatusChanged();
                }
            }

            // A network failure is silent here and leaves the consent flag unset.
            @Override
            public void onFailure(Call<Consent> call, Throwable t) {
            }
        });
    }

    /**
     * Refreshes AppConfig.config without touching any consent flag, then runs the action. Unlike
     * the consent fetch, this one shows a network failure as a toast.
     */
    public void fetchPrivacyConfig(ActionCallback callback) {
        requestConsentConfig().enqueue(new Callback<Consent>() {
            @Override
            public void onResponse(Call<Consent> call, Response<Consent> response) {
                if (response.body() == null || response.body().getData() == null)
                    return;
                AppConfig.config = response.body();
                callback.onAction();
            }

            @Override
            public void onFailure(Call<Consent> call, Throwable t) {
                showMessage(t.getMessage(), true);
            }
        });
    }

    /**
     * Asks an EEA user for personalised or non-personalised ads; the choice is posted and stored.
     */
    public void showConsentDialog(boolean cancelable, StatusCallback callback, Consent consent) {
        // The two buttons pass their choice string to saveConsent. When cancelable is false, the
        // dialog can only be closed through one of the two buttons.
        new AlertDialog.Builder(this)
                .setTitle(R.string.consent_title)
                .setMessage(R.string.consent_message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.consent_personalized, (dialog, which) -> saveConsent("personalized", callback))
                .setNegativeButton(R.string.consent_non_personalized, (dialog, which) -> saveConsent("non_personalized", callback))
                .show();
    }

    private void saveConsent(String choice, StatusCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("package", getPackageName());
        params.put("choice", choice);
        // Both outcomes of the post are ignored, so the choice counts as made locally whatever the
        // server answers.
        RetrofitProvider.createConsentService(ApiInterface.class).postSelection(params).enqueue(new Callback<ConsentResponse>() {
            @Override
            public void onResponse(Call<ConsentResponse> call, Response<ConsentResponse> response) {
            }

            @Override
            public void onFailure(Call<ConsentResponse> call, Throwable t) {
            }
        });
        // The flag is set before the callback runs, so a screen that reloads ads in its callback
        // already sees them allowed.
        AppPref.getInstance(this).setValue("ADS_CONSENT_SET_KEY", true);
        callback.onStatusChanged();
    }

    /**
     * Loads the server's ads for this app; the response's status decides isStatusChanged.
     */
    public void loadServerAds(OnAdLoaded onAdLoaded) {
        // The ads are requested by the app's package name.
        RetrofitProvider.createAdService(ApiInterface.class).getServerAdsUsingAppKey(getPackageName()).enqueue(new Callback<AdDataResponse>() {
            @Override
            public void onResponse(Call<AdDataResponse> call, Response<AdDataResponse> response) {
                AdDataResponse body = response.body();
                // Counts as loaded only when a body is present and not marked as an error. An
                // error response keeps the previous serverAdResponse.
                boolean loaded = body != null && !body.getIsError();
                if (loaded) {
                    serverAdResponse = body;
                    // Stores true only when the changeStatus block is present and reports a
                    // change; a missing block stores false.
                    AppPref.getInstance(BaseActivity.this).setValue("isStatusChanged",
                            body.getChangeStatus() != null && body.getChangeStatus().getIsStatusChanged());
                }
                // The callback runs on every response, and loaded tells whether it succeeded.
                onAdLoaded.adLoad(loaded);
            }

            @Override
            public void onFailure(Call<AdDataResponse> call, Throwable t) {
                onAdLoaded.adLoad(false);
            }
        });
    }

    /**
     * Buys the remove-ads item; only a paid result removes the ads.
     */
    public void startPurchase() {
        new IabHelper(this).launchPurchaseFlow(SKU_REMOVE_ADS, result -> {
            if (result.isSuccess()) {
                // The flag is set before the notify step, so the callbacks already see the ads as
                // removed.
                AppPref.getInstance(this).setValue("REMOVE_ADS_KEY", true);
                notifyStatusChanged();
            } else {
                showMessage(result.getMessage(), true);
            }
        });
    }
}
