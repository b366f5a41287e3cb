// Stands in for a Google Play services internal (obfuscated m3.d_2): a feature that
// gms.api.FeatureApiCall reports (no members of it are called).
package m3;

public class d_2 {
}
