package app.flow

import app.context.ThreadContext
import app.dispatch.Emitter
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.FlowCollector

class ContextCollector<T>(collector: FlowCollector<T>, val context: CoroutineContext) : FlowCollector<T> {

    /** 观察到的异步任务上下文数据会被保存到此处 **/
    private val contextState = ThreadContext.state(context)

    /**
     * Built once at construction so every emit reuses this block instead of allocating a new
     * lambda.
     */
    private val collectBlock: suspend (T) -> Unit = {
        collector.emit(it)
    }

    /** 接收异步任务数据的方法 */
    override suspend fun emit(value: T) {
        Emitter.emitInContext(context, value, contextState, collectBlock)
    }

}
