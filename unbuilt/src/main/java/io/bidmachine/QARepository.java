/*
 * Stores an int code and an untyped payload and picks a behaviour from a kind tag set by the
 * constructor. As a lazy value, get casts the payload to BMError and builds an error value through
 * one of two factories chosen by the kind. As a runnable, run casts the payload to Context and
 * hands it with the code to ContextTaskRunner.
 */
package io.bidmachine;

import android.content.Context;

import io.bidmachine.tracking.EventTrackerImpl;
import io.bidmachine.utils.BMError;
import io.bidmachine.utils.ThrowableRunnable;
import io.bidmachine.utils.lazy.LazyValue;

public final class QARepository implements LazyValue, ThrowableRunnable {

    public final int kind;
    public final int code;
    public final Object payload;

    /**
     * The Context constructor fixes kind at 2; the BMError constructor takes the kind from its
     * third argument.
     */
    public QARepository(Context context, int code) {
        this.kind = 2;
        this.payload = context;
        this.code = code;
    }

    public QARepository(int i, BMError bMError, int i2) {
        this.kind = i2;
        this.code = i;
        this.payload = bMError;
    }

    @Override
    public Object get() {
        // Kind 0 goes to ErrorValueFactory; any other kind goes to EventTrackerImpl with the same
        // code and payload.
        switch (this.kind) {
            case 0:
                return ErrorValueFactory.create(this.code, (BMError) this.payload);
            default:
                return EventTrackerImpl.createErrorValue(this.code, (BMError) this.payload);
        }
    }

    @Override
    public void run() {
        // run expects an instance built with a Context; the other constructor stores a BMError in
        // payload.
        Context context = (Context) this.payload;
        ContextTaskRunner.run(this.code, context);
    }
}
