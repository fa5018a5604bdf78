package app.device;

import androidx.documentfile.provider.DocumentFile;

import com.soltavex.booster.filemanager.FileManager;

/**
 * The single instance is created when the holder class is first loaded.
 */
public class ListenerRegistry {

    public DocumentFile listener;

    public static ListenerRegistry getInstance() {
        return ListenerRegistryHolder.getInstance();
    }

    /**
     * Passes the current listener, which may be null after clearListener, to the layout as its
     * document root.
     */
    public void attachTo(FileManager layout) {
        layout.setDocumentRoot(listener);
    }

    public static class ListenerRegistryHolder {
        public static ListenerRegistry instance = new ListenerRegistry();

        public static ListenerRegistry getInstance() {
            return instance;
        }
    }

    public void clearListener() {
        listener = null;
    }

    public void setListener(DocumentFile listener) {
        this.listener = listener;
    }

}
