/*
 * One object that can act as a bandwidth-sample eviction rule, a one-argument callback, or a lazy
 * value, all fed by a shared source object and a long value. Which methods work depends on what
 * the source actually holds. Eviction casts the source to Clock. For get(), kind 2 casts it to y_2
 * and any other kind casts it to WaterfallLoader.
 */
package app.bandwidth;

import com.applovin.impl.gc;
import com.applovin.impl.r0_2;
import com.applovin.impl.s0;

import io.bidmachine.ads.networks.gam_dynamic.WaterfallLoader;
import io.bidmachine.ads.networks.gam_dynamic.y_2;
import io.bidmachine.media3.common.util.Clock;
import io.bidmachine.media3.exoplayer.upstream.experimental.SlidingWeightedAverageBandwidthStatistic;
import io.bidmachine.utils.lazy.LazyValue;

import java.util.Deque;

/**
 * for replace lambdas
 */
public final class BandwidthSampleEvictor implements SlidingWeightedAverageBandwidthStatistic.SampleEvictionFunction, gc.a_2, LazyValue {
    public final Object source;
    public final long maxAgeMs;


    public final int kind;
    /**
     * Sets kind to 0 and stores the clock as the source, which is the form shouldEvictSample needs
     * because it casts the source to Clock.
     */
    public BandwidthSampleEvictor(long j, Clock clock) {
        this.kind = 0;
        this.maxAgeMs = j;
        this.source = clock;
    }

    @Override
    public void a(Object o) {
        r0_2.t((s0.a_2) this.source, this.maxAgeMs, (s0) o);
    }

    @Override
    public Object get() {
        // The source given to the three-argument constructor must match the cast chosen here; a
        // mismatched type throws ClassCastException.
        switch (this.kind) {
            case 2:
                return y_2.e((y_2) this.source, this.maxAgeMs);
            default:
                return WaterfallLoader.d((WaterfallLoader) this.source, this.maxAgeMs);
        }
    }

    @Override
    public boolean shouldEvictSample(Deque deque) {
        return SlidingWeightedAverageBandwidthStatistic.a(this.maxAgeMs, (Clock) this.source, deque);
    }

    /**
     * General form in which the caller picks the kind and must pass a source whose type fits the
     * method that will be called.
     */
    public BandwidthSampleEvictor(Object source, long maxAgeMs, int kind) {
        this.kind = kind;
        this.source = source;
        this.maxAgeMs = maxAgeMs;
    }
}
