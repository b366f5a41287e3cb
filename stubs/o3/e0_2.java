// Stands in for a Google Play services internal (obfuscated o3.e0_2): the base class of
// gms.api.ErrorDialog (no members of it are called).
package o3;

public class e0_2 {
}
