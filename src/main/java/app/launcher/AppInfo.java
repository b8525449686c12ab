/*
 * Holds one app's label, system flag and package info; prints as label then package.
 */
package app.launcher;

import android.content.pm.PackageInfo;

public class AppInfo extends PackageName
{
    public String label;
    public boolean isSystem;
    public PackageInfo packageInfo;
    @Override
    public String toString() {
        return label+" "+packageName;
    }
}
