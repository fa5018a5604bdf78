/*
 * Holds one process-wide DocumentFile root in a singleton made when the holder class is first
 * used, and hands it to a FileManager on request; attachTo reads the field at call time, so it
 * passes whatever setDocumentRoot or clearDocumentRoot last left.
 */
package app.device;

import androidx.documentfile.provider.DocumentFile;

import com.soltavex.booster.filemanager.FileManager;

public class ListenerRegistry {

    /**
     * Null until setDocumentRoot is called.
     */
    public DocumentFile documentRoot;

    public static ListenerRegistry getInstance() {
        return ListenerRegistryHolder.getInstance();
    }

    /**
     * Passes the current document root, which may be null after clearDocumentRoot, to the file
     * manager.
     */
    public void attachTo(FileManager fileManager) {
        fileManager.setDocumentRoot(documentRoot);
    }

    public static class ListenerRegistryHolder {
        public static ListenerRegistry instance = new ListenerRegistry();

        public static ListenerRegistry getInstance() {
            return instance;
        }
    }

    public void clearDocumentRoot() {
        documentRoot = null;
    }

    public void setDocumentRoot(DocumentFile documentRoot) {
        this.documentRoot = documentRoot;
    }

}
