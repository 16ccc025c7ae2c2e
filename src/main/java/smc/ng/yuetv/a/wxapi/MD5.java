/*
 * Computes the MD5 digest of a byte array as a lowercase hex string.
 */
package smc.ng.yuetv.a.wxapi;

import java.security.MessageDigest;

public class MD5 {

	private MD5(){}
	
	/**
	 * Returns 32 hex characters, or null if getting the digest throws.
	 */
	public static final String getMessageDigest(byte[] buffer){
		char [] hexDigits = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
		String ret = null;
		try {
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(buffer);
			byte[] md=mdTemp.digest();
			int j=md.length;
			char str[]=new char[j*2];
			int k=0;
			for(int i=0;i<j;i++){
				byte  b=md[i];
				// The byte is sign-extended to int, so masking with 0xf keeps only the high
				// nibble; byte -1 becomes "ff".
				str[k++]=hexDigits[b>>>4 & 0xf];
				str[k++]=hexDigits[b & 0xf];
			}
			
			ret=new String(str);
		} catch (Exception e) {

		}
		return ret;
	}
}
