/*
 * Caches an icon repository downloaded from the server and resolves icons by id, fetching or
 * refreshing it on demand. When nothing is cached, getIconById blocks on the download. On a cache
 * miss it compares the server's ETag with the cached one, then either refetches or starts a
 * background refresh and throws. retrieveIconRepository runs the download through LinkHttpCalls,
 * and its callbacks replace the cached repository and record the outcome in the latest SetupInfo
 * row.
 */
package com.hp.linkreadersdk.coins.icon;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.hp.linkreadersdk.api.LinkHttpCalls;
import com.hp.linkreadersdk.api.LinkHttpResponse;
import com.hp.linkreadersdk.api.linkApiCalls.handlers.HttpResponseHandler;
import com.hp.linkreadersdk.holders.RefreshExecutorHolder;
import com.hp.linkreadersdk.holders.RetrieveIconExecutorHolder;
import com.hp.linkreadersdk.scan.SetupInfo;
import com.hp.linkreadersdk.widget.Timer;
import com.reactiveandroid.query.Select;

import java.util.concurrent.ExecutionException;

import javax.inject.Inject;

public class IconRepositoryService {

    public static final String ETAG_HEADER = "ETag";
    protected static String EMPTY_RESPONSE = "empty response";
    private static int NUMBER_OF_RETRIES = 3;
    private static int COUNT_NUMBER_OF_RETRIES = 0;
    Timer timer = new Timer();
    private final RetrieveIconExecutorHolder retrieveIconExecutorHolder;
    private final RefreshExecutorHolder refreshExecutorHolder;
    /**
     * Null until a download succeeds; it is also reset to null when the ETag changes or the
     * response body parses to null.
     */
    private IconRepository iconRepository;
    /**
     * The last download task started, used to avoid starting a second one while one is pending or
     * running.
     */
    private AsyncTask<Void, Void, LinkHttpResponse> retrieveRepositoryTask;
    private static final int RETRIEVE_ICON_REPOSITORY_TASK_DELAY_MILLIS = 5 * 1000;

    @Inject
    public IconRepositoryService(final RetrieveIconExecutorHolder retrieveIconExecutorHolder,
                                 final RefreshExecutorHolder refreshExecutorHolder) {
        this.retrieveIconExecutorHolder = retrieveIconExecutorHolder;
        this.refreshExecutorHolder = refreshExecutorHolder;
    }

    /**
     * Blocks until the network calls complete. Returns null if no repository could be loaded.
     * Throws IllegalStateException on interruption or failure, and when the id is unknown and the
     * server ETag is unchanged.
     */
    public Icon getIconById(final String iconId) {

        try {
            if (iconRepository == null) {
                fetchIconRepository();
            } else if (!iconRepository.hasId(iconId)) {
                // Waits on headIcons for its response and reads only the ETag header from it.
                LinkHttpResponse iconHeadResponse = LinkHttpCalls.headIcons(null,refreshExecutorHolder).get();
                String updatedEtag = iconHeadResponse.getHeaderField(ETAG_HEADER);

                if (!updatedEtag.equals(iconRepository.getEtag())) {
                    // the ETag changed on the server: drop the cached repository and fetch it again
                    iconRepository = null;
                    return getIconById(iconId);
                } else {
                    // Same ETag: the id is unknown to the server too. Starts a refresh without
                    // waiting for it, and this call throws.
                    retrieveIconRepository();
                    throwIllegalStateException(null, "Unexistent ID on icon repository: " + iconId);
                }
            }
        } catch (final InterruptedException e) {
            throwIllegalStateException(e, "Error retrieving icon repository");
        } catch (final ExecutionException e) {
            throwIllegalStateException(e, "Error retrieving icon repository");
        }

        // Null when no download has succeeded, including when fetchIconRepository skipped starting
        // one because a task was still pending or running.
        return iconRepository == null ? null : iconRepository.getIconById(iconId);
    }

    private void fetchIconRepository() throws ExecutionException, InterruptedException {
        // Starts a download and waits for it only when no task exists or the last one has
        // finished; otherwise it returns at once without waiting.
        if (shouldStartRetrieveTask()) {
            retrieveIconRepository();
            retrieveRepositoryTask.get();
        }
    }

    /**
     * Always throws. initCause accepts the null cause passed for the unknown-id case, which leaves
     * the cause empty.
     */
    private void throwIllegalStateException(final Exception e, final String msg) {

        IllegalStateException illegalStateException = new IllegalStateException(msg);
        illegalStateException.initCause(e);
        throw illegalStateException;
    }

    private boolean shouldStartRetrieveTask() {
        return retrieveRepositoryTask == null || AsyncTask.Status.FINISHED.equals(retrieveRepositoryTask.getStatus());
    }

    public void retrieveIconRepository() {
        try {
                    retrieveRepositoryTask = LinkHttpCalls.getIcons(new HttpResponseHandler() {
                        @Override
                        public void onSuccess(LinkHttpResponse response) {
                            Gson gson = new Gson();
                            // A null parse result, for example from an empty body, clears the
                            // cached repository and is recorded as an error.
                            iconRepository = gson.fromJson(response.getBody(), IconRepository.class);
                            if(iconRepository!=null){
                                iconRepository.setEtag(response.getHeaderField(ETAG_HEADER));
                                // Success is recorded with the timer's interval, the repository
                                // version and an empty error string.
                                saveIconRepositoryInfo(timer.getIntervalInNano(), iconRepository.getVersion(), new String());
                            }else {
                                saveIconRepositoryInfo(0, 0, EMPTY_RESPONSE);
                            }
                        }
                        @Override
                        public void onResponseCode(int responseCode) {
                            saveIconRepositoryInfo(0, 0, EMPTY_RESPONSE);
                        }
                        @Override
                        public void onException(Exception e) {
                            saveIconRepositoryInfo(0, 0, EMPTY_RESPONSE);
                        }

                        // Updates the most recent SetupInfo row, found by descending id, or
                        // creates one if the table is empty, then saves the three fields.
                        private void saveIconRepositoryInfo(long requestTime,int version, String error){
                            SetupInfo setupInfo = Select
                                    .from(SetupInfo.class)
                                    .orderBy("id DESC")
                                    .fetchSingle();
                            if(setupInfo==null) setupInfo = new SetupInfo();
                            setupInfo.setError(error);
                            setupInfo.setRequestTime(requestTime);
                            setupInfo.setRepositoryVersion(version);
                            setupInfo.save();
                        }
                    }, retrieveIconExecutorHolder);
        } catch (Exception e) {
            // Exceptions from starting the call are only printed, so retrieveRepositoryTask keeps
            // its previous value.
            e.printStackTrace();
        }
    }
}
