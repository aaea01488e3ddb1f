/*
 * Wraps a ScopedSupplier so that its get result is computed once and then cached, and of is the
 * only way to build one. get uses double-checked locking on the volatile value field. It calls the
 * delegate under the lock, then drops the delegate so it can be collected.
 */
package injection;

public final class ScopedProvider<T> implements ScopedSupplier<T> {
    private static final Object UNINITIALIZED = new Object();
    private volatile ScopedSupplier<T> delegate;
    private volatile Object value = UNINITIALIZED;

    private ScopedProvider(ScopedSupplier<T> delegate) {
        this.delegate = delegate;
    }

    public static <P extends ScopedSupplier<T>, T> ScopedSupplier<T> of(P delegate) {
        Checks.checkNotNull(delegate);
        // The delegate is already memoizing, so wrapping it again would only add a second cache
        // layer.
        if (delegate instanceof ScopedProvider) {
            return delegate;
        }
        return new ScopedProvider<>(delegate);
    }

    private static Object checkRecursion(Object current, Object newValue) {
        if (current != UNINITIALIZED) {
            if (current != newValue) {
                throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + current + " & " + newValue + ". This is likely due to a circular dependency.");
            } else {
                return newValue;
            }
        } else {
            return newValue;
        }
    }

    @Override
    public T get() {
        Object value = this.value;
        Object sentinel = UNINITIALIZED;
        if (value == sentinel) {
            synchronized (this) {
                value = this.value;
                if (value == sentinel) {
                    value = this.delegate.get();
                    // A reentrant call from inside delegate.get() on this thread may already have
                    // stored a value, and checkRecursion throws if that value differs from this
                    // one.
                    this.value = checkRecursion(this.value, value);
                    this.delegate = null;
                }
            }
        }

        return (T) value;
    }
}
