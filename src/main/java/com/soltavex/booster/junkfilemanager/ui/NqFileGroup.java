package com.soltavex.booster.junkfilemanager.ui;

import android.content.Context;

import com.soltavex.booster.data.NqFile;

import java.util.ArrayList;

/**
 * One titled group of scanned files in the junk list.
 */
public class NqFileGroup {

    /**
     * SELECTED: every file checked; NONSELECT: none checked; UNCHECKED: only some checked.
     */
    public enum GroupCheckedType {
        SELECTED, NONSELECT, UNCHECKED
    }

    public String title;
    public ArrayList<NqFile> files;

    public NqFileGroup(String title, ArrayList<NqFile> files) {
        this.title = title;
        this.files = files;
    }

    public String getTitle() {
        return title;
    }

    public NqFile getFile(int index) {
        return files.get(index);
    }

    public int getFileCount() {
        return files.size();
    }

    public ArrayList<NqFile> getAllFiles() {
        return files;
    }

    public long getTotalSize() {
        long total = 0;
        for (NqFile file : files) {
            total += file.getSize();
        }
        return total;
    }

    public long getCheckedSize() {
        long total = 0;
        for (NqFile file : files) {
            if (file.isChecked()) {
                total += file.getSize();
            }
        }
        return total;
    }

    /**
     * Checked files that can be deleted one by one; cache entries have no file and are cleaned
     * by package instead.
     */
    public ArrayList<NqFile> getCheckedFiles() {
        ArrayList<NqFile> result = new ArrayList<NqFile>();
        for (NqFile file : files) {
            if (file.isChecked() && file.getFileType() != NqFile.FileType.CACHEFILE) {
                result.add(file);
            }
        }
        return result;
    }

    public GroupCheckedType getCheckedType(Context context) {
        int checked = 0;
        for (NqFile file : files) {
            if (file.isChecked()) {
                checked++;
            }
        }
        if (checked == 0) {
            return GroupCheckedType.NONSELECT;
        }
        return checked == files.size() ? GroupCheckedType.SELECTED : GroupCheckedType.UNCHECKED;
    }
}
