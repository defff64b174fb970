package app.media.pipeline;

/**
 * <p>文件名称: AbstractPipeline</p>
 * <p>文件描述: 管道数据处理文件</p>
 */
public abstract class AbstractPipeline implements Pipeline {
}
