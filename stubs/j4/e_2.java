// Stands in for a Google Play services internal (obfuscated j4.e_2): the callbacks that a sign-in
// client hands its response to.
package j4;

public interface e_2 {

    void a(k_2 response);
}
