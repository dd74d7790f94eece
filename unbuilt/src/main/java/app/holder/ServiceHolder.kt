/*
 * Plays one of several roles chosen by the constructor and recorded in _kind, keeping its data in
 * three untyped slots: source, extra and state. Each method casts those slots to the types its own
 * role expects, so calling it on an instance built for another role fails with a cast exception.
 * In the registry role, addMethod fills a map from names to bindings and build checks that map
 * against the service descriptor. Kinds 12, 15 and 17 queue work that executeNext starts one item
 * at a time. Other methods record events or pass completion signals on to a parent observer.
 */
package app.holder

import app.asyncjobs.QueuedJob
import app.asyncloads.QueuedLoad
import app.asynctasks.QueuedTask
import app.data.photo.FlowCallback
import app.data.photo.TaggedAdapter
import app.disposables.Disposable
import app.disposal.SwappableDisposable
import app.entries.PairedEntry
import app.eventrecords.EventRecord
import app.events.EventLogger
import app.functions.ErrorMapper
import app.helpers.ClickUtils
import app.loggers.DelegateLogger
import app.model.ExpandableCountdownListener
import app.reactive.Completion
import app.reactive.CompletionObserver
import app.reactive.CompletionSource
import app.signals.SignalStore
import app.tracks.ListTrack
import com.appodeal.ads.R3_2
import com.appodeal.ads.i3_2
import com.appodeal.ads.utils.Log
import com.google.android.gms.ads.query.QueryInfo
import com.google.common.base.Preconditions
import com.google.firebase.inappmessaging.internal.InAppMessageStreamManager
import io.reactivex.exceptions.CompositeException
import io.sentry.android.core.y_2
import java.util.ArrayDeque
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class ServiceHolder : EventLogger, com.appodeal.ads.utils.m_2, CompletionObserver {
    // Selects which of the roles below this instance plays
    val _kind: Int
    var source: Any? = null
    var extra: Any? = null
    var state: Any? = null

    constructor(serviceDescriptor: ServiceInfo?) {
        _kind = 0
        // In the registry role, state maps full method names to bindings, extra holds the
        // descriptor and source holds its name, which addMethod compares against; a null
        // descriptor throws NullPointerException here.
        state = HashMap<String, MethodBinding>()
        val checked = Preconditions.checkNotNull<ServiceInfo>(serviceDescriptor, "serviceDescriptor")
        extra = checked
        source = checked.name
    }

    constructor(c: y_2) {
        _kind = 13
        source = c
        extra = null
        state = null
    }

    constructor(c: y_2, bytes: ByteArray) {
        _kind = 13
        source = c
        extra = bytes
        state = null
    }

    constructor(kind: Int) {
        this._kind = kind
        // Serial task queues backed by a single-thread executor
        when (kind) {
            12 -> {
                extra = ArrayDeque<QueuedTask>()
                state = null
                // The executor has one core thread and one maximum thread over an unbounded queue,
                // so submitted items run one at a time in the order they arrive; queued items wait
                // in extra until executeNext takes them.
                source = ThreadPoolExecutor(
                    1, 1, 1,
                    TimeUnit.SECONDS, LinkedBlockingQueue<Runnable>()
                )
            }

            15 -> {
                extra = ArrayDeque<QueuedLoad>()
                state = null
                source = ThreadPoolExecutor(
                    1, 1, 1,
                    TimeUnit.SECONDS, LinkedBlockingQueue<Runnable>()
                )
            }

            17 -> {
                extra = ArrayDeque<QueuedJob>()
                state = null
                source = ThreadPoolExecutor(
                    1, 1, 1,
                    TimeUnit.SECONDS, LinkedBlockingQueue<Runnable>()
                )
            }

            else -> {}
        }
    }

    /**
     * Stores the three values as source, extra and state for roles the caller sets up, such as
     * event recording, which expects a DelegateLogger in extra and a queue in state.
     */
    constructor(something: Any?, kind: Int, something2: Any?, something3: Any?) {
        _kind = kind
        source = something
        extra = something2
        state = something3
    }

    constructor(messages: List<*>) {
        _kind = 14
        state = messages
        source = ArrayList<Any?>(messages.size)
        extra = ArrayList<Any?>(messages.size)

        // Fills source and extra as lists aligned with messages by index: source gets a ListTrack
        // over each entry's list items, and extra gets the value created from its valueSource.
        for (i in messages.indices) {
            val listHolder = (messages[i] as PairedEntry).listHolder
            val track = ListTrack(listHolder.items as List<*>)
            (source as ArrayList<Any?>).add(track)
            (extra as ArrayList<Any?>).add((messages[i] as PairedEntry).valueSource.create())
        }
    }

    /**
     * The order differs from the constructor above: the first object goes to state and the second
     * to source.
     */
    constructor(kind: Int, something: Any?, something2: Any?, something3: Any?, something4: Boolean) {
        _kind = kind
        state = something
        source = something2
        extra = something3
    }

    /**
     * Logs onViewShown, then hands extra and state, with a null third argument, to u on source's
     * g_3; b does the same with q after logging onViewTrackingFinished.
     */
    override fun a() {
        Log.debug("ViewAdRenderer", "VisibilityTracker", "onViewShown")
        (source as i3_2).g_3.u(extra as com.appodeal.ads.P_2, state as R3_2, null)
    }

    override fun b() {
        Log.debug("ViewAdRenderer", "VisibilityTracker", "onViewTrackingFinished")
        (source as i3_2).g_3.q(extra as com.appodeal.ads.P_2, state as R3_2, null)
    }

    /**
     * Adds a new EventRecord, carrying the logger from extra, to the queue held in state.
     */
    override fun record() {
        val eventRecord = EventRecord()
        System.currentTimeMillis()
        eventRecord.logger = extra as DelegateLogger?
        Thread.currentThread().getName()
        (state as LinkedBlockingQueue<EventRecord>).add(eventRecord)
    }

    /**
     * Takes the head of the queue in extra, keeps it in state as the current item and starts it on
     * the executor; on an empty queue, state becomes null and nothing runs. Any kind other than 12
     * or 15 is treated as the kind 17 job queue.
     */
    fun executeNext() {
        when (_kind) {
            12 -> {
                val pollFirst = (extra as ArrayDeque<*>).poll() as QueuedTask?
                state = pollFirst
                pollFirst?.executeOnExecutor(source as ThreadPoolExecutor?)
            }

            15 -> {
                val pollFirst = (extra as ArrayDeque<*>).poll() as QueuedLoad?
                state = pollFirst
                pollFirst?.executeOnExecutor(source as ThreadPoolExecutor?)
            }

            else -> {
                val pollFirst = (extra as ArrayDeque<*>).poll() as QueuedJob?
                state = pollFirst
                pollFirst?.executeOnExecutor(source as ThreadPoolExecutor?)
            }
        }
    }

    /**
     * Rejects null arguments with NullPointerException, a method from another service with
     * IllegalArgumentException, and a repeated full method name with IllegalStateException, so
     * each name is bound only once.
     */
    fun addMethod(method: MethodInfo?, handler: io.grpc.stub.p_2?) {
        val nonNull = Preconditions.checkNotNull<MethodInfo>(method, "method must not be null")
        Preconditions.checkNotNull<io.grpc.stub.p_2>(handler, "handler must not be null")
        val checkedMethodDefinition = MethodBinding(nonNull)
        val serviceName = nonNull.serviceName
        val expectedServiceName = source as String
        val matches = expectedServiceName == serviceName
        val fullMethodName = nonNull.fullMethodName
        Preconditions.checkArgument(
            matches, "Method name should be prefixed with service name and separated with '/'. Expected service name: '%s'. Actual fully qualifed method name: '%s'.",
            expectedServiceName, fullMethodName
        )
        val methods = state as HashMap<String, MethodBinding>
        Preconditions.checkState(!methods.containsKey(fullMethodName), "Method by same name already registered: %s", fullMethodName)
        methods[fullMethodName] = checkedMethodDefinition
    }

    fun build(): ServiceBinding {
        val state2 = state as HashMap<String, MethodBinding>
        var extra3 = extra as ServiceInfo?
        if (extra3 == null) {
            val methods = ArrayList<MethodInfo>(state2.size)
            for (serverMethodDefinition in state2.values) {
                methods.add(serverMethodDefinition.method)
            }
            val builder = ServiceInfo.newBuilder(source as String?)
            val methods2 = Preconditions.checkNotNull(methods, "methods")
            builder.methods.addAll(methods2)
            extra3 = ServiceInfo(builder)
        }
        // The checks run on a copy so that removals leave the registry intact. Each descriptor
        // method must remove a binding that holds the same object, and any binding left over was
        // never described. For example, a descriptor listing A and B with bindings A, B and C
        // fails and names C.
        val set = HashMap<String, MethodBinding>(state2)

        for (descriptorMethod in extra3.methods as List<MethodInfo>) {
            val binding = set.remove(descriptorMethod.fullMethodName)
            val methodFullName = descriptorMethod.fullMethodName
            if (binding == null) {
                throw IllegalStateException("No method bound for descriptor entry " + methodFullName)
            }
            if (binding.method !== descriptorMethod) {
                throw IllegalStateException(
                    "Bound method for " + methodFullName + " not same instance as method in service descriptor"
                )
            }
        }
        if (set.size > 0) {
            throw IllegalStateException("No entry in descriptor matching bound method " + set.values.iterator().next().method.fullMethodName)
        }
        return ServiceBinding(extra3, state2)
    }

    /**
     * Stores the adapters under token, and the query info as well when a flow callback is present,
     * before counting down the listener.
     */
    fun storeQueryInfo(token: String?, liftoffAdapters: String?, queryInfo: QueryInfo?) {
        ((state as SignalStore).entries as HashMap<String?, String?>)[token] = liftoffAdapters

        val flowCallback = extra as FlowCallback?
        if (flowCallback != null) {
            (flowCallback.queryInfos as ConcurrentHashMap<String?, QueryInfo?>)[token] = queryInfo
        }

        (source as ExpandableCountdownListener).countDownAndRun()
    }

    override fun getName(): String {
        return source as String
    }

    override fun onComplete() {
        (source as CompletionObserver).onComplete()
    }

    /**
     * Passes the error to z. If z throws, the throwable goes through ClickUtils.rethrowIfFatal and
     * then reaches the parent wrapped with the original error in a CompositeException. A null
     * result reaches the parent as a NullPointerException caused by e. Otherwise the returned
     * Completion is subscribed with a TaggedAdapter that wraps this holder.
     */
    override fun onError(e: Throwable) {
        val parentObserver = source as CompletionObserver
        val then: CompletionSource?
        try {
            (state as ErrorMapper).mapper
            then = InAppMessageStreamManager.z(e)
        } catch (th2: Throwable) {
            ClickUtils.rethrowIfFatal(th2)
            parentObserver.onError(CompositeException(th2, e))
            return
        }
        if (then == null) {
            val npe = NullPointerException("The CompletableConsumable returned is null")
            npe.initCause(e)
            parentObserver.onError(npe)
            return
        }
        (then as Completion).subscribe(TaggedAdapter(this, 18))
    }

    override fun onSubscribe(disposable: Disposable) {
        (extra as SwappableDisposable).replace(disposable)
    }

    override fun recordFailure(message: String, reflectiveOperationException: ReflectiveOperationException) {
        val eventRecord = EventRecord()
        System.currentTimeMillis()
        eventRecord.logger = extra as DelegateLogger?
        Thread.currentThread().getName()
        (state as LinkedBlockingQueue<EventRecord>).add(eventRecord)
    }
}
