// Stands in for a Google Play services internal (obfuscated n3.d_2): the typed object that
// gms.api.TaskState keeps with its call (no members of it are called).
package n3;

public class d_2<O> {
}
