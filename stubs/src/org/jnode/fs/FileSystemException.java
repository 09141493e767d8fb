// Stands in for JNode's org.jnode.fs.FileSystemException (not served).
package org.jnode.fs;

public class FileSystemException extends Exception {
    public FileSystemException(String message, Throwable cause) {
        super(message, cause);
    }
}
