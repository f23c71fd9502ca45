/*
 * Helpers for storing uploads: they configure the Commons FileUpload factory and parser, reduce a
 * client path to a bare file name, make it unique with a random UUID prefix, and pick a hashed
 * subdirectory to write it into. Callers chain getRealFileName, makeUuidFildName and
 * makeUuidUploadPath, then copy the bytes.
 */
package com.demo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class UploadUtils {

	public static ServletFileUpload getFileUpload(DiskFileItemFactory factory) {
		ServletFileUpload upload = new ServletFileUpload(factory);
		upload.setHeaderEncoding("utf-8");
		return upload;
	}

	public static DiskFileItemFactory getFactory(String tempPaths) {
		DiskFileItemFactory factory = new DiskFileItemFactory();
		// Parts larger than 10240 bytes go to the repository directory instead of memory.
		factory.setSizeThreshold(1024 * 10);
		factory.setRepository(new File(tempPaths));
		return factory;
	}

	public static String makeUuidUploadPath(String uploadPath,
			String uuidFileName) {
		int code = uuidFileName.hashCode();
		// The low four bits and the next four bits each give 0 to 15, so files spread over at most
		// 256 folders; hashCode 0x1A3 yields 3/10.
		int dir1 = code & 0xf;
		int dir2 = (code >> 4) & 0xf;

		File file = new File(uploadPath + "/" + dir1 + "/" + dir2);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getPath();
	}

	public static String makeUuidFildName(String realFileName) {
		UUID uuid = UUID.randomUUID();
		String uuidFileName = uuid.toString() + "_"
				+ realFileName;
		return uuidFileName;
	}

	public static String getRealFileName(String realFileName) {
		// Both separators are handled, so "C:\dir\a.txt" gives "a.txt"; with neither, index is -1
		// and the name is kept.
		int index = Math.max(realFileName.lastIndexOf("\\"),
				realFileName.lastIndexOf("/"));
		if (index >= 0) {
			realFileName = realFileName.substring(index + 1);
		}
		return realFileName;
	}

	public static void doSave(String save, InputStream input) throws IOException {

		BufferedInputStream in = new BufferedInputStream(input);
		BufferedOutputStream out = null;

		try {
			out = new BufferedOutputStream(new FileOutputStream(save));

			int i = 0;
			while ((i = in.read()) != -1) {
				out.write(i);
			}
			out.flush();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

}
