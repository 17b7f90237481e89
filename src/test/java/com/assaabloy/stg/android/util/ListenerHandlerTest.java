package com.assaabloy.stg.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListenerHandlerTest {

    /** The listener set of a component that reports strings. */
    static class Messages extends ListenerHandler<Consumer<String>> {
        void send(String message) {
            notifyListeners(listener -> listener.accept(message));
        }

        void registerInternal(Consumer<String> listener) {
            registerInternalListener("internal", listener);
        }
    }

    @Test
    public void eachKindOfListenerIsNotifiedOnItsThreadDespiteAFailingOne() throws Exception {
        Messages messages = new Messages();
        List<String> received = new CopyOnWriteArrayList<>();
        CountDownLatch regular = new CountDownLatch(1);
        Thread caller = Thread.currentThread();
        messages.registerInternal(message -> received.add("internal:" + (Thread.currentThread() == caller)));
        messages.registerListener("broken", message -> {
            throw new IllegalStateException("broken listener");
        });
        messages.registerListener("regular", message -> {
            received.add("regular:" + (Looper.myLooper() == ListenerHandler.getListenerThreadHandler().getLooper()));
            regular.countDown();
        });
        Consumer<String> ui = message -> received.add("ui:" + (Looper.myLooper() == Looper.getMainLooper()));
        messages.registerUiListener("ui", ui);

        messages.send("opened");
        assertTrue(regular.await(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(received.containsAll(List.of("internal:true", "regular:true", "ui:true")));
        messages.unregisterUiListener("ui");
        messages.unregisterListener("regular");
        messages.send("closed");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, received.size());
    }
}
