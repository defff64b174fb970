package app.download3;

import fk.f0_2;

/**
 * Builds the job that performs the transfer for one request, given the response it received.
 */
public interface RequestExecutor {
    TransferJob execute(DownloadRequest req, il.r_2<f0_2> res);
}
