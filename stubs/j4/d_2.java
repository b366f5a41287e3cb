// Stands in for a Google Play services internal (obfuscated j4.d_2): the base of sign-in callbacks,
// which gms.api.SignInCoordinator extends.
package j4;

public abstract class d_2 implements e_2 {
}
