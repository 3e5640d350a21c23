/*
 * Registers each provider method of LibModule with a Dagger 1 object graph as one binding per
 * provided type, keyed by that type's fully qualified name. getBindings gives every adapter the
 * same module instance. When the graph links, an adapter's attach asks the Linker for the bindings
 * of its method's parameters, getDependencies reports those same bindings for graph validation,
 * and get reads the parameter values and calls the module method. Bindings feed each other:
 * Context and Bus go into the OkHttpDownloader, which goes into Picasso, and Context, Bus and
 * AuthControl go into LinkReaderManager, which goes into Presenter. attach must run before get,
 * because the dependency fields stay null until then.
 */
package com.hp.linkreadersdk;

import android.app.DownloadManager;
import android.content.Context;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.hp.linkreadersdk.coins.icon.IconRepositoryService;
import com.hp.linkreadersdk.coins.payoff.validator.RichPayoffValidator;
import com.hp.linkreadersdk.holders.CameraExecutorHolder;
import com.hp.linkreadersdk.holders.HttpExecutorHolder;
import com.hp.linkreadersdk.holders.PreviewInfoExecutorHolder;
import com.hp.linkreadersdk.holders.QRCodeDomainExecutorHolder;
import com.hp.linkreadersdk.holders.ReachabilityExecutorHolder;
import com.hp.linkreadersdk.holders.RefreshExecutorHolder;
import com.hp.linkreadersdk.holders.RetrieveIconExecutorHolder;
import com.hp.linkreadersdk.internal.auth.AuthControl;
import com.hp.linkreadersdk.payoff.DialogsControl;
import com.hp.linkreadersdk.payoff.PayloadLogger;
import com.hp.linkreadersdk.presenter.ErrorPresenter;
import com.hp.linkreadersdk.resolver.DomainPayoffChecker;
import com.hp.linkreadersdk.resolver.qrcode.QRCodeResolverDomainDownloader;
import com.squareup.otto.Bus;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of {@code @Provides} methods for {@link com.hp.linkreadersdk.LibModule}.
 */
public final class LibModule$$ModuleAdapter extends ModuleAdapter<LibModule> {
    /**
     * Members-injection keys, each the "members/" prefix plus a class name, one for every class in
     * LibModule's injects attribute and in the same order. The graph accepts inject calls only for
     * classes registered this way. A class added to the injects list in LibModule therefore needs
     * its matching key here.
     */
    private static final String[] INJECTS = { "members/com.hp.linkreadersdk.resolver.factories.AddContactIntentFactory", "members/com.hp.linkreadersdk.coins.action.CalendarEventAction", "members/com.hp.linkreadersdk.dialog.ChooseApplicationDialog", "members/com.hp.linkreadersdk.utils.ChooseApplicationDialogFactory", "members/com.hp.linkreadersdk.widget.CoinView", "members/com.hp.linkreadersdk.utils.ConnectionState", "members/com.hp.linkreadersdk.coins.action.ContactAction", "members/com.hp.linkreadersdk.DatabaseInitializer", "members/com.hp.linkreadersdk.CaptureManagerBase", "members/com.hp.linkreadersdk.coins.action.Downloader", "members/com.hp.linkreadersdk.EasyReadingFragment", "members/com.hp.linkreadersdk.coins.action.EmailAction", "members/com.hp.linkreadersdk.resolver.factories.EmailIntentFactory", "members/com.hp.linkreadersdk.presenter.ErrorPresenter", "members/com.hp.linkreadersdk.widget.FlashButton", "members/com.hp.linkreadersdk.dialog.GenericErrorDialog", "members/com.hp.linkreadersdk.HeadlessCaptureManager", "members/com.hp.linkreadersdk.coins.icon.IconRepositoryService", "members/com.hp.linkreadersdk.utils.InitializationOfSDK", "members/com.hp.linkreadersdk.LinkReaderCameraView", "members/com.hp.linkreadersdk.LinkReaderCaptureManager", "members/com.hp.linkreadersdk.LinkReaderManager", "members/com.hp.linkreadersdk.mic.MICAppRedirectionDialog", "members/com.hp.linkreadersdk.resolver.mime.MimeTypeResolver", "members/com.hp.linkreadersdk.dialog.OpenQRCodeDialog", "members/com.hp.linkreadersdk.payoff.PayoffActivity", "members/com.hp.linkreadersdk.payoff.PayoffResultHandler", "members/com.hp.linkreadersdk.coins.action.PhoneAction", "members/com.hp.linkreadersdk.resolver.factories.PhoneIntentFactory", "members/com.hp.linkreadersdk.Presenter", "members/com.hp.linkreadersdk.resolver.preview.PreviewInfoFragment", "members/com.hp.linkreadersdk.resolver.qrcode.QRCodeResolverDomainDownloader", "members/com.hp.linkreadersdk.resolver.qrcode.QRCodeResolverDomainRepository", "members/com.hp.linkreadersdk.internal.payoff.ResolverResultToPayoffFactory", "members/com.hp.linkreadersdk.fragment.RichPayoffFragment", "members/com.hp.linkreadersdk.coins.action.ShareAction", "members/com.hp.linkreadersdk.utils.ShareIntentFactory", "members/com.hp.linkreadersdk.coins.action.SMSAction", "members/com.hp.linkreadersdk.resolver.factories.SMSIntentFactory", "members/com.hp.linkreadersdk.coins.action.URLAction", "members/com.hp.linkreadersdk.activity.WebViewActivity", };
    /**
     * Empty, so this module asks the graph for no static field injection.
     */
    private static final Class<?>[] STATIC_INJECTIONS = {};
    /**
     * Empty, so this module pulls in no other modules, and any key its adapters request but do not
     * contribute has to be resolved by the rest of the graph.
     */
    private static final Class<?>[] INCLUDES = {};

    public LibModule$$ModuleAdapter() {
        // The arguments, in order, are the module class, the injects keys and the static
        // injections. Then come overrides = false, so these bindings may not replace another
        // module's binding for the same key, and the includes. complete = true means every
        // requested dependency must be resolvable in the graph. library = true means unused
        // bindings are not reported, matching library = true on the @Module annotation.
        super(com.hp.linkreadersdk.LibModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
    }

    /**
     * Contributes 27 bindings, one per provider method in LibModule. Each string key must equal,
     * character for character, the key that dependents pass to requestBinding, or the Linker
     * cannot match them. Every adapter gets the same module, so all of them read the one
     * appContext it holds.
     */
    @Override public void getBindings(BindingsGroup map, LibModule module) {
        map.contributeProvidesBinding("com.hp.linkreadersdk.payoff.PayloadLogger", new ProvidesPayloadLoggerProvidesAdapter(module));
        map.contributeProvidesBinding("com.squareup.picasso.OkHttpDownloader", new ProvidesOkHTTPDownloaderProvidesAdapter(module));
        map.contributeProvidesBinding("com.hp.linkreadersdk.resolver.qrcode.QRCodeResolverDomainDownloader", new ProvidesQrCodeResolverDomainDownloaderProvidesAdapter(module));
        map.contributeProvidesBinding("com.squareup.picasso.Picasso", new ProvidesPicassoProvidesAdapter(module));
        map.contributeProvidesBinding("com.hp.linkreadersdk.payoff.DialogsControl", new ProvidesDialogsControlProvidesAdapter(module));
        map.contributeProvidesBinding("com.hp.linkreadersdk.coins.icon.IconRepositoryService", new ProvidesIconRepositoryServiceProvidesAdapter(module));
        // Six adapters below request this Context key: the OkHttp downloader, the QR-code domain
        // downloader, Picasso, the LinkReaderManager and both capture managers.
        map.contributeProvidesBinding("android.content.Context", new ProvidesContextProvidesAdapter(module));
        // The OkHttpDownloader and LinkReaderManager adapters request this Bus key, so both
        // receive the same Bus object.
        map.contributeProvidesBinding("com.squareup.otto.Bus", new ProvideBusProvidesAdapter(module));
        map.contributeProvidesBinding("android.hardware.SensorManager", new ProvidesSensorManagerProvidesAdapter(module));
        map.contributeProvidesBinding("android.os.Vibrator", new ProvidesVibratorProvidesAdapter(module));
        map.contributeProvidesBinding("android.net.ConnectivityManager", new ProvidesConnectivityManagerProvidesAdapter(module));
        map.contributeProvidesBinding("android.telephony.TelephonyManager", new ProvidesTelephonyManagerProvidesAdapter(module));
        map.contributeProvidesBinding("com.hp.linkreadersdk.coins.payoff.validator.RichPayoffValidator", new ProvideRichPayoffValidatorProvidesAdapter(module));
        map.contributeProvidesBinding("android.app.DownloadManager", new ProvideDownloadManagerProvidesAdapter(module));
        // The key is DomainPayoffChecker's type name, even though the adapter and module method
        // carry the QRCodeChecker name. Dependents request the key, not the method name.
        map.contributeProvidesBinding("com.hp.linkreadersdk.resolver.DomainPayoffChecker", new ProvideQRCodeCheckerProvidesAdapter(module));
        map.contributeProvidesBinding("com.hp.linkreadersdk.holders.CameraExecutorHolder", new ProvidesCameraExecutorHolderProvidesAdapter(module));
        map.contributeProvidesBinding("com.hp.linkreadersdk.holders.HttpExecutorHolder", new ProvidesHttpExecutorHolderProvidesAdapter(module));
        map.contributeProvidesBinding("com.hp.linkreadersdk.holders.RefreshExecutorHolder", new ProvidesRefreshExecutorHolderProvidesAdapter(module));
        map.contributeProvidesBinding("com.hp.linkreadersdk.holders.RetrieveIconExecutorHolder", new ProvidesRetrieveIconExecutorHolderProvidesAdapter(module));
        map.contributeProvidesBinding("com.hp.linkreadersdk.holders.PreviewInfoExecutorHolder", new ProvidesPreviewInfoExecutorHolderProvidesAdapter(module));
        map.contributeProvidesBinding("com.hp.linkreadersdk.holders.QRCodeDomainExecutorHolder", new ProvidesQRCodeDomainExecutorHolderProvidesAdapter(module));
        map.contributeProvidesBinding("com.hp.linkreadersdk.holders.ReachabilityExecutorHolder", new ProvidesReachabilityExecutorHolderProvidesAdapter(module));
        // The Presenter adapter requests this key, so building a Presenter first builds a
        // LinkReaderManager and, through it, the Context, Bus and AuthControl.
        map.contributeProvidesBinding("com.hp.linkreadersdk.LinkReaderManager", new ProvidesLrManagerProvidesAdapter(module));
        map.contributeProvidesBinding("com.hp.linkreadersdk.internal.auth.AuthControl", new ProvidesAuthControlProvidesAdapter(module));
        map.contributeProvidesBinding("com.hp.linkreadersdk.Presenter", new ProvidesPresenterProvidesAdapter(module));
        map.contributeProvidesBinding("com.hp.linkreadersdk.LinkReaderCaptureManager", new ProvidesCaptureManagerProvidesAdapter(module));
        map.contributeProvidesBinding("com.hp.linkreadersdk.HeadlessCaptureManager", new ProvidesHeadlessCaptureManagerProvidesAdapter(module));
    }

    /**
     * Binding artifact for {@link com.hp.linkreadersdk.LibModule#providesPayloadLogger()} exposing it
     * as {@link com.hp.linkreadersdk.payoff.PayloadLogger}.
     */
    public static final class ProvidesPayloadLoggerProvidesAdapter extends ProvidesBinding<PayloadLogger>
            implements Provider<PayloadLogger> {
        /**
         * The module whose provider this adapter calls; it is set once in the constructor and is
         * the same instance held by every other adapter.
         */
        private final LibModule module;

        public ProvidesPayloadLoggerProvidesAdapter(LibModule module) {
            // The arguments are the key, singleton = true (matching @Singleton on the module
            // method, so the Linker caches the first result and get runs once per graph), the
            // module class name and the method name that identifies this binding.
            super("com.hp.linkreadersdk.payoff.PayloadLogger", true, "com.hp.linkreadersdk.LibModule", "providesPayloadLogger");
            this.module = module;
            // Marks the binding as library, so the graph does not complain when nothing requests a
            // PayloadLogger.
            setLibrary(true);
        }

        /**
         * The module method takes no parameters, so no attach or getDependencies override is
         * needed, and get is a direct call.
         */
        @Override
        public PayloadLogger get() {
            return module.providesPayloadLogger();
        }
    }

    /**
     * Binding artifact for {@link com.hp.linkreadersdk.LibModule#providesOkHTTPDownloader(Context, Bus)}
     * exposing it as {@link com.squareup.picasso.OkHttpDownloader}.
     */
    public static final class ProvidesOkHTTPDownloaderProvidesAdapter extends ProvidesBinding<OkHttpDownloader>
            implements Provider<OkHttpDownloader> {
        private final LibModule module;
        /**
         * Binding for the Context parameter; it stays null until attach runs.
         */
        private Binding<Context> context;
        /**
         * Binding for the Bus parameter; it also stays null until attach runs.
         */
        private Binding<Bus> bus;

        public ProvidesOkHTTPDownloaderProvidesAdapter(LibModule module) {
            super("com.squareup.picasso.OkHttpDownloader", true, "com.hp.linkreadersdk.LibModule", "providesOkHTTPDownloader");
            this.module = module;
            setLibrary(true);
        }

        /**
         * Looks up both parameter bindings by key, names LibModule as the requester so that
         * linking errors point at it, and loads classes through this adapter's class loader. The
         * unchecked casts hold only because each key names the same type as its field.
         */
        @Override
        public void attach(Linker linker) {
            context = (Binding<Context>) linker.requestBinding("android.content.Context", com.hp.linkreadersdk.LibModule.class, getClass().getClassLoader());
            bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", com.hp.linkreadersdk.LibModule.class, getClass().getClassLoader());
        }

        /**
         * Adds both parameter bindings to getBindings so that validation sees this binding needs
         * Context and Bus. injectMembersBindings is left alone because no members of the result
         * are injected here.
         */
        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            getBindings.add(context);
            getBindings.add(bus);
        }

        @Override
        public OkHttpDownloader get() {
            // Reads the parameter values at call time: Context is the module's appContext via
            // providesContext, and Bus is the object from provideBus. It then passes them in the
            // module method's parameter order.
            return module.providesOkHTTPDownloader(context.get(), bus.get());
        }
    }

    /**
     * Binding artifact for {@link com.hp.linkreadersdk.LibModule#providesQrCodeResolverDomainDownloader(QRCodeDomainExecutorHolder, Context)}
     * exposing it as {@link com.hp.linkreadersdk.resolver.qrcode.QRCodeResolverDomainDownloader}.
     */
    public static final class ProvidesQrCodeResolverDomainDownloaderProvidesAdapter extends ProvidesBinding<QRCodeResolverDomainDownloader>
            implements Provider<QRCodeResolverDomainDownloader> {
        private final LibModule module;
        /**
         * Binding for the executor holder the downloader receives; it comes from
         * providesQRCodeDomainExecutorHolder in the same module.
         */
        private Binding<QRCodeDomainExecutorHolder> qrCodeDomainExecutorHolder;
        private Binding<Context> context;

        public ProvidesQrCodeResolverDomainDownloaderProvidesAdapter(LibModule module) {
            super("com.hp.linkreadersdk.resolver.qrcode.QRCodeResolverDomainDownloader", true, "com.hp.linkreadersdk.LibModule", "providesQrCodeResolverDomainDownloader");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public void attach(Linker linker) {
            // Requests the holder and the Context bindings; get later passes their values
            // positionally, holder first, as the module method declares them.
            qrCodeDomainExecutorHolder = (Binding<QRCodeDomainExecutorHolder>) linker.requestBinding("com.hp.linkreadersdk.holders.QRCodeDomainExecutorHolder", com.hp.linkreadersdk.LibModule.class, getClass().getClassLoader());
            context = (Binding<Context>) linker.requestBinding("android.content.Context", com.hp.linkreadersdk.LibModule.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            // Reports both dependencies, so validation fails if either key cannot be resolved.
            getBindings.add(qrCodeDomainExecutorHolder);
            getBindings.add(context);
        }

        @Override
        public QRCodeResolverDomainDownloader get() {
            // The holder binding is a singleton, so this downloader shares its executor with any
            // other code injected with a QRCodeDomainExecutorHolder.
            return module.providesQrCodeResolverDomainDownloader(qrCodeDomainExecutorHolder.get(), context.get());
        }
    }

    /**
     * Binding artifact for {@link com.hp.linkreadersdk.LibModule#providesPicasso(Context, OkHttpDownloader)}
     * exposing it as {@link com.squareup.picasso.Picasso}.
     */
    public static final class ProvidesPicassoProvidesAdapter extends ProvidesBinding<Picasso>
            implements Provider<Picasso> {
        private final LibModule module;
        private Binding<Context> context;
        /**
         * Binding for the downloader that Picasso will fetch through; it is another binding from
         * this module, which puts Picasso two levels above Context and Bus.
         */
        private Binding<OkHttpDownloader> okHttpDownloader;

        public ProvidesPicassoProvidesAdapter(LibModule module) {
            super("com.squareup.picasso.Picasso", true, "com.hp.linkreadersdk.LibModule", "providesPicasso");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public void attach(Linker linker) {
            context = (Binding<Context>) linker.requestBinding("android.content.Context", com.hp.linkreadersdk.LibModule.class, getClass().getClassLoader());
            // Requesting the OkHttpDownloader key links Picasso to the downloader adapter above,
            // not to any default downloader.
            okHttpDownloader = (Binding<OkHttpDownloader>) linker.requestBinding("com.squareup.picasso.OkHttpDownloader", com.hp.linkreadersdk.LibModule.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            getBindings.add(context);
            // Reporting the downloader lets validation follow the chain from Picasso through the
            // downloader to Context and Bus.
            getBindings.add(okHttpDownloader);
        }

        @Override
        public Picasso get() {
            // On first use, okHttpDownloader.get runs providesOkHTTPDownloader; later calls return
            // the cached downloader, so Picasso and every other requester share one.
            return module.providesPicasso(context.get(), okHttpDownloader.get());
        }
    }

    /**
     * Binding artifact for {@link com.hp.linkreadersdk.LibModule#providesDialogsControl()} exposing it
     * as {@link com.hp.linkreadersdk.payoff.DialogsControl}.
     */
    public static final class ProvidesDialogsControlProvidesAdapter extends ProvidesBinding<DialogsControl>
            implements Provider<DialogsControl> {
        private final LibModule module;

        public ProvidesDialogsControlProvidesAdapter(LibModule module) {
            super("com.hp.linkreadersdk.payoff.DialogsControl", true, "com.hp.linkreadersdk.LibModule", "providesDialogsControl");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public DialogsControl get() {
            // The module builds DialogsControl with no arguments; with the singleton flag, every
            // requester shares the first instance.
            return module.providesDialogsControl();
        }
    }

    /**
     * Binding artifact for {@link com.hp.linkreadersdk.LibModule#providesIconRepositoryService(RetrieveIconExecutorHolder, RefreshExecutorHolder)}
     * exposing it as {@link com.hp.linkreadersdk.coins.icon.IconRepositoryService}.
     */
    public static final class ProvidesIconRepositoryServiceProvidesAdapter extends ProvidesBinding<IconRepositoryService>
            implements Provider<IconRepositoryService> {
        private final LibModule module;
        /**
         * Binding for the holder whose executor retrieves icons; the RetrieveIconExecutorHolder
         * adapter below provides it.
         */
        private Binding<RetrieveIconExecutorHolder> retrieveIconExecutorHolder;
        /**
         * Binding for the holder whose executor runs refresh work; the RefreshExecutorHolder
         * adapter below provides it.
         */
        private Binding<RefreshExecutorHolder> refreshExecutorHolder;

        public ProvidesIconRepositoryServiceProvidesAdapter(LibModule module) {
            super("com.hp.linkreadersdk.coins.icon.IconRepositoryService", true, "com.hp.linkreadersdk.LibModule", "providesIconRepositoryService");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public void attach(Linker linker) {
            // The two holder keys differ, so the service gets two separate executors, not one
            // shared one.
            retrieveIconExecutorHolder = (Binding<RetrieveIconExecutorHolder>) linker.requestBinding("com.hp.linkreadersdk.holders.RetrieveIconExecutorHolder", com.hp.linkreadersdk.LibModule.class, getClass().getClassLoader());
            refreshExecutorHolder = (Binding<RefreshExecutorHolder>) linker.requestBinding("com.hp.linkreadersdk.holders.RefreshExecutorHolder", com.hp.linkreadersdk.LibModule.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            // Both holders are reported as dependencies, so the graph must be able to build both
            // before it can build the icon service.
            getBindings.add(retrieveIconExecutorHolder);
            getBindings.add(refreshExecutorHolder);
        }

        @Override
        public IconRepositoryService get() {
            // Passes the retrieve-icon holder first and the refresh holder second, matching the
            // module method's parameter order.
            return module.providesIconRepositoryService(retrieveIconExecutorHolder.get(), refreshExecutorHolder.get());
        }
    }

    /**
     * Binding artifact for {@link com.hp.linkreadersdk.LibModule#providesContext()} exposing it as
     * {@link android.content.Context}.
     */
    public static final class ProvidesContextProvidesAdapter extends ProvidesBinding<Context>
            implements Provider<Context> {
        private final LibModule module;

        public ProvidesContextProvidesAdapter(LibModule module) {
            super("android.content.Context", true, "com.hp.linkreadersdk.LibModule", "providesContext");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public Context get() {
            // Returns the module's stored appContext, so every Context requester in the graph
            // receives that same object.
            return module.providesContext();
        }
    }

    /**
     * Binding artifact for {@link com.hp.linkreadersdk.LibModule#provideBus()} exposing it as {@link
     * com.squareup.otto.Bus}.
     */
    public static final class ProvideBusProvidesAdapter extends ProvidesBinding<Bus>
            implements Provider<Bus> {
        private final LibModule module;

        public ProvideBusProvidesAdapter(LibModule module) {
            super("com.squareup.otto.Bus", true, "com.hp.linkreadersdk.LibModule", "provideBus");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public Bus get() {
            // The first call creates the Bus, and later requesters, including the downloader and
            // LinkReaderManager adapters, share it.
            return module.provideBus();
        }
    }

    /**
     * Binding artifact for {@link com.hp.linkreadersdk.LibModule#providesSensorManager()} exposing it
     * as {@link android.hardware.SensorManager}.
     */
    public static final class ProvidesSensorManagerProvidesAdapter extends ProvidesBinding<SensorManager>
            implements Provider<SensorManager> {
        private final LibModule module;

        public ProvidesSensorManagerProvidesAdapter(LibModule module) {
            super("android.hardware.SensorManager", true, "com.hp.linkreadersdk.LibModule", "providesSensorManager");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public SensorManager get() {
            // The system-service lookup through appContext happens on the first request, not when
            // the module is constructed.
            return module.providesSensorManager();
        }
    }

    /**
     * Binding artifact for {@link com.hp.linkreadersdk.LibModule#providesVibrator()} exposing it as
     * {@link android.os.Vibrator}.
     */
    public static final class ProvidesVibratorProvidesAdapter extends ProvidesBinding<Vibrator>
            implements Provider<Vibrator> {
        private final LibModule module;

        public ProvidesVibratorProvidesAdapter(LibModule module) {
            super("android.os.Vibrator", true, "com.hp.linkreadersdk.LibModule", "providesVibrator");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public Vibrator get() {
            // Like the other system services, it is fetched lazily through appContext and then
            // cached by the singleton flag.
            return module.providesVibrator();
        }
    }

    /**
     * Binding artifact for {@link com.hp.linkreadersdk.LibModule#providesConnectivityManager()} exposing
     * it as {@link android.net.ConnectivityManager}.
     */
    public static final class ProvidesConnectivityManagerProvidesAdapter extends ProvidesBinding<ConnectivityManager>
            implements Provider<ConnectivityManager> {
        private final LibModule module;

        public ProvidesConnectivityManagerProvidesAdapter(LibModule module) {
            super("android.net.ConnectivityManager", true, "com.hp.linkreadersdk.LibModule", "providesConnectivityManager");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public ConnectivityManager get() {
            // Has no dependencies; the service comes straight from the module's stored Context.
            return module.providesConnectivityManager();
        }
    }

    /**
     * Binding artifact for {@link com.hp.linkreadersdk.LibModule#providesTelephonyManager()} exposing
     * it as {@link android.telephony.TelephonyManager}.
     */
    public static final class ProvidesTelephonyManagerProvidesAdapter extends ProvidesBinding<TelephonyManager>
            implements Provider<TelephonyManager> {
        private final LibModule module;

        public ProvidesTelephonyManagerProvidesAdapter(LibModule module) {
            super("android.telephony.TelephonyManager", true, "com.hp.linkreadersdk.LibModule", "providesTelephonyManager");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public TelephonyManager get() {
            // Has no dependencies; the first request triggers the lookup and later ones reuse the
            // result.
            return module.providesTelephonyManager();
        }
    }

    /**
     * Binding artifact for {@link com.hp.linkreadersdk.LibModule#provideRichPayoffValidator()} exposing
     * it as {@link com.hp.linkreadersdk.coins.payoff.validator.RichPayoffValidator}.
     */
    public static final class ProvideRichPayoffValidatorProvidesAdapter extends ProvidesBinding<RichPayoffValidator>
            implements Provider<RichPayoffValidator> {
        private final LibModule module;

        public ProvideRichPayoffValidatorProvidesAdapter(LibModule module) {
            super("com.hp.linkreadersdk.coins.payoff.validator.RichPayoffValidator", true, "com.hp.linkreadersdk.LibModule", "provideRichPayoffValidator");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public RichPayoffValidator get() {
            // The validator is created with no arguments and shared across the graph after its
            // first request.
            return module.provideRichPayoffValidator();
        }
    }

    /**
     * Binding artifact for {@link com.hp.linkreadersdk.LibModule#provideDownloadManager()} exposing it
     * as {@link android.app.DownloadManager}.
     */
    public static final class ProvideDownloadManagerProvidesAdapter extends ProvidesBinding<DownloadManager>
            implements Provider<DownloadManager> {
        private final LibModule module;

        public ProvideDownloadManagerProvidesAdapter(LibModule module) {
            super("android.app.DownloadManager", true, "com.hp.linkreadersdk.LibModule", "provideDownloadManager");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public DownloadManager get() {
            // Has no dependencies; DownloadManager is fetched from appContext on the first
            // request.
            return module.provideDownloadManager();
        }
    }

    /**
     * Binding artifact for {@link com.hp.linkreadersdk.LibModule#provideQRCodeChecker()} exposing it as
     * {@link com.hp.linkreadersdk.resolver.DomainPayoffChecker}.
     */
    public static final class ProvideQRCodeCheckerProvidesAdapter extends ProvidesBinding<DomainPayoffChecker>
            implements Provider<DomainPayoffChecker> {
        private final LibModule module;

        public ProvideQRCodeCheckerProvidesAdapter(LibModule module) {
            super("com.hp.linkreadersdk.resolver.DomainPayoffChecker", true, "com.hp.linkreadersdk.LibModule", "provideQRCodeChecker");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public DomainPayoffChecker get() {
            // Returns the module's DomainPayoffChecker; the adapter and method names say
            // QRCodeChecker, but the key is the checker's type.
            return module.provideQRCodeChecker();
        }
    }

    /**
     * Binding artifact for {@link com.hp.linkreadersdk.LibModule#providesCameraExecutorHolder()} exposing
     * it as {@link com.hp.linkreadersdk.holders.CameraExecutorHolder}.
     */
    public static final class ProvidesCameraExecutorHolderProvidesAdapter extends ProvidesBinding<CameraExecutorHolder>
            implements Provider<CameraExecutorHolder> {
        private final LibModule module;

        public ProvidesCameraExecutorHolderProvidesAdapter(LibModule module) {
            super("com.hp.linkreadersdk.holders.CameraExecutorHolder", true, "com.hp.linkreadersdk.LibModule", "providesCameraExecutorHolder");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public CameraExecutorHolder get() {
            // The holder wraps a single-thread executor, so camera tasks submitted through it run
            // one at a time.
            return module.providesCameraExecutorHolder();
        }
    }

    /**
     * Binding artifact for {@link com.hp.linkreadersdk.LibModule#providesHttpExecutorHolder()} exposing
     * it as {@link com.hp.linkreadersdk.holders.HttpExecutorHolder}.
     */
    public static final class ProvidesHttpExecutorHolderProvidesAdapter extends ProvidesBinding<HttpExecutorHolder>
            implements Provider<HttpExecutorHolder> {
        private final LibModule module;

        public ProvidesHttpExecutorHolderProvidesAdapter(LibModule module) {
            super("com.hp.linkreadersdk.holders.HttpExecutorHolder", true, "com.hp.linkreadersdk.LibModule", "providesHttpExecutorHolder");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public HttpExecutorHolder get() {
            // The holder wraps a cached thread pool, so HTTP work submitted through it can run
            // concurrently.
            return module.providesHttpExecutorHolder();
        }
    }

    /**
     * Binding artifact for {@link com.hp.linkreadersdk.LibModule#providesRefreshExecutorHolder()} exposing
     * it as {@link com.hp.linkreadersdk.holders.RefreshExecutorHolder}.
     */
    public static final class ProvidesRefreshExecutorHolderProvidesAdapter extends ProvidesBinding<RefreshExecutorHolder>
            implements Provider<RefreshExecutorHolder> {
        private final LibModule module;

        public ProvidesRefreshExecutorHolderProvidesAdapter(LibModule module) {
            super("com.hp.linkreadersdk.holders.RefreshExecutorHolder", true, "com.hp.linkreadersdk.LibModule", "providesRefreshExecutorHolder");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public RefreshExecutorHolder get() {
            // Requested by the IconRepositoryService adapter; its single-thread executor runs
            // refresh tasks one after another.
            return module.providesRefreshExecutorHolder();
        }
    }

    /**
     * Binding artifact for {@link com.hp.linkreadersdk.LibModule#providesRetrieveIconExecutorHolder()}
     * exposing it as {@link com.hp.linkreadersdk.holders.RetrieveIconExecutorHolder}.
     */
    public static final class ProvidesRetrieveIconExecutorHolderProvidesAdapter extends ProvidesBinding<RetrieveIconExecutorHolder>
            implements Provider<RetrieveIconExecutorHolder> {
        private final LibModule module;

        public ProvidesRetrieveIconExecutorHolderProvidesAdapter(LibModule module) {
            super("com.hp.linkreadersdk.holders.RetrieveIconExecutorHolder", true, "com.hp.linkreadersdk.LibModule", "providesRetrieveIconExecutorHolder");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public RetrieveIconExecutorHolder get() {
            // Requested by the IconRepositoryService adapter; its single-thread executor
            // serializes icon retrievals.
            return module.providesRetrieveIconExecutorHolder();
        }
    }

    /**
     * Binding artifact for {@link com.hp.linkreadersdk.LibModule#providesPreviewInfoExecutorHolder()}
     * exposing it as {@link com.hp.linkreadersdk.holders.PreviewInfoExecutorHolder}.
     */
    public static final class ProvidesPreviewInfoExecutorHolderProvidesAdapter extends ProvidesBinding<PreviewInfoExecutorHolder>
            implements Provider<PreviewInfoExecutorHolder> {
        private final LibModule module;

        public ProvidesPreviewInfoExecutorHolderProvidesAdapter(LibModule module) {
            super("com.hp.linkreadersdk.holders.PreviewInfoExecutorHolder", true, "com.hp.linkreadersdk.LibModule", "providesPreviewInfoExecutorHolder");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public PreviewInfoExecutorHolder get() {
            // The holder wraps a cached thread pool; no adapter here requests it, so it is built
            // only when some injected class asks for it.
            return module.providesPreviewInfoExecutorHolder();
        }
    }

    /**
     * Binding artifact for {@link com.hp.linkreadersdk.LibModule#providesQRCodeDomainExecutorHolder()}
     * exposing it as {@link com.hp.linkreadersdk.holders.QRCodeDomainExecutorHolder}.
     */
    public static final class ProvidesQRCodeDomainExecutorHolderProvidesAdapter extends ProvidesBinding<QRCodeDomainExecutorHolder>
            implements Provider<QRCodeDomainExecutorHolder> {
        private final LibModule module;

        public ProvidesQRCodeDomainExecutorHolderProvidesAdapter(LibModule module) {
            super("com.hp.linkreadersdk.holders.QRCodeDomainExecutorHolder", true, "com.hp.linkreadersdk.LibModule", "providesQRCodeDomainExecutorHolder");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public QRCodeDomainExecutorHolder get() {
            // Requested by the QR-code domain downloader adapter; its single-thread executor
            // serializes that downloader's tasks.
            return module.providesQRCodeDomainExecutorHolder();
        }
    }

    /**
     * Binding artifact for {@link com.hp.linkreadersdk.LibModule#providesReachabilityExecutorHolder()}
     * exposing it as {@link com.hp.linkreadersdk.holders.ReachabilityExecutorHolder}.
     */
    public static final class ProvidesReachabilityExecutorHolderProvidesAdapter extends ProvidesBinding<ReachabilityExecutorHolder>
            implements Provider<ReachabilityExecutorHolder> {
        private final LibModule module;

        public ProvidesReachabilityExecutorHolderProvidesAdapter(LibModule module) {
            super("com.hp.linkreadersdk.holders.ReachabilityExecutorHolder", true, "com.hp.linkreadersdk.LibModule", "providesReachabilityExecutorHolder");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public ReachabilityExecutorHolder get() {
            // The holder wraps a cached thread pool, so reachability tasks do not queue behind
            // each other.
            return module.providesReachabilityExecutorHolder();
        }
    }

    /**
     * Binding artifact for {@link com.hp.linkreadersdk.LibModule#providesLrManager(Context, Bus,
     * AuthControl)} exposing it as {@link com.hp.linkreadersdk.LinkReaderManager}.
     */
    public static final class ProvidesLrManagerProvidesAdapter extends ProvidesBinding<LinkReaderManager>
            implements Provider<LinkReaderManager> {
        private final LibModule module;
        /**
         * Binding for the Context that the manager receives.
         */
        private Binding<Context> context;
        /**
         * Binding for the shared Bus, the same one the OkHttp downloader receives.
         */
        private Binding<Bus> bus;
        /**
         * Binding for AuthControl, provided by the AuthControl adapter that follows this one.
         */
        private Binding<AuthControl> authControl;

        public ProvidesLrManagerProvidesAdapter(LibModule module) {
            super("com.hp.linkreadersdk.LinkReaderManager", true, "com.hp.linkreadersdk.LibModule", "providesLrManager");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public void attach(Linker linker) {
            // Three lookups, one per parameter of providesLrManager; if any key is unknown to the
            // graph, linking reports it.
            context = (Binding<Context>) linker.requestBinding("android.content.Context", com.hp.linkreadersdk.LibModule.class, getClass().getClassLoader());
            bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", com.hp.linkreadersdk.LibModule.class, getClass().getClassLoader());
            authControl = (Binding<AuthControl>) linker.requestBinding("com.hp.linkreadersdk.internal.auth.AuthControl", com.hp.linkreadersdk.LibModule.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            // All three are reported, so the validation chain for Presenter reaches Context, Bus
            // and AuthControl through this binding.
            getBindings.add(context);
            getBindings.add(bus);
            getBindings.add(authControl);
        }

        @Override
        public LinkReaderManager get() {
            // Values are passed as Context, Bus and AuthControl, in the module method's order.
            // Each get may trigger that binding's provider on its first use.
            return module.providesLrManager(context.get(), bus.get(), authControl.get());
        }
    }

    /**
     * Binding artifact for {@link com.hp.linkreadersdk.LibModule#providesAuthControl()} exposing it as
     * {@link com.hp.linkreadersdk.internal.auth.AuthControl}.
     */
    public static final class ProvidesAuthControlProvidesAdapter extends ProvidesBinding<AuthControl>
            implements Provider<AuthControl> {
        private final LibModule module;

        public ProvidesAuthControlProvidesAdapter(LibModule module) {
            super("com.hp.linkreadersdk.internal.auth.AuthControl", true, "com.hp.linkreadersdk.LibModule", "providesAuthControl");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public AuthControl get() {
            // The module builds AuthControl with no arguments; LinkReaderManager receives this
            // same singleton.
            return module.providesAuthControl();
        }
    }

    /**
     * Binding artifact for {@link
     * com.hp.linkreadersdk.LibModule#providesPresenter(ErrorPresenter, LinkReaderManager)}
     * exposing it as {@link com.hp.linkreadersdk.Presenter}.
     */
    public static final class ProvidesPresenterProvidesAdapter extends ProvidesBinding<Presenter>
            implements Provider<Presenter> {
        private final LibModule module;
        /**
         * ErrorPresenter is not among the keys this module contributes, so the Linker has to
         * resolve it from elsewhere in the graph.
         */
        private Binding<ErrorPresenter> errorPresenter;
        /**
         * Binding for the LinkReaderManager singleton from the adapter above.
         */
        private Binding<LinkReaderManager> linkReaderManager;

        public ProvidesPresenterProvidesAdapter(LibModule module) {
            super("com.hp.linkreadersdk.Presenter", true, "com.hp.linkreadersdk.LibModule", "providesPresenter");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public void attach(Linker linker) {
            errorPresenter = (Binding<ErrorPresenter>) linker.requestBinding("com.hp.linkreadersdk.presenter.ErrorPresenter", com.hp.linkreadersdk.LibModule.class, getClass().getClassLoader());
            // Requests ErrorPresenter by key even though no adapter here provides it; with
            // complete = true, an unresolvable key fails validation.
            linkReaderManager = (Binding<LinkReaderManager>) linker.requestBinding("com.hp.linkreadersdk.LinkReaderManager", com.hp.linkreadersdk.LibModule.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            getBindings.add(errorPresenter);
            // Reporting the manager makes Presenter's validation cover the manager's own Context,
            // Bus and AuthControl dependencies.
            getBindings.add(linkReaderManager);
        }

        @Override
        public Presenter get() {
            // Building the first Presenter may build the LinkReaderManager and, through it, the
            // Context, Bus and AuthControl.
            return module.providesPresenter(errorPresenter.get(), linkReaderManager.get());
        }
    }

    /**
     * Binding artifact for {@link com.hp.linkreadersdk.LibModule#providesCaptureManager(Context)}
     * exposing it as {@link com.hp.linkreadersdk.LinkReaderCaptureManager}.
     */
    public static final class ProvidesCaptureManagerProvidesAdapter extends ProvidesBinding<LinkReaderCaptureManager>
            implements Provider<LinkReaderCaptureManager> {
        private final LibModule module;
        /**
         * Binding for the single Context parameter of providesCaptureManager.
         */
        private Binding<Context> context;

        public ProvidesCaptureManagerProvidesAdapter(LibModule module) {
            super("com.hp.linkreadersdk.LinkReaderCaptureManager", true, "com.hp.linkreadersdk.LibModule", "providesCaptureManager");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public void attach(Linker linker) {
            // The capture manager's only dependency is the shared Context.
            context = (Binding<Context>) linker.requestBinding("android.content.Context", com.hp.linkreadersdk.LibModule.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            // Reports just the Context binding.
            getBindings.add(context);
        }

        @Override
        public LinkReaderCaptureManager get() {
            // Every requester shares one LinkReaderCaptureManager built on the module's
            // appContext.
            return module.providesCaptureManager(context.get());
        }
    }

    /**
     * Binding artifact for {@link com.hp.linkreadersdk.LibModule#providesHeadlessCaptureManager(Context)}
     * exposing it as {@link com.hp.linkreadersdk.HeadlessCaptureManager}.
     */
    public static final class ProvidesHeadlessCaptureManagerProvidesAdapter extends ProvidesBinding<HeadlessCaptureManager>
            implements Provider<HeadlessCaptureManager> {
        private final LibModule module;
        /**
         * Binding for the Context parameter of providesHeadlessCaptureManager.
         */
        private Binding<Context> context;

        public ProvidesHeadlessCaptureManagerProvidesAdapter(LibModule module) {
            super("com.hp.linkreadersdk.HeadlessCaptureManager", true, "com.hp.linkreadersdk.LibModule", "providesHeadlessCaptureManager");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public void attach(Linker linker) {
            // The headless capture manager also depends only on the shared Context.
            context = (Binding<Context>) linker.requestBinding("android.content.Context", com.hp.linkreadersdk.LibModule.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            // Reports just the Context binding, as the other capture manager's adapter does.
            getBindings.add(context);
        }

        @Override
        public HeadlessCaptureManager get() {
            // This key is separate from LinkReaderCaptureManager's, so the graph holds one
            // instance of each capture manager, both built on the same appContext.
            return module.providesHeadlessCaptureManager(context.get());
        }
    }
}
