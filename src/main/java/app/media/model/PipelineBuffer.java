package app.media.model;

/**
 * The buffer a pipeline run keeps beside its counters.
 */
public class PipelineBuffer {
}
