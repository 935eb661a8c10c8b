/*
 * Maps an environment name to in-app product IDs, a license key and a debug flag. Only the exact
 * string "pro" selects the production values; any other string selects the test ones.
 */
package jp.obreto.kurohige.second;

public final class InAppBillingConstant {
	public  static final String getMK1(String sEnv) {
		// A null sEnv throws NullPointerException, since equals is called on it; the same holds
		// for every method here.
		return (sEnv.equals("pro")) ? "com.entamedia.mahou.001" : "jp.obreto.jkh.gplaytest.knife1";		
	}
	public  static final String getMK6(String sEnv) {
		return (sEnv.equals("pro")) ? "com.entamedia.mahou.06" : "jp.obreto.jkh.gplaytest.knife6";		
	}
	public  static final String getMK12(String sEnv) {
		return (sEnv.equals("pro")) ? "com.entamedia.mahou.012" : "jp.obreto.jkh.gplaytest.knife12";
	}
	
	public  static final String getMK30(String sEnv) {
		return (sEnv.equals("pro")) ? "com.entamedia.mahou.030" : "jp.obreto.jkh.gplaytest.knife30";
	}
	
	public  static final String getMK60(String sEnv) {
		return (sEnv.equals("pro")) ? "com.entamedia.mahou.060" : "jp.obreto.jkh.gplaytest.knife60";
	}
	
	public  static final String getMK85(String sEnv) {
		return (sEnv.equals("pro")) ? "com.entamedia.mahou.090" : "jp.obreto.jkh.gplaytest.knife85";
	}
	
	public  static final String getAPILicenseKey(String sEnv) {
		return (sEnv.equals("pro")) ?	"YOUR_PRO_LICENSE_KEY" :
										"YOUR_TEST_LICENSE_KEY";
	}
	
	/**
	 * Both branches yield false, so the result never depends on sEnv.
	 */
	public static final boolean getDebug(String sEnv) {
		return (sEnv.equals("pro")) ? false : false;
	}
}
