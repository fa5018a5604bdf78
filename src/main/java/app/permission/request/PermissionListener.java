/*
 * Empty marker interface; requesters keep a list of its instances.
 */
package app.permission.request;

public interface PermissionListener {
}
