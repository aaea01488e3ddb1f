/*
 * Subtype of InstanceProvider that adds no methods; ScopedProvider wraps instances of it.
 */
package injection;

import providers.InstanceProvider;

public interface ScopedSupplier<T> extends InstanceProvider<T> {
}
