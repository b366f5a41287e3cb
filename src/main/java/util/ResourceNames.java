package util;

// **************************************************************************************************
// * Resource name helpers
// **************************************************************************************************

public class ResourceNames {
	/** The resource name key with suffix appended, e.g. append("Phase0", "_ru") gives "Phase0_ru". */
	public static String append(String key, String suffix) {
		return key + suffix;
	}
}
