/*
 * Copies the contents of one file to another path.
 */
package app.download3;

import java.io.File;

public interface FileCopier {
    void copy(File from, File to);
}
