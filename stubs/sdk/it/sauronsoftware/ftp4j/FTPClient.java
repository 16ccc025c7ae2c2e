// Stand-in for ftp4j's FTPClient (the project's patched copy): an adapter over commons-net's FTPClient.
package it.sauronsoftware.ftp4j;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;

public class FTPClient {

	private org.apache.commons.net.ftp.FTPClient client = new org.apache.commons.net.ftp.FTPClient();
	private int type = 2;
	private int bufferSize = 64 * 1024;
	/** 正在上传的数据流，中止时关掉它 */
	private volatile OutputStream dataStream;
	private volatile boolean aborted;

	public String[] connect(String host, int port) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		client.connect(System.getProperty("ftp.proxyHost", host), Integer.getInteger("ftp.proxyPort", port));
		if (!org.apache.commons.net.ftp.FTPReply.isPositiveCompletion(client.getReplyCode())) {
			FTPException e = new FTPException(client.getReplyCode(), client.getReplyString());
			client.disconnect();
			throw e;
		}
		// ftp4j默认被动模式
		client.enterLocalPassiveMode();
		return messages(client.getReplyStrings());
	}

	public void login(String username, String password) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		if (!client.login(username, password)) {
			throw new FTPException(client.getReplyCode(), client.getReplyString());
		}
	}

	public void setCharset(String charset) {
		client.setControlEncoding(charset);
	}

	/**
	 * @param type 0自动 1文本 2二进制
	 */
	public void setType(int type) {
		this.type = type;
	}

	public void setSEND_AND_RECEIVE_BUFFER_SIZE(int size) {
		bufferSize = size;
		client.setBufferSize(size);
	}

	public boolean isConnected() {
		return client.isConnected();
	}

	public FTPReply sendCustomCommand(String command) throws IllegalStateException, IOException, FTPIllegalReplyException {
		int code = client.sendCommand(command);
		return new FTPReply(code, messages(client.getReplyStrings()));
	}

	/**
	 * 上传：服务器端从restartAt处续写，本地流先跳过streamOffset字节
	 */
	public void upload(String fileName, InputStream inputStream, long restartAt, long streamOffset, FTPDataTransferListener listener)
			throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		aborted = false;
		try {
			client.setFileType(type == 1 ? FTP.ASCII_FILE_TYPE : FTP.BINARY_FILE_TYPE);
			long skipped = 0;
			while (skipped < streamOffset) {
				long n = inputStream.skip(streamOffset - skipped);
				if (n <= 0) {
					break;
				}
				skipped += n;
			}
			client.setRestartOffset(restartAt);
			OutputStream out = client.storeFileStream(fileName);
			if (out == null) {
				if (listener != null) {
					listener.failed();
				}
				throw new FTPException(client.getReplyCode(), client.getReplyString());
			}
			dataStream = out;
			if (listener != null) {
				listener.started();
			}
			byte[] buffer = new byte[bufferSize];
			int len;
			try {
				while (!aborted && (len = inputStream.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					if (listener != null) {
						listener.transferred(len);
					}
				}
				out.close();
			} catch (IOException e) {
				if (!aborted) {
					if (listener != null) {
						listener.failed();
					}
					throw e;
				}
			} finally {
				dataStream = null;
			}
			if (aborted) {
				if (listener != null) {
					listener.aborted();
				}
				return;
			}
			if (client.completePendingCommand()) {
				if (listener != null) {
					listener.completed();
				}
			} else {
				if (listener != null) {
					listener.failed();
				}
				throw new FTPException(client.getReplyCode(), client.getReplyString());
			}
		} finally {
			inputStream.close();
		}
	}

	public void abortCurrentDataTransfer(boolean sendAborCommand) throws IOException, FTPIllegalReplyException {
		aborted = true;
		OutputStream out = dataStream;
		if (out != null) {
			out.close();
		}
		if (sendAborCommand) {
			client.abort();
		}
	}

	/**
	 * @param sendQuitCommand false时不发QUIT，直接断开
	 */
	public void disconnect(boolean sendQuitCommand) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		if (sendQuitCommand) {
			client.logout();
		}
		client.disconnect();
	}

	/**
	 * 去掉每行开头的应答码（"257 "、"213-"）
	 */
	private static String[] messages(String[] lines) {
		if (lines == null) {
			return new String[0];
		}
		String[] messages = new String[lines.length];
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			if (line.length() >= 4 && Character.isDigit(line.charAt(0)) && Character.isDigit(line.charAt(1))
					&& Character.isDigit(line.charAt(2)) && (line.charAt(3) == ' ' || line.charAt(3) == '-')) {
				line = line.substring(4);
			}
			messages[i] = line;
		}
		return messages;
	}
}
