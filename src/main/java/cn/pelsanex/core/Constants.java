package cn.pelsanex.core;

/**
 * Constants of the framework.
 */
public class Constants {

    /**
     * Posted on the event bus when the user grants a permission a screen asked for.
     */
    public enum PermissionCode {
        PERMISSION_STORAGE_ACCESS
    }
}
