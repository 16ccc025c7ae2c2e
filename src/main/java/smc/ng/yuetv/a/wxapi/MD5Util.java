/*
 * Turns a string into its lowercase hex MD5 digest, using a given charset or the platform default.
 * Each digest byte is mapped to two hex characters by byteToHexString, and byteArrayToHexString
 * joins them.
 */
package smc.ng.yuetv.a.wxapi;

import java.security.MessageDigest;

public class MD5Util {

    // 首先初始化一个字符数组，用来存放每个16进制字符
    private static final String[] hexDigits = { "0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

    // 返回形式为数字跟字符串
    private static String byteToHexString(byte byte8) {
        // A negative byte is shifted into 0..255 before the split; -1 becomes 255, giving digits
        // 15 and 15, "ff".
        int iRet = byte8;
        // 如果是负数  将其转换成正数     因为一个字节的有效数字是8位  第一位是符号位   负数最大值为128
        if (iRet < 0) {
            iRet += 256;
        }
        int iD1 = iRet / 16;
        int iD2 = iRet % 16;
        return hexDigits[iD1] + hexDigits[iD2];
    }

    // 转换字节数组为16进制字串
    private static String byteArrayToHexString(byte[] bByte) {
        StringBuffer sBuffer = new StringBuffer();
        for (int i = 0; i < bByte.length; i++) {
            sBuffer.append(byteToHexString(bByte[i]));
        }
        return sBuffer.toString();
    }

    /*
     * 加密 输入 加密数据 字符编码 输出 加密数据
     */
    public static String MD5Encode(String encryptData, String charset) {
        String sRet = null;
        try {
            // A null input throws here and the method returns null; if an unknown charset makes
            // getBytes throw, sRet still holds this copy, so the input itself is returned.
            sRet =  new String(encryptData);
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // A null or empty charset falls back to the platform default encoding.
            if (null == charset || "".equals(charset)) {
                sRet = byteArrayToHexString(messageDigest.digest(sRet
                        .getBytes()));
            } else {
                sRet = byteArrayToHexString(messageDigest.digest(sRet
                        .getBytes(charset)));
            }
        } catch (Exception exception) {
        }
        return sRet;
    }
}
