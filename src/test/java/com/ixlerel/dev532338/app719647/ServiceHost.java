package com.ixlerel.dev532338.app719647;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The host's part for the start and the screen tests: Robolectric records started and bound
 * services but runs none. This one creates each service once, answers binds to AudioService with
 * its binder and runs the started intents (an IntentService's on this thread, in order).
 */
final class ServiceHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<Class<?>, ServiceController<? extends Service>> running = new LinkedHashMap<>();

    ServiceHost() {
        service(AudioService.class);
    }

    <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = running.get(type);
        if (controller == null) {
            controller = Robolectric.buildService(type).create();
            running.put(type, controller);
            IBinder binder = controller.get().onBind(new Intent(app, type));
            if (binder != null) {
                shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), binder);
            }
        }
        return type.cast(controller.get());
    }

    /** Runs the started services until none is left; the main looper runs between them. */
    void run() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Service service = service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class));
            if (service instanceof IntentService) {
                Method handle = service.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
            } else {
                running.get(service.getClass()).withIntent(intent).startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    void destroy() {
        for (ServiceController<? extends Service> controller : running.values()) {
            controller.destroy();
        }
    }
}
