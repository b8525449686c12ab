/*
 * Holds a package name; AppInfo extends it with label and metadata.
 */
package app.launcher;

public class PackageName {
    public String packageName;
}
