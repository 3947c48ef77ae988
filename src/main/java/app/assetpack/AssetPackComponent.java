package app.assetpack;

import android.content.Context;

import java.util.concurrent.Executor;

/**
 * Wires the asset-pack providers from one u1_2 module. Everything is set up in the constructor.
 * The fields are not final, so reassigning one later does not change factories that were already
 * handed the old provider.
 */
public final class AssetPackComponent {
    public h8.d0_2<l_2> dataProvider;
    public h8.d0_2<String> packNameProvider;
    public h8.d0_2<y1_2> deferredListenerProvider;
    public h8.d0_2<i0_2> cacheProvider;
    public h8.d0_2<Executor> executorServiceProvider;
    public h8.d0_2<g1_2> fileStoreProvider;
    public h8.d0_2<q_2> packStateProvider;
    public h8.d0_2<r0_2> packDownloaderProvider;
    public final u1_2 module;
    public h8.d0_2<y_2> settingsProvider;
    public h8.d0_2<g8.b_2> sessionProvider;
    public h8.d0_2<n_2> connectorProvider;
    public h8.d0_2<r1_2> serviceProvider;
    public h8.d0_2<c0_2> taskProvider;
    public h8.d0_2<f0_2> managerProvider;
    public h8.d0_2<i1_2> listenerFactoryProvider;
    public h8.d0_2<o1_2> requestProvider;
    public h8.d0_2<d1_2> stateUpdaterProvider;
    public h8.d0_2<f1_2> downloaderProvider;
    public h8.d0_2<Context> contextProvider;

    /**
     * Order matters: each factory is given providers built above it. The two dependencies needed
     * before they can be built start as empty h8.b0_2 delegates and are filled in further down.
     */
    public AssetPackComponent(u1_2 assetPackModule) {
        // Each factory is wrapped in a caching h8.c0_2 unless it already is one.
        this.module = assetPackModule;
        w1_2 contextFactory = (w1_2) (this.contextProvider = new w1_2(assetPackModule));
        h8.d0_2 fileStoreFactory = new w_2(contextFactory, 2);
        Object sentinel = h8.c0_2.o;
        if (!(fileStoreFactory instanceof h8.c0_2)) {
            fileStoreFactory = new h8.c0_2<>(fileStoreFactory);
        }
        this.fileStoreProvider = fileStoreFactory;
        h8.d0_2 packStateFactory = new m_2(this.contextProvider, fileStoreFactory, 1);
        this.packStateProvider = !(packStateFactory instanceof h8.c0_2) ? new h8.c0_2<>(packStateFactory) : packStateFactory;
        h8.d0_2 cacheFactory = j0_2.a;
        if (!(cacheFactory instanceof h8.c0_2)) {
            cacheFactory = new h8.c0_2<>(cacheFactory);
        }
        this.cacheProvider = cacheFactory;
        h8.d0_2 dataFactory = new m_2(this.contextProvider, cacheFactory, 0);
        this.dataProvider = !(dataFactory instanceof h8.c0_2) ? new h8.c0_2<>(dataFactory) : dataFactory;
        h8.d0_2 packNameFactory = new w_2(this.contextProvider, 4);
        this.packNameProvider = !(packNameFactory instanceof h8.c0_2) ? new h8.c0_2<>(packNameFactory) : packNameFactory;
        // Empty delegate: packDownloaderProvider, taskProvider and others take it now. Its own
        // factory, built near the end, needs providers that depend on those.
        this.deferredListenerProvider = new h8.b0_2<>();
        v2.f_2 executorFactory = v1_2.a;
        h8.d0_2 executor;
        if ((Object) executorFactory instanceof h8.c0_2) {
            executor = executorFactory;
        } else {
            executor = new h8.c0_2<>(executorFactory);
        }
        this.executorServiceProvider = executor;
        h8.d0_2 packDownloaderFactory = new d0_2(this.packStateProvider, this.deferredListenerProvider, this.cacheProvider, executor, 1);
        this.packDownloaderProvider = !(packDownloaderFactory instanceof h8.c0_2) ? new h8.c0_2<>(packDownloaderFactory) : packDownloaderFactory;
        // Second empty delegate: taskFactory takes it now. The factory it will hold needs
        // managerProvider, which needs taskProvider.
        h8.b0_2 connectorDelegate = (h8.b0_2) (this.connectorProvider = new h8.b0_2<>());
        h8.d0_2 taskFactory = new d0_2(this.packStateProvider, this.deferredListenerProvider, connectorDelegate, this.cacheProvider, 0);
        this.taskProvider = !(taskFactory instanceof h8.c0_2) ? new h8.c0_2<>(taskFactory) : taskFactory;
        h8.d0_2 requestFactory = new w_2(this.packStateProvider, 3);
        this.requestProvider = !(requestFactory instanceof h8.c0_2) ? new h8.c0_2<>(requestFactory) : requestFactory;
        h8.d0_2 stateUpdaterFactory = new w_2(this.packStateProvider, 1);
        this.stateUpdaterProvider = !(stateUpdaterFactory instanceof h8.c0_2) ? new h8.c0_2<>(stateUpdaterFactory) : stateUpdaterFactory;
        h8.d0_2 downloaderFactory = new u5.o_2(this.packStateProvider, this.deferredListenerProvider, this.packDownloaderProvider, this.executorServiceProvider, this.cacheProvider);
        this.downloaderProvider = !(downloaderFactory instanceof h8.c0_2) ? new h8.c0_2<>(downloaderFactory) : downloaderFactory;
        h8.d0_2 sessionFactory = g8.c_2.a;
        if (!(sessionFactory instanceof h8.c0_2)) {
            sessionFactory = new h8.c0_2<>(sessionFactory);
        }
        this.sessionProvider = sessionFactory;
        h8.d0_2 listenerFactoryFactory = new u0_2(this.packStateProvider, this.deferredListenerProvider, sessionFactory, 1);
        this.listenerFactoryProvider = !(listenerFactoryFactory instanceof h8.c0_2) ? new h8.c0_2<>(listenerFactoryFactory) : listenerFactoryFactory;
        h8.d0_2 listenerDependencyFactory = new w_2(this.deferredListenerProvider, 0);
        // Kept local because only downloaderDependencyFactory uses it.
        h8.d0_2 listenerDependencyProvider = !(listenerDependencyFactory instanceof h8.c0_2) ? new h8.c0_2<>(listenerDependencyFactory) : listenerDependencyFactory;
        u0_2 downloaderDependencyFactory = new u0_2(this.packDownloaderProvider, this.packStateProvider, listenerDependencyProvider, 0);
        h8.d0_2 downloaderDependencyProvider = (Object) downloaderDependencyFactory instanceof h8.c0_2 ? downloaderDependencyFactory : new h8.c0_2<>(downloaderDependencyFactory);
        h8.d0_2 managerFactory = new g0_2(this.packDownloaderProvider, this.deferredListenerProvider, this.taskProvider, this.requestProvider, this.stateUpdaterProvider, this.downloaderProvider, this.listenerFactoryProvider, downloaderDependencyProvider, 0);
        this.managerProvider = !(managerFactory instanceof h8.c0_2) ? new h8.c0_2<>(managerFactory) : managerFactory;
        h8.d0_2 settingsFactory = z_2.a;
        this.settingsProvider = !(settingsFactory instanceof h8.c0_2) ? new h8.c0_2<>(settingsFactory) : settingsFactory;
        x7.e_2 serviceDependencyFactory = x1_2.a;
        // Kept local because only connectorFactory uses it.
        h8.d0_2 serviceDependencyProvider = (Object) serviceDependencyFactory instanceof h8.c0_2 ? serviceDependencyFactory : new h8.c0_2<>(serviceDependencyFactory);
        h8.d0_2 connectorFactory = new o_2(this.contextProvider, this.packDownloaderProvider, this.managerProvider, this.deferredListenerProvider, this.cacheProvider, this.settingsProvider, this.sessionProvider, this.executorServiceProvider, serviceDependencyProvider);
        if (!(connectorFactory instanceof h8.c0_2)) {
            connectorFactory = new h8.c0_2<>(connectorFactory);
        }
        // A delegate may be filled only once; assigning c when it is already set throws
        // IllegalStateException.
        if (connectorDelegate.c != null) {
            throw new IllegalStateException();
        }
        connectorDelegate.c = connectorFactory;
        h8.d0_2 connectorDependencyFactory = new y0_2(this.packNameProvider, this.connectorProvider, this.cacheProvider, this.contextProvider, this.fileStoreProvider, this.executorServiceProvider);
        h8.d0_2 provider = !(connectorDependencyFactory instanceof h8.c0_2) ? new h8.c0_2<>(connectorDependencyFactory) : connectorDependencyFactory;
        h8.d0_2 deferredListenerFactory = new u0_2(this.contextProvider, this.dataProvider, provider, 2);
        if (!(deferredListenerFactory instanceof h8.c0_2)) {
            deferredListenerFactory = new h8.c0_2<>(deferredListenerFactory);
        }
        // The cast holds because this field was set to an h8.b0_2 above. This fills the delegate
        // the earlier factories were given.
        h8.b0_2 deferredListenerDelegate = (h8.b0_2) this.deferredListenerProvider;
        if (deferredListenerDelegate.c != null) {
            throw new IllegalStateException();
        }
        deferredListenerDelegate.c = deferredListenerFactory;
        w_2 mappedFactory = new w_2(this.contextProvider, 5);
        // Kept local because only serviceFactory uses it.
        h8.d0_2 mappedProvider = (Object) mappedFactory instanceof h8.c0_2 ? mappedFactory : new h8.c0_2<>(mappedFactory);
        h8.d0_2 serviceFactory = new g0_2(this.packStateProvider, this.deferredListenerProvider, this.connectorProvider, mappedProvider, this.packDownloaderProvider, this.cacheProvider, this.settingsProvider, this.executorServiceProvider, 1);
        if (!(serviceFactory instanceof h8.c0_2)) {
            serviceFactory = new h8.c0_2<>(serviceFactory);
        }
        this.serviceProvider = serviceFactory;
        // The factory created here is not kept.
        if ((Object) new m_2(serviceFactory, this.contextProvider, 2) instanceof h8.c0_2) {
        }
    }
}
