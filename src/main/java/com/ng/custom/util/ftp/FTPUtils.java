package com.ng.custom.util.ftp;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * FTP上传工具类（仅提供功能，请自行扩展）<br>
 * <uses-permission android:name="android.permission.INTERNET" /><br>
 * <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE" /><br>
 */
public class FTPUtils {

	/** 文件传输结果 **/
	public static enum RESULT {
		/** 传输完成 **/
		TRANSFER_DONE,
		/** 传输未完成 **/
		TRANSFER_UNDONE,
		/** 传输失败 **/
		TRANSFER_FAILURE
	}

	/**
	 * 文件传输监听器
	 */
	public interface FTPDataTransferListener {
		/**
		 * 文件传输过程中回调
		 * 
		 * @param size
		 *            本次上传大小
		 * @param length
		 *            已上传大小
		 * @param allSize
		 *            总文件大小
		 */
		public void transferred(int size, long length, long allSize);
	}

	/** FTPClient 工具类 **/
	private FTPClient ftpClient;
	/** 停止传输 **/
	private volatile boolean stopTransfer;
	/** 文件正在传输 **/
	private volatile boolean transfering;

	/**
	 * 构造FTPUtils
	 */
	public FTPUtils() {
		ftpClient = new FTPClient();
	}

	/**
	 * FTP服务器登陆
	 * 
	 * @param host
	 *            服务器IP地址
	 * @param port
	 *            服务器端口
	 * @param username
	 *            用户名
	 * @param password
	 *            用户密码
	 * @return 是否成功登录服务器
	 * @throws IOException
	 */
	public boolean login(String host, int port, String username, String password) throws IOException {
		ftpClient.connect(host, port);
		// Login counts only when login() returns true and the last reply code is 2xx; otherwise
		// this returns false.
		boolean isSuccess = ftpClient.login(username, password) && FTPReply.isPositiveCompletion(ftpClient.getReplyCode());
		if (isSuccess) {
			/* open successfully */
			ftpClient.setBufferSize(1024);
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			// In active mode the server opens the data connection back to this client, so the
			// client must accept inbound connections.
			ftpClient.enterLocalActiveMode();
		} else {
			// A failed login drops the control connection so a later login call can connect again.
			if (this.isConnected()) {
				ftpClient.disconnect();
			}
		}
		return isSuccess;
	}

	/**
	 * 将文件上传到FTP服务器
	 * 
	 * @param remoteDir
	 *            存放目录
	 * @param localPath
	 *            本地文件路径
	 * @param remoteFileName
	 *            上传后的文件名
	 * @param listener
	 *            文件传输监听器
	 * @return 文件传输结果
	 * @throws IOException
	 */
	public RESULT upload(String remoteDir, String localPath, String remoteFileName, FTPDataTransferListener listener) throws IOException {
		// The makeDirectory result is ignored, so an existing directory is fine; only
		// changeWorkingDirectory decides. The working directory then stays at remoteDir, so a
		// relative remoteDir in a later call resolves from there.
		ftpClient.makeDirectory(remoteDir);
		if (ftpClient.changeWorkingDirectory(remoteDir)) {
			/* transfer prepare successfully */
			RESULT result = RESULT.TRANSFER_DONE;
			long allSize = 0;
			long length = 0;
			int size = 0;
			byte[] bt;
			FileInputStream in = new FileInputStream(localPath);
			OutputStream out = null;
			try {
				// The data stream must be closed before completePendingCommand reads the server's
				// final reply; keep that order.
				out = ftpClient.storeFileStream(remoteFileName);
				if (out != null) {
					// Chunk size follows the 1024-byte buffer set at login, so a 5000-byte file gives
					// five writes and five callbacks.
					bt = new byte[ftpClient.getBufferSize()];
					allSize = in.getChannel().size();
					transfering = true;
					while ((size = in.read(bt)) != -1) {
						out.write(bt, 0, size);
						if (listener != null) {
							length += size;
							listener.transferred(size, length, allSize);
						}
						// Checked after each chunk, so one more chunk may already be written; the flag
						// is cleared so the next upload is not cancelled at once.
						if (stopTransfer) {
							stopTransfer = false;
							result = RESULT.TRANSFER_UNDONE;
							break;
						}
					}
				}
			} finally {
				transfering = false;
				try {
					in.close();
				} finally {
					if (out != null)
						out.close();
				}
			}
			if (out == null)
				return RESULT.TRANSFER_FAILURE;
			if (ftpClient.completePendingCommand()) {
				/* transfer successfully */
				return result;
			} else {
				transfering = false;
			}
		}
		// Reached when remoteDir cannot be entered or the server rejects the finished transfer.
		return RESULT.TRANSFER_FAILURE;
	}

	/**
	 * 将文件上传到FTP服务器
	 * 
	 * @param remoteDir
	 *            存放目录
	 * @param inputStream
	 *            本地文件输入流
	 * @param remoteFileName
	 *            上传后的文件名
	 * @param listener
	 *            文件传输监听器
	 * @return 文件传输结果
	 * @throws IOException
	 */
	public RESULT upload(String remoteDir, InputStream inputStream, String remoteFileName, FTPDataTransferListener listener) throws IOException {
		ftpClient.makeDirectory(remoteDir);
		if (ftpClient.changeWorkingDirectory(remoteDir)) {
			/* transfer prepare successfully */
			RESULT result = RESULT.TRANSFER_DONE;
			long length = 0;
			int size = 0;
			byte[] bt;
			OutputStream out = ftpClient.storeFileStream(remoteFileName);
			if (out != null) {
				bt = new byte[ftpClient.getBufferSize()];
				transfering = true;
				while ((size = inputStream.read(bt)) != -1) {
					out.write(bt, 0, size);
					if (listener != null) {
						length += size;
						// A stream has no known total, so allSize is always 0 here; listeners must
						// not divide by it.
						listener.transferred(size, length, 0);
					}
					if (stopTransfer) {
						stopTransfer = false;
						result = RESULT.TRANSFER_UNDONE;
						break;
					}
				}
			}
			// The caller's stream is closed here, also when the upload was stopped.
			inputStream.close();
			if (out == null)
				return RESULT.TRANSFER_FAILURE;
			out.close();
			transfering = false;
			if (ftpClient.completePendingCommand()) {
				/* transfer successfully */
				return result;
			} else {
				transfering = false;
			}
		}
		return RESULT.TRANSFER_FAILURE;
	}

	/**
	 * Change to the parent directory of the current working directory.
	 * 
	 * @return True if successful, false if not.
	 * @throws IOException
	 */
	public boolean changeToParentDirectory() throws IOException {
		return ftpClient.changeToParentDirectory();
	}

	/**
	 * Returns the pathname of the current working directory.
	 * 
	 * @return The pathname of the current working directory. If it cannot be
	 *         obtained, returns null.
	 * @throws IOException
	 */
	public String printWorkingDirectory() throws IOException {
		return ftpClient.printWorkingDirectory();
	}

	/**
	 * 停止传输
	 * 
	 */
	public void stopTransfer() {
		// A stop request before any upload has started is ignored.
		if (transfering)
			stopTransfer = true;
	}

	/**
	 * 删除FTP服务器文件文件
	 * 
	 * @param remoteFileName
	 *            文件地址
	 * @return 是否删除成功
	 * @throws IOException
	 */
	public boolean deleteFile(String remoteFileName) throws IOException {
		return ftpClient.deleteFile(remoteFileName);
	}

	/**
	 * 文件是否在传输中
	 * 
	 * @return 是否在传输中
	 */
	public boolean isTransfering() {
		return transfering;
	}

	/**
	 * 是否连接
	 */
	public boolean isConnected() {
		boolean isConnected = ftpClient != null && ftpClient.isConnected();
		return isConnected;
	}

	/**
	 * 断开连接
	 */
	public void disconnect() throws IOException {
		ftpClient.disconnect();
	}

}
