/*
 * Callback interface taking a Reactive Streams Subscription plus item, error and completion
 * signals.
 */
package event.callback;

import org.reactivestreams.Subscription;

public interface  Subscriber {
    void onSubscribe(Subscription s);
    void onComplete();
    void onError(Throwable t);
    void onNext(Object o);
}
