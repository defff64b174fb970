package app.media.model;

/**
 * One unit of media data handed along a pipeline.
 */
public class PipelineData {
}
