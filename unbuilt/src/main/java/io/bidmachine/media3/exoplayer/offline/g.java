/*
 * Packs many small callbacks into one class whose int tag, fixed at construction, decides which
 * behaviour each interface method runs. The extractor factories, chunk-extractor factory, bundle
 * creator, consumer and rendering executable each switch on the tag to pick a target, so an
 * instance gives the intended result only for the interface its tag was chosen for. Several
 * methods ignore the tag and behave the same for every instance. The last method resets the scope
 * object it is given, notifying its observers between clearing one collection and the rest.
 */
package io.bidmachine.media3.exoplayer.offline;

import android.net.Uri;
import android.os.Bundle;

import io.bidmachine.media3.common.Bundleable;
import io.bidmachine.media3.common.Format;
import io.bidmachine.media3.common.util.Consumer;
import io.bidmachine.media3.exoplayer.Renderer;
import io.bidmachine.media3.exoplayer.analytics.PlayerId;
import io.bidmachine.media3.exoplayer.source.MediaParserExtractorAdapter;
import io.bidmachine.media3.exoplayer.source.ProgressiveMediaExtractor;
import io.bidmachine.media3.exoplayer.source.SampleQueue;
import io.bidmachine.media3.exoplayer.source.TrackGroupArray;
import io.bidmachine.media3.exoplayer.source.chunk.BundledChunkExtractor;
import io.bidmachine.media3.exoplayer.source.chunk.ChunkExtractor;
import io.bidmachine.media3.exoplayer.source.chunk.MediaParserChunkExtractor;
import io.bidmachine.media3.exoplayer.source.v_2;
import io.bidmachine.media3.exoplayer.trackselection.DefaultTrackSelector;
import io.bidmachine.media3.exoplayer.trackselection.TrackSelector;
import io.bidmachine.media3.extractor.DefaultExtractorsFactory;
import io.bidmachine.media3.extractor.Extractor;
import io.bidmachine.media3.extractor.ExtractorsFactory;
import io.bidmachine.media3.extractor.TrackOutput;
import io.bidmachine.media3.extractor.flv.FlvExtractor;
import io.bidmachine.media3.extractor.metadata.id3.Id3Decoder;
import io.bidmachine.media3.extractor.mkv.MatroskaExtractor;
import io.bidmachine.media3.extractor.mp3.Mp3Extractor;
import io.bidmachine.media3.extractor.mp4.FragmentedMp4Extractor;
import io.bidmachine.media3.extractor.mp4.Mp4Extractor;
import io.bidmachine.media3.extractor.ogg.OggExtractor;
import io.bidmachine.media3.extractor.ts.Ac3Extractor;
import io.bidmachine.media3.extractor.ts.Ac4Extractor;
import io.bidmachine.media3.extractor.ts.AdtsExtractor;
import io.bidmachine.media3.extractor.ts.PsExtractor;
import io.bidmachine.media3.extractor.ts.TsExtractor;
import io.bidmachine.rendering.internal.ControllableRenderer;
import io.bidmachine.rendering.internal.PreviewDismissListener;
import io.bidmachine.rendering.internal.RenderingHandler;
import io.bidmachine.rendering.utils.Executable;
import io.bidmachine.rendering.utils.ExecutionHelper;
import io.sentry.K0_2;
import io.sentry.L0_2;
import io.sentry.N_2;
import io.sentry.W1;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;

public final class g implements TrackSelector.InvalidationListener, ProgressiveMediaExtractor.Factory, Consumer,
        Bundleable.Creator, ChunkExtractor.Factory, DefaultExtractorsFactory.ExtensionLoader.ConstructorSupplier,
        ExtractorsFactory, Id3Decoder.FramePredicate, Executable, L0_2, io.sentry.util.b {
    /**
     * No range check is made, so an unexpected tag lands in the default or final branch of each
     * switching method.
     */
    public final int b;

    public g(int kind) {
        this.b = kind;
    }

    @Override
    public void onTrackSelectionsInvalidated() {
        DownloadHelper.d();
    }

    @Override
    public boolean safeExecute(Object obj) {
        int kind = this.b;
        return ExecutionHelper.safeExecute(this, obj);
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map map) {
        int kind = this.b;
        // Hands this instance, uri and map to e.a regardless of the tag.
        return io.bidmachine.media3.extractor.e.a(this, uri, map);
    }

    @Override
    public ChunkExtractor createProgressiveMediaExtractor(int trackType, Format format, boolean enableEventTrack, List list, TrackOutput trackOutput, PlayerId playerId) {
        // Only tag 5 uses BundledChunkExtractor; every other tag goes to MediaParserChunkExtractor
        // with the same six arguments.
        switch (this.b) {
            case 5:
                return BundledChunkExtractor.a(trackType, format, enableEventTrack, list, trackOutput, playerId);
            default:
                return MediaParserChunkExtractor.a(trackType, format, enableEventTrack, list, trackOutput, playerId);
        }
    }

    @Override
    public Extractor[] createExtractors() {
        // Tags 11 to 22 each map to one extractor call except 15, which has no case; for example
        // tag 12 returns FlvExtractor.a(), while 15, 23 or 0 all fall through to TsExtractor.a().
        switch (this.b) {
            case 11:
                return io.bidmachine.media3.extractor.e.b();
            case 12:
                return FlvExtractor.a();
            case 13:
                return MatroskaExtractor.a();
            case 14:
                return Mp3Extractor.a();
            case 16:
                return FragmentedMp4Extractor.a();
            case 17:
                return Mp4Extractor.a();
            case 18:
                return OggExtractor.a();
            case 19:
                return Ac3Extractor.a();
            case 20:
                return Ac4Extractor.a();
            case 21:
                return AdtsExtractor.a();
            case 22:
                return PsExtractor.a();
            default:
                return TsExtractor.a();
        }
    }

    @Override
    public ProgressiveMediaExtractor createProgressiveMediaExtractor(PlayerId playerId) {
        // Ignores the tag: each call builds a new MediaParserExtractorAdapter for the given player
        // id.
        return new MediaParserExtractorAdapter(playerId);
    }

    @Override
    public boolean evaluate(int majorVersion, int id0, int id1, int id2, int id3) {
        // Every instance answers the frame test the same way, by forwarding all five values to
        // Mp3Extractor.b.
        return Mp3Extractor.b(majorVersion, id0, id1, id2, id3);
    }

    @Override
    public void execute(Object obj) {
        // Tag 24 pauses and 25 resumes a ControllableRenderer, 26 casts to RenderingHandler, and
        // any other tag casts to PreviewDismissListener; passing an object of the wrong type
        // throws ClassCastException.
        int i = this.b;
        if (i != 24) {
            if (i != 25) {
                if (i != 26) {
                    ((PreviewDismissListener) obj).onDismiss();
                } else {
                    ((RenderingHandler) obj).handle();
                }
            } else {
                ((ControllableRenderer) obj).resume();
            }
        } else {
            ((ControllableRenderer) obj).pause();
        }
    }

    @Override
    public Bundleable fromBundle(Bundle bundle) {
        // Tag 4 goes to TrackGroupArray.a, tag 7 to DefaultTrackSelector.Parameters.a, and every
        // other tag to DefaultTrackSelector.SelectionOverride.a, each given the bundle.
        int i = this.b;
        if (i == 4) {
            return TrackGroupArray.a(bundle);
        }
        if (i == 7) {
            return DefaultTrackSelector.Parameters.a(bundle);
        }
        return DefaultTrackSelector.SelectionOverride.a(bundle);
    }

    @Override
    public Constructor getConstructor() {
        // Tag 9 takes DefaultExtractorsFactory.b; any other tag takes DefaultExtractorsFactory.a.
        switch (this.b) {
            case 9:
                return DefaultExtractorsFactory.b();
            default:
                return DefaultExtractorsFactory.a();
        }
    }

    @Override
    public void onRendererCapabilitiesChanged(Renderer renderer) {
        io.bidmachine.media3.exoplayer.trackselection.d.a(this, renderer);
    }

    @Override
    public Object a() {
        // Returns a new io.sentry.metrics.b on each call, whatever the tag.
        return new io.sentry.metrics.b();
    }

    @Override
    public void accept(Object obj) {
        // Tag 2 expects a SampleQueue.b and passes it to SampleQueue.a; any other tag passes the
        // object unchanged to v_2.a.
        switch (this.b) {
            case 2:
                SampleQueue.a((SampleQueue.b) obj);
                return;
            default:
                v_2.a(obj);
                return;
        }
    }

    @Override
    public void c(K0_2 scope) {
        // getClass() throws NullPointerException on a null scope before any field is touched.
        scope.getClass();
        scope.b = null;
        scope.d = null;
        scope.c = null;
        scope.e.clear();
        // Three references are nulled and one collection emptied before this one is cleared and
        // shown to observers.
        W1 entries = scope.f;
        entries.clear();
        // Each observer from scope.j receives the collection right after it was cleared.
        for (N_2 observer : scope.j.getScopeObservers()) {
            observer.f(entries);
        }
        // The remaining collections are cleared only after observers are notified; scope.a() then
        // runs and scope.p is emptied last.
        scope.g.clear();
        scope.h.clear();
        scope.i.clear();
        scope.a();
        scope.p.clear();
    }
}
