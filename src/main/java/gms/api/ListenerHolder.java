package gms.api;

/**
 * @param <A>
 * The API client type
 * @param <L>
 * The listener type
 */
public abstract class ListenerHolder<A extends n3.a_2.b_2, L>
{

}
