package app.media.model;

/**
 * Where a pipeline reads its data from.
 */
public interface PipelineSource {
}
