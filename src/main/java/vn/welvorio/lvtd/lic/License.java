package vn.welvorio.lvtd.lic;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import vn.welvorio.lvtd_eve_free.R;

/**
 * Checks licence codes for this device. A code is its expiry date (yyyyMMdd) followed by, in hex,
 * the licence server's ECDSA signature of Get_TRANSFORM_STRING_1() and that date. Only the server
 * holds the signing key; the app holds the public half.
 */
public class License {
	public static final int REG_SUCCESSFUL = 0;
	public static final int REG_EXPIRED = 1;
	public static final int REG_INVALID = 2;

	private static final String SERVER_PUBLIC_KEY = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEgbOubHuo/t0OnjmHLJ1g3fHuGgT+8myABlkFCAFLcP7h4Cd95Qf7ZIZQRQ+Ii1XDmIanxPqKCQ8U8bRHjTSF0w==";
	private static final int DATE_LENGTH = 8;

	private final Context mContext;

	public License(Context context) {
		mContext = context;
	}

	/**
	 * The phone's device id.
	 */
	public String getImei() {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * The device id as the licence server knows it: its SHA-1 digest in hex.
	 */
	public String Get_TRANSFORM_STRING_1() {
		return digest(String.valueOf(getImei()));
	}

	/**
	 * The reversed device id's SHA-1 digest in hex.
	 */
	public String Get_TRANSFORM_STRING_2() {
		return digest(new StringBuilder(String.valueOf(getImei())).reverse().toString());
	}

	public int checkLicense(String code) {
		Date expiry = expiryOf(code);
		if (expiry == null || !signedForThisDevice(code))
			return REG_INVALID;
		// The code is good through its expiry day.
		return new Date().getTime() < expiry.getTime() + 24L * 60 * 60 * 1000 ? REG_SUCCESSFUL : REG_EXPIRED;
	}

	/**
	 * The message that tells until when the code's licence runs, or when it ran out.
	 */
	public String get_date_expride(String code) {
		Date expiry = expiryOf(code);
		if (expiry == null)
			return mContext.getString(R.string.register_invalid_content);
		String date = DateFormat.getDateInstance(DateFormat.LONG).format(expiry);
		return mContext.getString(checkLicense(code) == REG_EXPIRED ? R.string.license_expired_on
				: R.string.license_valid_until, date);
	}

	private static Date expiryOf(String code) {
		if (code == null || code.length() <= DATE_LENGTH)
			return null;
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		format.setLenient(false);
		try {
			return format.parse(code.substring(0, DATE_LENGTH));
		} catch (ParseException e) {
			return null;
		}
	}

	private boolean signedForThisDevice(String code) {
		try {
			String hex = code.substring(DATE_LENGTH);
			if (hex.length() % 2 != 0)
				return false;
			byte[] signature = new byte[hex.length() / 2];
			for (int i = 0; i < signature.length; i++)
				signature[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			PublicKey key = KeyFactory.getInstance("EC").generatePublic(
					new X509EncodedKeySpec(Base64.decode(SERVER_PUBLIC_KEY, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA256withECDSA");
			verifier.initVerify(key);
			verifier.update((Get_TRANSFORM_STRING_1() + code.substring(0, DATE_LENGTH)).getBytes("UTF-8"));
			return verifier.verify(signature);
		} catch (Exception e) {
			// Not hex, or not a signature at all.
			return false;
		}
	}

	private static String digest(String s) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02X", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
