/*
 * One class implements several unrelated callback interfaces at once, and the kind passed to the
 * constructor decides which branch most of their methods take. Interpolation, extractor creation,
 * the function apply and the tracker comparison all switch on kind. onFailure, the frame
 * predicate, the single-argument a callback and the URI overload of createExtractors ignore kind.
 * The URI overload passes this adapter itself to e.a, together with the URI and headers.
 */
package app.adapter

import android.net.Uri
import android.util.Log
import androidx.arch.core.util.Function
import androidx.constraintlayout.core.state.Interpolator
import androidx.constraintlayout.core.state.Transition
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.utils.PreferenceUtils
import app.core.ViewsTracker
import logging.DebugLog
import app.rules.AppLogger
import com.applovin.impl.adview.b
import com.applovin.impl.sdk.nativeAd.AppLovinNativeAdImpl
import com.applovin.impl.tl
import com.applovin.impl.tr
import com.applovin.impl.ub
import com.appodeal.ads.segments.c_2
import com.google.android.gms.tasks.OnFailureListener
import io.bidmachine.media3.extractor.Extractor
import io.bidmachine.media3.extractor.ExtractorsFactory
import io.bidmachine.media3.extractor.amr.AmrExtractor
import io.bidmachine.media3.extractor.e
import io.bidmachine.media3.extractor.flac.FlacExtractor
import io.bidmachine.media3.extractor.metadata.id3.Id3Decoder
import io.bidmachine.media3.extractor.wav.WavExtractor

/** Shared callback object; [kind] selects which behaviour each interface method runs. */
class DispatchAdapter(@JvmField val kind: Int) : ExtractorsFactory, Id3Decoder.FramePredicate, OnFailureListener,
    Interpolator, Function<Any?, Any?>, ub.b<Any?>, c_2 {

    /**
     * The warning is logged only when DebugLog.isEnabled(5) returns true. Otherwise the failure is
     * dropped with no other handling.
     */
    override fun onFailure(e: Exception) {
        if (DebugLog.isEnabled(5)) {
            Log.w("DeepLinkActivity", "getDynamicLink:onFailure", e)
        }
    }


    /**
     * Kinds 5 through 10 each call a different Transition function. Every other kind falls through
     * to Transition.b, including kinds meant for the extractor or function roles, so an unexpected
     * kind still returns a value.
     */
    override fun getInterpolation(input: Float): Float = when (kind) {
        5 -> Transition.a(input)
        6 -> Transition.h(input)
        7 -> Transition.f(input)
        8 -> Transition.e(input)
        9 -> Transition.c(input)
        10 -> Transition.g(input)
        else -> Transition.b(input)
    }


    /**
     * The argument is cast to b with no check, so a value of another type throws
     * ClassCastException. kind is not consulted here.
     */
    override fun a(obj: Any?) {
        tr.d(obj as b)
    }

    /**
     * Kind 0 gives AMR extractors, 1 gives FLAC, and any other kind gives WAV. For example, an
     * adapter built with kind 27 for the tracker comparison still returns WAV extractors here.
     */
    override fun createExtractors(): Array<Extractor> = when (kind) {
        0 -> AmrExtractor.a()
        1 -> FlacExtractor.a()
        else -> WavExtractor.a()
    }

    /**
     * All five frame fields are forwarded unchanged to Id3Decoder.a, and its verdict is returned.
     */
    override fun evaluate(
        id3Header: Int,
        requiredFrameHeader: Int,
        frameBody: Int,
        hasUtf16BomAlignmentBug: Int,
        hasQuirkyBomAlignmentInUcs4: Int
    ): Boolean = Id3Decoder.a(
        id3Header, requiredFrameHeader,
        frameBody, hasUtf16BomAlignmentBug, hasQuirkyBomAlignmentInUcs4
    )

    /**
     * Kinds 12 and 13 cast the input to a List and a Long. Kinds 15 to 24 and every other kind
     * cast it to tl, so a mismatched input throws ClassCastException. Kind 14 has no branch and
     * lands in the default.
     */
    override fun apply(input: Any?): Any? {
        return when (kind) {
            12 -> WorkSpec.a(input as List<Nothing>)
            13 -> PreferenceUtils.a(input as Long)
            15 -> com.applovin.impl.sdk.ad.b.C(input as tl)
            16 -> com.applovin.impl.sdk.ad.b.G(input as tl)
            17 -> com.applovin.impl.sdk.ad.b.x(input as tl)
            18 -> com.applovin.impl.sdk.ad.b.I(input as tl)
            19 -> com.applovin.impl.sdk.ad.b.y(input as tl)
            20 -> com.applovin.impl.sdk.ad.b.R(input as tl)
            21 -> com.applovin.impl.sdk.ad.b.P(input as tl)
            22 -> com.applovin.impl.sdk.ad.b.N(input as tl)
            23 -> com.applovin.impl.sdk.ad.b.O(input as tl)
            24 -> com.applovin.impl.sdk.ad.b.B(input as tl)
            else -> AppLovinNativeAdImpl.x(input as tl)
        }
    }

    override fun createExtractors(uri: Uri, httpHeaders: Map<String, List<String>>): Array<Extractor> =
        e.a(this, uri, httpHeaders)

    /**
     * Kind 27 tests equality. Kind 28 tests greater-or-equal, and isEqual runs only when isGreater
     * is false. Any other kind tests strictly greater.
     */
    override fun a(
        tracker: ViewsTracker?,
        ad: Any?
    ): Boolean = when (kind) {
        27 -> AppLogger.isEqual(tracker, ad)
        28 -> AppLogger.isGreater(tracker, ad) || AppLogger.isEqual(tracker, ad)
        else -> AppLogger.isGreater(tracker, ad)
    }


}
