/*
 * Carries what doUpload parsed from one request, the last text field value and the last file part,
 * for doSave to write out.
 */
package com.demo;

import org.apache.commons.fileupload.FileItem;

public class User {
	private String username;
	private FileItem item;
	
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public FileItem getItem() {
		return item;
	}

	public void setItem(FileItem item) {
		this.item = item;
	}

	@Override
	public String toString() {
		return "User [username=" + username + ", item=" + item + "]";
	}
	
}
