/*
 * Turns a chosen dev_mount line into a StorageVolume: getVolume rereads the file on every call,
 * then splits that line on single spaces into one StorageVolume that each call overwrites and
 * returns.
 */
package app.device;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads the dev_mount entries of vold.fstab in the system root's etc folder.
 */
public class FstabParser {

    public static FstabParser instance;

    /**
     * Shared by every getVolume call, so a volume returned earlier changes when another index is
     * read.
     */
    public StorageVolume volume;
    public final File fstabFile;
    public ArrayList<String> lines;

    public static FstabParser getInstance() {
        if (instance == null) {
            instance = new FstabParser();
        }
        return instance;
    }

    public FstabParser() {
        lines = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        sb.append(Environment.getRootDirectory().getAbsoluteFile());
        sb.append(File.separator);
        sb.append("etc");
        sb.append(File.separator);
        sb.append("vold.fstab");
        fstabFile = new File(sb.toString());
    }

    public final StorageVolume getVolume(int i) {
        if (volume == null) {
            volume = new StorageVolume();
        }
        try {
            // If the file cannot be opened, lines has already been cleared, so any index returns
            // null.
            readFstab();
        } catch (IOException ioex) {
            ioex.printStackTrace();
        }
        if (i >= lines.size()) {
            return null;
        } else {
            // Expects at least five tokens, as in "dev_mount sdcard /mnt/sdcard auto
            // /devices/platform/mmc"; fewer throw ArrayIndexOutOfBoundsException, and repeated
            // spaces yield empty tokens that shift the fields.
            String[] tokens = lines.get(i).split(" ");
            // We should have a label first
            volume.setLabel(tokens[1]);
            // The partition of the storage
            volume.setPartition(tokens[3]);
            // The mount point of the storage
            volume.setMountPoint(tokens[2]);
            // Finally, the sysfs path
            volume.setSysfsPath(tokens[4]);
            return volume;
        }
    }

    public final void readFstab() throws IOException {
        lines.clear();
        BufferedReader reader = new BufferedReader(new FileReader(fstabFile));
        String line;
        while ((line = reader.readLine()) != null) {
            // Lines with leading spaces or commented out with # do not start with dev_mount and
            // are skipped.
            if (line.startsWith("dev_mount")) {
                lines.add(line);
            }
        }
        reader.close();
        lines.trimToSize();
    }

    public StorageVolume getVolumeDefault() {
        return getVolume(0);

    }

}
