/*
 * Single-method callback that receives an integer progress value.
 */
package app.download2;

	public interface OnProgressListener {
        void onProgress(int progress);
    }
