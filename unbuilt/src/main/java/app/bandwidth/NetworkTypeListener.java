/*
 * Forwards network-type changes to a bandwidth meter. Kind 0 treats the stored meter as an
 * ExperimentalBandwidthMeter, and any other kind treats it as a DefaultBandwidthMeter.
 */
package app.bandwidth;

import io.bidmachine.media3.common.util.NetworkTypeObserver;
import io.bidmachine.media3.exoplayer.upstream.DefaultBandwidthMeter;
import io.bidmachine.media3.exoplayer.upstream.experimental.ExperimentalBandwidthMeter;

public final class NetworkTypeListener implements NetworkTypeObserver.Listener {
    public final Object meter;
    public final int kind;


    public NetworkTypeListener(Object meter, int kind) {
        this.kind = kind;
        this.meter = meter;
    }

    @Override
    public final void onNetworkTypeChanged(int networkType) {
        // The meter passed at construction must match the kind, or the cast throws
        // ClassCastException on the first callback.
        switch (this.kind) {
            case 0:
                ExperimentalBandwidthMeter.a((ExperimentalBandwidthMeter) this.meter, networkType);
                break;
            default:
                DefaultBandwidthMeter.a((DefaultBandwidthMeter) this.meter, networkType);
                break;
        }
    }
}
