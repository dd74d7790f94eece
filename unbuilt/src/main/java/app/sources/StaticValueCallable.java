/*
 * Returns one of several static shared instances chosen by index, so the holder is only accessed
 * when call runs.
 */
package app.sources;

import java.util.concurrent.Callable;

/**
 * for replace lambdas
 */
public final class StaticValueCallable implements Callable {
    public final int index;

    public StaticValueCallable(int i) {
        this.index = i;
    }

    @Override
    public final Object call() {
        // Index 3 or any unmatched value, negatives included, returns the registry instance.
        switch (index) {
            case 0:
                return SharedStateHolder.state;
            case 1:
                return ConfigHolder.state;
            case 2:
                return ServiceHolder.instance;
            default:
                return RegistryHolder.instance;
        }
    }
}
