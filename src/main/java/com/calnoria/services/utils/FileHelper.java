package com.calnoria.services.utils;

import com.calnoria.services.storage.StorageObject;

import org.codehaus.jackson.type.TypeReference;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * File utilities for the storages. A storage object is a data file plus its metadata map, kept as
 * JSON in a side file named path + ".meta".
 */
public class FileHelper {

	private static final String META_SUFFIX = ".meta";

	/**
	 * A missing file throws FileNotFoundException. When touch is true the file's time is set to
	 * now, which the expiry checks read as its last use.
	 */
	public static StorageObject loadStorageObject(String path, boolean touch) throws IOException {
		File file = new File(path);
		byte[] data = readBinaryFile(file);
		if (touch) {
			file.setLastModified(new Date().getTime());
		}
		return new StorageObject(data, loadStorageObjectMeta(path));
	}

	public static void saveStorageObject(String path, byte[] data, Map<String, String> meta) throws IOException {
		new File(path).getParentFile().mkdirs();
		writeBinaryFile(new File(path), data);
		writeBinaryFile(new File(path + META_SUFFIX), JsonHelper.getObjectMapper().writeValueAsBytes(meta));
	}

	/**
	 * Reads only the side file, so it works after the data file itself has been removed.
	 */
	public static Map<String, String> loadStorageObjectMeta(String path) throws IOException {
		byte[] json = readBinaryFile(new File(path + META_SUFFIX));
		return JsonHelper.getObjectMapper().readValue(json, new TypeReference<Map<String, String>>() {
		});
	}

	public static void deleteStorageObject(String path) {
		new File(path).delete();
		new File(path + META_SUFFIX).delete();
	}

	public static void deleteRecursive(File file) {
		deleteRecursive(file, null);
	}

	/**
	 * Deletes file and everything below it except keepPath and what lies under it; folders on the
	 * way to keepPath stay because they are not empty.
	 */
	public static void deleteRecursive(File file, String keepPath) {
		if (keepPath != null && file.getAbsolutePath().equals(new File(keepPath).getAbsolutePath())) {
			return;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child, keepPath);
			}
		}
		file.delete();
	}

	/**
	 * Renames a file or folder, creating the parent folders of the target first.
	 */
	public static boolean move(String from, String to) {
		File target = new File(to);
		target.getParentFile().mkdirs();
		return new File(from).renameTo(target);
	}

	public static void unpack(String zipPath, String destDir) throws IOException {
		ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath));
		try {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File file = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					file.getParentFile().mkdirs();
					writeStream(file, zip);
				}
				zip.closeEntry();
			}
		} finally {
			zip.close();
		}
	}

	public static byte[] readBinaryFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * Names in dir that end with suffix, with the suffix cut off ("640_360.meta" gives "640_360");
	 * a null suffix lists every name. Null if dir does not exist.
	 */
	public static String[] getFileListForPath(String dir, String suffix) {
		String[] names = new File(dir).list();
		if (names == null || suffix == null) {
			return names;
		}
		List<String> stripped = new ArrayList<String>();
		for (String name : names) {
			if (name.endsWith(suffix)) {
				stripped.add(name.substring(0, name.length() - suffix.length()));
			}
		}
		return stripped.toArray(new String[stripped.size()]);
	}

	/**
	 * Lower case hex MD5 of the string, used as a file name.
	 */
	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Set<String> md5(Set<String> strings) {
		Set<String> hashes = new HashSet<String>();
		for (String s : strings) {
			hashes.add(md5(s));
		}
		return hashes;
	}

	public static float getFolderSizeMB(File folder) {
		return getSize(folder) / (1024f * 1024f);
	}

	/**
	 * Emits the folder size in MB once, computed on the io scheduler.
	 */
	public static Observable<Float> createCalculateFolderSizeObservable(final File folder) {
		return Observable.fromCallable(new Callable<Float>() {
			@Override
			public Float call() {
				return getFolderSizeMB(folder);
			}
		}).subscribeOn(Schedulers.io());
	}

	private static long getSize(File file) {
		File[] children = file.listFiles();
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += getSize(child);
		}
		return size;
	}

	private static void writeBinaryFile(File file, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	private static void writeStream(File file, InputStream in) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			copy(in, out);
		} finally {
			out.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
}
