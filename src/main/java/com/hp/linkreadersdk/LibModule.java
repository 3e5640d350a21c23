/*
 * Supplies the SDK's shared objects to a Dagger 1 object graph from one Android Context stored at
 * construction. Every provider is @Singleton, so each object is built at most once per graph.
 * Several providers take other provided objects as parameters: Picasso is built on the OkHttp
 * downloader, which receives the Context and the event Bus, and Presenter receives the
 * LinkReaderManager. The executor holders each wrap their own newly created executor, so camera,
 * HTTP, icon, refresh, preview, QR-domain and reachability work do not share threads.
 */
package com.hp.linkreadersdk;

import android.app.DownloadManager;
import android.content.Context;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.hp.linkreadersdk.coins.action.CalendarEventAction;
import com.hp.linkreadersdk.coins.action.ContactAction;
import com.hp.linkreadersdk.coins.action.Downloader;
import com.hp.linkreadersdk.coins.action.EmailAction;
import com.hp.linkreadersdk.coins.action.PhoneAction;
import com.hp.linkreadersdk.coins.action.SMSAction;
import com.hp.linkreadersdk.coins.action.ShareAction;
import com.hp.linkreadersdk.coins.action.URLAction;
import com.hp.linkreadersdk.coins.icon.IconRepositoryService;
import com.hp.linkreadersdk.coins.payoff.validator.RichPayoffValidator;
import com.hp.linkreadersdk.dialog.ChooseApplicationDialog;
import com.hp.linkreadersdk.dialog.GenericErrorDialog;
import com.hp.linkreadersdk.dialog.OpenQRCodeDialog;
import com.hp.linkreadersdk.fragment.RichPayoffFragment;
import com.hp.linkreadersdk.holders.CameraExecutorHolder;
import com.hp.linkreadersdk.holders.HttpExecutorHolder;
import com.hp.linkreadersdk.holders.PreviewInfoExecutorHolder;
import com.hp.linkreadersdk.holders.QRCodeDomainExecutorHolder;
import com.hp.linkreadersdk.holders.ReachabilityExecutorHolder;
import com.hp.linkreadersdk.holders.RefreshExecutorHolder;
import com.hp.linkreadersdk.holders.RetrieveIconExecutorHolder;
import com.hp.linkreadersdk.internal.auth.AuthControl;
import com.hp.linkreadersdk.internal.payoff.ResolverResultToPayoffFactory;
import com.hp.linkreadersdk.activity.WebViewActivity;
import com.hp.linkreadersdk.api.LPPType;
import com.hp.linkreadersdk.mic.MICAppRedirectionDialog;
import com.hp.linkreadersdk.payoff.DialogsControl;
import com.hp.linkreadersdk.payoff.PayloadLogger;
import com.hp.linkreadersdk.payoff.PayoffActivity;
import com.hp.linkreadersdk.payoff.PayoffResultHandler;
import com.hp.linkreadersdk.presenter.ErrorPresenter;
import com.hp.linkreadersdk.resolver.DomainPayoffChecker;
import com.hp.linkreadersdk.resolver.factories.AddContactIntentFactory;
import com.hp.linkreadersdk.resolver.factories.EmailIntentFactory;
import com.hp.linkreadersdk.resolver.factories.PhoneIntentFactory;
import com.hp.linkreadersdk.resolver.factories.SMSIntentFactory;
import com.hp.linkreadersdk.resolver.mime.MimeTypeResolver;
import com.hp.linkreadersdk.resolver.preview.PreviewInfoFragment;
import com.hp.linkreadersdk.resolver.qrcode.QRCodeResolverDomainDownloader;
import com.hp.linkreadersdk.resolver.qrcode.QRCodeResolverDomainRepository;
import com.hp.linkreadersdk.utils.ChooseApplicationDialogFactory;
import com.hp.linkreadersdk.utils.ConnectionState;
import com.hp.linkreadersdk.utils.InitializationOfSDK;
import com.hp.linkreadersdk.utils.OkDownloaderSizeMessenger;
import com.hp.linkreadersdk.utils.ShareIntentFactory;
import com.hp.linkreadersdk.widget.CoinView;
import com.hp.linkreadersdk.widget.FlashButton;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import dagger.Module;
import dagger.Provides;

import java.util.concurrent.Executors;

import javax.inject.Singleton;

/**
 * Lists the classes whose fields this graph may inject. A class missing from this list cannot be
 * passed to the graph for injection, and library = true keeps unrequested bindings from being
 * reported.
 */
@Module(injects = {
        AddContactIntentFactory.class,
        CalendarEventAction.class,
        ChooseApplicationDialog.class,
        ChooseApplicationDialogFactory.class,
        CoinView.class,
        ConnectionState.class,
        ContactAction.class,
        DatabaseInitializer.class,
        CaptureManagerBase.class,
        Downloader.class,
        EasyReadingFragment.class,
        EmailAction.class,
        EmailIntentFactory.class,
        ErrorPresenter.class,
        FlashButton.class,
        GenericErrorDialog.class,
        HeadlessCaptureManager.class,
        IconRepositoryService.class,
        InitializationOfSDK.class,
        LinkReaderCameraView.class,
        LinkReaderCaptureManager.class,
        LinkReaderManager.class,
        MICAppRedirectionDialog.class,
        MimeTypeResolver.class,
        OpenQRCodeDialog.class,
        PayoffActivity.class,
        PayoffResultHandler.class,
        PhoneAction.class,
        PhoneIntentFactory.class,
        Presenter.class,
        PreviewInfoFragment.class,
        QRCodeResolverDomainDownloader.class,
        QRCodeResolverDomainRepository.class,
        ResolverResultToPayoffFactory.class,
        RichPayoffFragment.class,
        ShareAction.class,
        ShareIntentFactory.class,
        SMSAction.class,
        SMSIntentFactory.class,
        URLAction.class,
        WebViewActivity.class
}, library = true)
public class LibModule {
    public static final int CONNECT_TIMEOUT_MILLIS = 30 * 1000; // 30s
    public static final int READ_TIMEOUT_MILLIS = 20 * 1000; // 20s

    public static final String PORTAL_WHITELIST_URL = "https://www.portal.example";
    public static final String LPP_PRODUCTION_URL = "https://lookup.service.example";

    // The Context that every system-service lookup goes through and that providesContext hands
    // out; it is fixed for the module's lifetime.
    private final Context appContext;

    // Package-private, so only code in com.hp.linkreadersdk can create the module. The Context is
    // stored as given, so the caller's choice of Context decides what the graph keeps alive.
    LibModule(Context context) {
        appContext = context;
    }

    @Provides
    @Singleton
    PayloadLogger providesPayloadLogger() {
        return new PayloadLogger();
    }

    @Provides
    @Singleton
    OkHttpDownloader providesOkHTTPDownloader(Context context, Bus bus) {
        // The declared type is OkHttpDownloader, but the object is an OkDownloaderSizeMessenger
        // built with the Bus, so Picasso and every other OkHttpDownloader requester get this
        // subclass.
        return new OkDownloaderSizeMessenger(context, bus);
    }

    @Provides
    @Singleton
    QRCodeResolverDomainDownloader providesQrCodeResolverDomainDownloader(QRCodeDomainExecutorHolder qrCodeDomainExecutorHolder, Context context) {
        return new QRCodeResolverDomainDownloader(qrCodeDomainExecutorHolder, context);
    }

    @Provides
    @Singleton
    Picasso providesPicasso(Context context, OkHttpDownloader okHttpDownloader) {
        // Replaces Picasso's default downloader with the injected singleton, so image fetches go
        // through the same downloader the rest of the graph uses.
        return new Picasso.Builder(context)
                .downloader(okHttpDownloader)
                .build();
    }

    @Provides
    @Singleton
    DialogsControl providesDialogsControl() {
        return new DialogsControl();
    }

    @Provides
    @Singleton
    IconRepositoryService providesIconRepositoryService(RetrieveIconExecutorHolder retrieveIconExecutorHolder,
                                                        RefreshExecutorHolder refreshExecutorHolder) {
        return new IconRepositoryService(retrieveIconExecutorHolder, refreshExecutorHolder);
    }

    @Provides
    @Singleton
    Context providesContext() {
        // Hands back the stored Context rather than a new one; it is the source for every Context
        // parameter in this module.
        return appContext;
    }

    @Provides
    @Singleton
    Bus provideBus() {
        // ThreadEnforcer.ANY lets code post events and register subscribers from any thread, so
        // subscribers may be called off the main thread.
        return new Bus(ThreadEnforcer.ANY);
    }

    @Provides
    @Singleton
    SensorManager providesSensorManager() {
        // Looked up through appContext on the first request and cast to match the service-name
        // constant.
        return (SensorManager) appContext.getSystemService(appContext.SENSOR_SERVICE);
    }

    @Provides
    @Singleton
    Vibrator providesVibrator() {
        return (Vibrator) appContext.getSystemService(appContext.VIBRATOR_SERVICE);
    }

    @Provides
    @Singleton
    ConnectivityManager providesConnectivityManager() {
        return (ConnectivityManager) appContext.getSystemService(appContext.CONNECTIVITY_SERVICE);
    }

    @Provides
    @Singleton
    TelephonyManager providesTelephonyManager() {
        return (TelephonyManager) appContext.getSystemService(appContext.TELEPHONY_SERVICE);
    }

    @Provides
    @Singleton
    RichPayoffValidator provideRichPayoffValidator() {
        return new RichPayoffValidator();
    }

    @Provides
    @Singleton
    DownloadManager provideDownloadManager() {
        // Looked up from appContext on the first request; the result is then shared through the
        // singleton scope.
        return (DownloadManager) appContext.getSystemService(appContext.DOWNLOAD_SERVICE);
    }

    @Provides
    @Singleton
    DomainPayoffChecker provideQRCodeChecker() {
        return new DomainPayoffChecker();
    }

    // Reads the LPP type from preferences through appContext on each call and returns that type's
    // resolver URL.
    private String getLPPURL() {
        LPPType type = LPPType.fromPreferences(appContext);
        return type.getResolverUrl();
    }

    @Provides
    @Singleton
    CameraExecutorHolder providesCameraExecutorHolder() {
        // Single-thread executor: camera tasks run one after another in submission order.
        return new CameraExecutorHolder(Executors.newSingleThreadExecutor());
    }

    @Provides
    @Singleton
    HttpExecutorHolder providesHttpExecutorHolder() {
        // Cached pool: it starts threads as needed and reuses idle ones, so concurrent HTTP
        // requests do not wait on each other.
        return new HttpExecutorHolder(Executors.newCachedThreadPool());
    }

    @Provides
    @Singleton
    RefreshExecutorHolder providesRefreshExecutorHolder() {
        // Single-thread executor, so refresh tasks never overlap with one another.
        return new RefreshExecutorHolder(Executors.newSingleThreadExecutor());
    }

    @Provides
    @Singleton
    RetrieveIconExecutorHolder providesRetrieveIconExecutorHolder() {
        // Single-thread executor, so icon retrievals run one at a time, on a thread separate from
        // refresh work.
        return new RetrieveIconExecutorHolder(Executors.newSingleThreadExecutor());
    }

    @Provides
    @Singleton
    PreviewInfoExecutorHolder providesPreviewInfoExecutorHolder() {
        // Cached pool, so several preview requests can run at once.
        return new PreviewInfoExecutorHolder(Executors.newCachedThreadPool());
    }

    @Provides
    @Singleton
    QRCodeDomainExecutorHolder providesQRCodeDomainExecutorHolder() {
        // Single-thread executor, so QR-code domain tasks run in submission order.
        return new QRCodeDomainExecutorHolder(Executors.newSingleThreadExecutor());
    }

    @Provides
    @Singleton
    ReachabilityExecutorHolder providesReachabilityExecutorHolder() {
        // Cached pool, so reachability checks can run in parallel.
        return new ReachabilityExecutorHolder(Executors.newCachedThreadPool());
    }


    @Provides
    @Singleton
    LinkReaderManager providesLrManager(Context context, Bus bus, AuthControl authControl) {
        // All three arguments come from this module's own providers, so the manager shares its Bus
        // with the OkHttp downloader.
        return new LinkReaderManager(context, bus, authControl);
    }

    @Provides
    @Singleton
    AuthControl providesAuthControl() {
        return new AuthControl();
    }

    @Provides
    @Singleton
    Presenter providesPresenter(ErrorPresenter errorPresenter,
                                LinkReaderManager linkReaderManager) {
        // ErrorPresenter comes from no method here, so the graph must obtain it some other way
        // before a Presenter can be built.
        return new Presenter(errorPresenter, linkReaderManager);
    }

    @Provides
    @Singleton
    LinkReaderCaptureManager providesCaptureManager(Context context) {
        // Built on the graph's single Context.
        return new LinkReaderCaptureManager(context);
    }

    @Provides
    @Singleton
    HeadlessCaptureManager providesHeadlessCaptureManager(Context context) {
        // Built on the same Context as LinkReaderCaptureManager, but provided as a separate
        // singleton.
        return new HeadlessCaptureManager(context);
    }
}
