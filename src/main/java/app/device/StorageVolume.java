/*
 * Holds the mount point from an fstab entry; the label, partition and sysfs setters have empty
 * bodies, so those values are dropped.
 */
package app.device;

public class StorageVolume {

    public String mountPoint;

    public void setLabel(String label) {
    }

    public void setPartition(String partition) {
    }

    public void setSysfsPath(String sysfsPath) {
    }

    public void setMountPoint(String mountPoint) {
        this.mountPoint = mountPoint;
    }

    public String getMountPoint() {
        return mountPoint;
    }

}
