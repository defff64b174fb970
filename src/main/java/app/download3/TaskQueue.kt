/*
 * Tracks live download requests by tag in a map and hands them through a rendezvous channel to a
 * fixed pool of worker coroutines.
 */
package app.download3

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

class TaskQueue(coroutineScope: CoroutineScope, concurrent: Int): EntityRepository {

    /**
     * A tag's presence marks its request as live: delete adds the entry, while load, save and
     * worker completion remove it.
     */
    private val tasks: ConcurrentHashMap<Any, DownloadRequest> = ConcurrentHashMap()
    /**
     * With no buffer, send in delete suspends until a worker is free to take the request.
     */
    private val pending: Channel<DownloadRequest> = Channel(Channel.RENDEZVOUS)

    init {
        // 启动 concurrent 个 worker 消费排队任务，已移出队列的任务直接跳过
        coroutineScope.launch { repeat(concurrent) {
            launch {
                pending.consumeEach { task ->
                    if (task.isTracked()) {
                        task.process()
                        save(task)
                    }
                }
            } } }
    }

    override fun wrap(tag: Any): DownloadRequest? = tasks[tag]

    override suspend fun load(tag: Any): DownloadRequest? {
        return tasks.remove(tag)
    }

    override suspend fun save(task: DownloadRequest) {
        tasks.remove(task.tag)
    }

    override suspend fun delete(task: DownloadRequest) {
        tasks[task.tag] = task
        pending.send(task)
    }

    private fun DownloadRequest.isTracked(): Boolean = tasks.containsKey(this.tag)

}
