/*
 * Serves multipart uploads from an embedded Jetty: doPost passes the request to UploadUtil, saves
 * the resulting User under the context's real /upload path and prints it back. getRealPath
 * resolves against the resource base that start sets.
 */
package com.demo;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

//示例: 调用上传工具的 Servlet, 由嵌入的 Jetty 运行
public class UploadExample extends HttpServlet {

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		User user = UploadUtil.doUpload(request, "/temp");
		UploadUtil.doSave(user, getServletContext().getRealPath("/upload"));
		// Set before getWriter, otherwise the writer keeps the default charset.
		response.setCharacterEncoding("UTF-8");
		response.getWriter().print(user);
	}

	public static Server start(int port, File base) throws Exception {
		base.mkdirs();
		Server server = new Server(port);
		ServletContextHandler context = new ServletContextHandler();
		context.setResourceBase(base.getPath());
		context.addServlet(UploadExample.class, "/upload");
		server.setHandler(context);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		// The port comes from the port system property, defaulting to 8080, and join blocks until
		// the server stops.
		start(Integer.getInteger("port", 8080), new File("target/webapp")).join();
	}
}
