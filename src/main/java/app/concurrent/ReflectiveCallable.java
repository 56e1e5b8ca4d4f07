/*
 * Kotlin zero-argument property reference bound to a receiver; invoking it yields the simple class
 * name of that receiver.
 */
package app.concurrent;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.PropertyReference0Impl;
import kotlin.reflect.KCallable;

public final class ReflectiveCallable extends PropertyReference0Impl implements Function0 {
    @Override
    public final Object invoke() {
        return receiver.getClass().getSimpleName();
    }

    @Override
    public final KCallable computeReflected() {
        // Returns this reference itself as the reflected callable.
        reference.ReflectionHolder.factory.getClass();
        return this;
    }

    public ReflectiveCallable(Object obj, Class cls, String str, String str2, int i) {
        super(obj, cls, str, str2, i);
    }
}
