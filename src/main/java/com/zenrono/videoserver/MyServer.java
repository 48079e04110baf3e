package com.zenrono.videoserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Local HTTP server on 127.0.0.1 that streams an encoded video file decrypted (VideoDecoder), so
 * the player can read it by URL, with byte ranges for seeking.
 */
public class MyServer {

	private final ServerSocket serverSocket;

	public MyServer() throws IOException {
		// port 0: any free port
		serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
	}

	public void start() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						final Socket socket = serverSocket.accept();
						if (serverSocket.isClosed()) {
							// accepted while stop was closing the server
							socket.close();
							break;
						}
						// The player opens several connections (probe, then one per seek).
						Thread connection = new Thread(new Runnable() {
							@Override
							public void run() {
								serve(socket);
							}
						});
						connection.setDaemon(true);
						connection.start();
					} catch (IOException e) {
						// accept ends with an exception once stop closes the socket
					}
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	/** Closes the server socket; calling it again does nothing. */
	public void stop() {
		try {
			serverSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** URL under which the encoded file at path is served, e.g. http://127.0.0.1:40000/%2Fsd%2Fv.mp4. */
	public String getURL(String path) throws UnsupportedEncodingException {
		return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(path, "UTF-8");
	}

	private void serve(Socket socket) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
			String requestLine = reader.readLine();
			String range = null;
			String line;
			while ((line = reader.readLine()) != null && line.length() > 0) {
				int colon = line.indexOf(':');
				if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Range")) {
					range = line.substring(colon + 1).trim();
				}
			}
			OutputStream out = socket.getOutputStream();
			String target = requestLine.split(" ")[1];
			int query = target.indexOf('?');
			if (query >= 0) {
				target = target.substring(0, query);
			}
			File file = new File(URLDecoder.decode(target.substring(1), "UTF-8"));
			if (!file.isFile()) {
				writeHead(out, "404 Not Found", null, 0, null);
				return;
			}
			long total = VideoDecoder.plainLength(file);
			String type = URLConnection.guessContentTypeFromName(file.getName());
			if (type == null) {
				type = "application/octet-stream";
			}

			long start = 0;
			long end = total - 1;
			boolean partial = range != null;
			if (partial) {
				// "bytes=a-b" or "bytes=a-"
				String[] spec = range.substring(6).split("-");
				start = Long.parseLong(spec[0]);
				if (spec.length > 1) {
					end = Long.parseLong(spec[1]);
				}
			}

			long length = end - start + 1;
			if (partial) {
				writeHead(out, "206 Partial Content", type, length,
						"Content-Range: bytes " + start + "-" + end + "/" + total + "\r\n");
			} else {
				writeHead(out, "200 OK", type, length, null);
			}
			if (length > 0) {
				InputStream in = VideoDecoder.openDecrypted(file, start);
				try {
					byte[] buffer = new byte[16 * 1024];
					long left = length;
					while (left > 0) {
						int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
						if (read < 0) {
							break;
						}
						out.write(buffer, 0, read);
						left -= read;
					}
					out.flush();
				} finally {
					in.close();
				}
			}
		} catch (Exception e) {
			// the player drops connections when it seeks or stops
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void writeHead(OutputStream out, String status, String type, long length,
			String extra) throws IOException {
		StringBuilder head = new StringBuilder();
		head.append("HTTP/1.1 ").append(status).append("\r\n");
		if (type != null) {
			head.append("Content-Type: ").append(type).append("\r\n");
		}
		head.append("Content-Length: ").append(length).append("\r\n");
		head.append("Accept-Ranges: bytes\r\n");
		if (extra != null) {
			head.append(extra);
		}
		head.append("Connection: close\r\n\r\n");
		out.write(head.toString().getBytes("ISO-8859-1"));
		out.flush();
	}
}
