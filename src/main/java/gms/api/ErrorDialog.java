/*
 * Adds no members of its own to o3.e0_2, which it extends.
 */
package gms.api;

public class ErrorDialog extends o3.e0_2
{

}
