// Stand-in for CommonsWare cwac-bus (com.commonsware.cwac.bus, not served by any registry):
// AbstractBus, a message bus. Receivers register with a filter; send(message) hands the message
// to every receiver whose filter the strategy matches, on the sending thread.
package com.commonsware.cwac.bus;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractBus<M, F, S extends AbstractBus.Strategy<M, F>> {
    public interface Strategy<M, F> {
        boolean isMatch(M message, F filter);
    }

    public interface Receiver<M> {
        void onReceive(M message);
    }

    private static final class Registration<M, F> {
        final F filter;
        final Receiver<M> receiver;

        Registration(F filter, Receiver<M> receiver) {
            this.filter = filter;
            this.receiver = receiver;
        }
    }

    private final CopyOnWriteArrayList<Registration<M, F>> registrations = new CopyOnWriteArrayList<>();
    private S strategy;

    protected void setStrategy(S strategy) {
        this.strategy = strategy;
    }

    public void register(F filter, Receiver<M> receiver) {
        registrations.add(new Registration<M, F>(filter, receiver));
    }

    public void unregister(Receiver<M> receiver) {
        for (Registration<M, F> r : registrations) {
            if (r.receiver == receiver) {
                registrations.remove(r);
            }
        }
    }

    public void send(M message) {
        for (Registration<M, F> r : registrations) {
            if (strategy == null || strategy.isMatch(message, r.filter)) {
                r.receiver.onReceive(message);
            }
        }
    }
}
