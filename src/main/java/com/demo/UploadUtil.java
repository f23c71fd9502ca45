/*
 * Parses a multipart servlet request into a User holding one text value and one file item, then
 * writes that file to disk under a random name. doUpload must run first, since doSave reads the
 * item it stored. doSave makes the name from the client file name and puts it in a two-level
 * hashed directory using UploadUtils.
 */
package com.demo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class UploadUtil {
	
	public static User doUpload(HttpServletRequest request,String tempPaths) throws ServletException, IOException{
		User user = new User();
		
		//确定临时文件夹
		String tempPath = request.getServletContext().getRealPath(tempPaths);
		
		//得到工厂
		DiskFileItemFactory factory = UploadUtils.getFactory(tempPath);
		//核心类
		ServletFileUpload upload = UploadUtils.getFileUpload(factory);
		//文件验证
		boolean flag = ServletFileUpload.isMultipartContent(request);
		if(!flag){
			throw new ServletException();
		}
		
		//文件接收
		try {
			List<FileItem> fileItems = upload.parseRequest(request);
			// Every form field overwrites username and every file part overwrites item, so with
			// several of either only the last one is kept.
			for (FileItem item : fileItems) {
				if (item.isFormField()) {
					System.out.println("普通字段-> name:" + item.getFieldName()
							+ " value:" + item.getString("UTF-8"));
					user.setUsername(item.getString("UTF-8"));
				} else {
					user.setItem(item);
				}
			}
		} catch (FileUploadException e) {
			throw new ServletException(e);
		}
		
		return user;
	}
	
	//保存文件的工作
	public static void doSave(User user,String uploadPath) throws IOException{
		//获得文件名
		FileItem item = user.getItem();
		String realFileName = UploadUtils.getRealFileName(item.getName());
		String uuidFileName = UploadUtils.makeUuidFildName(realFileName);
		String uuidPath = UploadUtils.makeUuidUploadPath(uploadPath,uuidFileName);
		// For a name like "photo.jpg", save becomes uploadPath/d1/d2/<uuid>_photo.jpg, with d1 and
		// d2 each from 0 to 15.
		String save = uuidPath+"/"+uuidFileName;
		
		
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		
		try {
			in = new BufferedInputStream(user.getItem().getInputStream());
			out = new BufferedOutputStream(new FileOutputStream(save));
			
			int i = 0;
			while((i = in.read()) != -1){
				out.write(i);
			}
			out.flush();
		} finally {
			try {
				if(in!=null){
					in.close();
				}
				if(out!=null){
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}
	
}
