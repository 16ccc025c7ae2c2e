// Stand-in for ftp4j's FTPReply: reply code and message lines (without the code) of one command.
package it.sauronsoftware.ftp4j;

public class FTPReply {

	private int code;
	private String[] messages;

	public FTPReply(int code, String[] messages) {
		this.code = code;
		this.messages = messages;
	}

	public int getCode() {
		return code;
	}

	public String[] getMessages() {
		return messages;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("FTPReply [code=").append(code).append(", message=");
		for (int i = 0; i < messages.length; i++) {
			if (i > 0) {
				sb.append(" ");
			}
			sb.append(messages[i]);
		}
		return sb.append("]").toString();
	}
}
