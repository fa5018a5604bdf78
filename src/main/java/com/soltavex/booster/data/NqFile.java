/*
 * Holds one file found for cleaning, built from either a java.io.File or a DocumentFile. It keeps
 * the path, name, byte size, a ready-made size label, and the type, category, checked and hidden
 * values that callers set. The static helpers turn a size into a short KB, MB or GB label,
 * rounding to two decimals with BigDecimal and then cutting to three digits through formatNumber.
 * compareTo orders files by size, largest first.
 */
package com.soltavex.booster.data;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.math.BigDecimal;

public class NqFile implements Comparable<NqFile> {

	public enum FileType {
		APKFILE, LARGEFILE, DOWNLOADFILE, CACHEFILE
	}

	/**
	 * 文件名称
	 */
	public String fileName;

	/**
	 * 文件路径
	 */
	public String path;

	/**
	 * 文件大小
	 */
	public long size;

	/**
	 * 文件大小显示文字
	 */
	public String sizeText;

	/**
	 * 文件类型
	 */
	public FileType fileType;

	/**
	 * 文件类别
	 */
	public String category;

	/**
	 * 是否选择
	 */
	public boolean checked;

	/**
	 * 是否隐藏文件
	 */
	public boolean hidden;

	/**
	 * Separate from fileName; neither constructor sets it, only setName does.
	 */
	public String name;

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isHidden() {
		return this.hidden;
	}

	public void setHidden(boolean isHidden) {
		this.hidden = isHidden;
	}

	public String getSizeText() {
		return sizeText;
	}

	public String getCategory() {
		return category;
	}

	public DocumentFile source;

	public NqFile() {

	}

	/**
	 * Fills only path, name, size and the size label; type, category and name stay unset until the
	 * caller sets them.
	 */
	public NqFile(File f) {
		this.path = f.getAbsolutePath();
		this.fileName = f.getName();
		this.size = f.length();
		this.setSizeText(size);
	}


	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Keeps the DocumentFile so callers can reach it through getSource; the path here is the URI's
	 * path, not a file-system path.
	 */
	public NqFile(DocumentFile file) {
		this.source = file;//设置该file的来源
		this.path = file.getUri().getPath();
		// Falls back to "unknown.un" when getName() returns null.
		this.fileName = file.getName() == null ? "unknown.un" : file.getName();
		this.size = file.length();
		this.setSizeText(size);
	}

	public void setCategory(String cate) {
		this.category = cate;
	}

	public void setFileType(FileType fileType) {
		this.fileType = fileType;
	}

	public FileType getFileType() {
		return fileType;
	}

	public void setSizeText(long size) {
		this.sizeText = formatSize(size);
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getPath() {
		return this.path;
	}

	public String getFileName() {
		return fileName;
	}

	public DocumentFile getSource() {
		return source;
	}

	public long getSize() {
		return this.size;
	}

	/**
	 * 格式化文件大小
	 */
	public static String formatSize(long size) {
		// The KB value is kept as a BigDecimal for rounding, while kb, the whole number of KB,
		// picks the unit: 512000 bytes gives 500 KB and "500KB".
		BigDecimal bd = new BigDecimal((float) size / 1024);
		long kb = size/1024;
		String result = "";
		if (kb < 1000) {// 小于1M的时候
			double num =  bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			result = NqFile.formatNumber(num);
			result += "KB";
		} else if (kb >= 1024000) { // 大于1G的时候
			double num = bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			// Dividing the KB value by 1024 twice gives GB: 2,097,152 KB becomes 2.0 and shows as
			// "2.00GB".
			num = num / (1024 * 1024);
			num = new BigDecimal(num).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			result = NqFile.formatNumber(num);
			result += "GB";
		} else {
			// Sizes from 1000 KB up to 1,023,999 KB land here: 1010 KB divides to 0.986 and rounds
			// to "0.99MB", and 2048 KB gives "2.00MB".
			double num = bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			num = num / 1024;
			num = new BigDecimal(num).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			result = NqFile.formatNumber(num);
			result += "MB";
		}

		return result;
	}

	/**
	 * Keeps three digits and truncates rather than rounds: 123.4 gives "123", 12.34 gives "12.3",
	 * 1.234 gives "1.23". A tiny nudge keeps 1.15, whose double lies just below, from giving "1.14".
	 */
	public static String formatNumber(double num) {
		num += 1e-9;
		if (num >= 100) {
			return String.valueOf((int) num / 100) + String.valueOf((int) (num / 10 % 10)) + String.valueOf((int) (num % 10));
		}
		if (num >= 10) {
			return String.valueOf((int) num / 10) + String.valueOf((int) (num % 10)) + "." + String.valueOf((int)(num * 10 % 10));
		}
		
		return String.valueOf((int) num % 10) + "." + String.valueOf((int) (num * 10 % 10))+ String.valueOf((int)(num * 100 % 10));
		
	}

	/**
	 * Takes bytes and returns the number and the unit, with a leading space, as two entries for
	 * separate display; unlike formatSize, it does not round the MB and GB values again before
	 * formatNumber cuts them.
	 */
	public static String[] splitBytes(double size) {
		String[] result = new String[2];
		BigDecimal bd = new BigDecimal(size / 1024);
		double sizeDouble = size / 1024;
		if (sizeDouble < 1000) {// 小于1M的时候
			double num = bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			result[0] = NqFile.formatNumber(num);
			result[1] = " KB";
		} else if (sizeDouble >= 1024000) { // 大于1G的时候
			double num = bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			num = num / (1024 * 1024);
			result[0] = NqFile.formatNumber(num);
			result[1] = " GB";
		} else {
			double num = bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			num = num / 1024;
			result[0] = NqFile.formatNumber(num);
			result[1] = " MB";
		}

		return result;
	}

	/**
	 * Same split, but the input is already in KB and the thresholds are 1024 and 1024 × 1024: 1536
	 * KB gives {"1.50", " MB"}.
	 */
	public static String[] splitKb(double size) {
		String[] result = new String[2];
		BigDecimal bd = new BigDecimal(size);
		if (size < 1024) {// 小于1M的时候
			double num = bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			result[0] = NqFile.formatNumber(num);
			result[1] = " KB";
		} else if (size >= 1024 * 1024) { // 大于1G的时候
			double num = bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			num = num / (1024 * 1024);
			result[0] = NqFile.formatNumber(num);
			result[1] = " GB";
		} else {
			double num = bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			num = num / 1024;
			result[0] = NqFile.formatNumber(num);
			result[1] = " MB";
		}

		return result;
	}

	@Override
    public int compareTo(NqFile o) {
        if (this.size < o.getSize())
	        return 1;
        if (this.size > o.getSize())
	        return -1;
        return 0;
    }

}
