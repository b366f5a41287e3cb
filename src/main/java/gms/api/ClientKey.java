package gms.api;

/**
 * A key made of an owner, compared by identity, and a name
 */
public final class ClientKey<L> {

    /**
     * The reference to the owner
     */
    public L owner;

    /**
     * The name of the key
     */
    public String name;

    /**
     * Owners are compared by identity, so the hash uses the identity hash as well and equal keys
     * always hash alike. The name must not be null, or this and equals throw.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ClientKey)) return false;
        final ClientKey<?> key = (ClientKey<?>) other;
        return (this.owner == key.owner) && this.name.equals(key.name);
    }

    @Override
    public final int hashCode() {
        return System.identityHashCode(this.owner)*31 + this.name.hashCode();
    }

}
