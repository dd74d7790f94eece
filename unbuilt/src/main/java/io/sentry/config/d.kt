/*
 * Provides small standalone helpers, mostly compare-and-set loops over AtomicReferenceFieldUpdater
 * or AtomicReferenceArray slots for kotlinx.coroutines internals such as list nodes, job state,
 * task queue cores, segments, continuations and BufferedChannel fields. The rest are thin
 * wrappers: reading a boolean metadata flag with a null check, splitting a comma-separated
 * property, applying a function to one element of a string or unsigned array, putting a fresh list
 * into a map, and obtaining iterators. No function keeps state, so they can be called in any
 * order.
 */
@file:JvmName("d")
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "DEPRECATION_ERROR")

package io.sentry.config

import java.util.Arrays
import java.util.Collections
import java.util.concurrent.atomic.AtomicReferenceArray
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import java.util.regex.Pattern
import kotlin.jvm.internal.Intrinsics
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.Flags
import kotlin.reflect.jvm.internal.impl.types.model.SimpleTypeMarker
import kotlinx.coroutines.CancellableContinuationImpl
import kotlinx.coroutines.Incomplete
import kotlinx.coroutines.JobSupport
import kotlinx.coroutines.channels.BufferedChannel
import kotlinx.coroutines.channels.ChannelSegment
import kotlinx.coroutines.flow.noImpl
import kotlinx.coroutines.internal.ConcurrentLinkedListNode
import kotlinx.coroutines.internal.LockFreeLinkedListNode
import kotlinx.coroutines.internal.LockFreeTaskQueue
import kotlinx.coroutines.internal.LockFreeTaskQueueCore
import kotlinx.coroutines.internal.Segment
import kotlinx.coroutines.internal.Symbol

// The CAS helpers below retry while the field still holds the expected value
// and give up once another thread has changed it.

fun casNodeWithRetry(
    updater: AtomicReferenceFieldUpdater<ConcurrentLinkedListNode<*>, Any?>,
    node: ConcurrentLinkedListNode<*>,
    oldValue: Any?,
    newValue: ConcurrentLinkedListNode<*>
): Boolean {
    // compareAndSet compares references, not equals(), so the re-read below also uses !== to
    // decide whether the expected value is still present.
    while (true) {
        if (updater.compareAndSet(node, oldValue, newValue)) return true
        if (updater.get(node) !== oldValue) return false
    }
}

/**
 * Only installs newValue into a field that is still null; once any node has been stored there the
 * result is false and the field is left alone.
 */
fun casNullToNode(
    updater: AtomicReferenceFieldUpdater<ConcurrentLinkedListNode<*>, Any?>,
    node: ConcurrentLinkedListNode<*>,
    newValue: ConcurrentLinkedListNode<*>
): Boolean {
    while (true) {
        if (updater.compareAndSet(node, null, newValue)) return true
        if (updater.get(node) !== null) return false
    }
}

/* ---- LockFreeLinkedListNode ---- */

fun casLockFreeNode(
    updater: AtomicReferenceFieldUpdater<LockFreeLinkedListNode, Any?>,
    node: LockFreeLinkedListNode,
    oldValue: LockFreeLinkedListNode?,
    newValue: LockFreeLinkedListNode
): Boolean {
    while (true) {
        if (updater.compareAndSet(node, oldValue, newValue)) return true
        if (updater.get(node) !== oldValue) return false
    }
}

/**
 * field.get yields a nullable Boolean; a null result makes checkNotNullExpressionValue throw
 * NullPointerException naming prop, so the !! below cannot fail.
 */
fun readBooleanFlag(
    field: Flags.BooleanFlagField,
    flags: Int,
    prop: String
): Boolean {
    val value: Boolean? = field.get(flags)
    Intrinsics.checkNotNullExpressionValue(value, prop)
    return value!!
}

/**
 * A missing property gives an empty immutable list. Pattern.split keeps blanks and does not trim,
 * so "a, b," yields ["a", " b"], because trailing empty strings are dropped, and "" yields [""].
 * Arrays.asList returns a fixed-size list.
 */
fun splitCommaList(prop: PropertiesProvider, value: String): List<String> {
    val raw = prop.getProperty(value)
    return if (raw != null) Arrays.asList(*Pattern.compile(",").split(raw)) else Collections.emptyList()
}

/**
 * The result is simply the character count of s.
 */
fun lengthChecked(
    s: CharSequence,
    propName: String,
    validate: (Int) -> Any,
    errProp: String
): Int = s.length

/**
 * UInt arithmetic wraps modulo 2^32 and a negative delta converts to a large UInt, so
 * addToUInt(5u, -1) is 5u + 4294967295u, which wraps to 4u.
 */
fun addToUInt(n: UInt, delta: Int): UInt = n + delta.toUInt()

/**
 * Uses the inclusive last element: (0..9) with delta 1 gives 10. Int overflow wraps silently.
 */
fun rangeEndPlus(range: IntRange, delta: Int): Int = range.last + delta

/**
 * An index outside s throws before fn is called, so fn never sees an invalid position.
 */
fun applyToCharAt(
    s: CharSequence,
    i: Int,
    fn: (Char) -> Any
): Any? = fn(s[i])

fun applyToUByteAt(
    a: UByteArray,
    i: Int,
    fn: (UByte) -> Any
): Any? = fn(a[i])

fun applyToUIntAt(
    a: UIntArray,
    i: Int,
    fn: (UInt) -> Any
): Any? = fn(a[i])

fun applyToULongAt(
    a: ULongArray,
    i: Int,
    fn: (ULong) -> Any
): Any? = fn(a[i])

fun applyToUShortAt(
    a: UShortArray,
    i: Int,
    fn: (UShort) -> Any
): Any? = fn(a[i])

/**
 * The marker is appended through its toString().
 */
fun appendTypeMarker(
    prefix: String,
    typeRef: SimpleTypeMarker,
    suffix: String
): StringBuilder = StringBuilder(prefix).append(typeRef).append(suffix)

/**
 * Any existing value for key is replaced. With a LinkedHashMap the key keeps its original
 * insertion position.
 */
fun putNewListLinked(
    map: LinkedHashMap<Any?, Any?>,
    key: Any?
): ArrayList<Any?> {
    val list = ArrayList<Any?>()
    map[key] = list
    return list
}

fun putNewList(
    map: MutableMap<Any?, Any?>,
    key: Any?
): ArrayList<Any?> {
    val list = ArrayList<Any?>()
    map[key] = list
    return list
}

fun iteratorChecked(
    c: Iterable<Any?>,
    propName: String,
    validate: (Any?) -> Any,
    errProp: String
): Iterator<Any?> = c.iterator()

fun sequenceIteratorChecked(
    s: Sequence<Any?>,
    propName: String,
    validate: (Any?) -> Any,
    errProp: String
): Iterator<Any?> = s.iterator()

/**
 * noImpl always throws, so this function never returns normally.
 */
fun throwNotImplemented(): KotlinNothingValueException {
    noImpl()
}

/**
 * Both ends are inclusive (1..3 visits 1, 2, 3), and first > last gives an empty iterator.
 */
fun intRangeIterator(first: Int, last: Int): IntIterator =
    IntRange(first, last).iterator()

/* ---- JobSupport ---- */

fun setJobStateIfEquals(
    updater: AtomicReferenceFieldUpdater<JobSupport, Any?>,
    job: JobSupport,
    expected: Any?,
    update: Incomplete
) {
    // Returns Unit either way, so callers cannot tell whether their update won.
    while (true) {
        if (updater.compareAndSet(job, expected, update)) return
        if (updater.get(job) !== expected) return
    }
}

/* ---- LockFreeTaskQueue ---- */

fun setQueueCoreIfEquals(
    updater: AtomicReferenceFieldUpdater<LockFreeTaskQueue<Any>, Any?>,
    queue: LockFreeTaskQueue<Any>,
    expected: LockFreeTaskQueueCore<Any>,
    update: LockFreeTaskQueueCore<Any>
) {
    while (true) {
        if (updater.compareAndSet(queue, expected, update)) return
        if (updater.get(queue) !== expected) return
    }
}

/* ---- Segment slot (AtomicReferenceArray) ---- */

fun casSegmentAt(
    arr: AtomicReferenceArray<Segment<*>?>,
    idx: Int,
    expected: Segment<*>?,
    update: Segment<*>?
): Boolean {
    // An idx outside the array throws IndexOutOfBoundsException from compareAndSet.
    while (true) {
        if (arr.compareAndSet(idx, expected, update)) return true
        if (arr.get(idx) !== expected) return false
    }
}

/* ---- Generic volatile field ---- */

fun casFieldValue(
    updater: AtomicReferenceFieldUpdater<Any, Any?>,
    obj: Any,
    expected: Any?,
    update: Any?
): Boolean {
    while (true) {
        if (updater.compareAndSet(obj, expected, update)) return true
        if (updater.get(obj) !== expected) return false
    }
}

fun casFieldSegment(
    updater: AtomicReferenceFieldUpdater<Any, Segment<*>?>,
    obj: Any,
    expected: Segment<*>?,
    update: Segment<*>?
): Boolean {
    while (true) {
        if (updater.compareAndSet(obj, expected, update)) return true
        if (updater.get(obj) !== expected) return false
    }
}

/* ---- CancellableContinuationImpl ---- */

fun casContinuation(
    updater: AtomicReferenceFieldUpdater<CancellableContinuationImpl<*>, Any?>,
    cont: CancellableContinuationImpl<*>,
    expected: Any?,
    update: Any?
): Boolean {
    while (true) {
        if (updater.compareAndSet(cont, expected, update)) return true
        if (updater.get(cont) !== expected) return false
    }
}

/* ---- BufferedChannel ---- */

fun casChannelHandler(
    updater: AtomicReferenceFieldUpdater<*, Any?>,
    channel: BufferedChannel<*>,
    handler: (Throwable?) -> Unit
): Boolean {
    // The cast is unchecked. An updater built for a class that channel does not belong to fails
    // inside compareAndSet with ClassCastException.
    @Suppress("UNCHECKED_CAST")
    val u = updater as AtomicReferenceFieldUpdater<BufferedChannel<*>, Any?>
    while (true) {
        // The handler can be installed only once. Any non-null value already there, including
        // another handler, makes this return false.
        if (u.compareAndSet(channel, null, handler)) return true
        if (u.get(channel) !== null) return false
    }
}

fun casChannelSegment(
    updater: AtomicReferenceFieldUpdater<*, Segment<*>?>,
    channel: BufferedChannel<*>,
    expected: Segment<*>?,
    update: ChannelSegment<*>?
): Boolean {
    @Suppress("UNCHECKED_CAST")
    val u = updater as AtomicReferenceFieldUpdater<BufferedChannel<*>, Segment<*>?>
    while (true) {
        if (u.compareAndSet(channel, expected, update)) return true
        if (u.get(channel) !== expected) return false
    }
}

/**
 * Same loop as casChannelSegment, but update may be any Segment rather than only a ChannelSegment.
 */
fun casChannelSegmentPair(
    updater: AtomicReferenceFieldUpdater<*, Segment<*>?>,
    channel: BufferedChannel<*>,
    expected: Segment<*>?,
    update: Segment<*>?
): Boolean {
    @Suppress("UNCHECKED_CAST")
    val u = updater as AtomicReferenceFieldUpdater<BufferedChannel<*>, Segment<*>?>
    while (true) {
        if (u.compareAndSet(channel, expected, update)) return true
        if (u.get(channel) !== expected) return false
    }
}

fun casChannelSymbol(
    updater: AtomicReferenceFieldUpdater<*, Any?>,
    channel: BufferedChannel<*>,
    expected: Symbol?,
    update: Symbol?
): Boolean {
    @Suppress("UNCHECKED_CAST")
    val u = updater as AtomicReferenceFieldUpdater<BufferedChannel<*>, Any?>
    while (true) {
        if (u.compareAndSet(channel, expected, update)) return true
        if (u.get(channel) !== expected) return false
    }
}
