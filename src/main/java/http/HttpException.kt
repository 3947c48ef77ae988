/*
 * Exception with empty, message, or cause-wrapping constructors.
 */
package http

class HttpException : Exception {

    constructor() : super()
    constructor(detailMessage: String) : super(detailMessage)
    constructor(e: Throwable?) : super(e?.toString(), e)

}
