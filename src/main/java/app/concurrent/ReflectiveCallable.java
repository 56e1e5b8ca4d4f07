package app.concurrent;

import function.ResultCallable;
import reference.BoundReference;
import reflection.CallableHandle;

public final class ReflectiveCallable extends BoundReference implements ResultCallable {
    @Override
    public final Object invoke() {
        return receiver.getClass().getSimpleName();
    }

    @Override
    public final CallableHandle resolve() {
        reference.ReflectionHolder.factory.getClass();
        return this;
    }

    public ReflectiveCallable(Object obj, Class cls, String str, String str2, int i) {
        super(obj, cls, str, str2, i);
    }
}
