/*
 * Each test starts UploadExample on a free port over a fresh temporary folder, stops it
 * afterwards, and sends hand-built multipart bodies through HttpURLConnection. The tests check the
 * printed User, that non-multipart posts are refused, the hashed save layout, that a failed save
 * returns 500, and direct stream copying.
 */
package com.demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Scanner;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UploadTest {

	@Rule
	public TemporaryFolder base = new TemporaryFolder();
	private Server server;

	@Before
	public void start() throws Exception {
		// Port 0 lets the OS pick a free port, which post reads back from the first connector.
		server = UploadExample.start(0, base.getRoot());
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private HttpURLConnection post(String type, String body) throws IOException {
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + port + "/upload").openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", type);
		con.getOutputStream().write(body.getBytes("UTF-8"));
		return con;
	}

	private HttpURLConnection multipart(String fileName) throws IOException {
		// Boundary b separates a username field holding bob from a file part named fileName whose
		// content is the 5-byte hello, and the closing --b-- ends the body.
		return post("multipart/form-data; boundary=b",
				"--b\r\nContent-Disposition: form-data; name=\"username\"\r\n\r\nbob\r\n--b\r\n"
				+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n\r\nhello\r\n--b--\r\n");
	}

	private String upload(String fileName) throws IOException {
		HttpURLConnection con = multipart(fileName);
		assertEquals(200, con.getResponseCode());
		// The \A delimiter makes next return the whole stream as one token.
		return new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	@Test
	public void uploadGivesUserWithNameAndFile() throws IOException {
		String user = upload("a.txt");
		assertTrue(user, user.startsWith("User [username=bob, item=name=a.txt,"));
		assertTrue(user, user.contains("size=5 bytes"));
	}

	@Test
	public void notMultipartIsRefused() throws IOException {
		assertEquals(500, post("application/x-www-form-urlencoded", "username=bob").getResponseCode());
	}

	@Test
	public void saveLandsInHashedFolderWithoutClientPath() throws IOException {
		// Both Windows-style and Unix-style client paths must reduce to the bare name a.txt.
		upload("C:\\dir\\a.txt");
		upload("/home/x/a.txt");
		Path upload = base.getRoot().toPath().resolve("upload");
		try (Stream<Path> walk = Files.walk(upload)) {
			List<Path> files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
			assertEquals(2, files.size());
			for (Path file : files) {
				String name = file.getFileName().toString();
				int code = name.hashCode();
				// The stored name is a 36-character UUID-style prefix, an underscore, then the
				// original base name.
				assertTrue(name, name.matches("[0-9a-f-]{36}_a\\.txt"));
				// The folders come from the low two hex digits of the name's hashCode, so a code
				// of 0x2B gives upload/11/2.
				assertEquals(upload.resolve((code & 0xf) + "/" + ((code >> 4) & 0xf) + "/" + name), file);
				assertArrayEquals("hello".getBytes(), Files.readAllBytes(file));
			}
		}
	}

	@Test
	public void failedSaveIsNotShownAsSuccess() throws IOException {
		// A plain file named upload blocks creation of the upload directory, so saving fails and
		// must return 500.
		base.newFile("upload");
		assertEquals(500, multipart("a.txt").getResponseCode());
	}

	@Test
	public void copyWritesStreamToPath() throws IOException {
		File file = base.newFile();
		UploadUtils.doSave(file.getPath(), new ByteArrayInputStream("hello".getBytes()));
		assertArrayEquals("hello".getBytes(), Files.readAllBytes(file.toPath()));
	}
}
