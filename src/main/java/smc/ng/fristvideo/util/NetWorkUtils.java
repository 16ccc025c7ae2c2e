package smc.ng.fristvideo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.regex.Pattern;

/**
 * 网络、手机号相关工具
 */
public class NetWorkUtils {

	private Context context;

	public NetWorkUtils(Context context) {
		this.context = context;
	}

	/**
	 * 当前是否有可用网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		// A missing connectivity service counts as no network rather than failing.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that is only connecting, not yet connected, returns false.
		return info != null && info.isConnected();
	}

	/**
	 * 是否为有效的手机号码
	 */
	public boolean isPhoneNumberValid(String phoneNumber) {
		// The number must be exactly 11 digits: a leading 1, then 3 to 9, then nine more digits.
		// "12345678901" fails on its second digit, and spaces or a "+86" prefix also fail.
		return phoneNumber != null && Pattern.matches("^1[3-9]\\d{9}$", phoneNumber);
	}

	/**
	 * 本机 IPv4 地址，取不到时返回 127.0.0.1
	 */
	public String getLocalHostIp() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// getNetworkInterfaces can return null when there are no interfaces, hence the check.
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// The first non-loopback IPv4 address in enumeration order wins. IPv6
					// addresses are skipped, and no other preference is applied.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		// Also reached when a SocketException is thrown.
		return "127.0.0.1";
	}

}
