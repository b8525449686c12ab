/*
 * Tracks one segment fetch through a status machine. enqueue moves the call from IDLE to PENDING
 * and asks the segment handler to run it. resume, override or cancel then end it in COMPLETED,
 * OVERRIDDEN or CANCELLED. A waiting completion handler is stored while the call is pending, is
 * taken back under the object's lock, and is called outside that lock. executeCancellably wraps
 * the whole flow for coroutines.
 */
package io.dravoza.dna.core.binary

import io.dravoza.dna.core.binary.store.BinaryData
import io.dravoza.dna.core.http.circuitbreaker.ExecutionResult
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

internal class SegmentCall(private val segmentHandler: SegmentHandler, val segmentRequest: SegmentRequest) {

    @Volatile
    private var binaryData: BinaryData? = null
    /**
     * Holds the single handler waiting on a pending call. A later enqueue while pending replaces
     * it, and it is cleared once taken.
     */
    private var disposableHandler: SegmentCompletionHandler? = null
    private val status: AtomicReference<Status> = AtomicReference(Status.IDLE)

    @Volatile
    private var code = 200

    /**
     * Only an IDLE or PENDING call changes state. An abort reaches the segment handler only if the
     * fetch had started, and the stored handler is cleared rather than called.
     */
    fun cancel() {
        if (status.compareAndSet(Status.IDLE, Status.CANCELLED)) {
            disposableHandler = null
        } else if (status.compareAndSet(Status.PENDING, Status.CANCELLED)) {
            segmentHandler.abortGetSegment(this)
            disposableHandler = null
        }
    }

    fun enqueue(handler: SegmentCompletionHandler) {
        if (status.compareAndSet(Status.IDLE, Status.PENDING)) {
            segmentHandler.executeGetSegment(this)
        }
        // Every caller, including the one that just started execution, is answered from the
        // current status.
        when (status.get()) {
            Status.PENDING -> {
                // The status is checked again under the lock, because resume or override may have
                // ended the call after the outer read, and a handler stored then would never be
                // taken.
                val stored = synchronized(this) {
                    (status.get() == Status.PENDING).also { if (it) disposableHandler = handler }
                }
                // If the call ended in between, enqueue runs again and reaches the matching
                // terminal branch.
                if (!stored) enqueue(handler)
            }
            Status.COMPLETED -> handler.invokeOnSuccess(
                SegmentResponse(
                    segmentRequest,
                    code,
                    binaryData
                )
            )
            Status.OVERRIDDEN -> handler.invokeOnFailure(
                segmentRequest,
                SegmentRequestOverridingException(segmentRequest)
            )
            Status.CANCELLED -> handler.invokeOnFailure(
                segmentRequest,
                SegmentRequestCancelledException(segmentRequest)
            )
            else -> return
        }
    }

    /**
     * Cancelling the coroutine cancels the segment call. Both outcomes resume the coroutine with
     * an ExecutionResult instead of throwing.
     */
    internal suspend fun executeCancellably(): ExecutionResult<SegmentResponse> {
        return suspendCancellableCoroutine { cont ->
            cont.invokeOnCancellation { this.cancel() }
            this.enqueue(object : SegmentCompletionHandler {
                override fun invokeOnSuccess(segmentResponse: SegmentResponse) {
                    cont.resume(ExecutionResult.success(segmentResponse))
                }
                override fun invokeOnFailure(segmentRequest: SegmentRequest, cause: Throwable) {
                    cont.resume(ExecutionResult.failure(cause))
                }
            })
        }
    }

    /**
     * The status change and the handler removal share the lock, so a racing resume cannot also
     * take the handler.
     */
    fun override() {
        val handler = synchronized(this) {
            if (!status.compareAndSet(Status.IDLE, Status.OVERRIDDEN) && !status.compareAndSet(
                    Status.PENDING,
                    Status.OVERRIDDEN
                )
            ) return
            disposableHandler.also { disposableHandler = null }
        }
        handler?.invokeOnFailure(segmentRequest, SegmentRequestOverridingException(segmentRequest))
    }

    /**
     * Only a PENDING call can complete, so a resume after cancel, after override or a second time
     * returns without effect.
     */
    fun resume(code: Int = 200, binaryData: BinaryData? = null) {
        val handler = synchronized(this) {
            if (!status.compareAndSet(Status.PENDING, Status.COMPLETED)) return
            this.binaryData = binaryData
            this.code = code
            disposableHandler.also { disposableHandler = null }
        }
        handler?.invokeOnSuccess(
            SegmentResponse(
                segmentRequest,
                this.code,
                binaryData
            )
        )
    }

    override fun toString(): String =
        "SegmentCall(segmentRequest=$segmentRequest, status=${status.get()}, binaryData=$binaryData, code=$code)"
}
