package ng.jiji.analytics.events;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import ng.jiji.analytics.events.entities.EventItem;
import ng.jiji.analytics.events.providers.EventsProvider;
import ng.jiji.analytics.events.uploaders.EventsUploader;

/**
 * Stores events of one kind and uploads them in batches, oldest first: a batch leaves the database
 * only once the backend has accepted it, so a failed upload is tried again later. All database and
 * network work runs in order on one executor, off the caller's thread. While the app is in the
 * foreground (between prepare() and complete()) the pending events are uploaded every minute.
 */
public final class EventsManager<Item extends EventItem> {

    private static final int BATCH_SIZE = 50;
    private static final long UPLOAD_PERIOD = TimeUnit.MINUTES.toMillis(1);
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor();

    private final EventsProvider<Item> provider;
    private final EventsUploader<Item> uploader;
    private final Executor executor;
    private ScheduledFuture<?> periodicUpload;

    public EventsManager(EventsProvider<Item> provider, EventsUploader<Item> uploader) {
        this(provider, uploader, Executors.newSingleThreadExecutor());
    }

    public EventsManager(EventsProvider<Item> provider, EventsUploader<Item> uploader, Executor executor) {
        this.provider = provider;
        this.uploader = uploader;
        this.executor = executor;
    }

    public synchronized void prepare() {
        if (periodicUpload == null) {
            periodicUpload = TIMER.scheduleWithFixedDelay(this::uploadAllPendingData,
                    UPLOAD_PERIOD, UPLOAD_PERIOD, TimeUnit.MILLISECONDS);
        }
    }

    public synchronized void complete() {
        if (periodicUpload != null) {
            periodicUpload.cancel(false);
            periodicUpload = null;
        }
        uploadAllPendingData();
    }

    public void logEvent(Item event) {
        executor.execute(() -> {
            try {
                provider.insertEvents(Collections.singletonList(event));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void uploadAllPendingData() {
        executor.execute(this::uploadBatches);
    }

    public void clearEvents() {
        executor.execute(() -> {
            try {
                provider.removeAllEvents();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void uploadBatches() {
        try {
            while (true) {
                List<Item> batch = provider.getEvents(BATCH_SIZE);
                if (batch.isEmpty()) {
                    return;
                }
                boolean[] accepted = {false};
                uploader.upload(batch, success -> accepted[0] = success);
                if (!accepted[0]) {
                    // kept for the next try
                    return;
                }
                provider.removeEvents(batch);
                if (batch.size() < BATCH_SIZE) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
