// Stands in for a Google Play services internal (obfuscated o3.c0_2): the client type that
// gms.api.ConnectionRequest holds (no members of it are called).
package o3;

public class c0_2<T> {
}
