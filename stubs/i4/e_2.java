// Stands in for a Google Play services internal (obfuscated i4.e_2): the type of a sign-in client
// (j4.a_2 implements it).
package i4;

public interface e_2 extends n3.a_2.b_2 {
}
