// Stands in for a Google Play services internal (obfuscated j4.k_2): a sign-in response, its result
// (c) and the resolved account (d).
package j4;

public class k_2 {

    public final m3.b_2 c;

    public final p3.q_2 d;

    public k_2(m3.b_2 result, p3.q_2 resolveResponse) {
        this.c = result;
        this.d = resolveResponse;
    }
}
