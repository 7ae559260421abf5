/*
 * Tests publishing and subscribing on the object under test with two executors: direct runs each
 * task at once on the caller, and counting records each task before running it. Handlers from
 * handler() append name:payload to delivered, so each assertion reads the order and count of
 * deliveries.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;

public class EventBusTest {
    final List<String> delivered = new ArrayList<>();
    final List<String> executed = new ArrayList<>();
    final Executor direct = Runnable::run;
    final Executor counting = task -> {
        executed.add("counted");
        task.run();
    };

    EventHandler<Object> handler(String name) {
        return event -> delivered.add(name + ":" + event.getPayload());
    }

    @Test
    public void queuesUntilStartedThenDeliversByExactType() {
        s bus = new s(direct);
        bus.subscribe(String.class, handler("text"));
        bus.subscribe(Object.class, handler("any"));
        // Published before enablePublishingAndFlushPending, the event is held; the test expects it
        // delivered at the flush, and only to the String handler, not the Object one.
        bus.publish(new Event<>(String.class, "early"));
        assertEquals(0, delivered.size());

        bus.enablePublishingAndFlushPending();
        assertEquals(List.of("text:early"), delivered);
        // An Integer event reaches no handler, since delivery goes by exact type.
        bus.publish(new Event<>(Integer.class, 7));
        assertEquals(List.of("text:early"), delivered);
    }

    @Test
    public void subscribesWithOrWithoutExecutorAndUnsubscribes() {
        s bus = new s(direct);
        bus.enablePublishingAndFlushPending();
        EventHandler<Object> text = handler("text");
        bus.subscribe(String.class, counting, text);
        bus.subscribe(Integer.class, handler("number"));
        bus.publish(new Event<>(String.class, "a"));
        bus.publish(new Event<>(Integer.class, 1));
        assertEquals(List.of("text:a", "number:1"), delivered);
        // Only the String handler was given the counting executor, so exactly one task went
        // through it.
        assertEquals(1, executed.size());

        bus.unsubscribe(String.class, text);
        bus.publish(new Event<>(String.class, "b"));
        // After unsubscribe the String event b is not delivered, so the count stays at 2.
        assertEquals(2, delivered.size());
    }
}
