/*
 * Creates several DeviceState values from index-based callables in a static initializer. The
 * results for indexes 0 and 1 are kept as public constants; those for 3 and 2 are created but not
 * stored.
 */
package app.sources;

import core.DbOperationLambda;

import preview.PreviewDismissListener;

import state.DeviceState;

public abstract class BootstrapInit {

    static
    {
        // Index 3 falls to StaticValueCallable's default branch, which returns
        // RegistryHolder.instance.
        DeviceState.fromCallable(new StaticValueCallable(3));
        firstResult = DeviceState.fromCallable(new StaticValueCallable(0));
        secondResult = DeviceState.fromCallable(new StaticValueCallable(1));
        // reading the field makes sure DbOperationLambda is initialized at this point
        int value = DbOperationLambda.value;
        DeviceState.fromCallable(new StaticValueCallable(2));
    }
    public static final PreviewDismissListener firstResult;
    public static final PreviewDismissListener secondResult;
}
