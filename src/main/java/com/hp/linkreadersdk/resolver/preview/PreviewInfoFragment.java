/*
 * Shows a tappable preview card for a scanned URL. create stores the URL, payload source and scan
 * entry as arguments, and onCreateView injects dependencies and binds views. onViewCreated starts
 * a PreviewInfoResolveTask whose listener fills in the title and image and records the scan entry.
 * onStop cancels an unfinished task and onStart starts a new one, while a tap opens the URL in a
 * browser and finishes the host activity.
 */
package com.hp.linkreadersdk.resolver.preview;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hp.linkreadersdk.Injector;
import com.hp.linkreadersdk.R;
import com.hp.linkreadersdk.resolver.PayloadSource;
import com.hp.linkreadersdk.resolver.mime.MimeTypeResolver;
import com.hp.linkreadersdk.scan.ScanEntry;
import com.hp.linkreadersdk.scan.ScanEntryFacade;
import com.hp.linkreadersdk.scan.ScanInfoFacade;
import com.squareup.picasso.Picasso;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Inject;

public class PreviewInfoFragment extends Fragment {

    public static final String URL_TO_FETCH = "URL_TO_FETCH";
    public static final String PAYLOAD_SOURCE = "PAYLOAD_SOURCE";
    public static final String SCAN_ENTRY = "SCAN_ENTRY";
    public static final String ACTIVITY_STARTED_FROM_HISTORY = "ACTIVITY_STARTED_FROM_HISTORY";

    /**
     * Static, so every create call overwrites it for all instances and the last call wins.
     * PreviewInfoResolveTask reads it on its background thread to pick the request variant.
     */
    public static boolean isFromLPP = false;
    /**
     * Each fragment gets its own cached pool, so its tasks run in parallel rather than on
     * AsyncTask's shared serial executor.
     */
    private Executor executor = Executors.newCachedThreadPool();

    /**
     * Stores no scan entry, so onCreate falls back to the last scan's entry.
     */
    public static PreviewInfoFragment create(String urlToFetch, PayloadSource payloadSource, boolean isFromLPP) {
        PreviewInfoFragment fragment = new PreviewInfoFragment();
        Bundle arguments = new Bundle();
        arguments.putString(URL_TO_FETCH, urlToFetch);
        arguments.putSerializable(PAYLOAD_SOURCE, payloadSource);
        PreviewInfoFragment.isFromLPP = isFromLPP;
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The scan entry goes in as a Parcelable, and onCreate uses it instead of the last scan's
     * entry.
     */
    public static PreviewInfoFragment create(String urlToFetch, PayloadSource payloadSource, boolean actionStartedFromHistory, ScanEntry scanEntry, boolean isFromLPP) {
        PreviewInfoFragment fragment = new PreviewInfoFragment();
        Bundle arguments = new Bundle();
        arguments.putString(URL_TO_FETCH, urlToFetch);
        arguments.putSerializable(PAYLOAD_SOURCE, payloadSource);
        arguments.putBoolean(ACTIVITY_STARTED_FROM_HISTORY, actionStartedFromHistory);
        arguments.putParcelable(SCAN_ENTRY, scanEntry);
        PreviewInfoFragment.isFromLPP = isFromLPP;
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * These stay null until onCreateView runs the injection.
     */
    @Inject
    Picasso picasso;

    @Inject
    Context appContext;

    View previewInfoLayout;
    ImageView previewImage;
    TextView previewTitle;
    TextView previewUrl;

    @Inject
    PreviewInfoResolver previewInfoResolver;

    @Inject
    MimeTypeResolver mimeTypeResolver;

    /**
     * Kept so onStop can cancel an unfinished run and onStart can tell that it was cancelled.
     */
    PreviewInfoResolveTask previewInfoResolveTask;
    private String urlToFetch;
    private PayloadSource payloadSource;
    private ScanEntry scanEntry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.payloadSource = (PayloadSource) getArguments().getSerializable(PAYLOAD_SOURCE);
        this.scanEntry = getArguments().getParcelable(SCAN_ENTRY);

        // Without a passed entry, the latest scan's entry is the one that later result callbacks
        // update.
        if (null == scanEntry) {
            scanEntry = ScanInfoFacade.getLastScanInfo().getScanEntry();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection must happen here, before onViewCreated hands previewInfoResolver, appContext
        // and mimeTypeResolver to the task.
        Injector.getObjectGraph().inject(this);
        View view = inflater.inflate(R.layout.fragment_preview_info, container, false);
        previewInfoLayout = view.findViewById(R.id.previewInfoLayout);
        previewImage = (ImageView) view.findViewById(R.id.previewImage);
        previewTitle = (TextView) view.findViewById(R.id.previewTitle);
        previewUrl = (TextView) view.findViewById(R.id.previewUrl);
        urlToFetch = getArguments().getString(URL_TO_FETCH);
        // The default icon shows until Picasso loads a page image.
        previewImage.setImageResource(R.drawable.url_icon_white);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The task starts before the card appears. The card first shows the URL and the default
        // icon, and the title arrives later through the listener.
        populatePreviewInfoLayout();
        showPreviewInfoLayout();

        previewInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBrowserAndCloseLayout(urlToFetch);
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // On the first start the task exists and isn't cancelled, so nothing happens. Only after
        // onStop has cancelled it does this start a fresh task for the same URL.
        if (null != previewInfoResolveTask && previewInfoResolveTask.isCancelled()) {
            resolvePreviewInfo(urlToFetch);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != previewInfoResolveTask) {
            // A task still running is cancelled, so AsyncTask won't deliver its result through
            // onPostExecute. The scan entry is saved first with the single-argument update, so the
            // scan is kept without preview data.
            if (previewInfoResolveTask.getStatus() != AsyncTask.Status.FINISHED) {
                ScanEntryFacade.updateSimplePayoffScanEntry(scanEntry);
                previewInfoResolveTask.cancel(true);
            }
        }
    }

    private void startBrowserAndCloseLayout(String urlToFetch) {
        // If no app handles the view intent, the return leaves the card and its click listener in
        // place. On success the listener is cleared so another tap can't launch a second browser
        // before the activity finishes.
        try {
            startActivity(createIntent(urlToFetch));
        } catch (ActivityNotFoundException e) {
            return;
        }
        previewInfoLayout.setOnClickListener(null);
        getActivity().finish();
    }

    private Intent createIntent(String urlToFetch) {
        Uri uri = Uri.parse(urlToFetch);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        return intent;
    }

    private void showPreviewInfoLayout() {
        ObjectAnimator.ofFloat(previewInfoLayout, View.ALPHA, 1).start();
        previewInfoLayout.setVisibility(View.VISIBLE);
    }

    private void populatePreviewInfoLayout() {
        resolvePreviewInfo(urlToFetch);
        previewUrl.setText(urlToFetch);
    }

    private void resolvePreviewInfo(String urlToFetch) {

        previewInfoResolveTask = new PreviewInfoResolveTask(urlToFetch,
                getPreviewInfoResolverListener(), previewInfoResolver, appContext, mimeTypeResolver);
        previewInfoResolveTask.executeOnExecutor(executor);
    }

    /**
     * Called on the UI thread from the task's onPostExecute. A result with a description sets the
     * title, loads its image over the placeholder icon and records the preview on the scan entry.
     * A null result, or one without a description, shows the not-found title and leaves the entry
     * unchanged.
     */
    public PreviewInfoResolveTask.Listener getPreviewInfoResolverListener() {
        return new PreviewInfoResolveTask.Listener() {
            @Override
            public void onPreviewInfoRetrieved(String actualPayoffUrl, PreviewInfo previewInfo) {
                if (previewInfo != null && previewInfo.getDescription() != null) {
                    previewTitle.setText(previewInfo.getDescription());
                    picasso.load(previewInfo.getImageUrl()).placeholder(R.drawable.url_icon_white).into(previewImage, null);
                    ScanEntryFacade.updateSimplePayoffScanEntry(previewInfo, payloadSource, scanEntry);
                } else {
                    previewTitle.setText(R.string.title_not_found);
                }

            }

            @Override
            public void onHttpResponseError(String payoffUrl) {
                // Records the URL alone on the scan entry, since no page data was parsed.
                ScanEntryFacade.updateSimplePayoffScanEntry(payoffUrl, payloadSource, scanEntry);
                previewTitle.setText(R.string.title_not_found);
            }
        };
    }

}
