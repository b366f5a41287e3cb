// Stands in for the AdMob SDK's internal mediation adapter creator (obfuscated w3.e8) that an ad
// loader builder is given. It does nothing here.
package w3;

public class e8 {
}
