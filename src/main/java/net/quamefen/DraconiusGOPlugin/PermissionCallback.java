package net.quamefen.DraconiusGOPlugin;

/**
 * Reports the two outcomes of a permission request: success or permanent denial.
 */
public interface PermissionCallback {
    void onSuccess();
    void onPermanentlyDenied();
}
