package com.google.firebase.components;

import androidx.annotation.GuardedBy;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Event bus that queues every event published before enablePublishingAndFlushPending() runs,
 * then delivers it. Handlers are keyed by their exact event type.
 */
class s implements Subscriber, Publisher {

    // Handlers per event type, each with the executor it runs on
    @GuardedBy("this")
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlerMap = new HashMap<>();

    // Events published before enablePublishingAndFlushPending() is called; null once drained
    @GuardedBy("this")
    private Queue<Event<?>> pendingEvents = new ArrayDeque<>();
    // Executor used when a subscriber gives none
    private final Executor defaultExecutor;

    s(Executor executor) {
        this.defaultExecutor = executor;
    }

    /**
     * Returns the live entry set of a ConcurrentHashMap. It is iterated after the lock is
     * released, and a concurrent subscribe or unsubscribe cannot cause a
     * ConcurrentModificationException. Lookup uses the event's exact type, so a handler registered
     * for a supertype never receives it.
     */
    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getHandlers(Event<?> event) {
        Map<EventHandler<Object>, Executor> map = this.handlerMap.get(event.getType());
        if (map == null) {
            return Collections.emptySet();
        }
        return map.entrySet();
    }

    // Stops queueing and publishes every event queued so far
    void enablePublishingAndFlushPending() {
        Queue<Event<?>> queue;
        // The queue is swapped out under the lock and drained outside it, so handlers' executors
        // are never called while the monitor is held. A second call sees null and does nothing.
        synchronized (this) {
            if (this.pendingEvents != null) {
                queue = this.pendingEvents;
                this.pendingEvents = null;
            } else {
                queue = null;
            }
        }
        if (queue != null) {
            Iterator<Event<?>> it = queue.iterator();
            while (it.hasNext()) {
                // pendingEvents is already null here, so publish dispatches the event instead of
                // queueing it again.
                publish(it.next());
            }
        }
    }

    @Override // com.google.firebase.events.Publisher
    public void publish(final Event<?> event) {
        Preconditions.checkNotNull(event);
        // Only the queue check is locked; handler dispatch runs without the monitor.
        synchronized (this) {
            if (this.pendingEvents != null) {
                this.pendingEvents.add(event);
                return;
            }
        }
        for (final Map.Entry<EventHandler<Object>, Executor> entry : getHandlers(event)) {
            entry.getValue().execute(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    ((EventHandler) entry.getKey()).handle(event);
                }
            });
        }
    }

    @Override // com.google.firebase.events.Subscriber
    public <T> void subscribe(Class<T> cls, EventHandler<? super T> eventHandler) {
        subscribe(cls, this.defaultExecutor, eventHandler);
    }

    @Override // com.google.firebase.events.Subscriber
    public synchronized <T> void subscribe(Class<T> cls, Executor executor, EventHandler<? super T> eventHandler) {
        Preconditions.checkNotNull(cls);
        Preconditions.checkNotNull(eventHandler);
        Preconditions.checkNotNull(executor);
        // Subscribing a handler that is already registered replaces its executor, so each handler
        // runs once per event.
        if (!this.handlerMap.containsKey(cls)) {
            this.handlerMap.put(cls, new ConcurrentHashMap<>());
        }
        this.handlerMap.get(cls).put((EventHandler<Object>) eventHandler, executor);
    }

    @Override // com.google.firebase.events.Subscriber
    public synchronized <T> void unsubscribe(Class<T> cls, EventHandler<? super T> eventHandler) {
        Preconditions.checkNotNull(cls);
        Preconditions.checkNotNull(eventHandler);
        if (!this.handlerMap.containsKey(cls)) {
            return;
        }
        ConcurrentHashMap<EventHandler<Object>, Executor> concurrentHashMap = this.handlerMap.get(cls);
        concurrentHashMap.remove(eventHandler);
        // Types left with no handlers are removed, so handlerMap only holds types that have at
        // least one handler.
        if (concurrentHashMap.isEmpty()) {
            this.handlerMap.remove(cls);
        }
    }
}
