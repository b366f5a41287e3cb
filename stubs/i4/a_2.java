// Stands in for a Google Play services internal (obfuscated i4.a_2): the sign-in options type that
// the sign-in client builder is typed with (no members of it are called).
package i4;

public class a_2 {
}
