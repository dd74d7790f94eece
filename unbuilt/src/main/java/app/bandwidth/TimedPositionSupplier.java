/*
 * Wraps one long value and serves it to three consumers: a player position supplier, a
 * bandwidth-sample eviction rule and a lazy value. Each method passes the stored value unchanged
 * to a static helper that computes the result.
 */
package app.bandwidth;

import io.bidmachine.X_2$a$a;
import io.bidmachine.media3.common.K_2;
import io.bidmachine.media3.common.SimpleBasePlayer;
import io.bidmachine.media3.exoplayer.upstream.experimental.SlidingWeightedAverageBandwidthStatistic;
import io.bidmachine.utils.lazy.LazyValue;

import java.util.Deque;

/**
 * for replace lambdas
 */
public final class TimedPositionSupplier implements SlidingWeightedAverageBandwidthStatistic.SampleEvictionFunction, LazyValue, SimpleBasePlayer.PositionSupplier {
    public final long positionMs;

    public TimedPositionSupplier(long j) {
        this.positionMs = j;
    }

    @Override
    public long get_2() {
        return K_2.c(this.positionMs);
    }

    /**
     * Unlike the clock-based evictor, this decision uses only the stored value and the sample
     * deque.
     */
    @Override
    public boolean shouldEvictSample(Deque deque) {
        return SlidingWeightedAverageBandwidthStatistic.b(this.positionMs, deque);
    }

    @Override
    public Object get() {
        return X_2$a$a.a(this.positionMs);
    }
}
