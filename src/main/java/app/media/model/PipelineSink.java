package app.media.model;

/**
 * Where a pipeline writes its data to.
 */
public interface PipelineSink {
}
