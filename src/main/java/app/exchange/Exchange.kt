package app.exchange

import okhttp3.EventListener
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.http.ExchangeCodec
import okio.Buffer
import okio.ForwardingSink
import okio.ForwardingSource
import okio.Sink
import okio.Source
import java.io.IOException
import java.net.ProtocolException

/**
 * Transmits a single HTTP request and a response pair. This layers connection management and events
 * on [ExchangeCodec], which handles the actual I/O.
 */
class Exchange(
  val call: RealCall,
  val eventListener: EventListener,
  val finder: ExchangeFinder,
  val codec: ExchangeCodec
) {
  internal var isDuplex = false
  private val connection: RealConnection = codec.connection

  fun requestHeadersStart() {
    eventListener.requestHeadersStart(call)
  }

  @Throws(IOException::class)
  fun createRequestBody(request: Request, duplexResponse: Boolean): Sink {
    // Recorded before the codec creates the body.
    this.isDuplex = duplexResponse
    // The request must have a body. A length of -1 means unknown and turns off the length checks
    // below.
    val contentLength = request.body!!.contentLength()
    requestHeadersStart()
    val rawRequestBody = codec.createRequestBody(request, contentLength)
    return RequestBodySink(rawRequestBody, contentLength)
  }

  /**
   * Invoked when the request or the response body completes, with the failure [e], if any.
   */
  @Throws(IOException::class)
  fun <E : IOException> bodyComplete(
    bytesRead: Long,
    responseDone: Boolean,
    requestDone: Boolean,
    e: E?
  ): E? {
    // The failure is recorded before any event fires. The return value comes from callDone.
    if (e != null) {
      trackFailure(e)
    }
    if (requestDone) {
      if (e != null) {
        eventListener.requestFailed(call, e)
      } else {
        eventListener.requestHeadersStart(call)
      }
    }
    if (responseDone) {
      if (e != null) {
        eventListener.responseFailed(call, e)
      } else {
        eventListener.requestHeadersStart(call)
      }
    }
    return call.callDone(this@Exchange, requestDone, responseDone, e)
  }

  @Throws(IOException::class)
  fun readResponseHeaders(expectContinue: Boolean): Response.Builder? {
    try {
      val result = codec.readResponseHeaders(expectContinue)
      // Attaching the exchange lets the built response reach it.
      result?.initExchange(this)
      return result
    } catch (e: IOException) {
      // The failure is reported and recorded, then rethrown to the caller.
      eventListener.responseFailed(call, e)
      trackFailure(e)
      throw e
    }
  }

  /** Records that the specified [IOException] thrown from this [Exchange]. */
  fun trackFailure(e: IOException) {
    // Both the finder and the connection record each failure.
    finder.trackFailure(e)
    codec.connection.trackFailure(call, e)
  }

  /**
   * A request body that fires events when it completes.
   */
  private inner class RequestBodySink(
    delegate: Sink,
    private val contentLength: Long
  ) : ForwardingSink(delegate) {
    private var completed = false
    private var bytesWritten = 0L
    private var closed = false

    @Throws(IOException::class)
    override fun write(source: Buffer, byteCount: Long) {
      check(!closed) { "closed" }

      // With 10 bytes declared and 8 written, a 3 byte write gives 11 and throws before anything
      // reaches the delegate.
      if (contentLength != -1L && bytesWritten + byteCount > contentLength) {
        throw ProtocolException(
          "expected $contentLength bytes but received ${bytesWritten + byteCount}"
        )
      }

      try {
        delegate.write(source, byteCount)
        bytesWritten += byteCount
      } catch (e: IOException) {
        throw complete(e)!!
      }
    }

    @Throws(IOException::class)
    override fun close() {
      // Closing again does nothing. The flag is set first, so a failed close is not retried.
      if (closed) return
      closed = true

      // Closing short of the declared length throws, and completion does not run.
      if (contentLength != -1L && bytesWritten != contentLength) {
        throw ProtocolException("unexpected end of stream")
      }

      try {
        delegate.close()
        complete(null)
      } catch (e: IOException) {
        throw complete(e)!!
      }
    }

    @Throws(IOException::class)
    override fun flush() {
      try {
        delegate.flush()
      } catch (e: IOException) {
        throw complete(e)!!
      }
    }

    @Throws(IOException::class)
    fun <E : IOException> complete(e: E?): E? {
      // Completion runs bodyComplete at most once. Later calls hand e back unchanged.
      if (completed) return e
      completed = true
      return bodyComplete(bytesWritten, responseDone = false, requestDone = true, e = e)
    }
  }

  /**
   * A response body that fires events when it completes.
   */
  internal inner class ResponseBodySource (
    delegate: Source,
    private val contentLength: Long
  ) : ForwardingSource(delegate) {
    private var bytesRead = 0L
    private var completed = false
    private var closed = false
    private var pendingHeadersEvent = true

    init {
      // A zero-length body completes at once, with no read needed.
      if (contentLength == 0L) {
        complete(null)
      }
    }

    @Throws(IOException::class)
    override fun read(sink: Buffer, byteCount: Long): Long {
      check(!closed) { "closed" }

      try {
        val bytesRead = delegate.read(sink, byteCount)

        // Fires once on the first read, even one that hits end of stream.
        if (pendingHeadersEvent) {
          pendingHeadersEvent = false
          requestHeadersStart()
        }

        if (bytesRead == -1L) {
          complete(null)
          return -1L
        }

        val newBytesRead = this.bytesRead + bytesRead
        if (contentLength != -1L && newBytesRead > contentLength) {
          throw ProtocolException("expected $contentLength bytes but received $newBytesRead")
        }

        this.bytesRead = newBytesRead
        // Completes as soon as the declared length is reached, without waiting for -1.
        if (newBytesRead == contentLength) {
          complete(null)
        }
        return bytesRead
      } catch (e: IOException) {
        throw complete(e)!!
      }
    }

    @Throws(IOException::class)
    override fun close() {
      if (closed) return
      closed = true
      try {
        delegate.close()
        complete(null)
      } catch (e: IOException) {
        throw complete(e)!!
      }
    }

    @Throws(IOException::class)
    fun <E : IOException> complete(e: E?): E? {
      if (completed) return e
      completed = true

      // If no read happened, a clean completion still fires the event once.
      if (e == null && pendingHeadersEvent) {
        pendingHeadersEvent = false
        requestHeadersStart()
      }

      return bodyComplete(bytesRead, responseDone = true, requestDone = false, e = e)
    }
  }
}
