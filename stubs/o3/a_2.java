// Stands in for a Google Play services internal (obfuscated o3.a_2): only its nested listener type
// a_3, which gms.api.CoordinatorListener implements (no members of it are called).
package o3;

public class a_2 {

    public interface a_3 {
    }
}
