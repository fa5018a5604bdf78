/*
 * Wraps either a java.io.File or a DocumentFile and sends each operation to whichever is set,
 * checking documentFile first. Listing, type detection, deletion and copying work in both forms.
 * rename and createDocumentDir need the document form. updateFile, createFileDir and getFileInfo
 * need the file form. A folder is copied by copy and copyContent calling each other down the tree.
 * Streams come from the content resolver for documents and from the file system for plain files.
 */
package app.filemanager;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.documentfile.provider.DocumentFile;

import app.device.NamedCount;

import com.soltavex.booster.MobileGuardApplication;
import com.soltavex.booster.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * One entry of the file manager: a java.io.File (before Q) or a DocumentFile (Q+). Equal by path.
 */
public class FileItem {
    /**
     * Non-null selects the document form; file is then null, so the file-only methods cannot be
     * used on such an item.
     */
    public DocumentFile documentFile;
    private File file;
    /** Kept by delete: a documents provider no longer names a deleted file. */
    private String deletedName;

    public FileItem(String path) {
        this(new File(path));
    }

    public FileItem(File file) {
        this.file = file;
    }

    public FileItem(DocumentFile documentFile) {
        this.documentFile = documentFile;
    }

    /**
     * For documents this is the URI path rather than a file-system path. It is also the identity
     * that equals and hashCode use.
     */
    public String getPath() {
        return documentFile != null ? documentFile.getUri().getPath() : file.getAbsolutePath();
    }

    public String getName() {
        // Once delete has been called the saved name is returned, whatever delete returned.
        if (deletedName != null) {
            return deletedName;
        }
        return documentFile != null ? documentFile.getName() : file.getName();
    }

    /** The whole file name, extension included: rename replaces all of it. */
    public String getBaseName() {
        return getName();
    }

    /**
     * Null when the wrapped file or document has no parent.
     */
    public FileItem getParent() {
        if (documentFile != null) {
            DocumentFile parent = documentFile.getParentFile();
            return parent == null ? null : new FileItem(parent);
        }
        File parent = file.getParentFile();
        return parent == null ? null : new FileItem(parent);
    }

    /** Folders first, then by name. */
    public ArrayList<FileItem> listChildren() {
        ArrayList<FileItem> children = new ArrayList<>();
        if (documentFile != null) {
            for (DocumentFile child : documentFile.listFiles()) {
                children.add(new FileItem(child));
            }
        } else {
            // File.listFiles returns null for a non-folder or on an I/O error, which leaves the
            // list empty.
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    children.add(new FileItem(child));
                }
            }
        }
        // Example: b.txt, Docs and a.png sort to Docs, a.png, b.txt, because folders come first
        // and names are compared case-insensitively.
        Collections.sort(children, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem a, FileItem b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                // String.valueOf turns a null name into the text "null", so the comparison cannot
                // throw.
                return String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
            }
        });
        return children;
    }

    public boolean isDirectory() {
        return documentFile != null ? documentFile.isDirectory() : file.isDirectory();
    }

    public boolean exists() {
        return documentFile != null ? documentFile.exists() : file.exists();
    }

    public Uri getUri() {
        return documentFile != null ? documentFile.getUri() : Uri.fromFile(file);
    }

    public FileType getFileType() {
        // Only documents carry a type from their provider; plain files go straight to the lookup
        // by extension.
        String type = documentFile != null ? documentFile.getType() : null;
        if (type == null) {
            String name = String.valueOf(getName());
            int dot = name.lastIndexOf('.');
            type = dot < 0 ? null : MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        }
        return new FileType(type == null ? "*/*" : type);
    }

    public long getSize() {
        return documentFile != null ? documentFile.length() : file.length();
    }

    /** The count is the drawable id of the row icon. */
    public NamedCount getIconType() {
        return isDirectory() ? new NamedCount("folder", R.drawable.icon_folder)
                : new NamedCount("file", R.drawable.mime_type_default);
    }

    /** Deletes the file, or the folder with everything in it. */
    public boolean delete() {
        // Saved before the deletion, so the row can still show a name afterwards, whether delete
        // succeeds or not.
        deletedName = getName();
        return documentFile != null ? documentFile.delete() : deleteTree(file);
    }

    /**
     * Deletes depth first, because File.delete removes only empty folders. Failures on children
     * are ignored, and the result tells only whether f itself was removed.
     */
    private static boolean deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        return f.delete();
    }

    /** Q+: renames the document in place. */
    public boolean rename(String newName) {
        // Needs the document form.
        return documentFile.renameTo(newName);
    }

    /** Before Q: moves the file to the given one. */
    public boolean updateFile(File newFile) {
        // Needs the file form, so the item must have been built from a path or a File.
        return file.renameTo(newFile);
    }

    public FileInfo getFileInfo() {
        // The parent folder path of the plain file; needs the file form.
        return new FileInfo(file.getParent());
    }

    /** Creates the folder {@code name} in this document folder; null if that fails. */
    public FileItem createDocumentDir(String name) {
        DocumentFile dir = documentFile.createDirectory(name);
        return dir == null ? null : new FileItem(dir);
    }

    /** Creates the folder {@code name} in this folder; null if that fails. */
    public FileItem createFileDir(String name) {
        File dir = new File(file, name);
        return dir.mkdir() ? new FileItem(dir) : null;
    }

    /** Copies a file, or a folder with its content, into destDir. */
    public static void copy(FileItem src, FileItem destDir) throws IOException {
        // The destination's form, not the source's, decides how the target is created, so a plain
        // file can be copied into a document folder.
        if (destDir.documentFile != null) {
            DocumentFile target;
            if (src.isDirectory()) {
                target = destDir.documentFile.createDirectory(src.getName());
            } else {
                // createFile appends the type's extension, so the name goes without it
                String mimeType = src.getFileType().getMimeType();
                String name = src.getName();
                String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                // Example: "report.pdf" of type application/pdf is passed as "report", so
                // createFile does not make "report.pdf.pdf".
                if (ext != null && name.toLowerCase().endsWith("." + ext)) {
                    name = name.substring(0, name.length() - ext.length() - 1);
                }
                target = destDir.documentFile.createFile(mimeType, name);
            }
            // A null from createDirectory or createFile means the provider refused, and nothing
            // has been written yet.
            if (target == null) {
                throw new IOException("cannot create " + src.getName());
            }
            copyContent(src, new FileItem(target));
        } else {
            // The target takes the source's name. An existing folder of that name makes mkdir fail
            // and throws. An existing file is overwritten by FileOutputStream.
            File target = new File(destDir.file, src.getName());
            if (src.isDirectory() && !target.mkdir()) {
                throw new IOException("cannot create " + target);
            }
            copyContent(src, new FileItem(target));
        }
    }

    private static void copyContent(FileItem src, FileItem target) throws IOException {
        if (src.isDirectory()) {
            // Each child is copied with copy into the new target folder, so nested folders recurse
            // through both methods.
            for (FileItem child : src.listChildren()) {
                copy(child, target);
            }
            return;
        }
        InputStream in = src.openInput();
        try {
            OutputStream out = target.openOutput();
            try {
                byte[] buffer = new byte[8192];
                int n;
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // The nested finally blocks close the output and then the input, even when a read
                // or write throws.
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private InputStream openInput() throws IOException {
        // Documents are opened through the content resolver by their URI, plain files directly.
        return documentFile != null
                ? MobileGuardApplication.getInstance().getContentResolver().openInputStream(getUri())
                : new FileInputStream(file);
    }

    private OutputStream openOutput() throws IOException {
        return documentFile != null
                ? MobileGuardApplication.getInstance().getContentResolver().openOutputStream(getUri())
                : new FileOutputStream(file);
    }

    @Override
    public boolean equals(Object o) {
        // Two items are equal when their getPath values match, whichever form each wraps.
        return o instanceof FileItem && getPath().equals(((FileItem) o).getPath());
    }

    @Override
    public int hashCode() {
        return getPath().hashCode();
    }

    public static class FileType {
        private final String mimeType;

        FileType(String mimeType) {
            this.mimeType = mimeType;
        }

        public String getMimeType() {
            return mimeType;
        }
    }

    /**
     * Carries the parent folder path that getFileInfo reads from the plain file.
     */
    public static class FileInfo {
        private final String directory;

        FileInfo(String directory) {
            this.directory = directory;
        }

        public String getDirectory() {
            return directory;
        }
    }
}
